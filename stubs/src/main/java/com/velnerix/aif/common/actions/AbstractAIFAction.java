/*
 * Stand-in for the host client's AbstractAIFAction: a menu action of an application, built by
 * the menu bar with the application and its label, whose run() does the work.
 */
package com.velnerix.aif.common.actions;

import java.awt.Frame;

import com.velnerix.aif.AbstractAIFApplication;
import com.velnerix.aif.AbstractAIFUIApplication;

public abstract class AbstractAIFAction implements Runnable
{
    public AbstractAIFAction(AbstractAIFUIApplication application, String name)
    {
    }

    public AbstractAIFAction(AbstractAIFApplication application, Frame frame, String name)
    {
    }
}
