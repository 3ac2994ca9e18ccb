/*
 * Stand-in for the host client's IMANComponentQueryType: finds saved queries by name.
 */
package com.velnerix.iman.kernel;

public class IMANComponentQueryType extends IMANComponentType
{
    /** The query of that name, or null. */
    public IMANComponentQuery find(String name) throws IMANException
    {
        for (IMANComponent component : session.components.values())
            if (component instanceof IMANComponentQuery && component.getProperty("query_name").equals(name))
                return (IMANComponentQuery) component;
        return null;
    }
}
