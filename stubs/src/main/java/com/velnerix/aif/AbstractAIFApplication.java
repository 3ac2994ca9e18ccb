/*
 * Stand-in for the host client's AbstractAIFApplication: an application of the desktop, with
 * its session.
 */
package com.velnerix.aif;

import com.velnerix.iman.kernel.IMANSession;

public abstract class AbstractAIFApplication
{
    private final AIFDesktop desktop;

    protected AbstractAIFApplication(AIFDesktop desktop)
    {
        this.desktop = desktop;
    }

    public IMANSession getSession()
    {
        return desktop.getSession();
    }

    public AIFDesktop getDesktop()
    {
        return desktop;
    }

    public AIFPortal getAIFPortal()
    {
        return new AIFPortal(desktop);
    }
}
