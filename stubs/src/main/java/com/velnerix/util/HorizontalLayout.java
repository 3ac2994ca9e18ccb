/*
 * Stand-in for the host client's HorizontalLayout: components side by side (see EdgeLayout),
 * with a gap and left, right, top and bottom margins.
 */
package com.velnerix.util;

public class HorizontalLayout extends EdgeLayout
{
    public HorizontalLayout()
    {
        this(5, 0, 0, 0, 0);
    }

    public HorizontalLayout(int gap, int left, int right, int top, int bottom)
    {
        super(false, gap, left, right, top, bottom);
    }
}
