/*
 * Stand-in for the host client's Utilities: helpers of the desktop.
 */
package com.velnerix.util;

import java.awt.Frame;

public class Utilities
{
    /** The frame that has the focus, else the first one showing, else null. */
    public static Frame getCurrentFrame()
    {
        Frame showing = null;
        for (Frame frame : Frame.getFrames())
        {
            if (frame.isActive())
                return frame;
            if (showing == null && frame.isShowing())
                showing = frame;
        }
        return showing;
    }
}
