/*
 * Stand-in for the host client's Utilities: helpers of the desktop, array helpers.
 */
package com.velnerix.util;

import java.awt.Frame;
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
