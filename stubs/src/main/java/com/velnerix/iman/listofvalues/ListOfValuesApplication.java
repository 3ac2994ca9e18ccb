/*
 * Stand-in for the host client's List of Values application.
 */
package com.velnerix.iman.listofvalues;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.AbstractAIFUIApplication;

public class ListOfValuesApplication extends AbstractAIFUIApplication
{
    public ListOfValuesApplication(AIFDesktop desktop)
    {
        super(desktop);
    }
}
