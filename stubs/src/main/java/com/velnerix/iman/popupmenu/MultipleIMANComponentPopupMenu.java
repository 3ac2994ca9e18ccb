/*
 * Stand-in for the host client's popup menu of several objects: the plain popup's entries
 * (IMANComponentPopupMenu), which a registered subclass extends.
 */
package com.velnerix.iman.popupmenu;

public class MultipleIMANComponentPopupMenu extends IMANComponentPopupMenu
{
}
