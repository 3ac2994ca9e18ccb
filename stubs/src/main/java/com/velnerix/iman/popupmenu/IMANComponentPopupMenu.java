/*
 * Stand-in for the host client's popup menu of selected objects: headed by the selection, then
 * the entries that a subclass adds in setComponents.
 */
package com.velnerix.iman.popupmenu;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import com.velnerix.aif.kernel.AIFComponentContext;

public class IMANComponentPopupMenu extends JPopupMenu
{
    public void setComponents(AIFComponentContext[] contexts)
    {
        JMenuItem header = new JMenuItem(contexts.length == 1 ? contexts[0].toString() : contexts.length + " 个对象");
        header.setEnabled(false);
        add(header);
        addSeparator();
    }
}
