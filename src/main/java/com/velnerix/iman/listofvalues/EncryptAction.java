/*
 * Menu action that opens EncryptDialog for the session read from the application when the action
 * is created.
 */
package com.velnerix.iman.listofvalues;

import com.velnerix.aif.AbstractAIFUIApplication;
import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.iman.kernel.IMANSession;
import com.dramevik.iman.util.EncryptDialog;

public class EncryptAction extends AbstractAIFAction
{

    IMANSession session;

	public EncryptAction( AbstractAIFUIApplication application, String arguments)
	  {
	    super(application, arguments);
	    this.session = ((IMANSession)application.getSession());
	  }
	
	public void run()
	{
		EncryptDialog encryptDialog = new EncryptDialog(session,"加密");
	    encryptDialog.setVisible(true);
	}
}
