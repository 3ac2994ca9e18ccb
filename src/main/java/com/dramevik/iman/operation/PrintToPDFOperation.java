/*
 * Gathers Excel and publishing-page datasets from a BOM line and its operation children, converts
 * them to PDF with external Windows scripts, merges the PDFs and copies the result to a folder the
 * user picks. executeOperation drives the sequence: pick the folder, then assemblyFiles,
 * makeTempDir and convert. convert fills the shared pdfs and temppdfs lists, and match then merges
 * them in rounds through generated batch files. The dialog field wd must be set by
 * executeOperation before convert runs, because convert updates its message.
 */
package com.dramevik.iman.operation;

import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentMEOPRevision;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.dramevik.iman.util.CustomizeUtilities;
import com.dramevik.iman.util.WaittingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JFileChooser;

public class PrintToPDFOperation extends AbstractAIFOperation {
	
	IMANSession session;
	IMANComponentBOMLine root;
	/**
	 * Excel datasets from the root revision, filled by assemblyFiles and read by convert.
	 */
	Vector excels;
	/**
	 * TCPublishingPage datasets from child lines whose revision is an operation revision.
	 */
	Vector visios;
	/**
	 * Expected PDF paths, in the order they are converted, which is also the merge order.
	 */
	Vector pdfs;
	/**
	 * Every intermediate PDF path (converted pages and merge rounds), deleted once the final merge
	 * is done.
	 */
	Vector temppdfs;
	/**
	 * Counter for intermediate merge file names; convert resets it to 1000000 and mergePDFFile
	 * increments it before each use, so the first name is t1000001.pdf.
	 */
	int tempIndex = 0;

	File exportDir;
	WaittingDialog wd;
	
	public PrintToPDFOperation(IMANSession session,IMANComponentBOMLine root) {
		this.session = session;
		this.root = root;
	}
	
	/**
	 * Opens a directory chooser starting at D:\UGS and returns null when the user cancels, which
	 * ends executeOperation early.
	 */
	private File SelectFile() {
		JFileChooser fc = new JFileChooser("D:\\UGS");
		fc.setDialogTitle("请选择导出PDF的文件路径");

		File file = null;
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int userOption = fc.showOpenDialog(this.session.getCurrentDestkop());
		if (userOption == JFileChooser.APPROVE_OPTION) {
			file = fc.getSelectedFile();//得到选择的路径
		}
		return file;
	}
	
	@Override
	public void executeOperation() throws Exception {
		this.exportDir = null;
		exportDir = SelectFile();
		if(exportDir==null){
			return;
		}
		if(!exportDir.exists()){
			exportDir.mkdir();
		}
		
		wd = new WaittingDialog(this.session.getCurrentApplication().getDesktop(),"消息","请等待，正在汇总数据集");
		wd.setVisible(true);
		// The return in the catch still runs the finally block, so the lists are cleared and the
		// dialog is hidden on both success and failure.
		try{
			assemblyFiles(this.root);
			wd.setMessageBox("请等待，正在执行转化PDF");
			makeTempDir();
			convert();
		}catch(Exception e){
			e.printStackTrace();
			MessageBox.post(e);
			return;
		}finally{
			if(this.pdfs!=null){
				this.pdfs.clear();
			}
			if(this.temppdfs!=null){
				this.temppdfs.clear();
			}	
			wd.setVisible(false);
		}
	}
	
	/**
	 * Recreates all three lists, so a second run starts empty; only direct children of the line
	 * are scanned, not deeper levels.
	 */
	public void assemblyFiles(IMANComponentBOMLine line) throws IMANException{
		this.excels = new Vector();
		this.visios = new Vector();
		this.pdfs =  new Vector();
		IMANComponentItemRevision rev = line.getItemRevision();
		getTargetExcelDataset(rev,excels);
		AIFComponentContext[] contexts = line.getChildren();
		for(int i=0;i<contexts.length;i++){
			IMANComponentBOMLine component = (IMANComponentBOMLine)contexts[i].getComponent();
			if(component.getItemRevision() instanceof IMANComponentMEOPRevision){
				getOperationDataset(component.getItemRevision(),visios);
			}
		}
	}

	
	/**
	 * The conversion and merge steps all read and write C:\Temp\exportfiles, so this makes sure
	 * both levels exist first.
	 */
	public void makeTempDir(){
		//检查C:/Temp是否存在，如不存在则新建
		File tempdir = new File("C:\\Temp".replace('\\', File.separatorChar));
		if(!tempdir.exists()){
			tempdir.mkdirs();
		}else if(tempdir.isFile()){
			tempdir.mkdir();
		}

		File exportPath = new File("C:\\Temp\\exportfiles".replace('\\', File.separatorChar));
		if(!exportPath.exists()){
			exportPath.mkdir();
		}else if(exportPath.isFile()){
			exportPath.mkdir();
		}
	}

