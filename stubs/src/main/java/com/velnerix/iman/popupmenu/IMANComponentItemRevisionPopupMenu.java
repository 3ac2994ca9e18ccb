/*
 * Stand-in for the host client's popup menu of an item revision: the plain popup's entries
 * (IMANComponentPopupMenu), which a registered subclass extends.
 */
package com.velnerix.iman.popupmenu;

public class IMANComponentItemRevisionPopupMenu extends IMANComponentPopupMenu
{
}
