/*
 * Stand-in for the host client's IMANTreeOpenEvent: a component opened from a tree.
 */
package com.velnerix.iman.common;

import java.util.EventObject;

import com.velnerix.iman.kernel.IMANComponent;

public class IMANTreeOpenEvent extends EventObject
{
    private final IMANComponent component;

    public IMANTreeOpenEvent(Object tree, IMANComponent component)
    {
        super(tree);
        this.component = component;
    }

    public IMANComponent getComponent()
    {
        return component;
    }
}
