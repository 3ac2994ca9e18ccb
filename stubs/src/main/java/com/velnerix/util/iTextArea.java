/*
 * Stand-in for the host client's iTextArea: a text area that can be marked required, shown by a
 * red border, and may take a FilterDocument that limits what can be typed.
 */
package com.velnerix.util;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

public class iTextArea extends JTextArea
{
    public iTextArea(int rows, int columns)
    {
        super(rows, columns);
    }

    /** maxLength is the document's; the last argument (callers pass null) is not used here. */
    public iTextArea(FilterDocument document, String text, int rows, int columns, int maxLength, boolean required, Object unused)
    {
        super(document, text, rows, columns);
        if (required)
            setBorder(BorderFactory.createLineBorder(Color.RED));
    }
}
