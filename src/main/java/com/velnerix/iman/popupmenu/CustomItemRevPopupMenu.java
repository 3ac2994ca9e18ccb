/*
 * Adds custom entries to the right-click menu of an item revision when exactly one revision is
 * selected. setComponents stores the revision, its item type and the session in fields, then
 * builds the tooling-order and PDF entries. It then reads an XML template configuration, which
 * decides whether the new-dataset entry is enabled and which owner and element that entry hands to
 * the dataset dialog. The tooling-order entry runs its checks in order (a completed workflow whose
 * name comes from a preference, then a named Excel dataset holding at least one file) before it
 * queues a split operation on the session. The PDF entry queues a conversion operation directly,
 * and BOM-window helpers open a route editor or build and close a window for a revision.
 */
package com.velnerix.iman.popupmenu;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentBOMWindow;
import com.velnerix.iman.kernel.IMANComponentBOMWindowType;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentProcess;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANPreferenceService;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.kernel.IMANTaskState;
import com.velnerix.util.MessageBox;
import com.dramevik.iman.operation.ConvertToPDFOperation;
import com.dramevik.iman.operation.NewGZInfoDialog;
import com.dramevik.iman.operation.SplitGZTableOperation;
import com.dramevik.iman.pse.dialogs.RouteEditor;
import com.dramevik.iman.util.CustomizeUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CustomItemRevPopupMenu extends IMANComponentItemRevisionPopupMenu
{
	/**
	 * These fields are set by setComponents; itemRev, itemType and session stay null unless the
	 * selection has exactly one entry, and every menu action reads them when it is clicked.
	 */
	AIFComponentContext contexts[] = null;
	IMANComponentItemRevision itemRev = null;
	String itemType = null;
	IMANSession session = null;

	/**
	 * The superclass builds its default entries first, so the custom ones are appended after them.
	 * An exception while reading the revision is printed, and the configuration check below still
	 * runs.
	 */
	public void setComponents(AIFComponentContext acs[])
	{
		super.setComponents(acs);
		
		contexts = acs;
		if ((acs != null) && (acs.length == 1))
		{
			try
			{
				// The cast assumes the selected component is an item revision; any other type
				// throws and is caught below.
				itemRev = (IMANComponentItemRevision) acs[0].getComponent();
				itemType = itemRev.getItem().getType();
				session = (IMANSession) itemRev.getSession();
				addCustomMenus();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// This must run before addCustomMenu so that ownerDef and targetNode are filled for
			// the new-dataset dialog; a false result leaves that entry disabled.
			boolean isfoundDef = checkInDefinition(itemRev);
			addCustomMenu(isfoundDef, itemRev);
		}
	}

	/**
	 * The enable check reads itemType, so this needs setComponents to have set the fields first.
	 */
	public void addCustomMenus()
	{
		add(new JSeparator());

// 生成工装跟踪单
		JMenuItem mesetupMenu = new JMenuItem("生成工装跟踪单...");
		mesetupMenu.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				IMANComponentItemRevision rev = null;
				rev = itemRev;
					// The steps stop at the first failure: the workflow check posts its own
					// message, then the dataset and its Excel files are checked, and only after
					// both pass is the split queued.
					if (isInSpecifyProcess())
					{
						IMANComponentDataset dataset = null;
						try {
							dataset = getTableDatset();
							if( dataset == null )
							{
								MessageBox.post("工装订单数据集不存在，生成工装订单跟踪操作失败","消息",1 );
								return;
							}
							// The dataset must hold at least one file under the "excel" reference
							// for the split to go ahead.
							File[] files = dataset.getFiles("excel");
							if( files.length < 1 )
							{
								MessageBox.post("工装订单数据集中不存在Excel文件，生成工装订单跟踪操作失败","消息",1 );
								return;
							}
						}
						catch(IMANException imane)
						{ 
							imane.printStackTrace(); 
							MessageBox.post(imane); 
							return;
						}
						if(dataset==null)
							return;
						splitItemOperation();
					}
			}
		});
		// Only the one item type named here enables this entry; any other type shows it disabled.
		if (!itemType.equals("工装订单"))
			mesetupMenu.setEnabled(false);
		add(mesetupMenu);
	
