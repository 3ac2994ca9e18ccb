/*
 * Dialog for editing spare-part quantities stored on a "备件属性表" form. The form is attached to the
 * process revision that CustomizeUtilities returns for the top-level item revision of the BOM. The
 * constructor climbs to the root line, and initializeUI finds that revision, finds or creates the
 * form, and shows it through a BackupCountFormRendering with Save and Close buttons. Save
 * delegates to the rendering and Close only hides the dialog. When no process revision exists, or
 * initialization throws, the dialog holds only a Close button.
 */
package com.dramevik.iman.pse.dialogs;

import com.velnerix.aif.AbstractAIFDialog;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentFormType;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Registry;
import com.dramevik.iman.util.CustomizeUtilities;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;

public class BackupCountEditor extends AbstractAIFDialog {
	IMANSession session;
	protected JList listComponent;
	protected IMANComponent preComponent;
	
	private static Registry registry = Registry
		.getRegistry("com.velnerix.iman.pse.dialogs.dialogs");

	
	BackupCountFormRendering formRendering;
	
	public BackupCountEditor(IMANSession session,String title,IMANComponentBOMLine line)
		throws IMANException {
		super (session.getCurrentDestkop (), title, true);
		this.session = session;
		// walk up to the top-level BOM line
		IMANComponentBOMLine root = line;
		// Because the climb stops at the first line with no parent, any line passed in resolves to
		// the same top-level line.
		while(root.parent()!=null)
			root = root.parent();
		// Initialization errors are reported; the dialog is still constructed with a close button.
		try {
			initializeUI(root);
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.post(session.getCurrentApplication().getDesktop(), e.toString(), "错误", 1);
			addCloseButton();
		}

	}
	/**
	 * Looks up "<type>.<property>.DISPNAME" in the registry, defaulting to the property's display
	 * name. If that also yields null, it falls back to the descriptor's display name.
	 */
	public String getPropertyPrompt (IMANProperty property) {

		String disp_name_key = property.getIMANComponent ().getType () + "." +
		property.getPropertyName () + ".DISPNAME";

		String display_name = registry.getString (disp_name_key, property.getPropertyDisplayName ());

		if (display_name == null) {
			display_name = property.getPropertyDescriptor ().getDisplayName ();
		}
		return display_name;
	}
	
	private void initializeUI(IMANComponentBOMLine root)throws IMANException, Exception {
		JPanel panel = new JPanel(new BorderLayout());
		// Asks CustomizeUtilities for the component of class IMANComponentMEProcessRevision and
		// type "总工艺 Revision" for the root's item revision. The class is cached in a static field
		// after its first load.
		IMANComponent comp = CustomizeUtilities.getWhereReferencedNewestComponent(root.getItemRevision(), meProcessRevisionClass == null ? (meProcessRevisionClass = loadClass("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")) : meProcessRevisionClass, "总工艺 Revision");
		// Returning here leaves the dialog with only a close button.
		if(comp==null){
			MessageBox.post(session.getCurrentApplication().getDesktop(), "无法定义备件数量，顶层产品的总工艺尚未创建", "提示", 1);
			addCloseButton();
			return;
		}
		IMANComponentItemRevision mepRev = (IMANComponentItemRevision) comp;
		IMANComponent formComp = CustomizeUtilities.getRelatedComponent(mepRev, formClass == null ? (formClass = loadClass("com.velnerix.iman.kernel.IMANComponentForm")) : formClass, "备件属性表", "IMAN_specification");
		// When no form exists yet, one is created with the root item's item_id and type "备件属性表"
		// and attached by IMAN_specification. A later opening then finds it through
		// getRelatedComponent instead of creating another.
		if(formComp == null)
		{
			IMANComponentFormType formType = (IMANComponentFormType) session.getTypeComponent("Form");
			formComp = formType.create(root.getItem().getProperty("item_id"), "", "备件属性表");
			mepRev.add("IMAN_specification", formComp);
		}
		
		System.out.println("BJ"+formComp.getProperty("object_name"));
		if (formComp != null) {
			formRendering = new BackupCountFormRendering((IMANComponentForm) formComp);
		} else {
			throw new Exception("创建备件属性表失败");
		}
		panel.add("Center", this.formRendering);

		JPanel panel3 = new JPanel(new FlowLayout());

		JButton cancelBtn = new JButton("关闭");
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				setVisible(false);
			}
		});
		
	
		JButton saveBtn = new JButton ("保存");
		saveBtn.addActionListener (
			new ActionListener ()
			{
				public void actionPerformed (ActionEvent e)
				{
					saveFormRendering ();
				}
			});

		
		panel3.add(saveBtn);
		panel3.add(cancelBtn);

		panel.add("South", panel3);

		// The content pane is filled only after the form and buttons are ready, so a failure above
		// leaves it untouched for addCloseButton.
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add("Center", panel);

		pack();
		centerToScreen();

	}
	

	/**
	 * Resets the content pane layout and puts a lone Close button at the bottom. It is used for
	 * both the early return and the constructor's error path.
	 */
	private void addCloseButton() {
		JButton closeBtn = new JButton("关闭");
		closeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				setVisible(false);
			}
		});
		JPanel closePanel = new JPanel(new FlowLayout());
		closePanel.add(closeBtn);
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add("South", closePanel);
		pack();
		centerToScreen();
	}

	/**
	 * formRendering is set only when initializeUI got past the form step, so Save does nothing
	 * otherwise.
	 */
	private void saveFormRendering () {
		if (formRendering != null) {
			formRendering.saveRendering ();
		}
	}

	static Class meProcessRevisionClass;
	static Class formClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
