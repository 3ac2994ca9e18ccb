/*
 * Stand-in for the host client's IMANComponentTask: a workflow task, whose state is its
 * property "state" (Pending, Started, Completed, ...).
 */
package com.velnerix.iman.kernel;

public class IMANComponentTask extends IMANComponent
{
    public IMANTaskState getState() throws IMANException
    {
        return IMANTaskState.valueOf(getProperty("state"));
    }
}
