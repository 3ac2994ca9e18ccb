/*
 * Stand-in for the host client's AIFPortal: gives the desktop's clipboard, the desktop manager
 * that knows the current desktop (here the one desktop of the start), and its kernel, which
 * opens sessions.
 */
package com.velnerix.aif;

import com.velnerix.aif.kernel.AIFKernel;

public class AIFPortal
{
    private static final AIFClipboard CLIPBOARD = new AIFClipboard();

    private AIFDesktopManager desktopManager;
    private final AIFKernel kernel = new AIFKernel();

    AIFPortal(AIFDesktop desktop)
    {
        desktopManager = new AIFDesktopManager(desktop);
    }

    /** showWindow: whether the portal shows a window of its own (none here either way). */
    public AIFPortal(boolean showWindow)
    {
    }

    public static AIFClipboard getClipboard()
    {
        return CLIPBOARD;
    }

    public AIFDesktopManager getDesktopManager()
    {
        return desktopManager;
    }

    public AIFKernel getKernel()
    {
        return kernel;
    }
}
