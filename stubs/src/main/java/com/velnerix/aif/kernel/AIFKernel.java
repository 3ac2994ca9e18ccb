/*
 * Stand-in for the host client's AIFKernel: holds the session manager.
 */
package com.velnerix.aif.kernel;

public class AIFKernel
{
    private final AIFSessionManager sessionManager = new AIFSessionManager();

    public AIFSessionManager getSessionManager()
    {
        return sessionManager;
    }
}
