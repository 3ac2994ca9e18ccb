/*
 * Stand-in for the host client's AIFComponentChangeEvent: an object was saved or changed.
 */
package com.velnerix.aif.kernel;

public class AIFComponentChangeEvent extends AIFComponentEvent
{
    public AIFComponentChangeEvent(InterfaceAIFComponent component)
    {
        super(component);
    }
}
