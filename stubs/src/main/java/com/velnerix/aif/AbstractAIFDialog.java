/*
 * Stand-in for the host client's AbstractAIFDialog: a dialog of the desktop.
 */
package com.velnerix.aif;

import java.awt.Frame;

import javax.swing.JDialog;

public class AbstractAIFDialog extends JDialog
{
    public AbstractAIFDialog(Frame owner, boolean modal)
    {
        super(owner, modal);
    }

    public AbstractAIFDialog(Frame owner, String title)
    {
        super(owner, title, false);
    }

    public AbstractAIFDialog(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }

    public void centerToScreen()
    {
        setLocationRelativeTo(null);
    }

    public void disposeDialog()
    {
        dispose();
    }
}
