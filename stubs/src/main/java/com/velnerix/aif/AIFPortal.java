/*
 * Stand-in for the host client's AIFPortal: gives the desktop's clipboard; its kernel opens
 * sessions.
 */
package com.velnerix.aif;

import com.velnerix.aif.kernel.AIFKernel;

public class AIFPortal
{
    private static final AIFClipboard CLIPBOARD = new AIFClipboard();

    private final AIFKernel kernel = new AIFKernel();

    /** showWindow: whether the portal shows a window of its own (none here either way). */
    public AIFPortal(boolean showWindow)
    {
    }

    public static AIFClipboard getClipboard()
    {
        return CLIPBOARD;
    }

    public AIFKernel getKernel()
    {
        return kernel;
    }
}
