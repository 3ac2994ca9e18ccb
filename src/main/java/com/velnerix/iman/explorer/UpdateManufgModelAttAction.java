/*
 * Updates the CompLC attribute of manufacturer item revisions from CSV files chosen by the user,
 * one data row at a time. run opens a timestamped error log (pw) and a per-line log (pw2) in the
 * temp directory, gathers every .csv file under the chosen paths with getAllCSVFile, then passes
 * each file to processFile. Each row is matched to a revision through getMFGRevision, and column 4
 * is written into that revision's master form. getAllCSVFile and processFile write to the shared
 * writers and clear the shared noError flag, which run reads once all files are done to pick the
 * final message.
 */
package com.velnerix.iman.explorer;

import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.iman.common.AbstractIMANApplication;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentFolder;
import com.velnerix.iman.kernel.IMANComponentFolderType;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentQuery;
import com.velnerix.iman.kernel.IMANComponentQueryType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Registry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFileChooser;

public class UpdateManufgModelAttAction extends  AbstractAIFAction 
{
	
	 protected static Registry registry = Registry.getRegistry("com.velnerix.iman.common.common");
	
	  private AbstractIMANApplication app;
	  private IMANSession session;
	  private  File logFile;
	  private  File errorLog;
	  /**
	   * pw writes to the error log and pw2 to the per-line result log; both are opened at the
	   * start of run and closed at its end.
	   */
	  PrintWriter pw ;
	  PrintWriter pw2;
	  /**
	   * Cleared by an unreadable directory, a failed row or a failed file; once false it stays
	   * false for the rest of the run.
	   */
	  private boolean noError=true;;

	  public UpdateManufgModelAttAction(AbstractIMANApplication application, String arguments)
	  {
	    super(application, arguments);
	    this.app = application;
	    this.session = ((IMANSession)application.getSession());
	   
	  }

