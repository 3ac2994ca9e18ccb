/*
 * Stand-in for the host client's MPP application.
 */
package com.velnerix.cme.mpp;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.AbstractAIFUIApplication;

public class MPPApplication extends AbstractAIFUIApplication
{
    public MPPApplication(AIFDesktop desktop)
    {
        super(desktop);
    }
}
