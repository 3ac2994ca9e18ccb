/*
 * Stand-in for the host client's HiddenRevsPopupMenu: lists the revisions a tree does not show.
 */
package com.velnerix.iman.common;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import com.velnerix.iman.kernel.IMANComponent;

public class HiddenRevsPopupMenu extends JPopupMenu
{
    public HiddenRevsPopupMenu(IMANComponent[] revisions)
    {
        if (revisions != null)
            for (IMANComponent revision : revisions)
                add(new JMenuItem(revision.toString()));
    }
}
