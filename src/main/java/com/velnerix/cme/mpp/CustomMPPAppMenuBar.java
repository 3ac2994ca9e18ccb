/*
 * Extends the MPP application menu bar with extra menus whose items are built from action keys
 * passed to addMenuItem.
 */
package com.velnerix.cme.mpp;

import com.velnerix.aif.AbstractAIFUIApplication;

import javax.swing.JMenu;

public class CustomMPPAppMenuBar extends MPPApplicationMenuBar {

    public CustomMPPAppMenuBar(AbstractAIFUIApplication application)
    {
        super(application);
        // Runs after the superclass constructor, so the added menu follows those the base bar
        // created.
        addCustomMenu();
    }

    private void addCustomMenu()
    {
       JMenu userMenu = new JMenu("\u62a5\u8868");
       addMenuItem(userMenu, "OperationAssembly");
       addMenuItem(userMenu, "MEProcessSetupAssembly");
       add(userMenu);

       JMenu interfaceMenu = new JMenu("\u63a5\u53e3");
       addMenuItem(interfaceMenu, "MESDataTransfer");

    }
}
