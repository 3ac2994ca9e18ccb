/*
 * Stand-in for the host client's IMANSession: holds every object of the "server" in memory, as
 * loaded from the data file by IMANDataLoader, logged in as the data's user.
 */
package com.velnerix.iman.kernel;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.util.MessageBox;

public class IMANSession
{
    final Map<String, IMANComponent> components = new LinkedHashMap<String, IMANComponent>();
    IMANComponentUser user;
    private AIFDesktop desktop;

    /** Operations run one after another, off the event thread. */
    private final ExecutorService operations = Executors.newSingleThreadExecutor(new ThreadFactory()
    {
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "operations");
            thread.setDaemon(true);
            return thread;
        }
    });

    public IMANSession(File dataFile) throws Exception
    {
        IMANDataLoader.load(this, dataFile);
    }

    public IMANComponentUser getUser()
    {
        return user;
    }

    public AIFDesktop getCurrentDestkop()
    {
        return desktop;
    }

    public void setDesktop(AIFDesktop desktop)
    {
        this.desktop = desktop;
    }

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
                    new MessageBox(e).setVisible(true);
                }
            }
        });
    }
}