// 生成PDF
		JMenuItem pdfMenu = new JMenuItem("生成PDF");
		pdfMenu.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				IMANComponentItemRevision rev = null;
				rev = itemRev;
				convertToPDF();
			}
		});
		add(pdfMenu);
	}

// 新建数据集
	private void addCustomMenu(boolean validate, IMANComponentItemRevision itemRevision)
	{
		final IMANComponentItemRevision rev = itemRevision;
		JMenuItem menuitem = new JMenuItem("新建数据集");
		menuitem.setEnabled(validate);
		menuitem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionevent)
			{
				SelectDatasetTypeDialog selectDialog = new SelectDatasetTypeDialog(
						session.getCurrentApplication().getDesktop(), "新建数据集", true,
						rev, ownerDef, targetNode);
				selectDialog.setVisible(true);
			}
		});
		add(new JSeparator());
		add(menuitem);
	}

	/**
	 * Returns true only when all of these hold: the configuration file exists and parses, its root
	 * has a non-blank username attribute, and a direct child element has a name attribute equal to
	 * the item type. The first such child becomes targetNode. Any exception, including a missing
	 * attribute, is printed and the method returns false.
	 */
	private boolean checkInDefinition(IMANComponentItemRevision itemRevision)
	{
		try
		{
			boolean isFoundInCfg = false;
			File file;
	
			file = getConfigureFile();
	
			Element root = null;
			if (file != null)
			{
				root = parseXmlFile(file);
			}
			if (root == null)
			{
				MessageBox.post(session.getCurrentApplication().getDesktop(), "请确认定义文件是正确存在", "提示", 1);
				return false;
			}
			ownerDef = root.getAttributeNode("username").getNodeValue();			
			if ((ownerDef == null) || (ownerDef.trim().length() < 1))
			{
				MessageBox.post(session.getCurrentApplication().getDesktop(), "未定义模板所有者信息", "提示", 1);
				return false;
			}
	
			String curItemType = itemRevision.getItem().getType();
	
			NodeList all = root.getChildNodes();
			// Only direct children of the root are checked, and non-element nodes such as
			// whitespace text are skipped.
			for (int i = 0; i < all.getLength(); i++)
			{
				Node itemRevisionNode = all.item(i);
				if (itemRevisionNode.getNodeType() == Node.ELEMENT_NODE)
				{
					String type = itemRevisionNode.getAttributes().getNamedItem("name").getNodeValue();
					if (!curItemType.equals(type))
					{
						continue;
					}
	
					isFoundInCfg = true;
					targetNode = (Element) itemRevisionNode;
					break;
				}
			}
	
			return isFoundInCfg;
		}
		catch (Exception imane)
		{
			imane.printStackTrace();
			return false;
		}
	}

	/**
	 * The stream is closed in the finally block even when parsing fails; the parse exceptions then
	 * propagate to the caller.
	 */
	public Element parseXmlFile(File file) throws SAXException, ParserConfigurationException, IOException
	{
		Document doc = null;
		FileInputStream in;
		in = new FileInputStream(file);
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			// Entity references are not expanded, and external entities are turned off when the
			// parser supports those features; an unsupported feature is ignored and parsing
			// continues.
			factory.setExpandEntityReferences(false);
			try
			{
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException pce)
			{
				// parser does not support these features
			}
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			doc = docBuilder.parse(in);
		}
		finally
		{
			in.close();
		}
		Element root = doc.getDocumentElement();
		return root;
	}

	/**
	 * The file is looked up by a fixed name in the directory given by entry 2 of the server
	 * configuration info. A null result means the file does not exist, which checkInDefinition
	 * treats like a parse failure.
	 */
	public File getConfigureFile() throws IMANException
	{
		String[] serverConfigInfo = session.getServerConfigInfo();
		String imandata_dir = serverConfigInfo[2];
		File file = new File(imandata_dir, "yd_TemplateConfiguration.xml");
		if (file.exists())
		{
			System.out.println("yd_TemplateConfiguration.xml is Exist");
			return file;
		}
		return null;
	}

	Element targetNode;
	String ownerDef;

	/**
	 * Returns true as soon as any workflow that references the revision has a definition name
	 * equal to the preference value and a completed root task. A missing preference posts its own
	 * message. Every other false result, including one after an exception, posts the generic
	 * not-completed message.
	 */
	public boolean isInSpecifyProcess()
	{
		try
		{
			IMANPreferenceService prefSvc = session.getPreferenceService();
			String gzProcessName = prefSvc.getString(4, "GongZhuangApplyProcess");
			if (gzProcessName == null)
			{
				MessageBox.post(session.getCurrentDestkop(), "站点文件未配置GongZhuangApplyProcess", "消息", 1);
				return false;
			}
			// processClass is loaded once and cached in the static field, so later calls reuse it.
			IMANComponent coms[] = CustomizeUtilities.getWhereReferencedComponents(itemRev, (processClass == null) ? (processClass = loadClass("com.velnerix.iman.kernel.IMANComponentProcess"))
							: processClass, null);
			if (coms != null)
			{
				for (int i = 0; i < coms.length; i++)
				{
					IMANComponentProcess process = (IMANComponentProcess) coms[i];
					String processname = process.getRootTask().getProcessDefinition().getName();
					if (processname.equals(gzProcessName))
					{
						IMANComponentTask root = process.getRootTask();
						if (root.getState().equals(IMANTaskState.COMPLETED))
							return true;
					}
				}
			}
		}
		catch (IMANException imane)
		{
			imane.printStackTrace();
		}
		MessageBox.post("工装订单未走或未走完工装订单申请流程", "消息", 1);
		return false;
	}

	/**
	 * Searches the MSExcel datasets related through IMAN_specification and returns the first whose
	 * object_name equals the fixed name. Returns null when none match or when no related
	 * components come back.
	 */
	public IMANComponentDataset getTableDatset() throws IMANException
	{
		IMANComponentDataset dataset = null;
		IMANComponent[] comps = CustomizeUtilities.getRelatedComponents(itemRev,
				(datasetClass == null) ? (datasetClass = loadClass("com.velnerix.iman.kernel.IMANComponentDataset")) : datasetClass, "MSExcel", "IMAN_specification");
		if (comps != null)
		{
			for (int i = 0; i < comps.length; i++)
			{
				IMANComponentDataset dset = (IMANComponentDataset) comps[i];
				String dsname = dset.getProperty("object_name");
				if (dsname.equals("工装订单"))
				{
					dataset = (IMANComponentDataset) comps[i];
					return dataset;
				}
			}
			return dataset;
		}
		return dataset;
	}

	/**
	 * 工装订单 拆分工装订单
	 *
	 */
	public void splitItemOperation()
	{
		NewGZInfoDialog newDialog = new NewGZInfoDialog(session, "拆分工装订单");
		newDialog.setVisible(true);
		// Only an action result of 1 queues the split; any other result prints a line and returns
		// without changing anything.
		if (newDialog.action() != 1)
		{
			System.out.println("======= to split 工装订单 ==========");
			return;
		}

		SplitGZTableOperation splitOP = new SplitGZTableOperation(session, itemRev, newDialog);
		session.queueOperation(splitOP);
	}

