/*
 * Adds a data-sharing entry to the popup menu of a single selected item. When chosen, it passes
 * the item id and a user-chosen path to an external appendTofolder command, running under a user
 * taken from a list of values. shareDataAction turns the dialog's tree selection into a backslash
 * path, reads and decrypts that user's credentials, and calls performCommand. performCommand
 * writes a batch file, runs it with cmd, and on exit code 0 queues a cut of the item from its
 * folder. login, doTest and logout form a separate sequence around the newSession field.
 */
package com.velnerix.iman.popupmenu;

import com.velnerix.aif.AIFPortal;
import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.aif.kernel.AIFSessionManager;
import com.velnerix.aif.kernel.InterfaceAIFComponent;
import com.velnerix.iman.commands.cut.CutOperation;
import com.velnerix.iman.kernel.IMANComponentFolder;
import com.velnerix.iman.kernel.IMANComponentFolderType;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentListOfValues;
import com.velnerix.iman.kernel.IMANComponentListOfValuesType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.kernel.TcServiceGatewayCorbaConnection;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Registry;
import com.dramevik.iman.sharedata.SharePathDialog;
import com.dramevik.iman.util.DESPlus;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;

/** 物料共享数据功能（使用特定权限用户） */
public class CustomItemPopupMenu extends IMANComponentItemRevisionPopupMenu 
{
	AIFComponentContext[] contexts      = null;
	IMANComponentItem item              = null;
	AIFComponentContext itemContext     = null;
	String itemType                     = null;
	IMANSession session                 = null;
	/**
	 * Set only by login and cleared by logout. doTest reads it, so it relies on login having set
	 * it.
	 */
	IMANSession newSession;

