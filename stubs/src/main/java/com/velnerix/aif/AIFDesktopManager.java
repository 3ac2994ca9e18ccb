/*
 * Stand-in for the host client's desktop manager (AIFPortal.getDesktopManager()): the desktop
 * that is current.
 */
package com.velnerix.aif;

public class AIFDesktopManager
{
    private final AIFDesktop currentDesktop;

    AIFDesktopManager(AIFDesktop desktop)
    {
        currentDesktop = desktop;
    }

    public AIFDesktop getCurrentDesktop()
    {
        return currentDesktop;
    }
}
