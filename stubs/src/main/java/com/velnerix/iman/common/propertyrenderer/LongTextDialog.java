/*
 * Stand-in for the host client's LongTextDialog: a modal dialog that shows a long text property
 * in a large text area. When the property is enabled, 确定 copies the edited text back into the
 * caller's text area.
 */
package com.velnerix.iman.common.propertyrenderer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.util.iTextArea;

public class LongTextDialog extends JDialog
{
    public LongTextDialog(Frame owner, IMANProperty property, boolean required, boolean enabled, iTextArea textArea)
    {
        super(owner, property.getPropertyDisplayName(), true);
        build(enabled, textArea);
    }

    public LongTextDialog(Dialog owner, IMANProperty property, boolean required, boolean enabled, iTextArea textArea)
    {
        super(owner, property.getPropertyDisplayName(), true);
        build(enabled, textArea);
    }

    private void build(final boolean enabled, final iTextArea textArea)
    {
        final JTextArea text = new JTextArea(textArea.getText(), 20, 60);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setEditable(enabled && textArea.isEditable());
        JButton ok = new JButton("确定");
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                if (text.isEditable())
                    textArea.setText(text.getText());
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(getOwner());
    }
}
