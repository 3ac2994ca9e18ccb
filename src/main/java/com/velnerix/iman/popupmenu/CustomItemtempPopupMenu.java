/*
 * Adds custom entries to the right-click menu of an item when exactly one item is selected.
 * setComponents stores the item, its type and the session, then addCustomMenus appends a
 * route-editing entry and four report entries. Each entry is enabled only for certain item types.
 * The route entry opens a route editor on a new BOM window topped by the item's latest revision.
 * Each report entry fetches the latest revision at click time and passes it to a method that
 * builds a BOM window on it and closes it again.
 */
package com.velnerix.iman.popupmenu;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentBOMWindow;
import com.velnerix.iman.kernel.IMANComponentBOMWindowType;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.dramevik.iman.pse.dialogs.RouteEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CustomItemtempPopupMenu extends IMANComponentItemPopupMenu
{
	  /**
	   * These are set only when the selection has exactly one entry; the menu actions read item
	   * and session when clicked.
	   */
	  AIFComponentContext contexts[] = null;
	  IMANComponentItem item = null;
	  String itemType = null;
	  IMANSession session = null;

	    /**
	     * The superclass adds its default entries first. A failed cast to an item, or any later
	     * failure, is caught and printed, so the custom entries may be only partly added or not
	     * added at all.
	     */
	    public void setComponents(AIFComponentContext acs[])
	    {
	        super.setComponents(acs);
	        contexts = acs;
	        if (acs != null && acs.length == 1)
	        {
	            try
	            {
	                item = (IMANComponentItem)acs[0].getComponent();
	                itemType = item.getType();
	                session = (IMANSession)item.getSession();
	                addCustomMenus();
	            }
	            catch (Exception exception)
	            {
	                exception.printStackTrace();
	            }
	        }
	    }

	    public void addCustomMenus()
	    {
	        add(new JPopupMenu.Separator());
	        JMenuItem editMEProcess = new JMenuItem("工艺路线编制");
	        editMEProcess.addActionListener(new ActionListener() {

	            public void actionPerformed(ActionEvent e)
	            {
	                editMEProcessAction(item);
	            }
	        });
	        add(editMEProcess);
	        // This local copy of the type shadows the field, and every enable check below uses it.
	        String itemType = item.getType();
	        // The route entry is enabled for either of two item types; all four report entries
	        // below are enabled only for the first of those types.
	        if (!itemType.equals("零部件") && !itemType.equals("标准件"))
	            editMEProcess.setEnabled(false);
	        JMenuItem reportMEProcessRouter = new JMenuItem("生成工艺路线报表");
	        reportMEProcessRouter.addActionListener(new ActionListener() {

	            public void actionPerformed(ActionEvent e)
	            {
	                IMANComponentItemRevision rev = null;
	                try
	                {
	                    // If fetching the latest revision fails, rev stays null and is still
	                    // passed to the handler.
	                    rev = item.getLatestItemRevision();
	                }
	                catch (IMANException e1)
	                {
	                    e1.printStackTrace();
	                }
	                reportMEProcessRouterAction(rev);
	            }
	        });
	        if (!itemType.equals("零部件"))
	            reportMEProcessRouter.setEnabled(false);
	        add(reportMEProcessRouter);
	        add(new JPopupMenu.Separator());
	        JMenuItem reportCastMRProcess = new JMenuItem("生成铸件合金材料定额报表");
	        reportCastMRProcess.addActionListener(new ActionListener() {

	            public void actionPerformed(ActionEvent e)
	            {
	                IMANComponentItemRevision rev = null;
	                try
	                {
	                    rev = item.getLatestItemRevision();
	                }
	                catch (IMANException e1)
	                {
	                    e1.printStackTrace();
	                }
	                reportCastMEProcessAction(rev);
	            }
	        });
	        if (!itemType.equals("零部件"))
	            reportCastMRProcess.setEnabled(false);
	        add(reportCastMRProcess);
	        JMenuItem mainMatRationAssembly = new JMenuItem("生成主要材料定额报表");
	        mainMatRationAssembly.addActionListener(new ActionListener() {

	            public void actionPerformed(ActionEvent e)
	            {
	                IMANComponentItemRevision rev = null;
	                try
	                {
	                    rev = item.getLatestItemRevision();
	                }
	                catch (IMANException e1)
	                {
	                    e1.printStackTrace();
	                }
	                mainMatRationAssembly(rev);
	            }
	        });
	        if (!itemType.equals("零部件"))
	            mainMatRationAssembly.setEnabled(false);
	        add(mainMatRationAssembly);
	        JMenuItem outsourcingPartAssembly = new JMenuItem("生成外购件目录");
	        outsourcingPartAssembly.addActionListener(new ActionListener() {

	            public void actionPerformed(ActionEvent e)
	            {
	                IMANComponentItemRevision rev = null;
	                try
	                {
	                    rev = item.getLatestItemRevision();
	                }
	                catch (IMANException e1)
	                {
	                    e1.printStackTrace();
	                }
	                outsourcingPartAssembly(rev);
	            }
	        });
	        if (!itemType.equals("零部件"))
	            outsourcingPartAssembly.setEnabled(false);
	        add(outsourcingPartAssembly);
	    }

	    /**
	     * Creates a BOM window with the latest revision as its top line and opens the route editor
	     * on that line; errors are printed and shown in a message box.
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
	     * Builds a BOM window topped by the revision's item and revision, then closes it. If
	     * setting the top line throws, the window is closed when it was created, and only a
	     * failure of that second close is shown to the user.
	     */
	    public void reportCastMEProcessAction(IMANComponentItemRevision rev)
	    {
	        IMANComponentBOMWindow win = null;
	        try
	        {
	            IMANComponentBOMWindowType bomWinType = (IMANComponentBOMWindowType)session.getTypeComponent("BOMWindow");
	            win = bomWinType.create(null);
	            win.setWindowTopLine(rev.getItem(), rev, null, null);
	            if (win != null)
	                win.close();
	        }
	        catch (IMANException error)
	        {
	            // win is null here only when creating the window itself failed, so there is
	            // nothing to close.
	            if (win != null)
	                try
	                {
	                    win.close();
	                }
	                catch (IMANException e)
	                {
	                    MessageBox.post(e.getError(), "错误", 3);
	                    e.printStackTrace();
	                }
	            error.printStackTrace();
	        }
	    }

	    /**
	     * This follows the same sequence as reportCastMEProcessAction: create the window, set the
	     * top line, close it, and close it again on failure.
	     */
	    public void mainMatRationAssembly(IMANComponentItemRevision rev)
	    {
	        IMANComponentBOMWindow win = null;
	        try
	        {
	            IMANComponentBOMWindowType bomWinType = (IMANComponentBOMWindowType)session.getTypeComponent("BOMWindow");
	            win = bomWinType.create(null);
	            win.setWindowTopLine(rev.getItem(), rev, null, null);
	            if (win != null)
	                win.close();
	        }
	        catch (IMANException error)
	        {
	            if (win != null)
	                try
	                {
	                    win.close();
	                }
	                catch (IMANException e)
	                {
	                    MessageBox.post(e.getError(), "错误", 3);
	                    e.printStackTrace();
	                }
	            error.printStackTrace();
	        }
	    }

	    /**
	     * This follows the same create, top-line and close sequence as the other report handlers,
	     * with the same cleanup when setting the top line fails.
	     */
	    public void outsourcingPartAssembly(IMANComponentItemRevision rev)
	    {
	        IMANComponentBOMWindow win = null;
	        try
	        {
	            IMANComponentBOMWindowType bomWinType = (IMANComponentBOMWindowType)session.getTypeComponent("BOMWindow");
	            win = bomWinType.create(null);
	            win.setWindowTopLine(rev.getItem(), rev, null, null);
	            if (win != null)
	                win.close();
	        }
	        catch (IMANException error)
	        {
	            if (win != null)
	                try
	                {
	                    win.close();
	                }
	                catch (IMANException e)
	                {
	                    MessageBox.post(e.getError(), "错误", 3);
	                    e.printStackTrace();
	                }
	            error.printStackTrace();
	        }
	    }

	    /**
	     * Each call returns a new window from the session's BOMWindow type component, and the
	     * caller is responsible for closing it.
	     */
	    public IMANComponentBOMWindow createBOMWindow()
	        throws IMANException
	    {
	        IMANComponentBOMWindowType bomWinType = (IMANComponentBOMWindowType)session.getTypeComponent("BOMWindow");
	        IMANComponentBOMWindow bomWin = bomWinType.create(null);
	        return bomWin;
	    }

}
