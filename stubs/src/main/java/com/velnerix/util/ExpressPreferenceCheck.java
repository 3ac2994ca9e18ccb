/*
 * Stand-in for the host client's ExpressPreferenceCheck: whether the client runs in its reduced
 * "express" mode. The stand-in client runs in full mode only.
 */
package com.velnerix.util;

public class ExpressPreferenceCheck
{
    private static final ExpressPreferenceCheck INSTANCE = new ExpressPreferenceCheck();

    public static ExpressPreferenceCheck getInstance()
    {
        return INSTANCE;
    }

    public boolean isExpressUser()
    {
        return false;
    }
}