	/**
	 * Keeps at most one dataset per target name; if several Excel datasets share a name, the last
	 * one seen wins, and the two are added in a fixed order.
	 */
	public void getTargetExcelDataset(IMANComponent com1,Vector ds) throws IMANException{
		IMANComponentDataset opDirectory = null;
		IMANComponentDataset mesetupDirectory = null;
		IMANComponent[] coms = CustomizeUtilities.getRelatedComponents(com1,IMANComponentDataset.class,null,"IMAN_specification");
		if(coms!=null && coms.length>0){
			for(int i=0;i<coms.length;i++){
				IMANComponentDataset dataset = (IMANComponentDataset)coms[i];
				String name = dataset.getProperty("object_name");
				if(dataset.getType().equals("MSExcel")){
					if(name.equals("工序目录")){
						opDirectory = dataset;
					}
					if(name.equals("工艺装备项目表")){
						mesetupDirectory =dataset;
					}
				}
			}
		}
		if(opDirectory!=null){
			ds.add(opDirectory);
		}
		if(mesetupDirectory!=null){
			ds.add(mesetupDirectory);
		}
	}
	
	/**
	 * Only datasets of type TCPublishingPage under the IMAN_MEWorkInstruction relation are kept;
	 * other related objects are skipped.
	 */
	public void getOperationDataset(IMANComponent com1,Vector ds) throws IMANException{
		IMANComponent[] coms = com1.getRelatedComponents("IMAN_MEWorkInstruction");
		if(coms!=null && coms.length>0){
			IMANComponentDataset dataset;
			for(int i=0;i<coms.length;i++){
				if(coms[i] instanceof IMANComponentDataset){
					dataset = (IMANComponentDataset)coms[i];
					if(dataset.getType().equals("TCPublishingPage")){
						ds.add(dataset);
					}
				}
			}
		}
	}

	public void convert() throws IOException, IMANException{
		this.temppdfs = new Vector();
		this.tempIndex = 1000000;
		Vector fs = new Vector();
		//创建临时目录
		String cpath = getTempDir();
		if(cpath.endsWith("\\")==false){
			cpath = cpath + "\\";
		}
		File exportPath = new File("C:\\Temp\\exportfiles".replace('\\', File.separatorChar));
		if(!exportPath.exists()){
			exportPath.mkdir();
		}else if(exportPath.isFile()){
			exportPath.mkdir();
		}
		String exportFilePath = exportPath.getCanonicalPath();
		if(exportFilePath.endsWith("\\")==false){
			exportFilePath = exportFilePath + File.separator;
		}
		// Clears files from an earlier run so their PDFs do not mix with this run; only one level
		// of subfolders is emptied before each entry is deleted.
		File[] exportfiles = exportPath.listFiles();
		for(int l=0;l<exportfiles.length;l++){
			File[] folderfiles = exportfiles[l].listFiles();
			for(int m=0;folderfiles!=null && m<folderfiles.length;m++){
				folderfiles[m].delete();
			}
			exportfiles[l].delete();
		}
		
		for(int i=0;i<excels.size();i++){
			IMANComponentDataset dataset = (IMANComponentDataset)excels.get(i);
			File[] files = dataset.getFiles("excel",exportPath.getCanonicalPath());
			if(files!=null && files.length>0){
				for(int k=0;k<files.length;k++ ){
					fs.add(files[k]);
				}
			}
		}
		
		System.out.println("Count: " +fs.size());
		// Excel PDFs are written into the shared export folder, named after the downloaded file.
		performConvertExcel(fs,exportFilePath);
		fs.clear();
		System.out.println("Count visio: " +visios.size());
		
		for(int i=0;i<visios.size();i++){
			IMANComponentDataset dataset = (IMANComponentDataset)visios.get(i);
			// Each dataset gets its own folder, as operations' files may share a name.
			File visioPath = new File(exportPath, "visio" + i);
			visioPath.mkdir();
			File[] files = dataset.getFiles("PAGE",visioPath.getCanonicalPath());
			if(files!=null && files.length>0){
				for(int k=0;k<files.length;k++){
					fs.add(files[k]);
				}
			}
		}
		performConvertVisio(fs,exportFilePath);
		
		System.out.println("check convert if sucess");
		// A missing PDF is reported to the user but does not stop the merge; it is still in the
		// list passed to match.
		for(int k=0;k<pdfs.size();k++){
			String pdffileStr = pdfs.get(k).toString();
			File pdffile = new File(pdffileStr);
			if(!pdffile.exists()){
				MessageBox.post(pdffileStr + "不存在","转化失败",3);
			}
		}
		System.out.println("End convert");
		wd.setMessageBox("请等待，正在合并PDF");
		try{
			String[] ss = new String[pdfs.size()];
			this.pdfs.toArray(ss);
			// Merges four files per batch command; see match for the rounds.
			match(ss,4);
			for(int k=0;k<this.temppdfs.size();k++){
				String pdffileStr = this.temppdfs.get(k).toString();
				File pdffile = new File(pdffileStr);	
				if(pdffile.exists()){
					pdffile.delete();
				}
			}
			// match always writes its last round to this name, so its presence marks a finished
			// merge.
			File mergePDFFile = new File("C:\\Temp\\exportfiles".replace('\\', File.separatorChar),"merge_all.pdf");
			if(mergePDFFile.exists()){
				wd.setMessageBox("正在生成到" + exportDir.getCanonicalPath());
				// An existing output file is replaced, not appended to.
				File outputFile = new File(exportDir.getCanonicalPath(),"工艺规程.pdf");
				if(outputFile.exists()){
					outputFile.delete();
				}
				outputFile.createNewFile();

				copyFile(mergePDFFile,outputFile);
			}
		}catch(Exception e){
			e.printStackTrace();
			MessageBox.post(e);
		}
	}
	
