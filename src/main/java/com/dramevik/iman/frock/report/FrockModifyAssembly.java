/*
 * Builds an Excel summary of every item of the configured modify-form type found under a folder
 * tree and stores it in a new document item. executeOperation calls readFolder to collect one
 * latest revision per item_id, sorts the revisions with CreateDateComparator and has
 * exportApplyData turn each one into a ten-column row. The rows go to
 * ReporterFactury.buildWScript, which writes a VBScript that fills a template exported from a
 * dataset; that script is run through Wscript.exe. If the workbook then exists, a new document
 * item is created in the user's new-stuff folder, with an MSExcel dataset holding the file.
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

/**
* 工装修改意见单汇总
*/

public class FrockModifyAssembly extends AbstractAIFOperation {

	/**
	 * Used for the template dataset lookup, the item and dataset type lookups, and the user's
	 * new-stuff folder.
	 */
	IMANSession session;
	/**
	 * Root folder that readFolder scans recursively.
	 */
	IMANComponentFolder folder;

	public FrockModifyAssembly(IMANSession session, IMANComponentFolder folder){
		this.folder = folder;
		this.session = session;
	}

	public void executeOperation() throws Exception{
		
		Vector frockForms = new Vector();
		Map idMap = new Hashtable();
		// idMap is shared across the whole recursion, so an item reached twice (nested folders, or
		// both the item and its revision) is counted once.
		readFolder(folder , frockForms , idMap);
		
		// When nothing matches, a message is shown and no files or items are created.
		if(frockForms.size()<1){
			MessageBox.post("没有可输出的数据","消息",1);
			return ;
		}
		
		IMANComponentItemRevision[] revisions=new IMANComponentItemRevision[frockForms.size()];
		frockForms.toArray(revisions);
		
		// The sorted order becomes the row order in the spreadsheet.
		Arrays.sort(revisions,new CreateDateComparator());
  	    
		//控制文件临时路径
		String tempdir =System.getProperty("java.io.tmpdir"); 
		// Paths are joined with the separator because the result is handed to Wscript.exe.
		if (!tempdir.endsWith(File.separator)) tempdir = tempdir + File.separator;
		//excel数据文件，临时文件
		File tempFile = new File(tempdir,"reportdata.dat");
		if (tempFile.exists()) {
			tempFile.delete();
		} else {
			tempFile.createNewFile();
		}
		
		//数据
		List data = new ArrayList();		
		//报表类型
		String reportType = "FrockModifyAssembly";		
		//导出数据
		exportApplyData(revisions, data);
		System.out.println("Data Size: "+data.size());	
		
		//取得模板并拷贝到主目录
		String templateName = "FrockModifyAssemblyTemplate.xls";
		DataSetFinder datasetFinder = new DataSetFinder(session);
		IMANComponentDataset LGDataSet = datasetFinder.FindDatasetByName("FrockModifyAssemblyTemplate");
		// The template lands in tempdir under templateName, which is why tempdir + templateName is
		// later passed to the script as the template path.
		datasetFinder.ExpertFileToDir(LGDataSet,"excel",templateName, tempdir);
		
		//excel 输出文件 （模板格式）
		File outputFile = new File(tempdir+"工装修改意见单汇总"+".xls");
		// Removing any old workbook first means the later exists() check only sees a file this
		// run's script produced; failing to remove it aborts instead.
		if (outputFile.exists() && !outputFile.delete()) throw new IOException("Cannot delete " + outputFile.getPath());
		
		//其它参数
		Map info = new Hashtable();			
		//生成执行脚本
		File vbs = new File(tempdir,reportType+"_main.vbs");
		// The script file is recreated empty before buildWScript fills it.
		createNewFile(vbs);	
	
		//初始化执行脚本
		ReporterFactury.buildWScript(vbs.getCanonicalPath(), tempdir+templateName, outputFile.getCanonicalPath(), reportType, data, info);
			
		//执行生成excel　
		if (vbs.exists()) {
			String[] cmds = {"Wscript.exe",vbs.getCanonicalPath()};
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec(cmds);
			// waitFor blocks until the script ends, so the workbook is complete before it is
			// checked and imported; the exit code is not examined.
			proc.waitFor();
		}
			
					
		//导入到positive 
		if (outputFile.exists()){
			// The new item's id and revision id come from the item type itself.
			IMANComponentItemType frockDocumentType = (IMANComponentItemType) session.getTypeComponent("工装Document");
			String doumentId = frockDocumentType.getNewID();
			String documentRevId = frockDocumentType.getNewRev(null);
			IMANComponentItem frockDocument = frockDocumentType.create(doumentId, documentRevId, "工装Document", "工装修改意见单汇总", "", null);
			IMANComponentItemRevision docRev = frockDocument.getLatestItemRevision();
			
			//  发送到新建对象目录
			session.getUser().getNewStuffFolder().add("contents",frockDocument);
				
			
			//	对象加文件
		    String[] filePathNames= new String[1];
		    filePathNames[0] = outputFile.getCanonicalPath();
		        
		    String[] namedRefs = new String[1];
		    namedRefs[0] = "excel";//Dataset namedReferenced
		        
		    IMANComponentDatasetType datasetType = (IMANComponentDatasetType) session.getTypeComponent("Dataset");
 		    // The dataset is attached to the new revision under IMAN_specification before its file
 		    // is set.
 		    IMANComponentDataset dataset = datasetType.create("工装修改意见单汇总", "", "MSExcel");
		    docRev.add("IMAN_specification",dataset);
		           
			if (dataset != null) {
			    // The named reference "excel" is the same one used to export the template; the
			    // finally block releases the lock even if save throws.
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
	 * Recurses into subfolders; an item stands for its latest revision, and other component kinds
	 * are ignored. Only revisions whose item type matches are kept, and the first one seen per
	 * item_id wins.
	 */
	private void readFolder(IMANComponentFolder folder,Vector frockForms,Map idMap) throws IMANException {		
		
		IMANComponent[] relatedComp = folder.getRelatedComponents() ;		
		for(int i=0;i<relatedComp.length;i++) {
			
			IMANComponentItemRevision revision = null;
			if (relatedComp[i] instanceof IMANComponentItem) {
				IMANComponentItem item = (IMANComponentItem)relatedComp[i] ;
				revision = item.getLatestItemRevision() ;
			} else if (relatedComp[i] instanceof IMANComponentItemRevision) {
				revision = (IMANComponentItemRevision)relatedComp[i] ;
			} else if (relatedComp[i] instanceof IMANComponentFolder) {
				readFolder((IMANComponentFolder)relatedComp[i],frockForms,idMap) ;
				continue;
			}
			if (revision != null) {
				String type = revision.getItem().getType();
				if (type.equals("工装修改意见单")) {
					String id = revision.getItem().getProperty("item_id");
					if (!idMap.containsKey(id)) {
						idMap.put(id,id);
						frockForms.add(revision);
					}
				}
			}
		
		}
	}
	
	/**
	 * Each row has ten columns defaulting to "": column 0 is the creation date as year-month-day
	 * with hyphens, and columns 2 to 6 are the master form's ApplyNo, WorkShop, ProductNo,
	 * ProductType and PartNo. Columns 1, 7, 8 and 9 stay empty.
	 */
	private void exportApplyData(IMANComponentItemRevision[] revisions,List data){
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
		int datacols=10;
 		for(int i=0;i<revisions.length;i++) {
			String[] arrays=new String[datacols];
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
 			try{
				IMANComponentItemRevision rev = revisions[i];
				
				IMANProperty property = rev.getIMANProperty("creation_date");
				Date date = property.getDateValue();
				if (date != null) arrays[0]= format.format(date);
				
				IMANComponent formObject = rev.getRelatedComponent("IMAN_master_form_rev");
				// Without a master form, only the date column is filled.
				if (formObject != null){
					IMANComponentForm masterForm = (IMANComponentForm) formObject;
					IMANProperty applyNoProperty = masterForm.getFormIMANProperty("ApplyNo");
					String applyNoValue = applyNoProperty.getStringValue();
					IMANProperty workShopProperty = masterForm.getFormIMANProperty("WorkShop");
					String workShopValue = workShopProperty.getStringValue();
					IMANProperty productNoProperty = masterForm.getFormIMANProperty("ProductNo");
					String productNoValue = productNoProperty.getStringValue();
					IMANProperty productTypeProperty = masterForm.getFormIMANProperty("ProductType");
					String productTypeValue = productTypeProperty.getStringValue();
					IMANProperty partNoProperty = masterForm.getFormIMANProperty("PartNo");
					String partNoValue = partNoProperty.getStringValue();
					arrays[2]=applyNoValue;
					arrays[3]=workShopValue;
					arrays[4]=productNoValue;
					arrays[5]=productTypeValue;
					arrays[6]=partNoValue;
				}

			} catch (IMANException imane) {
				// An IMANException is only printed; the row keeps whatever was filled before the
				// failure.
				imane.printStackTrace();
			}
			// Adding outside the try gives exactly one row per revision, so data.size() ends equal
			// to revisions.length.
			data.add(arrays);
		}
	}
	/**
	 * Deletes any existing file and then creates an empty one at the same path.
	 */
	private void createNewFile(File f) throws IOException{
		if (f.exists()) f.delete();
		f.createNewFile();
	}

}
