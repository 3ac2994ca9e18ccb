/*
 * Stand-in base of the host client's VerticalLayout and HorizontalLayout: components stacked
 * along one axis. The constraint's first word puts a component at the start ("top"/"left"), at
 * the end ("bottom"/"right", from the edge inwards) or in the space between ("unbound", shared);
 * the second word "bind" stretches it across the other axis, else it keeps its preferred size,
 * placed by a later word (left/right/top/bottom/center; the start by default).
 */
package com.velnerix.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

abstract class EdgeLayout implements LayoutManager2
{
    private final boolean vertical;
    private final int gap, left, right, top, bottom;
    private final Map<Component, String[]> constraints = new HashMap<Component, String[]>();

    EdgeLayout(boolean vertical, int gap, int left, int right, int top, int bottom)
    {
        this.vertical = vertical;
        this.gap = gap;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public void addLayoutComponent(Component component, Object constraint)
    {
        String text = constraint == null ? "" : constraint.toString();
        constraints.put(component, (text.length() == 0 ? (vertical ? "top" : "left") : text).split("\\."));
    }

    public void addLayoutComponent(String name, Component component)
    {
        addLayoutComponent(component, name);
    }

    public void removeLayoutComponent(Component component)
    {
        constraints.remove(component);
    }

    private String[] words(Component component)
    {
        String[] words = constraints.get(component);
        return words != null ? words : new String[] { vertical ? "top" : "left" };
    }

    private int main(Dimension size)
    {
        return vertical ? size.height : size.width;
    }

    private int cross(Dimension size)
    {
        return vertical ? size.width : size.height;
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        int main = 0, cross = 0, count = 0;
        for (Component component : parent.getComponents())
            if (component.isVisible())
            {
                Dimension size = component.getPreferredSize();
                main += main(size) + (count++ > 0 ? gap : 0);
                cross = Math.max(cross, cross(size));
            }
        Insets insets = parent.getInsets();
        int width = (vertical ? cross : main) + left + right + insets.left + insets.right;
        int height = (vertical ? main : cross) + top + bottom + insets.top + insets.bottom;
        return new Dimension(width, height);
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
        Insets insets = parent.getInsets();
        int crossStart = vertical ? insets.left + left : insets.top + top;
        int crossSpace = (vertical ? parent.getWidth() - insets.right - right : parent.getHeight() - insets.bottom - bottom) - crossStart;
        int start = vertical ? insets.top + top : insets.left + left;
        int end = vertical ? parent.getHeight() - insets.bottom - bottom : parent.getWidth() - insets.right - right;
        int unbound = 0;
        for (Component component : parent.getComponents())
        {
            if (!component.isVisible())
                continue;
            String edge = words(component)[0];
            int size = main(component.getPreferredSize());
            if (edge.equals("top") || edge.equals("left"))
            {
                place(component, start, size, crossStart, crossSpace);
                start += size + gap;
            }
            else if (edge.equals("bottom") || edge.equals("right"))
            {
                end -= size;
                place(component, end, size, crossStart, crossSpace);
                end -= gap;
            }
            else
                unbound++;
        }
        int share = unbound == 0 ? 0 : Math.max(0, end - start - gap * (unbound - 1)) / unbound;
        for (Component component : parent.getComponents())
            if (component.isVisible() && words(component)[0].equals("unbound"))
            {
                place(component, start, share, crossStart, crossSpace);
                start += share + gap;
            }
    }

    private void place(Component component, int position, int size, int crossStart, int crossSpace)
    {
        String[] words = words(component);
        int cross = crossSpace, offset = 0;
        if (words.length < 2 || !words[1].equals("bind"))
        {
            cross = Math.min(crossSpace, cross(component.getPreferredSize()));
            String align = words.length > 2 ? words[2] : words.length > 1 && !words[1].equals("nobind") ? words[1] : "";
            if (align.equals("right") || align.equals("bottom"))
                offset = crossSpace - cross;
            else if (align.equals("center"))
                offset = (crossSpace - cross) / 2;
        }
        if (vertical)
            component.setBounds(crossStart + offset, position, cross, size);
        else
            component.setBounds(position, crossStart + offset, size, cross);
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
