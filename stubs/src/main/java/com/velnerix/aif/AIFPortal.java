/*
 * Stand-in for the host client's AIFPortal: gives the desktop's clipboard.
 */
package com.velnerix.aif;

public class AIFPortal
{
    private static final AIFClipboard CLIPBOARD = new AIFClipboard();

    public static AIFClipboard getClipboard()
    {
        return CLIPBOARD;
    }
}
