/*
 * Stand-in for the host client's adhoc signoff dialog: shows the project's AdhocSignoffsPanel of
 * a task, with its close button, and signals the panel when it closes.
 */
package com.velnerix.iman.workflow.commands.adhoc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.AbstractAIFDialog;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.util.Registry;

public class AdhocSignoffsDialog extends AbstractAIFDialog
{
    public AdhocSignoffsDialog(AIFDesktop desktop, IMANComponentTask task)
    {
        super(desktop, Registry.getRegistry("com.velnerix.iman.workflow.commands.adhoc.adhoc").getString("dialog.TITLE"), false);
        final AdhocSignoffsPanel panel = new AdhocSignoffsPanel(desktop, task);
        panel.getCancelButton().setVisible(true);
        panel.getCancelButton().addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                disposeDialog();
            }
        });
        addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent event)
            {
                panel.closeSignaled();
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().add(panel);
        pack();
        setSize(Math.max(getWidth(), 760), Math.max(getHeight(), 460));
        centerToScreen();
    }
}
