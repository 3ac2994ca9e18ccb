/*
 * Stand-in for the host client's AIFTreeNode: a node of an AIFTree. Its user object is an object
 * (a component, or an AIFComponentContext reaching one, or a plain text such as a placeholder),
 * reached through a relation. The tree fills its children on first use (see AIFTree).
 */
package com.velnerix.aif.common;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.aif.kernel.InterfaceAIFComponent;

public class AIFTreeNode extends DefaultMutableTreeNode
{
    private final Object relation;
    private final Boolean hyperLinked;
    boolean loaded;

    public AIFTreeNode(Object userObject, Object relation)
    {
        this(userObject, relation, null);
    }

    /** hyperLinked TRUE makes the node a link (a placeholder the user clicks), drawn underlined under the mouse. */
    public AIFTreeNode(Object userObject, Object relation, Boolean hyperLinked)
    {
        super(userObject);
        this.relation = relation;
        this.hyperLinked = hyperLinked;
    }

    /** The component the node shows: its user object, or the one its context reaches; null for plain text. */
    public InterfaceAIFComponent getComponent()
    {
        Object object = getUserObject();
        if (object instanceof AIFComponentContext)
            return ((AIFComponentContext) object).getComponent();
        return object instanceof InterfaceAIFComponent ? (InterfaceAIFComponent) object : null;
    }

    public Object getRelation()
    {
        return relation;
    }

    /** The link of a hyperlinked node, null for any other. */
    public Object getHyperLinked()
    {
        return Boolean.TRUE.equals(hyperLinked) ? hyperLinked : null;
    }

    public TreePath getTreePath()
    {
        return new TreePath(getPath());
    }

    /** A node's own icon, over its type's: only the host's inbox nodes have one, so none here. */
    public Icon getNodeIcon()
    {
        return null;
    }
}
