/*
 * Stand-in for the host client's menu bar of the Explorer application.
 */
package com.velnerix.iman.explorer;

import com.velnerix.aif.AbstractAIFMenuBar;
import com.velnerix.aif.AbstractAIFUIApplication;

public class ExplorerApplicationMenuBar extends AbstractAIFMenuBar
{
    public ExplorerApplicationMenuBar(AbstractAIFUIApplication application)
    {
        super(application);
    }
}
