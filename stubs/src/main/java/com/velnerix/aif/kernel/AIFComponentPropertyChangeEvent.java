/*
 * Stand-in for the host client's AIFComponentPropertyChangeEvent: named properties of an object
 * changed.
 */
package com.velnerix.aif.kernel;

import java.util.Arrays;

public class AIFComponentPropertyChangeEvent extends AIFComponentChangeEvent
{
    private final String[] properties;

    public AIFComponentPropertyChangeEvent(InterfaceAIFComponent component, String[] properties)
    {
        super(component);
        this.properties = properties.clone();
    }

    public String[] getChangedProperties()
    {
        return properties.clone();
    }

    public boolean isChangedProperty(String name)
    {
        return Arrays.asList(properties).contains(name);
    }
}
