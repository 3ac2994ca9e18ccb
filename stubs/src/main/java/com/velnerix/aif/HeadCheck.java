/*
 * Stand-in for the host client's HeadCheck: whether the client runs without a display.
 */
package com.velnerix.aif;

import java.awt.GraphicsEnvironment;

public class HeadCheck
{
    public static boolean isHeadless()
    {
        return GraphicsEnvironment.isHeadless();
    }
}
