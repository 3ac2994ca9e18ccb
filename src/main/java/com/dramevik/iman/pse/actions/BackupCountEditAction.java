/*
 * Opens the spare-part quantity editor for the product structure loaded in the structure
 * application. run takes the root of the BOM tree table. If nothing is loaded, it posts a prompt
 * and stops. Otherwise editBackupCount builds a BackupCountEditor titled for spare-part quantities
 * on that line and shows it.
 */
package com.dramevik.iman.pse.actions;

import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.pse.PSEApplication;
import com.velnerix.util.MessageBox;
import com.dramevik.iman.pse.dialogs.BackupCountEditor;

public class BackupCountEditAction extends AbstractAIFAction {

	PSEApplication pseApp;
	IMANSession session;
	public BackupCountEditAction (PSEApplication app, String string)
	{
		super (app, string);
		this.pseApp = app;
		// The application session is cast to IMANSession because the editor needs the
		// IMAN-specific session.
		this.session = (IMANSession) app.getSession ();
	}
	public void run() {
		IMANComponentBOMLine root = pseApp.getBOMPanel().getTreeTable().getRoot();
		
		if(root == null){
			MessageBox.post("请载入产品结构对象","消息",1);
			return;
			
		}
		editBackupCount(root);
	}
	public void editBackupCount(IMANComponentBOMLine line){
		BackupCountEditor d;
		try {
			d = new BackupCountEditor(session,"产品备件数量编制",line);
			d.setVisible(true);
		} catch (IMANException e) {
			// Construction failures are printed and posted; no dialog is shown.
			e.printStackTrace();
			MessageBox.post(e);
		}
	}
}
