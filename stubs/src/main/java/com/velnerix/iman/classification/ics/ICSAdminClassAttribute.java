/*
 * Stand-in for the host client's ICSAdminClassAttribute: an attribute of a classification class;
 * a VLA attribute takes a list of values.
 */
package com.velnerix.iman.classification.ics;

import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANException;

public class ICSAdminClassAttribute
{
    private final boolean vla;

    ICSAdminClassAttribute(IMANComponent attribute) throws IMANException
    {
        vla = "true".equals(attribute.getProperty("vla"));
    }

    public boolean isVLA()
    {
        return vla;
    }
}
