/*
 * Stand-in for the host client's ConfirmationDialog: a modal yes/no question. post() returns
 * YES (2) for 是 and NO (1) for 否 or a closed dialog.
 */
package com.velnerix.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfirmationDialog extends JDialog
{
    public static final int NO = 1;
    public static final int YES = 2;

    private int answer = NO;

    /** defaultNo: 否 is the default button (Enter answers no). */
    public ConfirmationDialog(Frame owner, String title, String message, boolean defaultNo)
    {
        super(owner, title, true);
        JLabel label = new JLabel(message);
        label.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JPanel buttons = new JPanel(new FlowLayout());
        JButton yes = answerButton("是", YES);
        JButton no = answerButton("否", NO);
        buttons.add(yes);
        buttons.add(no);
        getContentPane().add(label, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(defaultNo ? no : yes);
        pack();
        setLocationRelativeTo(owner);
    }

    private JButton answerButton(String text, final int value)
    {
        JButton button = new JButton(text);
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                answer = value;
                dispose();
            }
        });
        return button;
    }

    public static int post(Frame owner, String title, String message)
    {
        return post(owner, title, message, false);
    }

    public static int post(Frame owner, String title, String message, boolean defaultNo)
    {
        ConfirmationDialog dialog = new ConfirmationDialog(owner, title, message, defaultNo);
        dialog.setVisible(true);
        return dialog.answer;
    }
}
