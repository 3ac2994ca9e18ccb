/*
 * Imports classification attribute values from CSV files into the classification system. run opens
 * two timestamped log files in the temp directory, lets the user pick files or directories,
 * gathers every .csv beneath them through getAllCSVFile and hands each file to processFile.
 * processFile finds an item revision for each row, loads the class named in column 5, finds or
 * creates the revision's classification object, fills its properties from column 18 onward and
 * saves it. The writers pw and pw2 and the noError flag are shared by all three methods, so both
 * writers must be opened before the other two methods run.
 */
package com.velnerix.iman.explorer;

import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.iman.classification.common.G4MUserAppContext;
import com.velnerix.iman.classification.ics.ICSAdminClass;
import com.velnerix.iman.classification.ics.ICSAdminClassAttribute;
import com.velnerix.iman.classification.ics.ICSApplicationObject;
import com.velnerix.iman.classification.ics.ICSProperty;
import com.velnerix.iman.common.AbstractIMANApplication;
import com.velnerix.iman.kernel.IMANClassificationService;
import com.velnerix.iman.kernel.IMANComponentFolder;
import com.velnerix.iman.kernel.IMANComponentFolderType;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemType;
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

public class ImportClassificationAttAction extends AbstractAIFAction
{
	protected static Registry registry = Registry
			.getRegistry("com.velnerix.iman.common.common");

	private AbstractIMANApplication app;

	private IMANSession session;

	private File logFile;

	private File errorLog;

	/**
	 * Writes to errorLog: exceptions with stack traces, unlistable directories and rows whose
	 * manufacturing revision was not found.
	 */
	PrintWriter pw;

	/**
	 * Writes to logFile: one entry per data row with its reported line number and its outcome
	 * (size error, Error, not exist or Success).
	 */
	PrintWriter pw2;
	
	/**
	 * Set true at the start of run and cleared by any failure; it decides which closing message
	 * run posts.
	 */
	private boolean noError;

	public ImportClassificationAttAction(AbstractIMANApplication app, String name)
    {
        super(app, name);
		this.app = app;
		this.session = (IMANSession) app.getSession();
    }

