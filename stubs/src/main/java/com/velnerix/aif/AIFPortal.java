/*
 * Stand-in for the host client's AIFPortal: gives the desktop's clipboard, and the desktop
 * manager that knows the current desktop (here the one desktop of the start).
 */
package com.velnerix.aif;

public class AIFPortal
{
    private static final AIFClipboard CLIPBOARD = new AIFClipboard();

    private AIFDesktopManager desktopManager;

    AIFPortal(AIFDesktop desktop)
    {
        desktopManager = new AIFDesktopManager(desktop);
    }

    public static AIFClipboard getClipboard()
    {
        return CLIPBOARD;
    }

    public AIFDesktopManager getDesktopManager()
    {
        return desktopManager;
    }
}
