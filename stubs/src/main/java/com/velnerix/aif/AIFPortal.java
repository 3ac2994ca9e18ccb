/*
 * Stand-in for the host client's AIFPortal: the client's frame, whose kernel opens sessions.
 */
package com.velnerix.aif;

import com.velnerix.aif.kernel.AIFKernel;

public class AIFPortal
{
    private final AIFKernel kernel = new AIFKernel();

    /** showWindow: whether the portal shows a window of its own (none here either way). */
    public AIFPortal(boolean showWindow)
    {
    }

    public AIFKernel getKernel()
    {
        return kernel;
    }
}