    public void run()
    {
		try
		{
			noError = true;
			
			System.out.println(System.getProperty("java.io.tmpdir"));
			Date currentDate = new Date();
			// The name stem is built from unpadded date fields, so 2024-03-05 09:07:08 gives
			// "ImportClassificationAtt202435978". Both logs share currentDate and differ only in
			// their extension.
			errorLog = new File(System.getProperty("java.io.tmpdir")
					+ File.separator + "ImportClassificationAtt" + (1900 + currentDate.getYear())
					+ (1 + currentDate.getMonth()) + (currentDate.getDate())
					+ (currentDate.getHours()) + (currentDate.getMinutes())
					+ ((currentDate.getSeconds())) + ".errlog");
			System.out.println("errorLog:" + errorLog);
			errorLog.createNewFile();

			logFile = new File(System.getProperty("java.io.tmpdir") + File.separator
					+ "ImportClassificationAtt"
					+ (1900 + currentDate.getYear())
					+ (1 + currentDate.getMonth()) + (currentDate.getDate())
					+ (currentDate.getHours()) + (currentDate.getMinutes())
					+ ((currentDate.getSeconds())) + ".log");
			System.out.println("logFile:" + logFile);
			logFile.createNewFile();
			// Both writers are opened before the dialog, so the finally block closes them even
			// when the user cancels; a cancelled run leaves two empty log files.
			pw = new PrintWriter(new FileOutputStream(errorLog));
			pw2 = new PrintWriter(new FileOutputStream(logFile));


			app.getDesktop();
			String message = "message";
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			chooser.setMultiSelectionEnabled(true);
			int returnVal = chooser.showOpenDialog(null);
			if (returnVal != JFileChooser.APPROVE_OPTION)
			{
				System.out.println("cancel");
				return;
			}
			else
			{
				File[] pathDirs = chooser.getSelectedFiles();

				if (pathDirs == null)
				{
					System.out.println("none file choosed");
					return;
				}
				else
				{
					
					// Collects the CSV files under all selected entries; a selected plain file
					// whose name does not end in .csv is ignored.
					ArrayList fileArr = new ArrayList();
					for (int i = 0; i < pathDirs.length; i ++) 
					{					
						getAllCSVFile(pathDirs[i], fileArr);					
					}

					File tempFile;
					session.getUser().getNewStuffFolder();
					IMANComponentFolderType folderType = (IMANComponentFolderType) session
							.getTypeComponent("Folder");
					IMANComponentFolder category = new IMANComponentFolder();
					for (int i = 0; i < fileArr.size(); i++)
					{
						tempFile = (File) fileArr.get(i);
						System.out.println("before process");
						processFile(tempFile);
					}

					// The writers are closed before the message so the logs are complete when the
					// user opens them; the finally block closes them again, which has no effect on
					// a closed PrintWriter.
					pw.close();
					pw2.close();
					if(noError)
						MessageBox.post("导入成功,请查看日志:" + logFile.getPath(), "提示", 1);
					else
						MessageBox.post("导入结束,日志:" + logFile.getPath() + " 错误日志:" + errorLog.getPath(), "提示", 2); 
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// pw is null when creating the log files failed, and then only the message reports the
			// exception.
			if (pw != null)
			{
				pw.println(e);
				e.printStackTrace(pw);
			}
			MessageBox.post("导入失败:" + e, "提示", 2);
		}
		finally
		{
			if (pw != null)
				pw.close();
			if (pw2 != null)
				pw2.close();
		}

    }
    
    /**
     * Walks the tree depth first and appends matching files in listing order; the suffix test is
     * case-sensitive, so "data.CSV" is not collected.
     */
    public void getAllCSVFile(File parentPath, ArrayList fileArr)
    {
    	if(parentPath.isDirectory())
    	{
    		File[] childFiles = parentPath.listFiles();
    		// listFiles returns null when the directory cannot be read; that is logged and the
    		// directory is skipped without stopping the walk.
    		if(childFiles == null)
    		{
    			noError = false;
    			pw.println("cannot list directory: " + parentPath.getPath());
    			return;
    		}
    		int len = childFiles.length;
    		for(int i = 0 ; i < len; i++)
    		{
    			getAllCSVFile(childFiles[i], fileArr);
    		}
    	}
    	else
    	{
    		if(parentPath.getName().endsWith(".csv"))
    			fileArr.add(parentPath);
    	}
    	
    }

    private void processFile(File srcFile)
	{
		FileParserFlex parser = null;
		try
		{
			int lineNumber = 0;
			boolean firstLine = true;
			
			parser = new FileParserFlex(srcFile, ',');
			int size1 = 0;
			for (Vector datas = parser.parseLine(); datas != null; datas = parser
					.parseLine())
			{
				
				// the header line only defines the expected column count
				if(firstLine)
				{
					firstLine = false;
					size1 = datas.size();
					continue;
				}
				if (datas != null)
				{
					// A row whose column count differs from the header's is logged to the result
					// log only and is not imported.
					if(datas.size() != size1)
					{
						System.out.println("size:" + datas.size());
						 pw2.println("line:[" + (lineNumber + 2) +"] " + " Error size:" + (datas == null?0:datas.size()));
						 noError = false;
						lineNumber++;
						continue;
					}
				}
				else
				{
					lineNumber++;
					continue;
				}
					
				Object[] objs = datas.toArray();
				String[] lineDatas = new String[objs.length];
				for (int i = 0; i < objs.length; i++)
				{
					lineDatas[i] = (String) objs[i];
				}
				// Rows with an empty column 0 or column 5 are skipped without any log entry. This
				// check runs outside the per-row try, so a header of fewer than six columns makes
				// the first row that reaches it throw, and the outer catch then ends the whole
				// file.
				if ("".equals(lineDatas[0]) || "".equals(lineDatas[5]))
				{
					lineNumber++;
					continue;
				}

				try
				{
					//find item
					IMANComponentItem item = null;
					IMANComponentItemRevision itemRev = null;
					
					// Equal columns 0 and 1 mean a plain item looked up by id; otherwise the
					// revision is resolved from columns 2, 3 and 0.
					if(lineDatas[0].equals(lineDatas[1]))
					{
						IMANComponentItemType itemType = (IMANComponentItemType) session
						.getTypeComponent("Item");
						item = itemType.find(lineDatas[0]);
						itemRev = item.getLatestItemRevision();
					}
					else
					{
						itemRev = UpdateManufgModelAttAction.getMFGRevision(session, lineDatas[2], lineDatas[3], lineDatas[0]);
						if(itemRev == null)
						{
							noError = false;
							pw.println("can't find ManufgModel for:" + lineDatas[2] + " " + lineDatas[3] + " " + lineDatas[0]);
							pw2.println("line:[" + (lineNumber + 2) +"] " + lineDatas[0] + " Error"); 
							lineNumber++;
							continue;
						}
						item = itemRev.getItem();
					}
					if (itemRev == null)
					{
						pw2.println("line:[" + (lineNumber + 2) +"] " + lineDatas[0] + " not exist"); 
						noError = false;
						lineNumber++;
						continue;
					}
					System.out.println("item:" + itemRev.getItem().getProperty("item_id"));
					
					String classificationId = lineDatas[5];
					IMANClassificationService classiService = session
					.getClassificationService();
					ICSAdminClass adminClass = classiService
							.newICSAdminClass();
					adminClass.load(classificationId);

					G4MUserAppContext m_context = new G4MUserAppContext(
							app, "ICM");

					ICSApplicationObject appObject = m_context
							.getICSApplicationObject();
					// The search key is built from the item's latest revision, for example
					// "A100/B", together with that revision's uid. A non-zero count reads the
					// first hit, otherwise a new object is created under the same key.
					int ICOCount = appObject.searchById(item.getProperty("item_id") + "/" + item.getLatestItemRevision().getProperty("item_revision_id"), item.getLatestItemRevision().getUid());
					if(ICOCount != 0)
					{
						appObject.read(1);
					}
					else
					{
						//ICO no exist
						appObject.create(item.getProperty("item_id") + "/" + item.getLatestItemRevision().getProperty("item_revision_id"), item.getLatestItemRevision().getUid());
					}


					// Set the classification class
					appObject.setView(classificationId);
					appObject.edit();
					
					ArrayList propertyList = new ArrayList();
					
					ICSProperty currentProperty = null;
					ICSAdminClassAttribute adminCAtt = null;
					
					// position is the attribute's index within the class; it advances only when a
					// property is added.
					int position = 1;
					boolean isFirst = true;
					
					// attribute values start at column 18; a VLA attribute takes the following column as its second value
					for (int i = 18; i < lineDatas.length ; i++)
					{
						if(isFirst && adminCAtt != null && adminCAtt.isVLA())
						{
							// Reached on the column after a VLA attribute: the earlier column was
							// stored as its first value and this column becomes value 2, so a VLA
							// attribute uses two columns.
							currentProperty.setValue(2, lineDatas[i]);
							propertyList.add(currentProperty);

							position++;
							adminCAtt = null;
							continue;
						}
						String classiIntId = "";
						// Class "1234" gives "123400"; class "1234B" gives "1234" plus the
						// letter's index padded, "02", so "123402". Any other length leaves the
						// string empty, parseInt then throws and the row is logged as Error.
						if (classificationId.length() == 4)
						{
							classiIntId = classificationId + "00";
						}
						else if (classificationId.length() == 5)
						{
							classiIntId = classificationId.substring(0, 4);
							int tail = classificationId.charAt(4) - 'A' + 1;
							classiIntId += fillZeroAtStart(tail + "", 2);
						}
						// For "123402" at position 1 the digits "123402" and "01" are joined, so
						// attId is 12340201.
						int attId = Integer.parseInt(Integer.parseInt(classiIntId)
								+ fillZeroAtStart(position + "", 2));
						
						adminCAtt = adminClass.getAttribute(attId);
						currentProperty = new ICSProperty(attId);
						currentProperty.setValue(lineDatas[i]);
						// A column whose attribute id is not in the class is dropped, and the next
						// column is tried at the same position.
						if(adminCAtt == null)
						{
							continue;
						}
						
						if(adminCAtt.isVLA())
						{
							continue;
						}
						else
						{
							propertyList.add(currentProperty);

							position++;
							adminCAtt = null;
						}
						
						
					}
					
					Object[] objs2 = propertyList.toArray();
					ICSProperty[] icsProperties = new ICSProperty[objs2.length];
					for (int i = 0; i < objs2.length; i++)
					{
						icsProperties[i] = (ICSProperty) objs2[i];
					}
					
					appObject.setProperties(icsProperties);
					try
					{
						appObject.save();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						noError = false;
						pw.println(e);
						e.printStackTrace(pw);
						// After a failed save a newly created application object is removed before
						// the row is logged as an error.
						if (ICOCount == 0)
							appObject.remove();
						pw2.println("line:[" + (lineNumber + 2) +"] " + lineDatas[0] + " Error"); 
						lineNumber++;
						continue;
					}
					
						// Success is logged only after save returns.
						pw2.println("line:[" + (lineNumber + 2) +"] " + lineDatas[0] + " Success"); 
				}
				catch (Exception e)
				{
					e.printStackTrace();
					noError = false;
					pw.println(e);
					e.printStackTrace(pw);
					pw2.println("line:[" + (lineNumber + 2) +"] " + lineDatas[0] + " Error"); 
				}
				// Runs for rows that end in the inner catch as well, keeping the reported line
				// numbers in step with the file.
				lineNumber++;

			}

			// Nulling parser after closing it stops the finally block from closing it a second
			// time; it closes the parser only when an exception interrupted the loop.
			parser.close();
			parser = null;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			noError = false;
			pw.println(e);
			e.printStackTrace(pw);
		}
		finally
		{
			if (parser != null)
			{
				try
				{
					parser.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Pads the string with leading zeros up to the given length.
	 */
	private String fillZeroAtStart(String str, int digit)
	{
		// Adds one zero per recursive call, so ("7", 2) gives "07". A null string, or one already
		// at least digit characters long such as "123", is returned unchanged.
		if (str != null)
		{
			if (str.length() < digit)
			{
				return fillZeroAtStart("0" + str, digit);
			}
		}
		return str;
	}

}
