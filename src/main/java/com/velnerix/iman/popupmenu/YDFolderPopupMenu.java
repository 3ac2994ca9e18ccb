/*
 * Extends the folder popup menu so that, when exactly one folder is selected, a tooling report
 * submenu with three entries is appended. setComponents stores the folder and its session. Each
 * entry's listener builds its report operation from those fields and queues it on the session, so
 * the fields must be set before an entry is chosen.
 */
package com.velnerix.iman.popupmenu;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponentFolder;
import com.velnerix.iman.kernel.IMANSession;
import com.dramevik.iman.frock.report.FrockApplyAssembly;
import com.dramevik.iman.frock.report.FrockModifyAssembly;
import com.dramevik.iman.frock.report.FrockRelatedAssembly;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * <P>
 * 文件夹右键菜单，单选文件夹时添加工装报表菜单
 * </P>
 */
public class YDFolderPopupMenu extends IMANComponentFolderPopupMenu {
	AIFComponentContext folderContext = null;
	IMANComponentFolder folder = null;
	IMANSession session = null;

	public void setComponents(AIFComponentContext c[]) {

		super.setComponents(c);
		// No selection or several selected components add nothing beyond the base menu.
		if (c == null || c.length != 1) {
			return;
		}
		folderContext = c[0];

		try {
			// The cast throws if the single component is not a folder; the exception is only
			// printed and no submenu is added.
			folder = (IMANComponentFolder) c[0].getComponent();
			session = (IMANSession) folder.getSession();
			// Add menu
			addFolderMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addFolderMenu() {
		JMenu frockReport = new JMenu("工装报表");

		JMenuItem frockApplyAssembly = new JMenuItem("工装申请单汇总");
		frockApplyAssembly.addActionListener(new ApplyAssembly());
		JMenuItem frockRelatedAssembly = new JMenuItem("工装申请单关联与订货单关联汇总");
		frockRelatedAssembly.addActionListener(new RelatedAssembly());
		JMenuItem frockModifyAssembly = new JMenuItem("工装修改意见单汇总");
		frockModifyAssembly.addActionListener(new ModifyAssembly());

		frockReport.add(frockApplyAssembly);
		// Separators sit between the three report entries.
		frockReport.add(new JSeparator(SwingConstants.HORIZONTAL));
		frockReport.add(frockRelatedAssembly);
		frockReport.add(new JSeparator(SwingConstants.HORIZONTAL));
		frockReport.add(frockModifyAssembly);

		add(frockReport);
	}

	class ApplyAssembly implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			FrockApplyAssembly assembly = new FrockApplyAssembly(session, folder);
			// The report runs as an operation queued on the session rather than inside the event
			// handler; the two listeners below follow the same pattern.
			session.queueOperation(assembly);
		}
	}

	class RelatedAssembly implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			FrockRelatedAssembly assembly = new FrockRelatedAssembly(session, folder);
			session.queueOperation(assembly);
		}
	}

	class ModifyAssembly implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			FrockModifyAssembly assembly = new FrockModifyAssembly(session, folder);
			session.queueOperation(assembly);
		}
	}

}
