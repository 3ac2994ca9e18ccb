/*
 * Stand-in for the host client's PropertyValueRenderer: the icon for a property's value, from the
 * registry com.velnerix.iman.common.common key "<property>.<value>.ICON", else "<property>.ICON"
 * (null when it has neither).
 */
package com.velnerix.iman.common;

import javax.swing.ImageIcon;

import com.velnerix.util.Registry;

public class PropertyValueRenderer
{
    public static ImageIcon getIcon(String property, String value)
    {
        Registry registry = Registry.getRegistry("com.velnerix.iman.common.common");
        ImageIcon icon = registry.getImageIcon(property + "." + value + ".ICON");
        return icon != null ? icon : registry.getImageIcon(property + ".ICON");
    }
}
