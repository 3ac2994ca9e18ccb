/*
 * Stand-in for the host client's AbstractAIFSession: runs queued operations one after another
 * off the event thread, and tells its listeners of changed objects on the event thread.
 */
package com.velnerix.aif.kernel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.SwingUtilities;

import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.util.MessageBox;

public abstract class AbstractAIFSession
{
    private final List<InterfaceAIFComponentEventListener> listeners = new ArrayList<InterfaceAIFComponentEventListener>();

    private final ExecutorService operations = Executors.newSingleThreadExecutor(new ThreadFactory()
    {
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "operations");
            thread.setDaemon(true);
            return thread;
        }
    });

    public void queueOperation(final AbstractAIFOperation operation)
    {
        operations.execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    operation.executeOperation();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    MessageBox.post(e);
                }
            }
        });
    }

    /** Nothing waits on the session here, so it is always ready. */
    public void setReadyStatus()
    {
    }

    public synchronized void addAIFComponentEventListener(InterfaceAIFComponentEventListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void removeAIFComponentEventListener(InterfaceAIFComponentEventListener listener)
    {
        listeners.remove(listener);
    }

    protected void fireEvent(final AIFComponentEvent event)
    {
        final List<InterfaceAIFComponentEventListener> targets;
        synchronized (this)
        {
            targets = new ArrayList<InterfaceAIFComponentEventListener>(listeners);
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                for (InterfaceAIFComponentEventListener listener : targets)
                    listener.processComponentEvents(new AIFComponentEvent[] { event });
            }
        });
    }
}
