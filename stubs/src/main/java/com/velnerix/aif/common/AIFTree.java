/*
 * Stand-in for the host client's AIFTree: a tree of components whose nodes (AIFTreeNode, made by
 * createNode) get their children on first use: getChildren(user object, relation) gives the
 * child objects, each made a node by createNode(child, its relation). Subclasses override both.
 */
package com.velnerix.aif.common;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.aif.kernel.AbstractAIFSession;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.util.Registry;

public class AIFTree extends JTree
{
    protected Registry r;
    protected AbstractAIFSession session;

    public AIFTree(Object root, AbstractAIFSession session)
    {
        super(new DefaultTreeModel(null));
        this.session = session;
        setModel(new LazyModel());
        if (root != null)
            ((DefaultTreeModel) getModel()).setRoot(createNode(root, null));
    }

    /** The objects under a component (or the component a context reaches): its children's contexts. */
    public Object[] getChildren(Object component, Object relation)
    {
        IMANComponent parent = component instanceof AIFComponentContext ? ((AIFComponentContext) component).getComponent()
                : component instanceof IMANComponent ? (IMANComponent) component : null;
        try
        {
            return parent == null ? null : parent.getChildren();
        }
        catch (IMANException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public Object[] getChildren(AIFTreeNode node)
    {
        return getChildren(node.getUserObject(), node.getRelation());
    }

    public AIFTreeNode createNode(Object userObject, Object relation)
    {
        return new AIFTreeNode(userObject, relation);
    }

    public AbstractAIFSession getSession()
    {
        return session;
    }

    /** The icon for nodes that have none of their own or of their type: none here (the renderer's default serves). */
    public Icon getTreeIcon()
    {
        return null;
    }

    public AIFTreeNode getSelectedNode()
    {
        TreePath path = getSelectionPath();
        return path == null ? null : (AIFTreeNode) path.getLastPathComponent();
    }

    /** The selected nodes' components as reached from their parents, or null when nothing is selected. */
    public AIFComponentContext[] getSelectedContexts()
    {
        TreePath[] paths = getSelectionPaths();
        if (paths == null)
            return null;
        List<AIFComponentContext> contexts = new ArrayList<AIFComponentContext>();
        for (TreePath path : paths)
        {
            AIFTreeNode node = (AIFTreeNode) path.getLastPathComponent();
            if (node.getUserObject() instanceof AIFComponentContext)
                contexts.add((AIFComponentContext) node.getUserObject());
            else if (node.getComponent() instanceof IMANComponent)
            {
                AIFTreeNode parent = (AIFTreeNode) node.getParent();
                contexts.add(new AIFComponentContext(parent == null ? null : (IMANComponent) parent.getComponent(),
                        (IMANComponent) node.getComponent(), String.valueOf(node.getRelation())));
            }
        }
        return contexts.toArray(new AIFComponentContext[contexts.size()]);
    }

    /** Fills a node's children the first time the tree asks for them. */
    private class LazyModel extends DefaultTreeModel
    {
        LazyModel()
        {
            super(null);
        }

        private AIFTreeNode load(Object parent)
        {
            AIFTreeNode node = (AIFTreeNode) parent;
            if (!node.loaded)
            {
                node.loaded = true;
                Object[] children = AIFTree.this.getChildren(node);
                if (children != null)
                    for (Object child : children)
                        node.add(createNode(child, child instanceof AIFComponentContext ? ((AIFComponentContext) child).getContext() : null));
            }
            return node;
        }

        public int getChildCount(Object parent)
        {
            return load(parent).getChildCount();
        }

        public Object getChild(Object parent, int index)
        {
            return load(parent).getChildAt(index);
        }

        public int getIndexOfChild(Object parent, Object child)
        {
            return load(parent).getIndex((AIFTreeNode) child);
        }

        public boolean isLeaf(Object node)
        {
            return load(node).getChildCount() == 0;
        }
    }
}