	  public void run()
	  {
	    try
	    {
	    	System.out.println(System.getProperty("java.io.tmpdir"));
	    	
	    	Date date=new Date();
	    	
	      // The stem joins the year, month, day, hour, minute and second without padding, so
	      // 2024-03-05 09:07:03 gives "UpdateManufgModelAtt202435973"; both logs share this stem
	      // and differ only in extension.
	      errorLog=new File(System.getProperty("java.io.tmpdir")+File.separator+"UpdateManufgModelAtt"+(1900+date.getYear())+(1+date.getMonth())+(date.getDate())+(date.getHours())+(date.getMinutes())+(date.getSeconds())+".errlog");
	      System.out.println("errorLog:"+errorLog);
	      errorLog.createNewFile();
	      
	      logFile=new File(System.getProperty("java.io.tmpdir")+File.separator+"UpdateManufgModelAtt"+(1900+date.getYear())+(1+date.getMonth())+(date.getDate())+(date.getHours())+(date.getMinutes())+(date.getSeconds())+".log");
	      System.out.println("logFile:"+logFile);
	      logFile.createNewFile();
	      
	      // FileOutputStream truncates the files that createNewFile has just ensured exist.
	      pw = new PrintWriter(new FileOutputStream(errorLog));
	      pw2 = new PrintWriter(new FileOutputStream(logFile));
	      
	      
	      this.app.getDesktop();
	      String message = "message";

	      
	    	JFileChooser fc = new JFileChooser();
	    	
	    	fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);        
			// The user may pick several files and directories at once; each pick is expanded by
			// getAllCSVFile.
			fc.setMultiSelectionEnabled(true);
	    	
	    	int returnVal = fc.showOpenDialog(null);
	    	if (returnVal != JFileChooser.APPROVE_OPTION)
	    	{
	    		System.out.println("cancel");
	    		pw.close();
	    		pw2.close();
	    		return;
	    	}
	    	
	    	
	    	File[] pathDirs = fc.getSelectedFiles();
	    	if(pathDirs == null)
	    	{
	    		System.out.println("none file choosed");
	    		return;
	    	}
	    	
	    	// Filled depth-first with File objects in the order listFiles returns them.
	    	ArrayList fileArr = new ArrayList();
	    	for(int i = 0;i <  pathDirs.length ; i ++)
	    	{
	    		getAllCSVFile(pathDirs[i],fileArr);
	    	}
	    	
	    	
	    	

	      this.session.getUser().getNewStuffFolder();

	      IMANComponentFolderType folderType = (IMANComponentFolderType)this.session.getTypeComponent("Folder");

	      IMANComponentFolder importedFolder = new IMANComponentFolder();
	    	

	    	for(int i = 0 ; i < fileArr.size() ; i++)
	    	{
	    		File tempFile = (File)fileArr.get(i);

				System.out.println("before process");
				processFile(tempFile);
				
	    	}
	    
			// The logs are closed and the result posted once, after every file.
			pw.close();
			pw2.close();
			// One failed row anywhere switches the message to one that also names the error log.
			if(noError)
			{
				MessageBox.post("导入成功,请查看日志:"+logFile.getPath(),"提示",1);
			}
			else
			{
				MessageBox.post("导入结束,日志:"+logFile.getPath()+" 错误日志:"+errorLog.getPath(),"提示",2);
			}


	    }
	    catch (Exception e)
	    {
	      // pw or pw2 may still be null when the failure came from creating the log files.
	      e.printStackTrace();
	      if(pw != null)
	      {
	        e.printStackTrace(pw);
	        pw.close();
	      }
	      if(pw2 != null)
	        pw2.close();
	      MessageBox.post("导入失败:"+e,"提示",2);
	    }
	  }
	  
	  

	  /**
	   * Walks the tree recursively, adding plain files whose names end in ".csv"; the match is
	   * case-sensitive, so "PARTS.CSV" is skipped. A directory that cannot be listed is recorded
	   * in the error log if it is open, and it also clears noError.
	   */
	  public void getAllCSVFile(File parentPath,ArrayList fileArr)
	  {

	    	if(parentPath.isDirectory())
	    	{
	    		File[] childFiles = parentPath.listFiles();
	    		if(childFiles == null)
	    		{
	    			noError=false;
	    			if(pw != null)
	    				pw.println("cannot list directory: "+parentPath.getPath());
	    			return;
	    		}
	    		int len = childFiles.length;
	    		for(int i = 0 ;i < len ; i++)
	    		{
	    			getAllCSVFile(childFiles[i],fileArr);
	    		}
	    	}
	    	else
	    	{
	    		if(parentPath.getName().endsWith(".csv"))
	    			fileArr.add(parentPath);
	    	}
	    
	  }
	  
		/**
		 * Runs the saved query "MFGSearch" on Name, MPN and ID, with "*" appended to the ID so
		 * that "C100" matches any ID starting with "C100". Returns the first hit cast to an item
		 * revision, or null when the query is absent, finds nothing or throws IMANException.
		 */
		public static IMANComponentItemRevision getMFGRevision(IMANSession session,
				String mfgName,String mpn,String componentId) 
		{
			IMANComponentItemRevision comp = null;
			try 
			{
				IMANComponentQueryType typeComponent = (IMANComponentQueryType) session
						.getTypeComponent("ImanQuery");
				
				IMANComponentQuery query = null;
				
				IMANComponent queryComponent = typeComponent.find("MFGSearch");
				
				if(queryComponent != null)
					query = (IMANComponentQuery)queryComponent;
				if (query != null) 
				{
					
					String[] names = { "Name", "MPN","ID" };
					String[] values = 
						{mfgName, mpn, componentId+"*" };
					IMANComponent[] comps = query.execute(names,values);
					if (comps != null && comps.length > 0)
					{
						comp = (IMANComponentItemRevision) comps[0];
					} 
				}
			} 
			catch (IMANException imane) 
			{
				imane.printStackTrace();
			}
			return comp;

		}	

		private void processFile(File csvFile)
		{
			try
			{
				int lineNumber = 0;
				boolean isFirstLine = true;

				FileParserFlex parser = new FileParserFlex(csvFile, ',');
				try
				{
				Vector datas = parser.parseLine();
				while (datas != null)
				{
					if(isFirstLine == true)
					{
						isFirstLine = false;
						datas = parser.parseLine();
						continue;
					}

					
					System.out.println("process line:"+(lineNumber+2));

					
					// Only rows with exactly eight fields are used; any other count is logged with
					// its size and skipped.
					if(datas == null || datas.size() != 8)
					{
						pw2.println("line:["+(lineNumber+2)+"] "+" Error size:"+(datas == null ? 0 : datas.size()));
						datas = parser.parseLine();
						lineNumber++;
						continue;
					}

					Object[] objs = datas.toArray();
					String[] lineDatas = new String[objs.length];
					for (int i = 0; i < objs.length; i++) 
					{
						lineDatas[i] = (String) objs[i];
					}
					
					// Rows with an empty first column are skipped without a log entry, but they
					// are still counted.
					if ("".equals(lineDatas[0])) 
					{
						datas = parser.parseLine();
						lineNumber++;
						continue;
					}
					
					try
					{
						// Column 2 is the name, column 3 the MPN and column 1 the ID prefix;
						// column 0 only labels the log lines.
						IMANComponentItemRevision itemRev = getMFGRevision(session,lineDatas[2],lineDatas[3],lineDatas[1]);
						if(itemRev == null)
						{
							
							pw2.println("line:["+(lineNumber+2)+"] "+lineDatas[0]+" not exist");
						}
						else
						{
							IMANComponentForm itemRevMasterForm = (IMANComponentForm)itemRev.getRelatedComponent("IMAN_master_form_rev");
							// The form is locked before its properties are changed and unlocked
							// after save, or after a failed change.
							itemRevMasterForm.lock();
							try
							{
							
							String[] attNames = new String[]{"MPN","CompLC","CompAlarm","MoistSenLev","PrefLevel"};
							// The properties come back in attNames order, so index 1 is CompLC;
							// the other four are written back as they were read.
							IMANProperty[] attProps = itemRevMasterForm.getFormIMANProperties(attNames);
							
							// only CompLC is taken from the CSV line
							attProps[1].setStringValue(lineDatas[4]);
							
							itemRevMasterForm.setIMANProperties(attProps);
							itemRevMasterForm.save();
							}
							finally
							{
								itemRevMasterForm.unlock();
							}
							pw2.println("line:["+(lineNumber+2)+"] "+lineDatas[0]+" Success");
						}
						
					}
					catch(Exception e)
					{
						// A failed row is logged in both files and processing goes on with the
						// next row.
						e.printStackTrace();
						noError=false;
						pw.println(e);
						pw2.println("line:["+(lineNumber+2)+"] "+lineDatas[0]+" Error");
					}

					
					datas = parser.parseLine();
					lineNumber++;

				}

				}
				finally
				{
					// Closing here also runs when parsing throws, and the outer catch then
					// abandons the rest of the file.
					parser.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				noError=false;
				e.printStackTrace(pw);
				
			}
		}

}
