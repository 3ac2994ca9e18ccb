/*
 * Stand-in for the host client's Utilities: the window that has the focus.
 */
package com.velnerix.util;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

public class Utilities
{
    /** The focused window, else the active one, else null. */
    public static Window getCurrentWindow()
    {
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        return manager.getFocusedWindow() != null ? manager.getFocusedWindow() : manager.getActiveWindow();
    }
}
