/*
 * Stand-in for the host client's IMANComponentGroupType: finds groups by their full name.
 */
package com.velnerix.iman.kernel;

public class IMANComponentGroupType extends IMANComponentType
{
    /** The group of the full name, or null. */
    public IMANComponentGroup find(String name) throws IMANException
    {
        for (IMANComponentGroup group : session.objectsOf(IMANComponentGroup.class))
            if (group.toString().equals(name))
                return group;
        return null;
    }
}
