/*
 * Stand-in for the host client's menu bar of the PSE application.
 */
package com.velnerix.iman.pse;

import com.velnerix.aif.AbstractAIFMenuBar;
import com.velnerix.aif.AbstractAIFUIApplication;

public class PSEApplicationMenuBar extends AbstractAIFMenuBar
{
    public PSEApplicationMenuBar(AbstractAIFUIApplication application)
    {
        super(application);
    }
}
