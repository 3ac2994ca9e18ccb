/*
 * Opens a RouteEditor titled for adding process components on one BOM line. It uses the first
 * selected line when the BOM panel has a selection, otherwise the top line. The constructor takes
 * the session from the application and run passes it to the editor, and any IMANException is
 * printed and shown in a message box.
 */
package com.velnerix.iman.pse.actions;

import com.velnerix.aif.common.actions.AbstractAIFAction;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.pse.PSEApplication;
import com.velnerix.util.MessageBox;
import com.dramevik.iman.pse.dialogs.RouteEditor;

public class SubjobAction extends AbstractAIFAction
{
    PSEApplication pseapplication;
    IMANSession session;
    protected final boolean DEBUG = true;
    
    public SubjobAction(PSEApplication app,String s)
    {
        super(app, s);
        pseapplication = app;
        session=(IMANSession)pseapplication.getSession();
    }
    
	public void run() {
 
		IMANComponentBOMLine root=null;
		try{
		    if(pseapplication.getBOMPanel().getSelectedBOMLines().length>0){
                root=pseapplication.getSelectedBOMLines()[0]; 
            }else{
                root= pseapplication.getTopBOMLine();
            }
            
             
		    // Reading this property comes before the editor is built, so an IMANException here
		    // means no editor is shown.
		    System.err.println("Root: "+root.getProperty("bl_item_item_id"));
		    RouteEditor d=new RouteEditor(session,"新增工艺组件",root);
		   
		    d.setVisible(true);
		    
		}catch(IMANException imane){
		    imane.printStackTrace();
		    MessageBox.post(imane);
		}
	
		
	}
 
}
