/*
 * Gathers Excel and publishing-page datasets from a BOM root and its direct children, converts
 * their files to PDF with external cscript jobs, merges the PDFs into one file and attaches it to
 * the root's item revision. executeOperation runs the steps in a fixed order: assemblyFiles fills
 * the excels and visios vectors, makeTempDir makes sure the export folder exists, and convert
 * exports, converts, merges and uploads. The pdfs vector holds the expected PDF paths in the order
 * they were produced, and that order becomes the page order of the merged file. The temppdfs
 * vector holds every converted and intermediate PDF so they can be deleted once the merge has run.
 * A waiting dialog stays up for the whole run and is hidden in finally.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public class ConvertMEPFilesOperation extends AbstractAIFOperation
{
	IMANSession session;
	IMANComponentBOMLine root;
	/**
	 * Excel datasets of the root revision, with the "工序目录" dataset always placed ahead of the
	 * "工艺装备项目表" dataset.
	 */
	Vector excels;
	Vector visios;
	/**
	 * Expected PDF paths: all Excel outputs first, then all Visio outputs, in the order the merge
	 * will use them.
	 */
	Vector pdfs;
	/**
	 * PDFs to delete after merging: every converted PDF plus each intermediate t*.pdf file made by
	 * mergePDFFile.
	 */
	Vector temppdfs;
	/**
	 * Suffix for intermediate merge files; convert resets it to 1000000, so the first temporary
	 * file is t1000001.pdf.
	 */
	int tempCounter=0;
	WaittingDialog wd;
	/**
	 * Lazily resolved dataset class, filled on the first call of getTargetExcelDataset and reused
	 * after that.
	 */
	static Class datasetClass;
	
	public ConvertMEPFilesOperation(IMANSession session, IMANComponentBOMLine root)
	{
		this.session = session;
		this.root = root;
	}
	
	public void executeOperation() throws Exception
	{
		wd = new WaittingDialog(session.getCurrentApplication().getDesktop(), "消息", "请等待，正在汇总数据集");
		wd.setVisible(true);
		
		try
		{
			// A failure in any step is posted to the user rather than rethrown, so the finally
			// block still empties the vectors and hides the dialog.
			assemblyFiles(root);//收集数据集
			wd.setMessageBox("请等待，正在执行转化PDF");
			makeTempDir();//制作临时目录
			convert();//转换和合并
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MessageBox.post(e);
		}
		finally
		{
			if(pdfs!=null)
				pdfs.clear();
			if(temppdfs!=null)
				temppdfs.clear();
			wd.setVisible(false);
		}		
	}
	
	/**
	 * 汇总
	 * @param line	BOM的line
	 * @throws IMANException
	 */
	public void assemblyFiles(IMANComponentBOMLine line) throws IMANException
	{
		// Each call replaces all three vectors, so only the datasets gathered by the latest call
		// remain.
		excels = new Vector();
		visios = new Vector();
		pdfs = new Vector();
		IMANComponentItemRevision rev = line.getItemRevision();
		
		getTargetExcelDataset(rev, excels);
		
		// Only direct children are checked; lines deeper in the structure are never visited.
		AIFComponentContext [] contexts = line.getChildren();
		for(int i=0; i < contexts.length; i++)
		{
			IMANComponentBOMLine component = (IMANComponentBOMLine)contexts[i].getComponent();
			if(component.getItemRevision() instanceof IMANComponentMEOPRevision )
			{
				
				getOperationDataset(component.getItemRevision(), visios);
			}
		}
		
	}
	
	/**
	 * 制作临时目录
	 */
	public void makeTempDir()
	{
		// The backslashes become the platform separator; on Windows the path stays unchanged.
		File tempdir = new File("C:\\Temp".replace('\\', File.separatorChar));
		if (!tempdir.exists())
		{
			tempdir.mkdirs();
		}
		else if (tempdir.isFile())
		{
			tempdir.mkdir();
		}
		
		File exportPath = new File("C:\\Temp\\exportfiles".replace('\\', File.separatorChar));
		if (!exportPath.exists())
		{
			exportPath.mkdir();
		}
		else if (exportPath.isFile())
		{
			exportPath.mkdir();
		}
	}
	
	/**
	 * 获取工序目录和工艺装备项目表Excel数据集
	 * @param component
	 * @param datasets
	 * @throws IMANException
	 */
	public void getTargetExcelDataset(IMANComponent component, Vector datasets) throws IMANException
	{
		IMANComponentDataset opDirectory = null;
		IMANComponentDataset mesetupDirectory = null;
		
		// The dataset class is looked up once through classForName and cached in the static field
		// for later calls.
		IMANComponent[] coms = CustomizeUtilities.getRelatedComponents(component, datasetClass == null ? (datasetClass = classForName("com.velnerix.iman.kernel.IMANComponentDataset")) : datasetClass, null, "IMAN_specification");
		if(coms != null && coms.length > 0)
		{
			for (int i = 0; i < coms.length; i ++)
			{
				IMANComponentDataset dataset = (IMANComponentDataset)coms[i];
				String name = dataset.getProperty("object_name");
				if(dataset.getType().equals("MSExcel"))
				{
					// If several Excel datasets share one of these names, the last one in the
					// related list wins.
					if(name.equals("工序目录"))
					{
						opDirectory = dataset;
					}
					if(name.equals("工艺装备项目表"))
					{
						mesetupDirectory = dataset;
					}
				}			
			}
		}
		
		// Adding the operation directory first puts its pages ahead of the equipment list in the
		// merged PDF.
		if(opDirectory != null)
		{
			datasets.add(opDirectory);			
		}
		if(mesetupDirectory != null)
		{
			datasets.add(mesetupDirectory);			
		}
		
	}
	
	/**
	 * 获取所有Visio数据集
	 * @param component
	 * @param datasets
	 * @throws IMANException
	 */
	public void getOperationDataset(IMANComponent component, Vector datasets) throws IMANException
	{
		// Related objects that are not datasets, or are not of type TCPublishingPage, are skipped;
		// all matches are kept in the returned order.
		IMANComponent[] coms = component.getRelatedComponents("IMAN_MEWorkInstruction");
		if(coms != null && coms.length > 0)
		{
			for (int i = 0; i < coms.length; i ++)
			{
				if(coms[i] instanceof IMANComponentDataset)
				{
					IMANComponentDataset dataset = (IMANComponentDataset)coms[i];
					if(dataset.getType().equals("TCPublishingPage"))
					{
						datasets.add(dataset);
					}
				}
								
			}
		}
	}
	
	/**
	 * 执行转化
	 * @throws IOException
	 * @throws IMANException
	 */
	public void convert() throws IOException, IMANException
	{	

		temppdfs = new Vector();
		// Resetting here restarts intermediate numbering on every conversion run.
		tempCounter=1000000;

		Vector fileList = new Vector();
		
		String cpath = getTempDir();
		if (!cpath.endsWith("\\"))
		{
			cpath += "\\";
		}
		
		File exportPath = new File("C:\\Temp\\exportfiles".replace('\\', File.separatorChar));
		if (!exportPath.exists())
		{
			exportPath.mkdir();
		}
		else if (exportPath.isFile())
		{
			exportPath.mkdir();
		}
		
		String exportFilePath = exportPath.getCanonicalPath();
		// A trailing separator lets output file names be appended straight onto this path.
		if (!exportFilePath.endsWith("\\"))
		{
			exportFilePath += File.separator;
		}
		
		// Clears earlier output: files directly inside each entry are deleted, then the entry
		// itself, so stale PDFs are not picked up by this run.
		File[] exportfiles = exportPath.listFiles();
		for (int l=0;l<exportfiles.length;l++)
		{
			File[] folderfiles = exportfiles[l].listFiles();
			for (int m=0;folderfiles!=null && m<folderfiles.length;m++)
			{
				folderfiles[m].delete();
			}
			exportfiles[l].delete();
		}
		
		for (int i=0;i<excels.size();i++)
		{
			IMANComponentDataset dataset = (IMANComponentDataset)excels.get(i);
			// Each Excel dataset exports its "excel" files directly into the export folder.
			File[] files = dataset.getFiles("excel",exportPath.getCanonicalPath());
			if (files!=null && files.length>0)
			{
				for (int k=0;k<files.length;k++)
				{		
					fileList.add(files[k]);
				}
			}
		}
		
		System.out.println("Count: " + fileList.size());
		// Conversion appends the expected PDF paths to pdfs and temppdfs whether or not each
		// conversion succeeds.
		performConvertExcel(fileList,exportFilePath);//转化Excel
		
		fileList.clear();
		
		System.out.println("Count visio: " + visios.size());
		
		for (int i=0;i<visios.size();i++)
		{
			IMANComponentDataset dataset = (IMANComponentDataset)visios.get(i);
			// Each dataset gets its own folder, as operations' files may share a name.
			File visioPath = new File(exportPath, "visio" + i);
			visioPath.mkdir();
			// For example, the dataset at index 2 exports into exportfiles/visio2.
			File[] files = dataset.getFiles("PAGE",visioPath.getCanonicalPath());
			if (files!=null && files.length>0)
			{
				for (int k=0;k<files.length;k++)
				{		
					fileList.add(files[k]);
				}
			}
		}
		performConvertVisio(fileList,exportFilePath);//转化Visio
		
		System.out.println("check convert if sucess");
		//检查转换的完整性
		for (int k=0;k<pdfs.size();k++)
		{
			String pdffileStr = pdfs.get(k).toString();
			File pdffile = new File(pdffileStr);
			if (!pdffile.exists())
			{
				MessageBox.post(pdffileStr + "不存在", "转化失败", 3);					
			}
		}
		System.out.println("End convert");
		wd.setMessageBox("请等待，正在合并PDF");
		//执行合并
		try
		{
			String[] pdfPaths = new String[pdfs.size()];
			pdfs.toArray(pdfPaths);
			
			// PDFs are merged four at a time until one file, merge_all.pdf, remains in the export
			// folder.
			match(pdfPaths, 4);
			
			// Removes converted and intermediate PDFs so that merge_all.pdf is the main file left
			// behind.
			for (int k=0;k<temppdfs.size();k++)
			{
				String pdffileStr = temppdfs.get(k).toString();
				File pdffile = new File(pdffileStr);
				if (pdffile.exists())
				{
					pdffile.delete();
				}
			}
			
				// The upload happens only when the merge actually produced the final file.
				File mergePDFFile = new File("C:\\Temp\\exportfiles".replace('\\', File.separatorChar), "merge_all.pdf");
				if (mergePDFFile.exists())
				{
					wd.setMessageBox("请等待，正在上传PDF到PDM");
					addToRevision(mergePDFFile);//上传到PDM
				}				
		}
		catch (Exception e)
		{
			e.printStackTrace();
			MessageBox.post(e);
		}			
	}
	
	/**
	 * 转化Excel
	 * @param files
	 * @param exportFilePath
	 */
	public void performConvertExcel(Vector files,String exportFilePath)
	{
		for (int i=0;i<files.size();i++)
		{
			String fname = ((File)files.get(i)).getName();

			// Only names ending in lowercase ".xls" are converted; other exported files are
			// ignored.
			if (fname.endsWith(".xls"))
			{
				// For example, report.xls gives exportfiles/report.pdf.
				String outputFileName = fname.substring(0,fname.length() - 4) +".pdf";
				String outputFile = exportFilePath + outputFileName;
				pdfs.add(outputFile);
				temppdfs.add(outputFile);
				try
				{
					File file = (File)files.get(i);
					if (file.exists())
					{
						// Element 3 of the server configuration is used as the root folder whose
						// bin holds the conversion scripts.
						String imanRoot = session.getServerConfigInfo()[3];
						String cmd = "cscript.exe //Nologo //Job:xls \""+imanRoot+"\\bin\\ConvertXls2PDF.wsf\" \""+file.getCanonicalPath()+"\" \""+exportFilePath+"\"";
						Runtime rt = Runtime.getRuntime();
						Process proc = rt.exec(cmd);
						// Waiting makes sure each PDF is written before the next file is processed
						// and before the merge starts.
						proc.waitFor();
						proc.getOutputStream().close();
						proc.getInputStream().close();
						proc.getErrorStream().close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 转化Visio
	 * @param files
	 * @param exportFilePath
	 */
	public void performConvertVisio(Vector files,String exportFilePath)
	{
		for (int i=0;i<files.size();i++)
		{
			String fname = ((File)files.get(i)).getName();
			
			if (fname.endsWith(".vsd"))
			{
				// The PDF sits next to its source, for example visio0/a.vsd gives visio0/a.pdf, so
				// equal names in different datasets do not collide.
				String outputFileName = fname.substring(0,fname.length() - 4) +".pdf";
				String outputFile = ((File)files.get(i)).getParent() + File.separator + outputFileName;
				pdfs.add(outputFile);
				temppdfs.add(outputFile);
				try
				{
					File file = (File)files.get(i);
					if (file.exists())
					{
						String imanRoot = session.getServerConfigInfo()[3];
						// This script takes the output path first and the source file second, the
						// reverse of the Excel job.
						String cmd = "cscript.exe \""+imanRoot+"\\bin\\ConvertDoc2PDF.js\" \""+outputFile+"\" \""+file.getCanonicalPath()+"\"";
						Runtime rt = Runtime.getRuntime();
						Process proc = rt.exec(cmd);
						proc.waitFor();
						proc.getOutputStream().close();
						proc.getInputStream().close();
						proc.getErrorStream().close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 合并PDF文件
	 * @param outputDirectory
	 * @return
	 * @throws IOException
	 * @throws IMANException
	 * @throws InterruptedException
	 */
	public File mergePDFFiles(String outputDirectory) throws IOException, IMANException, InterruptedException
	{
		// A single PDF is returned as it is, with no merge and no merge_all.pdf.
		if(pdfs.size() == 1)
		{
			return new File(pdfs.get(0).toString());
		}
		int tempNum = 1;
		int count = pdfs.size();
		// Chains the files pairwise: with four PDFs, i=1 merges p0 and p1 into _temppdf1, i=2
		// merges _temppdf1 and p2 into _temppdf2, and i=3 merges _temppdf2 and p3 into
		// merge_all.pdf.
		for (int i=1;i<pdfs.size();i++)
		{
			String input1=null, input2=null, output=null;
			
			File commandFile = new File(getTempDir(),"pdf_merge_" + i + ".bat");
						
			if(i == 1)
			{
				input1 = pdfs.get(i - 1).toString();
				input2 = pdfs.get(i).toString();
				if(pdfs.size() == 2)
				{
					output = outputDirectory + "merge_all.pdf";
				}
				else 
				{
					output = outputDirectory + "_temppdf" + tempNum + ".pdf";
				}
			}
			else 
			{
				if(i == pdfs.size() - 1)
				{
					input1 = outputDirectory + "_temppdf" + tempNum + ".pdf";
					input2 = pdfs.get(i).toString();
					output = outputDirectory + "merge_all.pdf";
				}
				else 
				{
					input1 = outputDirectory + "_temppdf" + tempNum + ".pdf";
					tempNum ++;
					input2 = pdfs.get(i).toString();
					output = outputDirectory + "_temppdf" + tempNum + ".pdf";
				}
			}

			
			if (commandFile.exists())
				commandFile.delete();
			commandFile.createNewFile();
			StringBuffer buff = new StringBuffer();
			String imanRoot = session.getServerConfigInfo()[3];
			// %iman_root% is defined by the set line written at the top of the same batch file.
			buff.append("\"%iman_root%\\bin\\pdfspme_cmd\"");
			buff.append(" -mer ");
			buff.append(" -i " + batchQuote(input1));
			buff.append(" -i " + batchQuote(input2));
			buff.append(" -o " + batchQuote(output));
			System.out.println("no "+i+" output: " + output);
			PrintWriter pw = new PrintWriter(new FileOutputStream(commandFile));
			pw.println("set iman_root="+imanRoot);
			pw.print(buff.toString());
			pw.close();
			String[] cmds = new String[1];
			cmds[0] = commandFile.getCanonicalPath();
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec(cmds);
			proc.waitFor();
			
		}
		// Deletes the per-step batch files named pdf_merge_1 up to pdf_merge_(count-1).
		for (int i=1;i<count;i++)
		{
			File commandFile = new File(getTempDir(),"pdf_merge_" + i + ".bat");
			if(commandFile.exists())
			{
				commandFile.delete();
			}
		}
		// Returns null when the merge tool left no merge_all.pdf, including when pdfs is empty.
		File pdffile = new File(outputDirectory, "merge_all.pdf");
		if(pdffile.exists())
		{
			return pdffile;
		}
		return null;	
		
	}
	
	/**
	 * 按批次分组递归合并PDF，最终生成merge_all.pdf
	 * @param pdfPaths
	 * @param batchSize
	 */
	public void match(String[] pdfPaths, int batchSize)
	{
		int count = pdfPaths.length;
		Vector groups = new Vector();
		// The group index is i / batchSize; for example, ten paths with a batch size of 4 give
		// groups of 4, 4 and 2.
		for(int i = 0; i < count; i ++)
		{
			int index = i / batchSize;
			if(groups.size() < 1)
			{
				Vector group = new Vector();
				group.add(pdfPaths[i]);
				groups.add(group);
			}
			else 
			{
				if(index < groups.size())
				{
					Vector group = (Vector)groups.get(index);
					group.add(pdfPaths[i]);
				}
				else 
				{
					Vector group = new Vector();
					group.add(pdfPaths[i]);
					groups.add(index, group);
				}				
			}
		}
		String[] tempFileNames = new String[groups.size()];
		// With several groups, each group is merged into a temporary file and the call recurses on
		// those names: ten paths give three temporary files, which then form one group.
		if(tempFileNames.length > 1)
		{			
			for(int i = 0; i < groups.size(); i ++)
				{
					try 
					{
						tempFileNames[i] = mergePDFFile((Vector)groups.get(i), i, null, "C:\\Temp\\exportfiles\\".replace('\\', File.separatorChar));
					}
					catch (Exception e) 
					{
						e.printStackTrace();
						MessageBox.post(e);
						// On a failed group merge the recursion stops, so no merge_all.pdf is
						// produced.
						return;
					}					
				}
				match(tempFileNames, batchSize);
		}
		else 
		{
			try 
			{
				// The last single group is written to merge_all.pdf; with no paths at all,
				// groups.get(0) throws and the exception is only printed.
				mergePDFFile((Vector)groups.get(0), 1, "merge_all.pdf", "C:\\Temp\\exportfiles\\".replace('\\', File.separatorChar));
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * merge PDF file
	 * @param files
	 * @param order		number of group
	 * @param output	output file name, or null for a temporary file
	 * @param exportDir
	 * @return
	 * @throws IOException
	 * @throws IMANException
	 * @throws InterruptedException
	 */
	public String mergePDFFile(Vector files, int order, String output, String exportDir) throws IOException, IMANException, InterruptedException
	{			
		// The batch file is keyed by order inside the Java temp directory and is rewritten on each
		// call that uses the same order.
		File commandFile = new File(getTempDir(),"pdf_merge_" + order + ".bat");
		if(commandFile.exists())
			commandFile.delete();
		commandFile.createNewFile();
		StringBuffer buff = new StringBuffer();
		String imanRoot = session.getServerConfigInfo()[3];
		buff.append("\"%iman_root%\\bin\\pdfspme_cmd\"");
		buff.append(" -mer ");
		
		for(int i = 0; i < files.size(); i ++)
		{
			// Inputs keep the vector order, and batchQuote rejects unusable paths before the batch
			// file is written.
			buff.append(" -i " + batchQuote(files.get(i).toString()));
		}
		String outputfile = "";
		if(output != null)
		{
			outputfile = output;
		}
		else 
		{
			// Each temporary output gets a fresh number and is registered in temppdfs so convert
			// can delete it.
			tempCounter ++;
			outputfile = "t"+ tempCounter +".pdf";
			temppdfs.add(exportDir + outputfile);
		}
		
		buff.append(" -o " + batchQuote(exportDir + outputfile));
		System.out.println("no  output: " + exportDir+"t"+ tempCounter +".pdf");
		PrintWriter pw = new PrintWriter(new FileOutputStream(commandFile));
		pw.println("set iman_root="+imanRoot);
		pw.print(buff.toString());
		pw.close();
		String[] cmds = new String[1];
		cmds[0] = commandFile.getCanonicalPath();
		Runtime rt = Runtime.getRuntime();
		// The batch file is run through cmd /c, and waitFor blocks until the merge has finished.
		Process proc = rt.exec(new String[] {"cmd", "/c", cmds[0]});
		proc.waitFor();
		proc.getOutputStream().close();
		proc.getInputStream().close();
		proc.getErrorStream().close();
		
		// The full path is returned so that match can feed it into the next round.
		return exportDir + outputfile;
	}
	
	/**
	 * 上传到文档版本
	 * @param pdfFile
	 * @throws IMANException
	 * @throws IOException
	 */
	public void addToRevision(File pdfFile) throws IMANException, IOException
	{
		// Looks for existing "汇总PDF" Image datasets under the specification relation and empties
		// each one found; the last match is the one reused.
		IMANComponent[] comps = root.getItemRevision().getRelatedComponents("IMAN_specification");
		IMANComponentDataset ds = null;
		if(comps != null && comps.length > 0)
		{
			for(int i = 0; i < comps.length; i ++)
			{
				if(comps[i] instanceof IMANComponentDataset)
				{
					IMANComponentDataset dset = (IMANComponentDataset)comps[i];
					if(dset.getIMANProperty("object_name").getStringValue().equals("汇总PDF")
							&&dset.getType().equals("Image"))
					{
						ds = dset;
						ds.removeFiles("Image");
					}
				}
			}
		}
		
		// With no match, a new Image dataset is created and attached to the root revision.
		if(ds == null)
		{
			IMANComponentDatasetType datasetType = (IMANComponentDatasetType)session.getTypeComponent("Dataset");
			ds = datasetType.create("汇总PDF", "", "Image");
			root.getItemRevision().add("IMAN_specification", ds);
		}
		
		if(ds != null)
		{
			ds.setFiles(new String[] {pdfFile.getCanonicalPath()}, new String[] {"Image"});
			// unlock sits in finally, so the lock is released even when save throws.
			ds.lock();
			try
			{
				ds.save();
			}
			finally
			{
				ds.unlock();
			}
		}
		MessageBox.post("生成PDF文件完成", "消息", 1);
	}
	
	private static String batchQuote(String path) throws IOException
	{
		// A quote would end the quoted argument and a line break would end the batch command, so
		// such paths raise IOException instead.
		if (path.indexOf('"') >= 0 || path.indexOf('\r') >= 0 || path.indexOf('\n') >= 0)
		{
			throw new IOException("Invalid file path: " + path);
		}
		// Doubling % stops cmd from expanding it; for example, C:\a%b.pdf becomes "C:\a%%b.pdf".
		return "\"" + path.replaceAll("%", "%%") + "\"";
	}
	
	public String getTempDir()
	{
		// Batch files for merging are written to the JVM's java.io.tmpdir.
		String filepath = System.getProperty("java.io.tmpdir");
		return filepath;
	}
	
	static Class classForName(String className)
	{
		try
		{
			// The checked exception is rethrown as NoClassDefFoundError, so callers of this helper
			// need no try block.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
