/*
 * Stand-in for the host client's ButtonLayout: buttons of one size in a centred row.
 */
package com.velnerix.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

public class ButtonLayout extends FlowLayout
{
    public ButtonLayout()
    {
        super(CENTER, 10, 5);
    }

    public void layoutContainer(Container parent)
    {
        Dimension size = new Dimension();
        for (Component component : parent.getComponents())
        {
            Dimension preferred = component.getPreferredSize();
            size.width = Math.max(size.width, preferred.width);
            size.height = Math.max(size.height, preferred.height);
        }
        for (Component component : parent.getComponents())
            component.setPreferredSize(size);
        super.layoutContainer(parent);
    }
}
