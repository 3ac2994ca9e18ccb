/*
 * Stand-in for the host client's MessageBox: a dialog showing a message, non-modal unless the
 * caller sets it modal; post() shows it modal.
 */
package com.velnerix.util;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class MessageBox extends JDialog
{
    public MessageBox(Throwable e)
    {
        this(null, e.getMessage() != null ? e.getMessage() : e.toString(), "错误", JOptionPane.ERROR_MESSAGE);
    }

    public MessageBox(Frame parent, String message, String title, int type)
    {
        super(parent, title, false);
        JOptionPane pane = new JOptionPane(message, type >= -1 && type <= 3 ? type : JOptionPane.ERROR_MESSAGE);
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

    public static void post(String message, String title, int type)
    {
        MessageBox box = new MessageBox(null, message, title, type);
        box.setModal(true);
        box.setVisible(true);
    }
}
