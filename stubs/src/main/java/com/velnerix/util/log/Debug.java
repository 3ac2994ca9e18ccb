/*
 * Stand-in for the host client's Debug: trace output to standard error for the tags named in
 * the system property "debug" (comma separated).
 */
package com.velnerix.util.log;

import java.util.Arrays;

public class Debug
{
    public static boolean isOn(String tag)
    {
        String tags = System.getProperty("debug");
        return tags != null && Arrays.asList(tags.split(",")).contains(tag);
    }

    public static void println(String text)
    {
        System.err.println(text);
    }

    public static void println(String tag, String text)
    {
        if (isOn(tag))
            System.err.println(tag + ": " + text);
    }

    public static void printStackTrace(Throwable e)
    {
        e.printStackTrace();
    }

    public static void printStackTrace(String tag, Throwable e)
    {
        if (isOn(tag))
            e.printStackTrace();
    }
}
