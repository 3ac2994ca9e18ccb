/*
 * Extends the explorer menu bar with a design-tools menu and then a classification-import menu.
 * Each menu is filled from action keys through addMenuItem and then appended with add. The order
 * of the two calls in the constructor is the order of the menus on the bar.
 */
package com.velnerix.iman.explorer;

import com.velnerix.aif.AbstractAIFUIApplication;

import javax.swing.JMenu;

public class CustExplorerMenuBar extends ExplorerApplicationMenuBar {

    JMenu importInClassMenu;
    JMenu encodedMenu;
    JMenu exportMenu;
    JMenu newMenu; // 设计工具菜单
    JMenu findMenu;
    JMenu otherMenu;

    ExplorerApplication explorerApplication;

    public CustExplorerMenuBar(AbstractAIFUIApplication application)
    {
        super(application);
        // The cast requires the application to be an ExplorerApplication; any other application
        // type throws ClassCastException here.
        explorerApplication = (ExplorerApplication) application;
        // Called before addUserMenu so the design-tools menu sits to the left of the import menu.
        addUserMenu1();
        addUserMenu();
    }

    private void addUserMenu()
    {
        importInClassMenu = new JMenu("\u5206\u7c7b\u6570\u636e\u5bfc\u5165");
        addMenuItem(importInClassMenu, "ImportClassAction");
        addMenuItem(importInClassMenu, "ImportDictionaryAction");
        addMenuItem(importInClassMenu, "RemoveICSAction");
        addMenuItem(importInClassMenu, "ImportClassificationAttAction");
        addMenuItem(importInClassMenu, "UpdateManufgModelAttAction");

        // Appended last, after all five items are in place.
        add(importInClassMenu);
    }
    
    /**
     * 添加设计工具菜单
     */
    private void addUserMenu1()
    {
    	// Post-increment passes 1 to 6 as the third argument, in the same order as the items are
    	// added.
    	int i=1;
    	
        newMenu = new JMenu("\u8bbe\u8ba1\u5de5\u5177");
        addMenuItem(newMenu, "XkImportSJ3Action",i++);
        addMenuItem(newMenu, "XkImportSJ1Action",i++);
        addMenuItem(newMenu, "XkImportSJ6Action",i++);
        addMenuItem(newMenu, "XkImportSJ8Action",i++);
        addMenuItem(newMenu, "XkImportSJ10Action",i++);
        addMenuItem(newMenu, "ImportMEProcessAction",i++);
        
        add(newMenu);
    }


}
