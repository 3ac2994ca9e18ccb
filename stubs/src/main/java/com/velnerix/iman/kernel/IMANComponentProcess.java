/*
 * Stand-in for the host client's IMANComponentProcess: a workflow process (job), whose root task
 * is its relation "root_task" and whose targets are its relation "root_target_attachments".
 */
package com.velnerix.iman.kernel;

public class IMANComponentProcess extends IMANComponent
{
    public IMANComponentTask getRootTask() throws IMANException
    {
        return (IMANComponentTask) getRelatedComponent("root_task");
    }

    boolean isCompleted() throws IMANException
    {
        IMANComponentTask root = getRootTask();
        return root != null && IMANTaskState.COMPLETED.equals(root.getState());
    }
}
