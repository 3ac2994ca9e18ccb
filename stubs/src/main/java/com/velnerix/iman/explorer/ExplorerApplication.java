/*
 * Stand-in for the host client's Explorer application: the user's Home folder as a tree, each
 * object's children being the objects of its relations. A right-click selects the row under the
 * mouse and asks IMANComponentPopupMenuManager for the popup menu of the selection. An object
 * that changes (a paste into a folder, a new relation) has its shown children read again. A
 * double-click opens the object (a form in RenderingViewer, a task in the dialog of its task
 * type).
 */
package com.velnerix.iman.explorer;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.aif.kernel.AIFComponentEvent;
import com.velnerix.aif.kernel.InterfaceAIFComponent;
import com.velnerix.aif.kernel.InterfaceAIFComponentEventListener;
import com.velnerix.iman.common.AbstractIMANApplication;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.popupmenu.IMANComponentPopupMenuManager;
import com.velnerix.iman.stylesheet.RenderingViewer;
import com.velnerix.iman.workflow.commands.OpenTaskCommand;

public class ExplorerApplication extends AbstractIMANApplication
{
    private JTree tree;

    public ExplorerApplication(AIFDesktop desktop)
    {
        super(desktop);
    }

    protected JComponent createView()
    {
        tree = new JTree(new ComponentNode(new AIFComponentContext(null, getSession().getUser().getHomeFolder(), null)));
        tree.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent event)
            {
                if (!SwingUtilities.isRightMouseButton(event))
                    return;
                int row = tree.getRowForLocation(event.getX(), event.getY());
                if (row != -1 && !tree.isRowSelected(row))
                    tree.setSelectionRow(row);
                IMANComponentPopupMenuManager.post(tree, new Point(event.getX(), event.getY()), getSelectedContexts());
            }
        });
        getSession().addAIFComponentEventListener(new InterfaceAIFComponentEventListener()
        {
            public void processComponentEvents(AIFComponentEvent[] events)
            {
                for (AIFComponentEvent event : events)
                    reload((ComponentNode) tree.getModel().getRoot(), event.getComponent());
            }
        });
        tree.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent event)
            {
                int row = tree.getRowForLocation(event.getX(), event.getY());
                if (row != -1 && event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event))
                    open(((AIFComponentContext) ((ComponentNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject())
                            .getComponent());
            }
        });
        return new JScrollPane(tree);
    }

    /** Opens a double-clicked object by its kind: a form in the viewer of its rendering, a task in the dialog of its task type. */
    private void open(InterfaceAIFComponent component)
    {
        if (component instanceof IMANComponentForm)
            RenderingViewer.open(getDesktop(), (IMANComponentForm) component);
        else if (component instanceof IMANComponentTask)
            OpenTaskCommand.open(getDesktop(), (IMANComponentTask) component);
    }

    /** Reads again the children of the loaded nodes that show the object. */
    private void reload(ComponentNode node, InterfaceAIFComponent component)
    {
        if (!node.loaded)
            return;
        if (((AIFComponentContext) node.getUserObject()).getComponent() == component)
        {
            node.removeAllChildren();
            node.loaded = false;
            ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
        }
        else
            for (int i = 0; i < node.getChildCount(); i++)
                reload((ComponentNode) node.getChildAt(i), component);
    }

    public AIFComponentContext[] getSelectedContexts()
    {
        TreePath[] paths = tree.getSelectionPaths();
        AIFComponentContext[] contexts = new AIFComponentContext[paths == null ? 0 : paths.length];
        for (int i = 0; i < contexts.length; i++)
            contexts[i] = (AIFComponentContext) ((ComponentNode) paths[i].getLastPathComponent()).getUserObject();
        return contexts;
    }

    public InterfaceAIFComponent[] getTargetComponents()
    {
        AIFComponentContext[] contexts = getSelectedContexts();
        InterfaceAIFComponent[] components = new InterfaceAIFComponent[contexts.length];
        for (int i = 0; i < contexts.length; i++)
            components[i] = contexts[i].getComponent();
        return components.length == 0 ? null : components;
    }

    /** A tree node whose children are read from its object on first use. */
    private static class ComponentNode extends DefaultMutableTreeNode
    {
        private boolean loaded;

        ComponentNode(AIFComponentContext context)
        {
            super(context);
        }

        public int getChildCount()
        {
            if (!loaded)
            {
                loaded = true;
                try
                {
                    for (AIFComponentContext child : ((AIFComponentContext) getUserObject()).getComponent().getChildren())
                        add(new ComponentNode(child));
                }
                catch (IMANException e)
                {
                    e.printStackTrace();
                }
            }
            return super.getChildCount();
        }

        public TreeNode getChildAt(int index)
        {
            getChildCount();
            return super.getChildAt(index);
        }

        public boolean isLeaf()
        {
            return getChildCount() == 0;
        }
    }
}
