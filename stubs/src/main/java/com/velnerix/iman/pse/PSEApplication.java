/*
 * Stand-in for the host client's PSE application.
 */
package com.velnerix.iman.pse;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.AbstractAIFUIApplication;

public class PSEApplication extends AbstractAIFUIApplication
{
    public PSEApplication(AIFDesktop desktop)
    {
        super(desktop);
    }
}
