/*
 * Stand-in for the host client's IMANComponentAliasListType: finds address lists by name.
 */
package com.velnerix.iman.kernel;

public class IMANComponentAliasListType extends IMANComponentType
{
    /** The address list of the name, or null. */
    public IMANComponentAliasList find(String name) throws IMANException
    {
        for (IMANComponentAliasList list : session.objectsOf(IMANComponentAliasList.class))
            if (list.getProperty("object_name").equals(name))
                return list;
        return null;
    }
}
