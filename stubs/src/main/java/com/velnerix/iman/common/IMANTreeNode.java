/*
 * Stand-in for the host client's IMANTreeNode: a tree node of the server's objects. Besides a
 * component (or its context) it may show a class, a type, a property's definition or a property
 * of the server; each getter gives the node's object when it is of that kind, else null.
 */
package com.velnerix.iman.common;

import com.velnerix.aif.common.AIFTreeNode;
import com.velnerix.iman.kernel.IMANClass;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentType;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANPropertyDescriptor;

public class IMANTreeNode extends AIFTreeNode
{
    public IMANTreeNode(Object userObject, Object relation)
    {
        super(userObject, relation);
    }

    public IMANTreeNode(Object userObject, Object relation, Boolean hyperLinked)
    {
        super(userObject, relation, hyperLinked);
    }

    public IMANComponent getIMANComponent()
    {
        return getComponent() instanceof IMANComponent ? (IMANComponent) getComponent() : null;
    }

    public IMANClass getIMANClass()
    {
        return getUserObject() instanceof IMANClass ? (IMANClass) getUserObject() : null;
    }

    public IMANComponentType getTypeComponent()
    {
        return getUserObject() instanceof IMANComponentType ? (IMANComponentType) getUserObject() : null;
    }

    public IMANPropertyDescriptor getPropertyDescriptor()
    {
        return getUserObject() instanceof IMANPropertyDescriptor ? (IMANPropertyDescriptor) getUserObject() : null;
    }

    public IMANProperty getProperty()
    {
        return getUserObject() instanceof IMANProperty ? (IMANProperty) getUserObject() : null;
    }
}
