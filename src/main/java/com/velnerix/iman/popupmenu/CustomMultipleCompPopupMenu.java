/*
 * Extends the multi-selection popup menu so that, when the selection holds at least one Item, a
 * data-sharing entry is appended. Choosing it asks for a target path in SharePathDialog and reads
 * credentials from the ValidUser list of values. For each selected Item it then writes and runs a
 * batch file that calls appendTofolder, and it queues a cut from the original folder on success.
 * setComponents must run first, because it fills ctxs and session, which shareDataAction reads.
 */
package com.velnerix.iman.popupmenu;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.aif.kernel.InterfaceAIFComponent;
import com.velnerix.iman.commands.cut.CutOperation;
import com.velnerix.iman.kernel.IMANComponentFolder;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentListOfValues;
import com.velnerix.iman.kernel.IMANComponentListOfValuesType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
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
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;

/**
 * <P>
 * 多选组件的右键菜单，为选中的Item对象提供数据共享功能。
 * 字段itemType用来记录选中组件对象的类型,session用来记录session Object.
 * </P>
 */
public class CustomMultipleCompPopupMenu extends MultipleIMANComponentPopupMenu {
	/**
	 * 被选中的组件上下文列表
	 */
	AIFComponentContext ctxs[] = null;

	/**
	 * 选择的对象的类型
	 */
	String itemType = null;

	/**
	 * session object.
	 */
	IMANSession session = null;

