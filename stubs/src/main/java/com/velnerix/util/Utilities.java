/*
 * Stand-in for the host client's Utilities: helpers of the desktop (the frame or window that has
 * the focus), array helpers.
 */
package com.velnerix.util;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Vector;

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

    /** The elements of both arrays in one array of the first's element type (either may be null). */
    public static Object[] combineArray(Object[] first, Object[] second)
    {
        if (first == null)
            return second;
        if (second == null)
            return first;
        Object[] combined = (Object[]) Array.newInstance(first.getClass().getComponentType(), first.length + second.length);
        System.arraycopy(first, 0, combined, 0, first.length);
        System.arraycopy(second, 0, combined, first.length, second.length);
        return combined;
    }

    public static Vector convertArrayToVector(Object[] array)
    {
        return array == null ? new Vector() : new Vector(Arrays.asList(array));
    }
}
