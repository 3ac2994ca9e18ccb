/*
 * Stand-in for the host client's IMANComponentForm: a form, whose properties are those its type
 * defines (and those the data file gives it).
 */
package com.velnerix.iman.kernel;

public class IMANComponentForm extends IMANComponent
{
    IMANProperty newProperty(IMANPropertyDescriptor descriptor)
    {
        return new IMANFormProperty(this, descriptor);
    }

    /** The form's property of the name, or null when the form has none. */
    public IMANProperty getFormIMANProperty(String name) throws IMANException
    {
        return properties.get(name);
    }

    public IMANProperty[] getFormIMANProperties(String[] names) throws IMANException
    {
        IMANProperty[] found = new IMANProperty[names.length];
        for (int i = 0; i < names.length; i++)
            found[i] = getFormIMANProperty(names[i]);
        return found;
    }

    public IMANFormProperty[] getAllFormProperties() throws IMANException
    {
        return properties.values().toArray(new IMANFormProperty[properties.size()]);
    }
}
