/*
 * Menu bar for the list-of-values application with an extra menu holding the "EncryptAction" item.
 */
package com.velnerix.iman.listofvalues;

import javax.swing.JMenu;

public class LOVMenuBar extends ListOfValuesApplicationMenuBar
{

	public LOVMenuBar(ListOfValuesApplication application)
	{
		super(application);
		addViewMenu();
	}
	
  protected void addViewMenu()
  {
    JMenu lovMenu = new JMenu("密码加密");
    this.addMenuItem(lovMenu, "EncryptAction");
    this.add(lovMenu);
  }
}
