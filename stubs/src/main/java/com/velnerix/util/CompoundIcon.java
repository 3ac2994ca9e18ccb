/*
 * Stand-in for the host client's CompoundIcon: several icons drawn side by side as one.
 */
package com.velnerix.util;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class CompoundIcon implements Icon
{
    private final List<Icon> icons = new ArrayList<Icon>();

    public void add(Icon icon)
    {
        if (icon != null)
            icons.add(icon);
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        for (Icon icon : icons)
        {
            icon.paintIcon(c, g, x, y + (getIconHeight() - icon.getIconHeight()) / 2);
            x += icon.getIconWidth();
        }
    }

    public int getIconWidth()
    {
        int width = 0;
        for (Icon icon : icons)
            width += icon.getIconWidth();
        return width;
    }

    public int getIconHeight()
    {
        int height = 0;
        for (Icon icon : icons)
            height = Math.max(height, icon.getIconHeight());
        return height;
    }
}
