/*
 * Stand-in for the host client's PropertyLayout: a grid of label/value cells. A component's
 * constraint is "row.col.hAlign.vAlign.width.height" (rows and columns from 1); each column is
 * as wide as its widest component, each row as high as its highest, and a component keeps its
 * preferred size, placed in its cell by hAlign (left, center, right) and vAlign (top, center,
 * bottom). The last two words are not used ("preferred", also spelt "perferred").
 */
package com.velnerix.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

public class PropertyLayout implements LayoutManager2
{
    private final int hGap, vGap, left, right, top, bottom;
    private final Map<Component, String[]> constraints = new HashMap<Component, String[]>();

    public PropertyLayout()
    {
        this(5, 5, 5, 5, 5, 5);
    }

    public PropertyLayout(int hGap, int vGap, int left, int right, int top, int bottom)
    {
        this.hGap = hGap;
        this.vGap = vGap;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public void addLayoutComponent(Component component, Object constraint)
    {
        constraints.put(component, String.valueOf(constraint).split("\\."));
    }

    public void addLayoutComponent(String name, Component component)
    {
        addLayoutComponent(component, name);
    }

    public void removeLayoutComponent(Component component)
    {
        constraints.remove(component);
    }

    private int cell(Component component, int index)
    {
        String[] words = constraints.get(component);
        return words == null ? 1 : Integer.parseInt(words[index]);
    }

    /** [0] column widths, [1] row heights, both indexed from 1. */
    private int[][] sizes(Container parent)
    {
        int rows = 0, columns = 0;
        for (Component component : parent.getComponents())
        {
            rows = Math.max(rows, cell(component, 0));
            columns = Math.max(columns, cell(component, 1));
        }
        int[][] sizes = { new int[columns + 1], new int[rows + 1] };
        for (Component component : parent.getComponents())
            if (component.isVisible())
            {
                Dimension size = component.getPreferredSize();
                sizes[0][cell(component, 1)] = Math.max(sizes[0][cell(component, 1)], size.width);
                sizes[1][cell(component, 0)] = Math.max(sizes[1][cell(component, 0)], size.height);
            }
        return sizes;
    }

    private static int total(int[] sizes, int gap)
    {
        int total = 0;
        for (int i = 1; i < sizes.length; i++)
            total += sizes[i] + (i > 1 ? gap : 0);
        return total;
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        int[][] sizes = sizes(parent);
        Insets insets = parent.getInsets();
        return new Dimension(total(sizes[0], hGap) + left + right + insets.left + insets.right,
                total(sizes[1], vGap) + top + bottom + insets.top + insets.bottom);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent)
    {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent)
    {
        int[][] sizes = sizes(parent);
        Insets insets = parent.getInsets();
        for (Component component : parent.getComponents())
        {
            int column = cell(component, 1), row = cell(component, 0);
            int x = insets.left + left, y = insets.top + top;
            for (int i = 1; i < column; i++)
                x += sizes[0][i] + hGap;
            for (int i = 1; i < row; i++)
                y += sizes[1][i] + vGap;
            Dimension size = component.getPreferredSize();
            int width = Math.min(size.width, sizes[0][column]), height = Math.min(size.height, sizes[1][row]);
            String[] words = constraints.get(component);
            String hAlign = words != null && words.length > 2 ? words[2] : "left";
            String vAlign = words != null && words.length > 3 ? words[3] : "center";
            x += hAlign.equals("right") ? sizes[0][column] - width : hAlign.equals("center") ? (sizes[0][column] - width) / 2 : 0;
            y += vAlign.equals("bottom") ? sizes[1][row] - height : vAlign.equals("center") ? (sizes[1][row] - height) / 2 : 0;
            component.setBounds(x, y, width, height);
        }
    }

    public float getLayoutAlignmentX(Container target)
    {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target)
    {
        return 0.5f;
    }

    public void invalidateLayout(Container target)
    {
    }
}
