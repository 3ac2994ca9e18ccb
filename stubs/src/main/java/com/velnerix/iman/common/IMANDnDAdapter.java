/*
 * Stand-in for the host client's IMANDnDAdapter, which joins a view to drag and drop between the
 * client's windows. No job drags objects, so the stand-in joins nothing.
 */
package com.velnerix.iman.common;

public class IMANDnDAdapter
{
    public static void addDragListener(InterfaceIMANDnD view)
    {
    }

    public static void addDropListener(InterfaceIMANDnD view)
    {
    }
}
