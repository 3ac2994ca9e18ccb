/*
 * Stand-in for the host client's list of an object's children in one relation
 * (IMANComponent.getChildrenList).
 */
package com.velnerix.iman.kernel;

public class IMANComponentList
{
    private final IMANComponent[] components;

    IMANComponentList(IMANComponent[] components)
    {
        this.components = components;
    }

    public IMANComponent[] toIMANComponentArray()
    {
        return components.clone();
    }
}
