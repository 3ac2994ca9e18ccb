/*
 * Stand-in for the host client's IMANTreeCellRenderer: the tree renderer that can add icons for
 * two properties' values and an icon for delegated tasks in an inbox tree.
 */
package com.velnerix.iman.common;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeCellRenderer;

public class IMANTreeCellRenderer extends DefaultTreeCellRenderer
{
    protected String secondaryIconProperty;
    protected String thirdIconProperty;
    protected boolean inboxTree;
    protected Icon inboxTreeIcon;

    public void registerSecondaryIcon(String property)
    {
        secondaryIconProperty = property;
    }

    public void registerThirdIcon(String property)
    {
        thirdIconProperty = property;
    }

    public void setInboxTree(boolean inboxTree)
    {
        this.inboxTree = inboxTree;
    }

    public void setInboxTreeIcon(Icon icon)
    {
        inboxTreeIcon = icon;
    }
}
