/*
 * Stand-in for the host client's InterfaceIMANDnD: a view whose objects can be dragged.
 */
package com.velnerix.iman.common;

import java.awt.Point;

public interface InterfaceIMANDnD
{
    void resetDragSelection(Point location);
}
