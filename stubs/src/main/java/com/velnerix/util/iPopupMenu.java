/*
 * Stand-in for the host client's iPopupMenu: a popup menu.
 */
package com.velnerix.util;

import javax.swing.JPopupMenu;

public class iPopupMenu extends JPopupMenu
{
}