	/**
	 * Only names ending in .xls are handled; for example book.xls gives book.pdf in
	 * exportFilePath, while .xlsx files are skipped. The PDF path is recorded before the script
	 * runs, so a failed conversion surfaces later in the existence check in convert.
	 */
	public void performConvertExcel(Vector files,String exportFilePath){
		
		for(int i=0;i<files.size();i++){
			String fname = ((File)files.get(i)).getName();
			if(fname.endsWith(".xls")){
				String outputFileName = fname.substring(0,fname.length()-4) + ".pdf";
				String outputFile = exportFilePath + outputFileName;
				pdfs.add(outputFile);
				
				this.temppdfs.add(outputFile);
				
				try{
					File file = (File)files.get(i);
					if(file.exists()){
						//创建该命令，该命令在IMAN根目录的bin目录下
						String imanRoot = this.session.getServerConfigInfo()[3];
						String cmd = "cscript.exe //Nologo //Job:xls " + "\"" + imanRoot + "\\bin\\ConvertXls2PDF.wsf\" " + "\"" + file.getCanonicalPath() + "\" " + "\"" + exportFilePath + "\"";
						//开始执行	
						Runtime rt = Runtime.getRuntime();
						Process proc = rt.exec(cmd);	
						// Waiting makes each conversion finish before the next starts and before
						// convert checks the results.
						proc.waitFor();
						proc.getOutputStream().close();
						proc.getInputStream().close();
						proc.getErrorStream().close();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	public void performConvertVisio(Vector files,String exportFilePath){
		for(int i=0;i<files.size();i++){
			String fname = ((File)files.get(i)).getName();
			// As with Excel, only the .vsd suffix is converted; the PDF is placed next to its
			// source inside that dataset's own visio folder.
			if(fname.endsWith(".vsd")){
				String outputFileName =  fname.substring(0,fname.length()-4) + ".pdf";
				String outputFile = ((File)files.get(i)).getParent() + File.separator + outputFileName;
				pdfs.add(outputFile);
				
				this.temppdfs.add(outputFile);
				
				try{
					File file = (File)files.get(i);
					if(file.exists()){
						//创建该命令，该命令在IMAN根目录的bin目录下
						String imanRoot = this.session.getServerConfigInfo()[3];
						// Unlike the Excel script, this one takes the output path first and the
						// source path second.
						String cmd = "cscript.exe \"" + imanRoot + "\\bin\\ConvertDoc2PDF.js\" " + "\"" + outputFile + "\" " + "\"" + file.getCanonicalPath() + "\"";
						//开始执行
						Runtime rt = Runtime.getRuntime();
						Process proc = rt.exec(cmd);
						proc.waitFor();
						proc.getOutputStream().close();
						proc.getInputStream().close();
						proc.getErrorStream().close();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Chains pairwise merges: with four PDFs, step 1 makes _temppdf1 from p0 and p1, step 2 makes
	 * _temppdf2 from _temppdf1 and p2, and step 3 writes merge_all.pdf from _temppdf2 and p3.
	 * outputDirectory is joined by plain concatenation, so it needs a trailing separator.
	 */
	public File mergePDFFiles(String outputDirectory) throws IOException, IMANException, InterruptedException{
		if(pdfs.size()==1){
			return new File(pdfs.get(0).toString());
		}else{
			int varAdd = 1;
			int count = pdfs.size();
			for(int i=1;i<pdfs.size();i++){
				String input1 = null;
				String input2 = null;
				String output = null;
				File commandFile = new File(getTempDir(),"pdf_merge_" + i + ".bat");
				if(i==1){
					input1 = pdfs.get(i-1).toString();
					input2 = pdfs.get(i).toString();
					if(pdfs.size()==2){
						output = outputDirectory + "merge_all.pdf";
					}else{
						output = outputDirectory + "_temppdf" + varAdd + ".pdf";
					}
				}else if(i==pdfs.size()-1){
					input1 = outputDirectory + "_temppdf" + varAdd + ".pdf";
					input2 = pdfs.get(i).toString();
					output = outputDirectory + "merge_all.pdf";
				}else{
					input1 = outputDirectory + "_temppdf" + varAdd + ".pdf";
					varAdd++;
					input2 = pdfs.get(i).toString();
					output = outputDirectory + "_temppdf" + varAdd + ".pdf";
				}
			if(commandFile.exists()){
				commandFile.delete();
			}
			commandFile.createNewFile();
			
			PrintWriter pw = new PrintWriter(new FileOutputStream(commandFile));
			StringBuffer buff = new StringBuffer();
			String imanRoot = this.session.getServerConfigInfo()[3];

			pw.println("set iman_root=" + imanRoot);
			buff.append("\"%iman_root%\\bin\\pdfspme_cmd\"");
			buff.append( " -mer ");
			buff.append(" -i " + quoteBatchArgument(input1));
			buff.append(" -i " + quoteBatchArgument(input2));
			buff.append(" -o " + quoteBatchArgument(output));
			
			System.out.println("no " + i + " output: "+  output);

			pw.print(buff.toString());
			pw.close();

			String[] cmds = {commandFile.getCanonicalPath()};

			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec(cmds);
			proc.waitFor();
			}
			for(int i=1;i<count;i++){
				File commandFile = new File(getTempDir(),"pdf_merge_" + i + ".bat");
				if(commandFile.exists()){
					commandFile.delete();
				}
			}
			File pdffile = new File(outputDirectory,"merge_all.pdf");
			if(pdffile.exists()){
				return pdffile;
			}else{
				return null;
			}
		}
	}
	
	/**
	 * Splits ss into groups of boxNo by i/boxNo and merges each group, then recurses on the
	 * results until one group remains. With 10 files and boxNo 4, the groups are 0-3, 4-7 and 8-9,
	 * giving three temp PDFs; the next round has one group, which is merged into merge_all.pdf.
	 */
	public void match(String[] ss,int boxNo){
		int count = ss.length;
		Vector merges = new Vector();
		int index;
		for(int i=0;i<count;i++){
			index = i/boxNo;
			// Only the first element meets an empty list; later elements either join the current
			// group or open the next one.
			if(merges.size()<1){
				Vector subs = new Vector();
				subs.add(ss[i]);
				merges.add(subs);
			}else{
				if(index<merges.size()){
					Vector subs = (Vector)merges.get(index);
					subs.add(ss[i]);
				}else{
					Vector subs = new Vector();
					subs.add(ss[i]);
					merges.add(index,subs);
				}
			}
		}
		String[] newss = new String[merges.size()];
		// With an empty ss, merges is empty, so the get in the else branch throws inside the try
		// and the error is only printed.
		if(newss.length>1){
			for(int k=0;k<merges.size();k++){
				try {
					newss[k] = mergePDFFile((Vector)merges.get(k),k,null,"C:\\Temp\\exportfiles\\".replace('\\', File.separatorChar));
				} catch (Exception e) {
					e.printStackTrace();
					MessageBox.post(e);
					return;
				}
			}
			// The batch file name depends on k, so rounds reuse the same files; this is possible
			// because each merge waits for its process before the next file is written.
			match(newss,boxNo);
		}else{
			try {
				mergePDFFile((Vector)merges.get(0),1,"merge_all.pdf","C:\\Temp\\exportfiles\\".replace('\\', File.separatorChar));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes a batch file that sets iman_root and calls pdfspme_cmd with one -i per input. A null
	 * output makes the next numbered t-file, which is recorded in temppdfs for cleanup. The full
	 * output path is returned, so match can feed it to the next round.
	 */
	public String mergePDFFile(Vector files,int order,String output,String export) throws IOException, IMANException, InterruptedException{
		File commandFile = new File(getTempDir(),"pdf_merge_" + order + ".bat");

		if(commandFile.exists()){
			commandFile.delete();
		}
		commandFile.createNewFile();

		PrintWriter pw = new PrintWriter(new FileOutputStream(commandFile));

		StringBuffer buff = new StringBuffer();
		String imanRoot = this.session.getServerConfigInfo()[3];

		pw.println("set iman_root=" + imanRoot);
		buff.append("\"%iman_root%\\bin\\pdfspme_cmd\"");
		buff.append(" -mer ");
		for(int i=0;i<files.size();i++){
			buff.append(" -i " + quoteBatchArgument(files.get(i).toString()));
		}
		String outputfile = "";
		if(output!=null){
			outputfile = output;
		}else{
			this.tempIndex = this.tempIndex + 1;
			outputfile = "t" + tempIndex + ".pdf";
			
			this.temppdfs.add(export + outputfile);
		}
		buff.append(" -o " + quoteBatchArgument(export + outputfile));

		System.out.println("no " + " output: "+  export + "t" + tempIndex + ".pdf");

		pw.print(buff.toString());
		pw.close();

		// Running through cmd /c lets the batch set command and %iman_root% expansion work.
		String[] cmds = {"cmd", "/c", commandFile.getCanonicalPath()};

		Runtime rt = Runtime.getRuntime();
		Process proc = rt.exec(cmds);
		proc.waitFor();
		proc.getOutputStream().close();
		proc.getInputStream().close();
		proc.getErrorStream().close();
		return export + outputfile;
	}
	
	/**
	 * 添加到revision
	 */
	public void addToRevision(File pdf) throws IMANException, IOException{
		// Reuses an existing Image dataset with the summary name by clearing its files; if none is
		// found, a new one is created and attached under IMAN_specification.
		IMANComponent[] comps = this.root.getItemRevision().getRelatedComponents("IMAN_specification");
		IMANComponentDataset ds = null;
		if(comps!=null && comps.length > 0){
			for(int i=0; i<comps.length; i++){
				if(comps[i] instanceof IMANComponentDataset){
					IMANComponentDataset dset = (IMANComponentDataset)comps[i];
					if(dset.getIMANProperty("object_name").getStringValue().equals("汇总PDF") && dset.getType().equals("Image")){
						ds = dset;
						ds.removeFiles("Image");
					}
				}
			}
		}
		
		if(ds==null){
			IMANComponentDatasetType datasetType = (IMANComponentDatasetType)this.session.getTypeComponent("Dataset");
			ds = datasetType.create("汇总PDF","","Image");
			this.root.getItemRevision().add("IMAN_specification",ds);
		}
		if(ds!=null){
			ds.setFiles(new String[]{pdf.getCanonicalPath()}, new String[]{"Image"});
			// The lock is released in finally, so a failed save does not leave the dataset locked.
			ds.lock();
			try {
				ds.save();
			} finally {
				ds.unlock();
			}
		}
		MessageBox.post("生成PDF文件完成","消息",1);
	}

	/**
	 * Holds the batch files that the merge methods generate.
	 */
	public String getTempDir(){
		String filepath = System.getProperty("java.io.tmpdir");
		return filepath;
	}

	//在批处理文件中以引号包裹参数，并将%转义为%%，防止变量展开
	private static String quoteBatchArgument(String arg){
		// For example, a path containing 50% becomes a quoted argument containing 50%%.
		return "\"" + arg.replaceAll("%", "%%") + "\"";
	}

	
	//文件复制
	public void copyFile(File in,File out) throws Exception{
		FileInputStream fis = new FileInputStream(in);
		try{
			FileOutputStream fos = new FileOutputStream(out);
			try{
				// Only the count of bytes returned by each read is written, so the last partial
				// buffer is copied exactly; the nested finally blocks close both streams even if a
				// write fails.
				byte[] buf = new byte[1024];
				int i = 0;
				while((i = fis.read(buf))!=-1){
					fos.write(buf,0,i);
				}
			}finally{
				fos.close();
			}
		}finally{
			fis.close();
		}
	}
}
