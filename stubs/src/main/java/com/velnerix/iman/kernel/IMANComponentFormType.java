/*
 * Stand-in for the host client's IMANComponentFormType: makes forms.
 */
package com.velnerix.iman.kernel;

public class IMANComponentFormType extends IMANComponentType
{
    public IMANComponentForm create(String name, String description, String type) throws IMANException
    {
        return (IMANComponentForm) session.newObject(type, "Form", name, description);
    }
}
