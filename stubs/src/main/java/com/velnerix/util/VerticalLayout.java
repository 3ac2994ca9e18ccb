/*
 * Stand-in for the host client's VerticalLayout: components stacked top to bottom (see
 * EdgeLayout), with a gap and left, right, top and bottom margins.
 */
package com.velnerix.util;

public class VerticalLayout extends EdgeLayout
{
    public VerticalLayout()
    {
        this(5);
    }

    public VerticalLayout(int gap)
    {
        this(gap, 0, 0, 0, 0);
    }

    public VerticalLayout(int gap, int left, int right, int top, int bottom)
    {
        super(true, gap, left, right, top, bottom);
    }
}
