/*
 * Stand-in for the host client's AbstractIMANApplication: an application showing server
 * objects, whose selection the actions work on.
 */
package com.velnerix.iman.common;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.AbstractAIFUIApplication;
import com.velnerix.aif.kernel.InterfaceAIFComponent;

public abstract class AbstractIMANApplication extends AbstractAIFUIApplication
{
    protected AbstractIMANApplication(AIFDesktop desktop)
    {
        super(desktop);
    }

    /** The selected objects, or null when nothing is selected. */
    public abstract InterfaceAIFComponent[] getTargetComponents();
}
