/*
 * Stand-in for the host client's AIFPortal: the client's frame of desktops, whose desktop
 * manager knows the current desktop (here the one desktop of the start).
 */
package com.velnerix.aif;

public class AIFPortal
{
    private final AIFDesktopManager desktopManager;

    AIFPortal(AIFDesktop desktop)
    {
        desktopManager = new AIFDesktopManager(desktop);
    }

    public AIFDesktopManager getDesktopManager()
    {
        return desktopManager;
    }
}
