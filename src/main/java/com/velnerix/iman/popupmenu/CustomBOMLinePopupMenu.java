/*
 * Adds one extra entry to the popup menu when a single BOM line is selected and its item type
 * equals a fixed literal. Clicking the entry opens a RouteEditor dialog for that line.
 * setComponents must run first, because it fills the line and session fields that addCustomMenus
 * and the click handler read.
 */
package com.velnerix.iman.popupmenu;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.dramevik.iman.pse.dialogs.RouteEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class CustomBOMLinePopupMenu extends IMANComponentBOMLinePopupMenu 
{
	AIFComponentContext[] contexts = null;
	IMANSession session            = null;
	IMANComponentBOMLine line      = null;
	
    /**
     * The superclass runs first, so the custom entries are appended after the standard ones. Zero
     * or several selected components add nothing. A failure in the cast or the lookups is only
     * printed, so the menu still opens with its standard entries.
     */
    public void setComponents(AIFComponentContext[] aAIFComponentContext) 
    {
        super.setComponents(aAIFComponentContext);
        contexts = aAIFComponentContext;
		if(contexts != null && contexts.length == 1)
		{
			System.out.println("Add cuxstom");
			try
			{
				line    = (IMANComponentBOMLine)(contexts[0].getComponent());
				session = (IMANSession)line.getSession();
				
				addCustomMenus();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
    }
    
    
    public void addCustomMenus() throws IMANException
    {
		String item_type = line.getItem().getType();
		if(item_type.equals("零件加工工艺"))
		{
			JSeparator sepertor1 = new JSeparator(SwingConstants.HORIZONTAL);
			add(sepertor1);
   			JMenuItem pdfFileCreate = new JMenuItem("PDF文件生成");
			pdfFileCreate.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) 
				{
					createPDFFileAction(line);
				}
			});
			add(pdfFileCreate);            

		}
    }
    
	/**
	 * An IMANException from building the dialog is printed and also shown to the user in a message
	 * box.
	 */
	public void createPDFFileAction(IMANComponentBOMLine bomline)
	{
		try
		{
			RouteEditor win = new RouteEditor(session,"工艺路线编制",bomline);
			win.setVisible(true);
		}
		catch(IMANException e)
		{
			e.printStackTrace();
			MessageBox.post(e);
		}
	}
}
