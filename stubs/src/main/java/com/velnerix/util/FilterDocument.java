/*
 * Stand-in for the host client's FilterDocument: a text field's document that takes only the
 * characters given; a leading "-" too when negatives are accepted.
 */
package com.velnerix.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FilterDocument extends PlainDocument
{
    private final String accepted;
    private boolean negativeAccepted;

    public FilterDocument(String accepted)
    {
        this.accepted = accepted;
    }

    public void setNegativeAccepted(boolean negativeAccepted)
    {
        this.negativeAccepted = negativeAccepted;
    }

    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
    {
        if (text == null)
            return;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (accepted.indexOf(c) < 0 && !(negativeAccepted && c == '-' && offset + i == 0))
                return;
        }
        super.insertString(offset, text, attributes);
    }
}
