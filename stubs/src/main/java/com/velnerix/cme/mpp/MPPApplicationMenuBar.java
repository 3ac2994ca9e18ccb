/*
 * Stand-in for the host client's menu bar of the MPP application.
 */
package com.velnerix.cme.mpp;

import com.velnerix.aif.AbstractAIFMenuBar;
import com.velnerix.aif.AbstractAIFUIApplication;

public class MPPApplicationMenuBar extends AbstractAIFMenuBar
{
    public MPPApplicationMenuBar(AbstractAIFUIApplication application)
    {
        super(application);
    }
}
