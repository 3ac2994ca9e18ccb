/*
 * Stand-in for the host client's menu bar of the List of Values application.
 */
package com.velnerix.iman.listofvalues;

import com.velnerix.aif.AbstractAIFMenuBar;

public class ListOfValuesApplicationMenuBar extends AbstractAIFMenuBar
{
    public ListOfValuesApplicationMenuBar(ListOfValuesApplication application)
    {
        super(application);
    }
}
