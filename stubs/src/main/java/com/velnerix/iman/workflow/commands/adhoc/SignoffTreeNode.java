/*
 * Stand-in for the host client's SignoffTreeNode: a node of the SignoffTree, holding the task
 * (the root), a kind of signoff (IMANSignoffOriginType), a signoff profile or a signoff. Its
 * flags say which of add, modify and remove it offers.
 */
package com.velnerix.iman.workflow.commands.adhoc;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import com.velnerix.iman.kernel.IMANCRDecision;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentProfile;
import com.velnerix.iman.kernel.IMANComponentSignoff;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSignoffOriginType;
import com.velnerix.util.Registry;

public class SignoffTreeNode extends DefaultMutableTreeNode
{
    private final IMANSignoffOriginType signoffType;
    private final String text;

    SignoffTreeNode(Object object, IMANSignoffOriginType signoffType, String text)
    {
        super(object);
        this.signoffType = signoffType;
        this.text = text;
    }

    /** The kind of signoff of the node and the nodes under it (null for the task). */
    public IMANSignoffOriginType getSignoffType()
    {
        return signoffType;
    }

    /** The profile or signoff of the node, else null. */
    public IMANComponent getIMANComponent()
    {
        return getUserObject() instanceof IMANComponentProfile || getUserObject() instanceof IMANComponentSignoff
                ? (IMANComponent) getUserObject() : null;
    }

    /** The profile the node's signoffs are made for, or null. */
    IMANComponentProfile getProfile()
    {
        for (TreeNode node = this; node != null; node = node.getParent())
            if (((SignoffTreeNode) node).getUserObject() instanceof IMANComponentProfile)
                return (IMANComponentProfile) ((SignoffTreeNode) node).getUserObject();
        return null;
    }

    private boolean takesSignoffs()
    {
        return getUserObject() == IMANSignoffOriginType.ADHOC_USER || getUserObject() == IMANSignoffOriginType.ALIASLIST
                || getUserObject() instanceof IMANComponentProfile;
    }

    private boolean isUndecidedSignoff()
    {
        try
        {
            return getUserObject() instanceof IMANComponentSignoff
                    && ((IMANComponentSignoff) getUserObject()).getDecision() == IMANCRDecision.NO_DECISION;
        }
        catch (IMANException e)
        {
            return false;
        }
    }

    public boolean isAddVisible()
    {
        return takesSignoffs();
    }

    public boolean isAddEnabled()
    {
        return takesSignoffs();
    }

    public boolean isModifyVisible()
    {
        return getUserObject() instanceof IMANComponentSignoff;
    }

    public boolean isModifyEnabled()
    {
        return isUndecidedSignoff();
    }

    public boolean isRemoveVisible()
    {
        return getUserObject() instanceof IMANComponentSignoff;
    }

    public boolean isRemoveEnabled()
    {
        return isUndecidedSignoff();
    }

    /** The registry's icon of the node's kind (signoffTree.<kind>.ICON), or null. */
    public Icon getIcon()
    {
        String kind = getUserObject() instanceof IMANComponentSignoff ? "signoff"
                : getUserObject() instanceof IMANComponentProfile ? "profile" : signoffType == null ? "task" : signoffType.toString();
        return Registry.getRegistry(this).getImageIcon("signoffTree." + kind + ".ICON");
    }

    /** The texts of the nodes from below the task down to this one. */
    public String getNodeFullName()
    {
        StringBuilder name = new StringBuilder();
        TreeNode[] path = getPath();
        for (int i = Math.min(1, path.length - 1); i < path.length; i++)
            name.append(name.length() > 0 ? " / " : "").append(path[i]);
        return name.toString();
    }

    public String toString()
    {
        return text;
    }
}
