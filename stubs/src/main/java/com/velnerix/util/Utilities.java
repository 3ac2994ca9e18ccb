/*
 * Stand-in for the host client's Utilities: array helpers.
 */
package com.velnerix.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Vector;

public class Utilities
{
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
