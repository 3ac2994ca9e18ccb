/*
 * Stand-in for the host client's opening of a workflow task: the dialog of the task's type, a
 * do-task's (EPMDoTask), the adhoc signoff assignment of a select-signoff-team task
 * (EPMSelectSignoffTask), or the perform-signoff dialog of a perform-signoffs task
 * (EPMPerformSignoffTask). Other tasks open nothing.
 */
package com.velnerix.iman.workflow.commands;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.iman.workflow.commands.adhoc.AdhocSignoffsDialog;
import com.velnerix.iman.workflow.commands.dotask.DoTaskDialog;
import com.velnerix.iman.workflow.commands.newperformsignoff.PerformSignoffDialog;
import com.velnerix.util.MessageBox;

public class OpenTaskCommand
{
    public static void open(AIFDesktop desktop, IMANComponentTask task)
    {
        try
        {
            String type = task.getTaskType();
            if (type.equals("EPMDoTask"))
                new DoTaskDialog(desktop, task).setVisible(true);
            else if (type.equals("EPMSelectSignoffTask"))
                new AdhocSignoffsDialog(desktop, task).setVisible(true);
            else if (type.equals("EPMPerformSignoffTask"))
                new PerformSignoffDialog(desktop, task).setVisible(true);
        }
        catch (Exception e)
        {
            MessageBox.post(desktop, e);
        }
    }
}
