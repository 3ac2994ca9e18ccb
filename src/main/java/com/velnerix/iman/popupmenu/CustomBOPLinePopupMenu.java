/*
 * Extends the popup menu of a single selected BOP line with up to three extra entries.
 * addCustomMenus adds two entries when the line's item type equals a fixed literal; they queue a
 * PDF conversion or a print operation on the session. A separate import entry appears for ME
 * process revisions whose item type is not a second literal. All handlers read the line and
 * session fields that setComponents fills.
 */
package com.velnerix.iman.popupmenu;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentMEProcessRevision;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.dramevik.cme.operation.ImportOPOperation;
import com.dramevik.iman.operation.ConvertMEPFilesOperation;
import com.dramevik.iman.operation.PrintToPDFOperation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class CustomBOPLinePopupMenu extends IMANComponentBOPLinePopupMenu 
{
	AIFComponentContext[] contexts = null;
	IMANSession session            = null;
	IMANComponentBOMLine line      = null;
	
    public void setComponents(AIFComponentContext[] aAIFComponentContext) 
    {
        super.setComponents(aAIFComponentContext);
        contexts = aAIFComponentContext;
		if(contexts != null && contexts.length == 1)
		{
			try
			{                                
				line    = (IMANComponentBOMLine)(contexts[0].getComponent());
				session = (IMANSession)line.getSession();
				
				// This call sits in the same try as the import check. If the item type lookup
				// throws, the import entry is not added either, and the error is only printed.
				addCustomMenus();
                // 添加导入工序菜单
                IMANComponentItemRevision revl = line.getItemRevision();
                // Only process revisions get the import entry. The type is read from the
                // revision's own item, and the entry is skipped when it equals the literal.
                if(revl != null && revl instanceof IMANComponentMEProcessRevision)
                {
                    String type = ((IMANComponentMEProcessRevision)revl).getItem().getType();
                    if(!type.equals("总工艺"))
                    {
                        addImportOpMenu();
                    }
                }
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
			                
			
			JSeparator sepertor2 = new JSeparator (SwingConstants.HORIZONTAL);
			add(sepertor2);
			JMenuItem printToPDF = new JMenuItem("工艺打印");
			printToPDF.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) 
				{
					printToPDFAction(line);
				}
			});
			add(printToPDF);
		}
    }
    
	/**
	 * Both action methods build their operation from the line field, which is the same object the
	 * menu handlers pass in. Exceptions from constructing or queuing are only printed, so the user
	 * sees no message.
	 */
	public void printToPDFAction(IMANComponentBOMLine bomline)
	{
		try
		{
			PrintToPDFOperation op = new PrintToPDFOperation(session,line);
			session.queueOperation(op);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public void createPDFFileAction(IMANComponentBOMLine bomline)
	{
		try
		{
			ConvertMEPFilesOperation op = new ConvertMEPFilesOperation(session,line);
			session.queueOperation(op);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * The import operation is created at click time from the current line and session fields, then
     * queued on the session.
     */
    private void addImportOpMenu()
    {
        add(new JSeparator());

        JMenuItem importItem = new JMenuItem("导入工序");
        importItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ImportOPOperation importOp = new ImportOPOperation(session, line);
                session.queueOperation(importOp);
            }
        });

        add(importItem);
    }
}
