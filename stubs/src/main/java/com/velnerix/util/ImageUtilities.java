/*
 * Stand-in for the host client's ImageUtilities: image helpers.
 */
package com.velnerix.util;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

public class ImageUtilities
{
    /** A grey copy of the icon, for disabled widgets; null for null. */
    public static ImageIcon createGrayscaleImageIcon(ImageIcon icon)
    {
        return icon == null ? null : new ImageIcon(GrayFilter.createDisabledImage(icon.getImage()));
    }
}
