/*
 * Stand-in for the host client's popup menu of a BOP line (MPP): the plain popup's entries
 * (IMANComponentPopupMenu), which a registered subclass extends.
 */
package com.velnerix.iman.popupmenu;

public class IMANComponentBOPLinePopupMenu extends IMANComponentPopupMenu
{
}
