/*
 * Stand-in for the host client's AIFClipboard: the desktop's own clipboard of objects, held as
 * a Vector under the flavor "AIF Vector".
 */
package com.velnerix.aif;

import java.awt.datatransfer.Clipboard;

public class AIFClipboard extends Clipboard
{
    public AIFClipboard()
    {
        super("AIF");
    }
}
