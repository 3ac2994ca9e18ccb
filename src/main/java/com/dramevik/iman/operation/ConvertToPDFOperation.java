/*
 * Converts the Excel and Word datasets attached to an item revision into PDFs and stores each PDF
 * in an Image dataset under the same revision. executeOperation walks the revision's specification
 * datasets, extracts the files of each MSExcel or MSWord dataset to the system temp directory, and
 * passes them to convertExceltoPDF or convertWordtoPDF. Those two find or create the matching
 * Image dataset through getImageDataset, run an external cscript converter for each file, and
 * attach the resulting PDF if it appears in the temp directory. The session and revision given to
 * the constructor are used by every step.
 */
package com.dramevik.iman.operation;

import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.dramevik.iman.util.CustomizeUtilities;

import java.io.File;

public class ConvertToPDFOperation extends AbstractAIFOperation{
    
	/**
	 * Used to read the server configuration and to reach the Dataset type when an Image dataset
	 * has to be created.
	 */
	IMANSession session;
	/**
	 * Revision whose specification datasets are read and to which any new Image dataset is added.
	 */
	IMANComponentItemRevision revision;
        
	public ConvertToPDFOperation(IMANSession session, IMANComponentItemRevision revision) {
		this.session = session;
		this.revision = revision;
        }

        public void executeOperation() throws Exception {
            // 获得当前版本下所有数据集
            IMANComponent[]  datasets = CustomizeUtilities.getRelatedComponents(revision, 
                    com.velnerix.iman.kernel.IMANComponentDataset.class, null, 
                    "IMAN_specification");
            
            // When the lookup returns null, nothing is converted and no completion message is
            // shown.
            if (datasets != null)
            {
                // An IMANException on any dataset stops the rest and is shown, and then the
                // completion message shows. Other exceptions propagate and skip it.
                try {
                    for (int i = 0; i < datasets.length; i++) {
                        IMANComponentDataset ds = (IMANComponentDataset) datasets[i];
                        
                        // A dataset whose extracted file list is null or empty is skipped by the
                        // continue below, which also skips the Word test. The two type tests
                        // exclude each other, so no work is lost.
                        if (ds.getType().equals("MSExcel")){
                            // 将数据集中的文件解到临时目录下
                            File[] files = ds.getFiles("excel", getTempDir());

                            if (files == null || files.length <= 0) {
                                    continue;
                            }
                            
                            convertExceltoPDF(ds, files);
                        }                     
                        if (ds.getType().equals("MSWord")) {
                            // 将数据集中的文件解到临时目录下
                            File[] files = ds.getFiles("word", getTempDir());

                            if (files == null || files.length <= 0) {
                                    continue;
                            }     
                            convertWordtoPDF(ds, files);
                        }
                    }
                } catch (IMANException imane){
                    imane.printStackTrace();
                    MessageBox.post(imane);
                }
                
                MessageBox.post("操作完毕", "消息", 1);
                
            }
            
        }
        
		
	// 转换Excel到PDF格式
	public void convertExceltoPDF(IMANComponentDataset ds, File[] files) 
                throws IMANException, Exception {
		
		// The source dataset's name becomes the Image dataset's name. For example, an Excel
		// dataset named "Plan" gets its PDF in an Image dataset also named "Plan", matched
		// ignoring case.
		String name = ds.getProperty("object_name");
        
		String filename = "";
                
		// Fetching the Image dataset first also removes its earlier Image files, even when no
		// conversion below produces a PDF.
		IMANComponentDataset imageDs = getImageDataset(name, "Image");
        
		if (imageDs == null) {
			throw new Exception("创建Image数据集失败");
		}
                
		for (int i = 0; i < files.length; i++) {
			// Only names that end exactly in ".xls" are converted, so "plan.XLS" and "plan.xlsx"
			// are skipped.
			if (!(files[i].getName().endsWith(".xls"))) {
				continue;
			}               
			filename = files[i].getName();
			// Any leftover PDF with the same base name is deleted first, so the exists check after
			// conversion only succeeds for output from this run. For "plan.xls", stripping the
			// last four characters gives "plan.pdf".
			new File(getTempDir(), filename.substring(0, filename.length()-4) + ".pdf").delete();
			// Converter failures are caught inside this call, so a missing PDF is the only sign
			// here that conversion failed.
			performConvertExcel(files[i], getTempDir());
			filename = filename.substring(0, filename.length()-4) 
                                + ".pdf";
                        
			File pdfFile = new File(getTempDir(), filename);
			if (pdfFile.exists()) {
                            String[] filePath = new String[]{pdfFile.getCanonicalPath()};
                            String[] nameRef = new String[]{"Image"};
				 
                            // Each PDF is attached under the "Image" reference and saved between
                            // lock and unlock. The finally block releases the lock even if save
                            // throws.
                            imageDs.setFiles(filePath, nameRef);

                            imageDs.lock();
                            try {
                                imageDs.save();
                            } finally {
                                imageDs.unlock();
                            }
			}
		}
            
	 }
	
