/*
 * Stand-in for the host client's ArraySorter: sorts objects by their text.
 */
package com.velnerix.util;

import java.util.Arrays;
import java.util.Comparator;

public class ArraySorter
{
    public static void sort(Object[] objects)
    {
        Arrays.sort(objects, new Comparator<Object>()
        {
            public int compare(Object one, Object other)
            {
                return String.valueOf(one).compareTo(String.valueOf(other));
            }
        });
    }
}
