/*
 * Stand-in for the host client's FilterDocument: a text document that takes at most a given
 * number of bytes in the server's encoding (no limit when the number is 0 or less) and, when
 * accepted characters are set, only those characters (and '-' where negatives are accepted).
 * Text that does not pass is cut where it stops passing.
 */
package com.velnerix.util;

import java.io.UnsupportedEncodingException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FilterDocument extends PlainDocument
{
    private final int maxLength;
    private final String encoding;
    private String acceptedChars;
    private boolean negativeAccepted;

    public FilterDocument(int maxLength, String encoding)
    {
        this.maxLength = maxLength;
        this.encoding = encoding;
    }

    /** No limit on the length; only the characters given. */
    public FilterDocument(String acceptedChars)
    {
        this(0, null);
        this.acceptedChars = acceptedChars;
    }

    public void setAcceptedChars(String acceptedChars)
    {
        this.acceptedChars = acceptedChars;
    }

    public void setNegativeAccepted(boolean negativeAccepted)
    {
        this.negativeAccepted = negativeAccepted;
    }

    private int bytes(String text)
    {
        try
        {
            return encoding == null ? text.length() : text.getBytes(encoding).length;
        }
        catch (UnsupportedEncodingException e)
        {
            return text.length();
        }
    }

    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
    {
        if (text == null)
            return;
        int used = bytes(getText(0, getLength()));
        StringBuilder passed = new StringBuilder();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (acceptedChars != null && acceptedChars.indexOf(c) < 0 && !(negativeAccepted && c == '-'))
                break;
            used += bytes(String.valueOf(c));
            if (maxLength > 0 && used > maxLength)
                break;
            passed.append(c);
        }
        if (passed.length() < text.length())
            java.awt.Toolkit.getDefaultToolkit().beep();
        super.insertString(offset, passed.toString(), attributes);
    }
}
