/*
 * Stand-in for the host client's iTextField: a text field that can be marked required, shown by
 * a red border.
 */
package com.velnerix.util;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class iTextField extends JTextField
{
    public iTextField(int columns)
    {
        super(columns);
    }

    public iTextField(String text)
    {
        super(text);
    }

    /** maxLength is the document's; the last argument (callers pass null) is not used here. */
    public iTextField(FilterDocument document, String text, int columns, int maxLength, boolean required, Object unused)
    {
        super(document, text, columns);
        setRequired(required);
    }

    public void setRequired(boolean required)
    {
        setBorder(required ? BorderFactory.createLineBorder(Color.RED) : UIManager.getBorder("TextField.border"));
    }
}
