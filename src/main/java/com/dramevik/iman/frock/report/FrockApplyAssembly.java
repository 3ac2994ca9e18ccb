/*
 * Builds a summary spreadsheet from order revisions found in a folder tree and files it in the
 * system as a new document. readFolder collects each qualifying revision once, and the revisions
 * are sorted oldest first with CreateDateComparator. exportApplyData turns each revision into a
 * ten-column string row. Those rows, the exported Excel template and the output path go to
 * ReporterFactury.buildWScript, and the generated VBScript runs through Wscript.exe. Only if the
 * script leaves the output file does the operation create a "工装Document" item with an MSExcel
 * dataset holding that file.
 */
package com.dramevik.iman.frock.report;

import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentFolder;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.pse.actions.DataSetFinder;
import com.velnerix.util.MessageBox;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FrockApplyAssembly extends AbstractAIFOperation {
	IMANComponentFolder folder;
	IMANSession session;

	public FrockApplyAssembly(IMANSession session, IMANComponentFolder folder) {
		this.folder = folder;
		this.session = session;
	}

	@Override
	public void executeOperation() throws Exception {
		 Vector frockForms = new Vector();
		 // Keyed by item_id across the whole recursive walk, so an item reached through several
		 // folders, or as both item and revision, adds only one revision.
		 Map idMap = new Hashtable();
		 readFolder(this.folder,frockForms,idMap);
		 if(frockForms.size() < 1){
			 MessageBox.post("没有可输出的数据","消息",1);
			 return ;
		 }
		 IMANComponentItemRevision[] revisions = new IMANComponentItemRevision[frockForms.size()];
		 // The Vector holds item revisions, and the array is sized to match, so toArray fills it
		 // in place before it is sorted oldest first.
		 frockForms.toArray(revisions);
		 Arrays.sort(revisions, new CreateDateComparator());
		 String tempdir = System.getProperty("java.io.tmpdir");
		 // Paths are joined with the separator; the script runs under Wscript.exe.
		 if(!tempdir.endsWith(File.separator)){
			 tempdir = tempdir + File.separator;
		 }
		 File tempFile =new File(tempdir,"reportdata.dat");
		 if(tempFile.exists()){
			 tempFile.delete();
		 }else{
			 tempFile.createNewFile();
		 }
		 // Each entry is a String[10], one per revision, in the sorted order.
		 List data = new ArrayList();
		 String reportType = "FrockApplyAssembly";
		 exportApplyData(revisions,data);
		 System.out.println("Data Size: "+data.size());
		 String templateName = "FrockApplyAssemblyTemplate.xls";
		 DataSetFinder datasetFinder = new DataSetFinder(session);
	     // The template dataset is located by name. Its "excel" file is written into tempdir as
	     // templateName, which is the path later handed to buildWScript.
	     IMANComponentDataset LGDataSet = datasetFinder.FindDatasetByName("FrockApplyAssemblyTemplate");
	     datasetFinder.ExpertFileToDir(LGDataSet, "excel", templateName, tempdir);
	     File outputFile = new File(tempdir+"工装申请单汇总.xls");
	     // Any old output is removed first, so the existence check after the script shows this run
	     // produced the file. If the delete fails, the whole operation aborts with an IOException.
	     if (outputFile.exists()) {
	           if (!outputFile.delete()) {
	                 throw new IOException("Cannot delete " + outputFile.getCanonicalPath());
	           }
	      } 
		 Map info = new Hashtable();
		 File vbs = new File(tempdir,reportType+"_main.vbs");
		 // The script file is recreated empty before buildWScript writes into it.
		 createNewFile(vbs);
		 ReporterFactury.buildWScript(vbs.getCanonicalPath(), tempdir+templateName, outputFile.getCanonicalPath(), reportType, data, info);
		 if(vbs.exists()){
				String[] cmds = new String[]{
						"Wscript.exe",vbs.getCanonicalPath()
				};
				Runtime rt=Runtime.getRuntime();
				Process proc=rt.exec(cmds);
				// waitFor blocks until Wscript.exe exits, so the output check below runs only
				// after the script has finished.
				proc.waitFor();
		}
		// When the script produced no file, the operation ends without creating anything and
		// without a message.
		if(outputFile.exists()){
			IMANComponentItemType frockDocumentType = (IMANComponentItemType)session.getTypeComponent("工装Document");
            String doumentId = frockDocumentType.getNewID();
		    String documentRevId = frockDocumentType.getNewRev(null);
		    // The ID and revision come from the type's own generators. The new item is created
		    // with the name "工装申请汇总".
		    IMANComponentItem frockDocument = frockDocumentType.create(doumentId, documentRevId, "工装Document", "工装申请汇总", "", null);
		    IMANComponentItemRevision docRev = frockDocument.getLatestItemRevision();
		    IMANComponentFolder nf = session.getUser().getNewStuffFolder();
			nf.add("contents", frockDocument);
		    String[] filePathNames = new String[1];
            String[] namedRefs = new String[1];
            filePathNames[0] = outputFile.getCanonicalPath();
            namedRefs[0] = "excel";
            IMANComponentDatasetType datasetType = (IMANComponentDatasetType)session.getTypeComponent("Dataset");
            IMANComponentDataset dataset = datasetType.create("工装申请单汇总表", "", "MSExcel");
            // The dataset is attached to the revision under "IMAN_specification" before its file
            // is set. The dataset is saved while locked and unlocked in a finally block.
            docRev.add("IMAN_specification", dataset);
            if(dataset != null){
                dataset.setFiles(filePathNames, namedRefs);
                dataset.lock();
                try {
                    dataset.save();
                } finally {
                    dataset.unlock();
                }
            }
		}
		   
	}
	
	/**
	 * Walks the folder depth-first, descending into subfolders. An item contributes its latest
	 * revision, a revision contributes itself, and any other object is skipped. A revision is kept
	 * only when its item type is "工装订单" and its master form's FormType equals "申请单". The item_id
	 * is marked as seen before the form is checked, so the first revision met for an item decides
	 * whether that item is included.
	 */
	private void readFolder(IMANComponentFolder folder,Vector frockForms,Map idMap)throws IMANException{
		IMANComponent[] relatedComp = folder.getRelatedComponents();
		for(int i=0;i<relatedComp.length;i++){
			IMANComponentItemRevision revision = null;
			if(relatedComp[i] instanceof IMANComponentItem){
				IMANComponentItem item = (IMANComponentItem)relatedComp[i];
				revision= item.getLatestItemRevision();
			}else if(relatedComp[i] instanceof IMANComponentItemRevision){
				revision = (IMANComponentItemRevision)relatedComp[i];
			}else if(relatedComp[i] instanceof IMANComponentFolder){
				readFolder((IMANComponentFolder)relatedComp[i],frockForms,idMap);
				continue;
			}
			if(revision != null){
				 String type = revision.getItem().getType();
				 if(type.equals("工装订单")){
					 String id = revision.getItem().getProperty("item_id");
					 if(!idMap.containsKey(id)){
						 idMap.put(id, id);
						 IMANComponent formObject = revision.getRelatedComponent("IMAN_master_form_rev");
						 if(formObject != null){
							 IMANComponentForm masterForm = (IMANComponentForm)formObject;
							 IMANProperty formTypeProperty = masterForm.getFormIMANProperty("FormType");
							 String formTypeValue = formTypeProperty.getStringValue();
							 System.out.println("form type: "+formTypeValue);
							 if((formTypeValue != null)&&(formTypeValue.equals("申请单" ))){
								 frockForms.add(revision);
							 }
						 }
					 }
				 }
			}
		}
		
	}
	
	/**
	 * Column layout: 0 is the creation date as yyyy-MM-dd, 1 to 6 are PlanNo, ApplyNo, WorkShop,
	 * ProductNo, ProductType and PartNo, and 7 to 9 are the three tool counts as decimal strings
	 * (a count of 3 becomes "3"). Slots start as empty strings, and columns 1 to 9 are assigned
	 * only after every form read succeeds. An IMANException therefore leaves those columns empty,
	 * but the row is still added.
	 */
	private void exportApplyData(IMANComponentItemRevision[] revisions,List data){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		for(int i=0;i<revisions.length;i++){
			String[] arrays = new String[10];
			arrays[0]="";
			arrays[1]="";
			arrays[2]="";
			arrays[3]="";
			arrays[4]="";
			arrays[5]="";
			arrays[6]="";
			arrays[7]="";
			arrays[8]="";
			arrays[9]="";
			try {
				IMANComponentItemRevision rev = revisions[i];
				Date date = rev.getIMANProperty("creation_date").getDateValue();
				if(date != null){
					arrays[0]= format.format(date);
				}
 				IMANComponent formObject = rev.getRelatedComponent("IMAN_master_form_rev");
				if(formObject != null){
					IMANComponentForm masterForm = (IMANComponentForm)formObject;
					 IMANProperty planNoProperty = masterForm.getFormIMANProperty("PlanNo");
					 String planNoValue =planNoProperty.getStringValue();
					 IMANProperty applyNoProperty = masterForm.getFormIMANProperty("ApplyNo");
					 String applyNoValue = applyNoProperty.getStringValue();
					 IMANProperty workShopProperty = masterForm.getFormIMANProperty("WorkShop");
					 String workShopValue =workShopProperty.getStringValue();
					 IMANProperty productNoProperty = masterForm.getFormIMANProperty("ProductNo");
					 String productNoValue = productNoProperty.getStringValue();
					 IMANProperty productTypeProperty = masterForm.getFormIMANProperty("ProductType");
					 String productTypeValue =productTypeProperty.getStringValue();
					 IMANProperty partNoProperty = masterForm.getFormIMANProperty("PartNo");
					 String partNoValue =partNoProperty.getStringValue();
					 IMANProperty jToolCountProperty = masterForm.getFormIMANProperty("JToolCount");
					 String jToolCountValue = jToolCountProperty.getIntValue()+"";
					 IMANProperty dToolCountProperty = masterForm.getFormIMANProperty("DToolCount");
					 String dToolCountValue = dToolCountProperty.getIntValue()+"";
					 IMANProperty lToolCountProperty = masterForm.getFormIMANProperty("LToolCount");
					 String lToolCountValue = lToolCountProperty.getIntValue()+"";
					 arrays[1]=planNoValue;
					 arrays[2]=applyNoValue;
					 arrays[3]=workShopValue;
					 arrays[4]=productNoValue;
					 arrays[5]=productTypeValue;
					 arrays[6]=partNoValue;
					 arrays[7]=jToolCountValue;
					 arrays[8]=dToolCountValue;
					 arrays[9]=lToolCountValue;
				}
			} catch (IMANException e) {
				e.printStackTrace();
			}
			data.add(arrays);
		}
	}
	
	/**
	 * Deletes any existing file and then creates an empty one, so the caller always starts with a
	 * fresh file.
	 */
	private void createNewFile(File f)throws IOException{
		if(f.exists()){
			f.delete();
		}
		f.createNewFile();
	}

}