	public void performConvertExcel(File excelFile, 
                String outDir) {
            try {
                if (excelFile.exists()) {
                                 
                    // The fourth entry of the server config info is used as the directory whose
                    // bin folder holds the conversion script.
                    String imanRoot = session.getServerConfigInfo()[3];
                    
                    // The Excel script gets the source file first and the output directory second,
                    // each in double quotes. The script chooses the PDF name, and the caller
                    // expects the source base name with ".pdf".
                    String cmd = "cscript.exe //Nologo //Job:xls " + "\"" 
                            + imanRoot + "\\bin\\ConvertXls2PDF.wsf" + "\" " 
                            + "\"" + excelFile.getCanonicalPath() + "\" " + "\"" 
                            + outDir +"\"";

                    Runtime rt=Runtime.getRuntime();
                    Process proc = rt.exec(cmd);
                    
                    // Waiting for the process to exit lets the caller check for the PDF right
                    // away. The child's streams are never read, only closed after it ends.
                    proc.waitFor();
                    proc.getOutputStream().close();
                    proc.getInputStream().close();
                    proc.getErrorStream().close();

                 }
              }catch (Exception e) {
                    // Any failure, such as a failed exec or a missing config entry, is printed and
                    // not rethrown.
                    e.printStackTrace();
              }
          }

	// 转换Word到PDF格式
	public void convertWordtoPDF(IMANComponentDataset ds, File[] files) 
                throws IMANException, Exception {

            String name = ds.getProperty("object_name");
            
            String filename = "";
            IMANComponentDataset imageDs = getImageDataset(name, "Image");
            if (imageDs == null) {
                    throw new Exception("创建Image数据集失败");
            }
         
            for (int i = 0; i < files.length; i++) {
                if (!(files[i].getName().endsWith(".doc"))) {
                        continue;
                 }               
                 filename = files[i].getName();
                 new File(getTempDir(), filename.substring(0, filename.length()-4) + ".pdf").delete();
                 performConvertWord(files[i], getTempDir());
                 // 改变生成的文件名
                 filename = 	filename.substring(0,filename.length()  -  4 )+ ".pdf";
                 File pdfFile = new File(getTempDir(), filename);
               
                 if (pdfFile.exists()) {
                    String[] filePath = new String[]{pdfFile.getCanonicalPath()} ;
                    String[] nameRef = new String[]{"Image"};
                        
                    imageDs.setFiles(filePath,nameRef);
                    imageDs.lock();
                    try {
                        imageDs.save();
                    } finally {
                        imageDs.unlock();
                    }
                 }
             }

     }
	
    public void performConvertWord(File wordFile, 
                String outDir) {
            String name = wordFile.getName();
                
            // Uses the same base-name rule as the caller: "report.doc" gives "report.pdf" in
            // outDir, so both compute the same path.
            String filename = 	name.substring(0,name.length()  -  4 )+ ".pdf";
            
            String O2 = new File(outDir, filename).getPath();
            
            System.out.println("O2: " + O2);
            
            try {
                if (wordFile.exists()) {              
                    String imanRoot = session.getServerConfigInfo()[3];
                    // Unlike the Excel script, this one is given the full output PDF path first
                    // and the source file second.
                    String cmd = "cscript.exe \"" + imanRoot + 
                             "\\bin\\ConvertDoc2PDF.js" + "\" \"" + O2 
                            + "\" \"" + wordFile.getCanonicalPath() + 
                            "\"";
                    Runtime rt=Runtime.getRuntime();
                    Process proc = rt.exec(cmd);
                    proc.waitFor();
                    proc.getOutputStream().close();
                    proc.getInputStream().close();
                    proc.getErrorStream().close();
                 }
              }catch (Exception e) {
                    e.printStackTrace();
              }
          }
	
	/**
	 * Returns the Image dataset whose object_name equals name ignoring case, after removing its
	 * files under nameReference. If none matches, it creates an Image dataset named name and adds
	 * it to the revision's specification relation.
	 */
	public IMANComponentDataset getImageDataset(String name, String nameReference) throws IMANException {
            IMANComponent[] datasets = CustomizeUtilities.getRelatedComponents(
                revision, 
                com.velnerix.iman.kernel.IMANComponentDataset.class, 
                "Image", 
                "IMAN_specification");
            
            IMANComponentDataset imageDs = null;
            
            // Iterates the Image datasets returned by the lookup, and the first name match wins.
            for (int i = 0; i < datasets.length; i++)
            {
                String filename = ((IMANComponentDataset)datasets[i]).getProperty("object_name");
                if (name.equalsIgnoreCase(filename))
                {
                    imageDs = (IMANComponentDataset)datasets[i];
                    imageDs.removeFiles(nameReference);
                    break;
                }
            }
            
            
            if (imageDs == null) {
                IMANComponentDatasetType dstype = 
                        (IMANComponentDatasetType) session.getTypeComponent("Dataset");
                
                imageDs = (IMANComponentDataset) dstype.create(name, "", "Image");
                
                revision.add("IMAN_specification", imageDs);
                
            }
            
            return imageDs;
            
        }
	
	 /**
	  * Extraction, conversion output and the PDF existence check all use this one java.io.tmpdir
	  * directory, so every step sees the same files.
	  */
	 public String getTempDir(){
		   String filepath = System.getProperty("java.io.tmpdir");
		 return filepath;
	 }
    
}
