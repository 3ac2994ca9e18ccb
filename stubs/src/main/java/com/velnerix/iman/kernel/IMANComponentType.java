/*
 * Stand-in for the host client's IMANComponentType: the type object of a type name, which
 * finds and makes objects of that type (session.getTypeComponent(name)).
 */
package com.velnerix.iman.kernel;

public class IMANComponentType extends IMANComponent
{
    String typeName;

    public String getTypeName()
    {
        return typeName;
    }

    public String toString()
    {
        return typeName;
    }

    /** Every object is in memory: there is nothing to fetch ahead. */
    public static void cachePropertiesSet(Object[] components, String[] properties)
    {
    }

    public static void cacheIMANPropertiesSet(Object[] components, String[] properties, boolean refresh)
    {
    }
}
