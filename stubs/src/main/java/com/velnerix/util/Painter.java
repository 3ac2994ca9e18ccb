/*
 * Stand-in for the host client's Painter: paints marks on widgets.
 */
package com.velnerix.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class Painter
{
    /** Marks a required field: a small red triangle in its top right corner. */
    public static void paintIsRequired(Component component, Graphics g)
    {
        int width = component.getWidth();
        g.setColor(Color.RED);
        g.fillPolygon(new int[] { width - 7, width - 1, width - 1 }, new int[] { 1, 1, 7 }, 3);
    }
}