// 生成PDF 
	public void convertToPDF()
   	{
		// The conversion is handed to the session's operation queue rather than run here.
		ConvertToPDFOperation op = new ConvertToPDFOperation( session, itemRev );
		session.queueOperation(op);
   	}


	
	 /**
	  * Opens the route editor on a new BOM window whose top line is the item's latest revision; an
	  * exception is printed and shown in a message box.
	  */
	 public void editMEProcessAction(IMANComponentItem item)
	    {
	        try
	        {
	            IMANComponentBOMWindow bomWin = createBOMWindow();
	            IMANComponentBOMLine line = bomWin.setWindowTopLine(null, item.getLatestItemRevision(), null, null);
	            RouteEditor d = new RouteEditor(session, "工艺路线编制", line);
	            d.setVisible(true);
	        }
	        catch (IMANException e)
	        {
	            e.printStackTrace();
	            MessageBox.post(e);
	        }
	    }

	    public void reportMEProcessRouterAction(IMANComponentItemRevision rev)
	    {
	        
	    }

	    /**
	     * Builds a BOM window topped by the revision and closes it again. If setting the top line
	     * fails, the window is still closed when it was created, and only a failure of that close
	     * is shown to the user.
	     */
	    public void reportCastMEProcessAction(IMANComponentItemRevision rev)
	    {
	        IMANComponentBOMWindow win = null;
	        try
	        {
	            IMANComponentBOMWindowType bomWinType = (IMANComponentBOMWindowType) session.getTypeComponent("BOMWindow");
	            win = bomWinType.create(null);
	            win.setWindowTopLine(rev.getItem(), rev, null, null);
	            if (win != null)
	                win.close();
	        }
	        catch (IMANException error)
	        {
	            if (win != null)
	            {
	                try
	                {
	                    win.close();
	                }
	                catch (IMANException e)
	                {
	                    MessageBox.post(e.getError(), "错误", 3);
	                    e.printStackTrace();
	                }
	            }
	            error.printStackTrace();
	        }
	    }

	    public void mainMatRationAssembly(IMANComponentItemRevision rev)
	    {
	        IMANComponentBOMWindow win = null;
	        try
	        {
	            IMANComponentBOMWindowType bomWinType = (IMANComponentBOMWindowType) session.getTypeComponent("BOMWindow");
	            win = bomWinType.create(null);
	            win.setWindowTopLine(rev.getItem(), rev, null, null);
	            if (win != null)
	                win.close();
	        }
	        catch (IMANException error)
	        {
	            if (win != null)
	            {
	                try
	                {
	                    win.close();
	                }
	                catch (IMANException e)
	                {
	                    MessageBox.post(e.getError(), "错误", 3);
	                    e.printStackTrace();
	                }
	            }
	            error.printStackTrace();
	        }
	    }

	    public void outsourcingPartAssembly(IMANComponentItemRevision rev)
	    {
	        IMANComponentBOMWindow win = null;
	        try
	        {
	            IMANComponentBOMWindowType bomWinType = (IMANComponentBOMWindowType) session.getTypeComponent("BOMWindow");
	            win = bomWinType.create(null);
	            win.setWindowTopLine(rev.getItem(), rev, null, null);
	            if (win != null)
	                win.close();
	        }
	        catch (IMANException error)
	        {
	            if (win != null)
	            {
	                try
	                {
	                    win.close();
	                }
	                catch (IMANException e)
	                {
	                    MessageBox.post(e.getError(), "错误", 3);
	                    e.printStackTrace();
	                }
	            }
	            error.printStackTrace();
	        }
	    }

	    /**
	     * Each call creates a new BOM window from the session's BOMWindow type component; the
	     * caller is responsible for closing it.
	     */
	    public IMANComponentBOMWindow createBOMWindow() throws IMANException
	    {
	        IMANComponentBOMWindowType bomWinType = (IMANComponentBOMWindowType) session.getTypeComponent("BOMWindow");
	        IMANComponentBOMWindow bomWin = bomWinType.create(null);
	        return bomWin;
	    }

	/**
	 * Class objects are cached on first lookup and shared by every instance.
	 */
	static Class processClass;
	static Class datasetClass;

	/**
	 * A missing class is rethrown as NoClassDefFoundError, an unchecked error, so callers need no
	 * catch.
	 */
	static Class loadClass(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch (ClassNotFoundException classnotfoundexception)
		{
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