    public void setComponents(AIFComponentContext[] contexts) 
    {
        super.setComponents(contexts);
        this.contexts = contexts;
		if(contexts != null && contexts.length == 1)
		{
			try
			{
				item        = (IMANComponentItem)(contexts[0].getComponent());
				itemType    = item.getType();
				session     = (IMANSession)item.getSession();
				itemContext = contexts[0];
				addCustomMenus();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
    }

	public void addCustomMenus(){
		JSeparator shareDataSep = new JSeparator(SwingConstants.HORIZONTAL);
		add(shareDataSep);
   		JMenuItem shareData = new JMenuItem("数据共享");
		shareData.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				shareDataAction();
			}
		});
		add(shareData);
	}
    
	public void shareDataAction()
	{
		SharePathDialog dailog = new SharePathDialog(session,"共享数据");
		dailog.setVisible(true);
		// Any result from action() other than 1 counts as a cancel, and nothing further runs.
		if(dailog.action()!=1)
		{
			System.out.println("======= import option canceled ==========");
			return;
		}
		String productModel = dailog.getProductModel();
		TreePath treePath = dailog.selectedTreePath();
		String path;
		Vector pathList = new Vector();
		// Walks from the selected node up to the root, without including the root, then reads the
		// list backwards so names run from top to bottom. For root, A, B with B selected, the list
		// holds [B, A]. With product model M, the path becomes M\A\B\ and pathLevel is 3.
		TreePath temp = treePath;
		while(temp.getParentPath()!=null){
			pathList.add(temp);
			temp = temp.getParentPath();
		}
		path = productModel;
		for(int i=pathList.size()-1;i>=0;i--){
			TreePath treePathStr = (TreePath)pathList.get(i);
			Object selObj = treePathStr.getLastPathComponent();
            Element ele = (Element)selObj;
            path += "\\"+ele.getAttributeNode("name").getValue();
		}
		path += "\\";
		System.out.println("Share Path: "+path);

		// 等待光标提示
        Cursor cursorsave = new Cursor(Cursor.WAIT_CURSOR);
        // The cursor is set before the try. The finally block restores the default cursor on every
        // exit from the try, including the early returns for a missing list or missing entries.
        session.getCurrentDestkop().setCursor(cursorsave);

		try
		{
			String itemId         = item.getProperty("item_id");
			int pathLevel         = pathList.size()+1;
			// 共享用户信息取自值列表 ValidUser，格式为 用户:密码:组
			IMANComponentListOfValues listOfValues = IMANComponentListOfValuesType.findLOVByName(session,"ValidUser");

            if(listOfValues == null){
                MessageBox.post(session.getCurrentApplication().getDesktop(),"未配置有效共享数据权限用户的值列表","消息",1);
                return;
            }

			Object[] shareUserInfo = listOfValues.getListOfValues().getListOfValues();	

            if(shareUserInfo.length < 1){
                MessageBox.post(session.getCurrentApplication().getDesktop(),"没有加入共享数据权限用户","消息",1);
                return;
            }

			// Only the first list entry is used, and it must split on ':' into at least three
			// parts. So u:p:g is accepted, while u:p leaves all three null and shows the
			// incomplete-information message. Any parts beyond the third are ignored.
			String []infoStr_tem = shareUserInfo[0].toString().split(":");
            String shareUser_tem = null;
            String sharePwd_tem = null;
            String group_tem = null;
            shareUser_tem = (infoStr_tem.length > 2)? infoStr_tem[0]:null;
            sharePwd_tem = (infoStr_tem.length > 2)? infoStr_tem[1]:null;
            group_tem = (infoStr_tem.length > 2)? infoStr_tem[2]:null;
            if(shareUser_tem == null || sharePwd_tem == null || group_tem == null)
            {
                MessageBox.post(session.getCurrentApplication().getDesktop(),"共享数据权限用户信息必须完整","消息",1);
                return;
            }

            DESPlus des = new DESPlus ("changeme");
            sharePwd_tem = des.decrypt(sharePwd_tem);
            
            performCommand(shareUser_tem,sharePwd_tem,group_tem,itemId,path,pathLevel);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
        finally{
            session.getCurrentDestkop().setCursor(Cursor.getDefaultCursor());
        }
	}
	
	public void performCommand(String user ,String pwd,String group,String itemId,String path,int levels) throws IOException, IMANException, InterruptedException{
		File cmdFile = new File(getTempDir(),"appendTofolder.bat");

		if(cmdFile.exists()){
			cmdFile.delete();
		}

		cmdFile.createNewFile();
		PrintWriter pw = new PrintWriter(new FileOutputStream(cmdFile));

		StringBuffer buff = new StringBuffer();
		String imanRoot = session.getServerConfigInfo()[3];
		String imandata = session.getServerConfigInfo()[2];

		// 设置环境变量
		pw.println("set iman_root="+imanRoot);
		pw.println("set iman_data="+imandata);
		// 追加批处理内容
		pw.println("call %iman_data%\\iman_profilevars");
		// Delayed expansion lets the command line read !SHARE_PWD! at run time, so the password
		// reaches the child only through the process environment set below. It is also why
		// batchArg escapes ! and ^.
		pw.println("setlocal EnableDelayedExpansion");
		// 密码不写入批处理文件，通过环境变量 SHARE_PWD 传入
		buff.append("\"%iman_root%\\bin\\appendTofolder\"");
		buff.append(batchArg("u",user));
		buff.append(" \"-p=!SHARE_PWD!\"");
		buff.append(batchArg("g",group));
		buff.append(batchArg("id",itemId));
		buff.append(batchArg("path",path));
		buff.append(" -level="+levels);
		pw.print(buff.toString());
		pw.close();
	
		String[] location = new String[2];
		location[0] = cmdFile.getCanonicalPath();
		location[1] = pwd;

		Process process = null;
		int result = 0;
		try{
				// The child's output is merged with stderr and read to end of stream before
				// waitFor, so the child cannot stall on a full pipe. The bytes are discarded.
				ProcessBuilder pb = new ProcessBuilder(new String[] {"cmd", "/c", location[0]});
				pb.environment().put("SHARE_PWD", location[1]);
				pb.redirectErrorStream(true);
				process = pb.start();
				InputStream in = process.getInputStream();
				byte[] outBuf = new byte[1024];
				while(in.read(outBuf) != -1){
				}
				in.close();
				result = process.waitFor();
		}
		catch(IOException ie){
				ie.printStackTrace();
				MessageBox.post(ie);
				return;
		} 
		// A nonzero exit code stops here with a message, so the item is not cut. An
		// InterruptedException from waitFor propagates to shareDataAction, which only prints it.
		if(result != 0){
				MessageBox.post("共享数据失败，返回码："+result,"消息",1);
				return;
		}
        
        // 处理物料放入文件夹后仍显示在该物料下
        if(itemContext != null){
            // A CutOperation is queued only when the item was reached through a folder, which
            // removes it from that folder.
            InterfaceAIFComponent itemp = itemContext.getParentComponent();
            if(itemp instanceof IMANComponentFolder){
                // 从原文件夹中剪切该物料
                CutOperation op = new CutOperation(itemContext,false);
                session.queueOperation(op);
            }
        }
		
                MessageBox.post("已共享到指定目录，若未发现对象，请刷新该目录","消息",1);
	}

	public String getTempDir(){
		String filepath = System.getProperty("java.io.tmpdir");
		return filepath;
	}

	/** 生成批处理中带引号的参数 " -name=value" */
	private static String batchArg(String name, String value) throws IOException {
		if(value == null || value.indexOf('"') >= 0 || value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0){
			throw new IOException("Invalid value for argument -" + name);
		}
		StringBuffer sb = new StringBuffer(" \"-").append(name).append('=');
		int trailing = 0;
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			if(c == '%'){
				sb.append("%%");
			}else if(c == '!' || c == '^'){
				sb.append('^').append(c);
			}else{
				sb.append(c);
			}
			trailing = (c == '\\') ? trailing + 1 : 0;
		}
		for(int i = 0; i < trailing; i++){
			sb.append('\\');
		}
		sb.append('"');
		return sb.toString();
	}
	// 测试
	public void doTest(){
		try
		{
			System.out.println("with login....");
			// 测试用户
			login("infodba","<password>","dba");
			System.out.println("with action....");
			IMANComponentFolderType folderType = (IMANComponentFolderType)newSession.getTypeComponent("Folder");
			IMANComponentFolder folder = folderType.create("test","","Folder");
			newSession.getUser().getNewStuffFolder().add("contents", folder);
			System.out.println("with logout....");
			logout();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * Connects to a fixed local server and port, creates a session through a new portal, and logs
	 * in. Any failure is only printed, leaving newSession unset or not logged in.
	 */
	public void login(String user,String pwd,String group1){
		try
		{
			String serverHost = "localhost";
			String serverName = "TcData";
			String serverMarker = "TcServer1";
			TcServiceGatewayCorbaConnection serverConnection = new TcServiceGatewayCorbaConnection(serverHost,serverName);
			serverConnection.setMarkerServerName(serverMarker);
			serverConnection.setPort(1572);
			System.out.println(serverConnection.connect());
			Registry registry = Registry.getRegistry("com.velnerix.iman.kernel.kernel");
			AIFPortal portal = new AIFPortal(false);
			AIFSessionManager sessionManager = portal.getKernel().getSessionManager();
			newSession = (IMANSession)sessionManager.newSession(registry,"com.velnerix.iman.navigator.NavigatorApplication");
			newSession.login(serverConnection,user,pwd,group1,"");
			System.out.println("Successfully logged in");
		}

		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Logs out only when a session exists and is logged in, and clears the field in either case.
	 * Any failure is rethrown as RemoteException.
	 */
	public void logout() throws RemoteException{
	  try
	  {
		if(newSession != null && newSession.isLoggedIn())
		{
		  newSession.logout();                
		}
		newSession = null;
	  }
	  catch(Exception e)
	  {
		throw new RemoteException(e.getMessage(), e);
	  }
	}
}
