/*
 * Stand-in for the host client's MessageBox: a dialog showing a message, non-modal unless the
 * caller sets it modal; post() shows it modal. A detail text, when given, follows the message.
 */
package com.velnerix.util;

import java.awt.Component;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MessageBox extends JDialog
{
    public MessageBox(Throwable e)
    {
        this(null, e);
    }

    public MessageBox(Component parent, Throwable e)
    {
        this(parent, e.getMessage() != null ? e.getMessage() : e.toString(), null, "错误", JOptionPane.ERROR_MESSAGE, false);
    }

    public MessageBox(String message, String title, int type)
    {
        this(null, message, null, title, type, false);
    }

    public MessageBox(Component parent, String message, String title, int type)
    {
        this(parent, message, null, title, type, false);
    }

    public MessageBox(Component parent, String message, String detail, String title, int type, boolean modal)
    {
        super(parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent), title);
        setModal(modal);
        JOptionPane pane = new JOptionPane(detail == null ? message : message + "\n" + detail,
                type >= -1 && type <= 3 ? type : JOptionPane.ERROR_MESSAGE);
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent event)
            {
                dispose();
            }
        });
        setContentPane(pane);
        pack();
        setLocationRelativeTo(parent);
    }

    private static void postModal(MessageBox box)
    {
        box.setModal(true);
        box.setVisible(true);
    }

    public static void post(String message, String title, int type)
    {
        postModal(new MessageBox(message, title, type));
    }

    public static void post(Component parent, String message, String title, int type)
    {
        postModal(new MessageBox(parent, message, title, type));
    }

    public static void post(Component parent, String message, String detail, String title, int type)
    {
        postModal(new MessageBox(parent, message, detail, title, type, true));
    }

    public static void post(Throwable e)
    {
        postModal(new MessageBox(e));
    }

    public static void post(Component parent, Throwable e)
    {
        postModal(new MessageBox(parent, e));
    }
}
