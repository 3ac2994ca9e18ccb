/*
 * Adds extra top-level menus to the PSE application menu bar, filling each through the inherited
 * addMenuItem with string keys. The superclass constructor builds its own menus first. The bar
 * then appends the report menu from addCustMenu, followed by the three menus from addProcessDosub,
 * and they appear left to right in that order.
 */
package com.velnerix.iman.pse;

import com.velnerix.aif.AbstractAIFUIApplication;

import javax.swing.JMenu;

public class CustPSEMenuBar extends PSEApplicationMenuBar {
	JMenu reportMenu;
	JMenu taskStatusMenu;

	public CustPSEMenuBar(AbstractAIFUIApplication app) {
		super(app);
		addCustMenu();
                addProcessDosub();
	}
        /**
         * Each menu gets its items before it is added to the bar, so it is complete when it
         * appears; two menus here carry the same title "报表".
         */
        protected void addProcessDosub() {
            JMenu tempMenu=new JMenu("材料估算");
            addMenuItem(tempMenu,"MaterialComputeEdit");
            addMenuItem(tempMenu,"MaterialComputeReport");
            add(tempMenu);
            
            JMenu temp2Menu=new JMenu("工艺编制");
            addMenuItem(temp2Menu,"MEProcessRouterEdit");
            addMenuItem(temp2Menu,"MEProcessRouterReport");
            addMenuItem(temp2Menu,"BackupCountEdit");
            addMenuItem(temp2Menu,"SubjobAction");
            add(temp2Menu);
            
            JMenu temp3Menu=new JMenu("报表");
            addMenuItem(temp3Menu,"CastMatRationReport");
            addMenuItem(temp3Menu,"AssistantMatRationReport");
            addMenuItem(temp3Menu,"MainMatRationReport");
            addMenuItem(temp3Menu,"OutsourcingPartReport");
            add(temp3Menu);
        }
	private void addCustMenu() {
		reportMenu = new JMenu("报表");
		addMenuItem(reportMenu, "reporttyexcelAction");
		addMenuItem(reportMenu, "reportMXAction");
		addMenuItem(reportMenu, "reprtTuyang");
		addMenuItem(reportMenu, "reportGZ");
		addMenuItem(reportMenu, "reprtExcel");
		add(reportMenu);

	}

}
