/*
 * Stand-in for the host client's IMANTypeRenderer: the icon of a type, from the registry
 * com.velnerix.iman.common.common key "<type>.ICON" (null when it has none). A BOM line shows its
 * revision's type. The second argument of getTypeIcon (a subtype) does not change it here.
 */
package com.velnerix.iman.common;

import javax.swing.ImageIcon;

import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.util.Registry;

public class IMANTypeRenderer
{
    public static ImageIcon getTypeIcon(String type, String subType)
    {
        return Registry.getRegistry("com.velnerix.iman.common.common").getImageIcon(type + ".ICON");
    }

    public static ImageIcon getIcon(Object object, boolean expanded)
    {
        try
        {
            if (object instanceof IMANComponentBOMLine)
                object = ((IMANComponentBOMLine) object).getItemRevision();
        }
        catch (IMANException e)
        {
            return null;
        }
        return object instanceof IMANComponent ? getTypeIcon(((IMANComponent) object).getType(), null) : null;
    }
}
