/*
 * Stand-in for the host client's BOM panel of the PSE and MPP applications: a field for the
 * item id ("id" or "id/revision") whose structure to open, and the BOM window's lines as a tree
 * (right-click for the popup menu of the selected lines).
 */
package com.velnerix.iman.pse;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.velnerix.aif.common.AIFTree;
import com.velnerix.aif.common.AIFTreeNode;
import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentBOMWindow;
import com.velnerix.iman.kernel.IMANComponentBOMWindowType;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemRevisionType;
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.popupmenu.IMANComponentPopupMenuManager;
import com.velnerix.util.MessageBox;

public class BOMPanel extends JPanel
{
    private final IMANSession session;
    private final String windowType;
    private final JTextField itemId = new JTextField(20);
    private final BOMTreeTable tree;
    private IMANComponentBOMWindow window;

    /** The tree of the window's lines (a line's children are its child lines); getRoot() is the top line, or null before a structure is open. */
    public static class BOMTreeTable extends AIFTree
    {
        BOMTreeTable(IMANSession session)
        {
            super(null, session);
        }

        public IMANComponentBOMLine getRoot()
        {
            Object root = getModel().getRoot();
            return root == null ? null : (IMANComponentBOMLine) ((AIFTreeNode) root).getComponent();
        }
    }

    /** windowType: the type of the windows it opens ("BOMWindow", or the MPP's process window type). */
    public BOMPanel(IMANSession session, String windowType)
    {
        super(new BorderLayout());
        this.session = session;
        this.windowType = windowType;
        tree = new BOMTreeTable(session);
        JPanel top = new JPanel();
        top.add(new JLabel("零组件ID:"));
        top.add(itemId);
        JButton open = new JButton("打开");
        ActionListener opener = new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                openById(itemId.getText().trim());
            }
        };
        open.addActionListener(opener);
        itemId.addActionListener(opener);
        top.add(open);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(tree), BorderLayout.CENTER);
        tree.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent event)
            {
                if (!SwingUtilities.isRightMouseButton(event))
                    return;
                int row = tree.getRowForLocation(event.getX(), event.getY());
                if (row != -1 && !tree.isRowSelected(row))
                    tree.setSelectionRow(row);
                IMANComponentBOMLine[] lines = getSelectedBOMLines();
                AIFComponentContext[] contexts = new AIFComponentContext[lines.length];
                for (int i = 0; i < lines.length; i++)
                    contexts[i] = new AIFComponentContext(lines[i].parent(), lines[i], "bl_child_lines");
                IMANComponentPopupMenuManager.post(tree, new Point(event.getX(), event.getY()), contexts);
            }
        });
    }

    private void openById(String text)
    {
        try
        {
            int slash = text.indexOf('/');
            IMANComponentItemRevision revision;
            if (slash > 0)
                revision = ((IMANComponentItemRevisionType) session.getTypeComponent("ItemRevision")).findRevision(
                        text.substring(0, slash), text.substring(slash + 1));
            else
            {
                IMANComponentItem item = ((IMANComponentItemType) session.getTypeComponent("Item")).find(text);
                revision = item == null ? null : item.getLatestItemRevision();
            }
            if (revision == null)
                MessageBox.post("找不到零组件 " + text, "消息", 1);
            else
                open(revision);
        }
        catch (IMANException e)
        {
            MessageBox.post(e);
        }
    }

    /** Opens the revision's structure in a new window. */
    public void open(IMANComponentItemRevision revision) throws IMANException
    {
        window = ((IMANComponentBOMWindowType) session.getTypeComponent(windowType)).create(null);
        IMANComponentBOMLine top = window.setWindowTopLine(null, revision, null, null);
        ((DefaultTreeModel) tree.getModel()).setRoot(tree.createNode(top, null));
        itemId.setText(revision.getProperty("item_id") + "/" + revision.getProperty("item_revision_id"));
    }

    public IMANComponentBOMWindow getBOMWindow()
    {
        return window;
    }

    public BOMTreeTable getTreeTable()
    {
        return tree;
    }

    public IMANComponentBOMLine[] getSelectedBOMLines()
    {
        TreePath[] paths = tree.getSelectionPaths();
        IMANComponentBOMLine[] lines = new IMANComponentBOMLine[paths == null ? 0 : paths.length];
        for (int i = 0; i < lines.length; i++)
            lines[i] = (IMANComponentBOMLine) ((AIFTreeNode) paths[i].getLastPathComponent()).getComponent();
        return lines;
    }
}
