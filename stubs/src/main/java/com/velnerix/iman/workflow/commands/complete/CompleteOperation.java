/*
 * Stand-in for the host client's CompleteOperation: completes tasks (performAction 4, with the
 * password for a secure task), telling its listeners on the event thread when it starts and
 * ends.
 */
package com.velnerix.iman.workflow.commands.complete;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.aif.InterfaceAIFOperationListener;
import com.velnerix.iman.kernel.IMANComponentTask;

public class CompleteOperation extends AbstractAIFOperation
{
    private final IMANComponentTask[] tasks;
    private final String comments;
    private final String password;
    private final List<InterfaceAIFOperationListener> listeners = new ArrayList<InterfaceAIFOperationListener>();

    public CompleteOperation(AIFDesktop desktop, IMANComponentTask[] tasks, String comments)
    {
        this(desktop, tasks, comments, null);
    }

    public CompleteOperation(AIFDesktop desktop, IMANComponentTask[] tasks, String comments, String password)
    {
        super("complete");
        this.tasks = tasks;
        this.comments = comments;
        this.password = password;
    }

    public synchronized void addOperationListener(InterfaceAIFOperationListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void removeOperationListener(InterfaceAIFOperationListener listener)
    {
        listeners.remove(listener);
    }

    public void executeOperation() throws Exception
    {
        tell(true);
        try
        {
            for (IMANComponentTask task : tasks)
                task.performAction(4, comments, password);
        }
        finally
        {
            tell(false);
        }
    }

    private void tell(final boolean start)
    {
        final List<InterfaceAIFOperationListener> targets;
        synchronized (this)
        {
            targets = new ArrayList<InterfaceAIFOperationListener>(listeners);
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                for (InterfaceAIFOperationListener listener : targets)
                    if (start)
                        listener.startOperation("complete");
                    else
                        listener.endOperation();
            }
        });
    }
}
