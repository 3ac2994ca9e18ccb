/*
 * Stand-in for the host client's SplitPane: a split pane, side by side for orientation 0, one
 * above the other for 1. A divider location given as a share holds from the first layout on.
 */
package com.velnerix.util;

import javax.swing.JSplitPane;

public class SplitPane extends JSplitPane
{
    public SplitPane(int orientation)
    {
        super(orientation == 0 ? HORIZONTAL_SPLIT : VERTICAL_SPLIT);
    }

    public void setDividerLocation(double share)
    {
        setResizeWeight(share);
        if (getWidth() > 0)
            super.setDividerLocation(share);
    }
}
