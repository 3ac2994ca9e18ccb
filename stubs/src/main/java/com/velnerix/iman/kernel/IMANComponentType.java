/*
 * Stand-in for the host client's IMANComponentType: the type object of a type name, which
 * finds and makes objects of that type (session.getTypeComponent(name)).
 */
package com.velnerix.iman.kernel;

import java.util.ArrayList;
import java.util.List;

public class IMANComponentType extends IMANComponent
{
    String typeName;

    /** Every object of this type. */
    public IMANComponent[] extent() throws IMANException
    {
        List<IMANComponent> all = new ArrayList<IMANComponent>();
        for (IMANComponent component : session.objectsOf(IMANComponent.class))
            if (component.getType().equals(typeName))
                all.add(component);
        return all.toArray(new IMANComponent[all.size()]);
    }

    /** The display values of the properties of each object. */
    public static String[][] getPropertiesSet(IMANComponent[] components, String[] names) throws IMANException
    {
        String[][] values = new String[components.length][names.length];
        for (int i = 0; i < components.length; i++)
            for (int j = 0; j < names.length; j++)
                values[i][j] = components[i].getProperty(names[j]);
        return values;
    }

    /** The properties of each object. */
    public static IMANProperty[][] getIMANPropertiesSet(IMANComponent[] components, String[] names) throws IMANException
    {
        IMANProperty[][] properties = new IMANProperty[components.length][names.length];
        for (int i = 0; i < components.length; i++)
            for (int j = 0; j < names.length; j++)
                properties[i][j] = components[i].getIMANProperty(names[j]);
        return properties;
    }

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
