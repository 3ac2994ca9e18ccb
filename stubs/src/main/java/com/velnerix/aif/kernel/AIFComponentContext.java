/*
 * Stand-in for the host client's AIFComponentContext: an object as reached from its parent
 * through a relation.
 */
package com.velnerix.aif.kernel;

import com.velnerix.iman.kernel.IMANComponent;

public class AIFComponentContext
{
    private final IMANComponent parent;
    private final IMANComponent component;
    private final String context;

    public AIFComponentContext(IMANComponent parent, IMANComponent component, String context)
    {
        this.parent = parent;
        this.component = component;
        this.context = context;
    }

    public IMANComponent getComponent()
    {
        return component;
    }

    public IMANComponent getParentComponent()
    {
        return parent;
    }

    /** The relation's name. */
    public Object getContext()
    {
        return context;
    }

    public String toString()
    {
        return component.toString();
    }
}
