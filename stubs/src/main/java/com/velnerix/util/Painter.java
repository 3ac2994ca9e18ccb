/*
 * Stand-in for the host client's Painter: marks a field as required with a small red corner
 * triangle painted over it.
 */
package com.velnerix.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class Painter
{
    public static void paintIsRequired(Component component, Graphics g)
    {
        int size = Math.min(7, component.getHeight());
        int right = component.getWidth() - 1;
        Color color = g.getColor();
        g.setColor(Color.RED);
        g.fillPolygon(new int[] { right - size, right, right }, new int[] { 0, 0, size }, 3);
        g.setColor(color);
    }
}
