/*
 * Stand-in for the host client's ExpansionRule: which children a tree shows under a component.
 * With rules set, a component of one of the rule types shows the objects of the property paired
 * with that type; any other component (and every one without rules) shows all its children.
 */
package com.velnerix.iman.common;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANException;

public class ExpansionRule
{
    private String[] types;
    private String[] properties;

    public void setRules(String[] types, String[] properties)
    {
        this.types = types;
        this.properties = properties;
    }

    public AIFComponentContext[] getChildren(IMANComponent component) throws IMANException
    {
        if (types != null && properties != null)
            for (int i = 0; i < types.length && i < properties.length; i++)
                if (component.isTypeOf(types[i]))
                    return component.getChildren(properties[i]);
        return component.getChildren();
    }
}