	/**
	 * 当选择对象发生改变时重写，将新选择的对象的菜单加入菜单
	 */
	public void setComponents(AIFComponentContext components[]) {
		// The base menu is built first so the custom entries follow its items; on null or empty
		// input nothing is added and ctxs keeps whatever it held before.
		super.setComponents(components);
		if (components == null || components.length < 1) {
			return;
		}
		/* 仅保留Item类型的组件 */
		Vector temp = new Vector();
		// Non-Item components are dropped; a selection of only folders, for example, leaves temp
		// empty and adds no menu.
		for (int i = 0; i < components.length; ++i) {
			if (components[i].getComponent() instanceof IMANComponentItem) {
				temp.add(components[i]);
			}
		}
		if (temp.size() < 1) {
			return;
		}
		ctxs = new AIFComponentContext[temp.size()];
		temp.toArray(ctxs);
		try {
			// Only the first Item's type and session are stored, and shareDataAction uses this
			// session for every selected Item.
			itemType = ctxs[0].getComponent().getType();
			session = (IMANSession) ctxs[0].getComponent().getSession();

			addCustomMenus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 一次性的增加所有的自定义菜单
	 */
	public void addCustomMenus() {
		// Add separator
		JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
		this.add(separator);

		//add custom menu
		JMenuItem shareDataMenuItem = new JMenuItem("数据共享");
		shareDataMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				shareDataAction();
			}
		});
		this.add(shareDataMenuItem);
	}

	/**
	 * 数据共享
	 */
	public void shareDataAction() {
		SharePathDialog sharePathDialog = new SharePathDialog(session, "共享数据");
		sharePathDialog.setVisible(true);

		// Any dialog result other than 1 counts as cancel and nothing is shared.
		if (sharePathDialog.action() != 1) {
			return;
		}

		//获取共享的路径
		String productModel = sharePathDialog.getProductModel();
		TreePath selectPath = sharePathDialog.selectedTreePath();

		//用于产生付给命令行参数”-path“
		Vector paths = new Vector();
		// Walks from the selected node up to the root, adding every path except the root's, so
		// paths runs deepest first; a node three levels below the root gives three entries, and
		// selecting the root gives none.
		while (true) {
			TreePath tp = selectPath.getParentPath();
			if (tp != null) {
				paths.add(selectPath);
			}
			selectPath = tp;
			if (tp == null) {
				break;
			}
		}

		String sharePath = productModel;
		// Reversed so segments join root side first; each node must be a DOM Element with a name
		// attribute, e.g. model M with nodes A then B gives M\A\B\ after the trailing backslash.
		for (int i = paths.size() - 1; i >= 0; --i) {
			Object pathNode = ((TreePath) paths.get(i)).getLastPathComponent();
			Element elment = (Element) pathNode;
			sharePath = sharePath + "\\" + elment.getAttributeNode("name").getValue();
		}
		sharePath = sharePath + "\\";
		System.out.println("Share Path: " + sharePath);
		Cursor waitingCursor = new Cursor(Cursor.WAIT_CURSOR);
		// The default cursor is restored in the finally block, including after the early returns
		// below.
		session.getCurrentDestkop().setCursor(waitingCursor);
		try {
			// With segments A and B, level is 3.
			int level = paths.size() + 1;

			//get user info
			IMANComponentListOfValues lov = IMANComponentListOfValuesType.findLOVByName(session, "ValidUser");
			if (lov == null) {
				MessageBox.post(session.getCurrentApplication().getDesktop(), "未配置有效共享数据权限用户的值列表", "消息", 1);
				return;
			}
			// Only the first entry of the list of values is read.
			Object[] object = lov.getListOfValues().getListOfValues();
			if (object.length < 1) {
				MessageBox.post(session.getCurrentApplication().getDesktop(), "没有加入共享数据权限用户", "消息", 1);
				return;
			}
			String userInfo = object[0].toString();
			// The entry needs at least three colon-separated fields: user, encrypted password,
			// group; extra fields are ignored, and "u:p:" splits into two fields, so all three
			// stay null and the message below appears.
			String[] infos = userInfo.split(":");
			String username = null;
			String password = null;
			String group = null;
			username = (infos.length > 2) ? infos[0] : null;
			password = (infos.length > 2) ? infos[1] : null;
			group = (infos.length > 2) ? infos[2] : null;
			if (username == null || password == null || group == null) {
				MessageBox.post(session.getCurrentApplication().getDesktop(), "共享数据权限用户信息必须完整", "消息", 1);
				return;
			}
			// The stored password field is decrypted with DESPlus before it is passed on.
			DESPlus des = new DESPlus("changeme");
			password = des.decrypt(password);

			// Items run in selection order; an exception from one stops the loop, so earlier Items
			// stay shared, later ones are skipped and the catch shows the error.
			for (int k = 0; k < ctxs.length; ++k) {
				IMANComponentItem item = (IMANComponentItem) ctxs[k].getComponent();
				String id = item.getProperty("item_id");

				//使用实际密码进行共享
				performCommand(ctxs[k], username, password, group, id, sharePath, level);
			}

			MessageBox.post("已共享到指定目录，若未发现对象，请刷新该目录", "消息", 1);
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.post(e);
		} finally {
			session.getCurrentDestkop().setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * 指定的项生成添加到文件夹的bat命令并执行。
	 * 命令行：
	 *   set iman_root=<iman_root>
	 *   set iman_data=<iman_data>
	 *   call %iman_data%\iman_profilevars
	 *   setlocal EnableDelayedExpansion
	 *   "%iman_root%\bin\appendTofolder" -u=<user> "-p=!SHARE_PWD!" -g=<group> -id=<item_id> -path=<path> -level=<level>
	 * 密码通过环境变量 SHARE_PWD 传入。
	 */
	public void performCommand(
		AIFComponentContext context,
		String username,
		String password,
		String group,
		String itemId,
		String path,
		int level)
		throws IOException, IMANException, InterruptedException {

		// Every call reuses the same file name in the temp directory, which works because Items
		// are processed one at a time.
		File commandFile = new File(getTempDir(), "appendTofolder.bat");
		if (commandFile.exists()) {
			commandFile.delete();
		}
		commandFile.createNewFile();

		PrintWriter pw = new PrintWriter(new FileOutputStream(commandFile));
		StringBuffer buff = new StringBuffer();
		// Indexes 3 and 2 of the server configuration give the root and data directories written
		// into the set commands below.
		String imanRoot = session.getServerConfigInfo()[3];
		String imandata = session.getServerConfigInfo()[2];

		pw.println("set iman_root=" + imanRoot);
		pw.println("set iman_data=" + imandata);
		pw.println("call %iman_data%\\iman_profilevars");
		// Delayed expansion makes cmd expand !SHARE_PWD! after the line is parsed, so special
		// characters in the password are not read as syntax.
		pw.println("setlocal EnableDelayedExpansion");
		buff.append("\"%iman_root%\\bin\\appendTofolder\"");
		// Each text value is escaped so characters such as & or % reach appendTofolder as text;
		// level is an int and needs no escaping.
		buff.append(" -u=").append(escapeBatchText(username));
		// The password is passed in the environment variable SHARE_PWD, not written into the batch
		// file.
		buff.append(" \"-p=!SHARE_PWD!\"");
		buff.append(" -g=").append(escapeBatchText(group));
		buff.append(" -id=").append(escapeBatchText(itemId));
		buff.append(" -path=").append(escapeBatchText(path));
		buff.append(" -level=").append(level);

		pw.print(buff.toString());
		pw.close();

		String[] cmds = { "cmd", "/c", commandFile.getCanonicalPath() };
		ProcessBuilder builder = new ProcessBuilder(cmds);
		// The password reaches the child process only through this environment entry.
		builder.environment().put("SHARE_PWD", password);
		Process process = null;
		try {
			process = builder.start();
			// Stdin is closed and both output streams are drained on their own threads so the
			// child cannot block on a full pipe; the joins ensure draining finishes before the
			// exit code is read.
			process.getOutputStream().close();
			Thread errDrain = drainStream(process.getErrorStream());
			Thread outDrain = drainStream(process.getInputStream());
			process.waitFor();
			errDrain.join();
			outDrain.join();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
			MessageBox.post(ioexception);
			return;
		}
		// A nonzero exit code is thrown so shareDataAction stops and shows the error.
		if (process.exitValue() != 0) {
			throw new IOException("appendTofolder exit code: " + process.exitValue());
		}

		//成功后将其剪切出原文件夹
		if (context != null) {
			// The cut is queued only when the Item's parent in the selection context is a folder.
			InterfaceAIFComponent parent = context.getParentComponent();
			/* 添加成功后 自动删除原始位置 */
			if (parent instanceof IMANComponentFolder) {
				CutOperation cutOp = new CutOperation(context, false);
				session.queueOperation(cutOp);
			}
		}
	}

	public String getTempDir() {
		String filepath = System.getProperty("java.io.tmpdir");
		return filepath;
	}

	/**
	 * Reads and discards the stream until end of stream, then closes it; as a daemon the thread
	 * does not keep the JVM running.
	 */
	private static Thread drainStream(final InputStream in) {
		Thread t = new Thread() {
			public void run() {
				try {
					byte[] buf = new byte[1024];
					while (in.read(buf) != -1) {
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * 转义批处理命令行中的特殊字符，使其作为普通文本传递
	 */
	private static String escapeBatchText(String value) {
		// Null is returned as is, and StringBuffer.append then writes the text null.
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				// Percent signs are doubled because cmd expands variables inside batch files.
				case '%' :
					sb.append("%%");
					break;
				case '&' :
				case '|' :
				case '<' :
				case '>' :
				case '(' :
				case ')' :
				case '"' :
					// A caret makes cmd treat the next character literally.
					sb.append('^').append(c);
					break;
				case '^' :
				case '!' :
					// With delayed expansion the line is read twice, so these take two escapes.
					sb.append("^^").append(c == '^' ? "^^" : "!");
					break;
				case '\r' :
				case '\n' :
					// Line breaks become spaces so a value cannot end the command line early.
					sb.append(' ');
					break;
				default :
					sb.append(c);
			}
		}
		return sb.toString();
	}
}
