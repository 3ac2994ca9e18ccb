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

    /** The value the property had before; the stand-in's changes do not keep it, so null. */
    public Object getFromValue(String name)
    {
        return null;
    }
}
