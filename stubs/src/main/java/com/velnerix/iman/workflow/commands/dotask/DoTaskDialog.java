/*
 * Stand-in for the host client's DoTaskDialog: shows the project's DoTaskPanel of a do-task in
 * dialog mode, and signals the panel when it closes.
 */
package com.velnerix.iman.workflow.commands.dotask;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.AbstractAIFDialog;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.util.Registry;

public class DoTaskDialog extends AbstractAIFDialog
{
    public DoTaskDialog(AIFDesktop desktop, IMANComponentTask task)
    {
        super(desktop, Registry.getRegistry("com.velnerix.iman.workflow.commands.dotask.dotask").getString("dialog.TITLE"), false);
        final DoTaskPanel panel = new DoTaskPanel(desktop, this, task);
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
        centerToScreen();
    }
}
