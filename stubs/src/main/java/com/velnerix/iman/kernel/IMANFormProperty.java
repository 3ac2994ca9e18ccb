/*
 * Stand-in for the host client's IMANFormProperty: a property of a form.
 */
package com.velnerix.iman.kernel;

public class IMANFormProperty extends IMANProperty
{
    IMANFormProperty(IMANComponent component, IMANPropertyDescriptor descriptor)
    {
        super(component, descriptor);
    }
}
