/*
 * Stand-in for the host client's Utilities: helpers of the desktop (the frame or window that has
 * the focus).
 */
package com.velnerix.util;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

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

    /** The focused window, else the active one, else null. */
    public static Window getCurrentWindow()
    {
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        return manager.getFocusedWindow() != null ? manager.getFocusedWindow() : manager.getActiveWindow();
    }
}
