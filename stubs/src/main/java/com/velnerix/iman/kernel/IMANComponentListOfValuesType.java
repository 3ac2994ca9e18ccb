/*
 * Stand-in for the host client's IMANComponentListOfValuesType: finds lists of values by name.
 */
package com.velnerix.iman.kernel;

public class IMANComponentListOfValuesType extends IMANComponentType
{
    /** The list of values of that name, or null. */
    public static IMANComponentListOfValues findLOVByName(IMANSession session, String name)
    {
        for (IMANComponent component : session.components.values())
            if (component instanceof IMANComponentListOfValues && name.equals(component.storedProperty("lov_name").getUIFValue()))
                return (IMANComponentListOfValues) component;
        return null;
    }
}
