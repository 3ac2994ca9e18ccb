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

    public IMANTaskState getTaskState() throws IMANException
    {
        return getState();
    }

    public String getName() throws IMANException
    {
        return getProperty("object_name");
    }

    /** The template the task was made from: its relation "task_template". */
    public IMANComponentTaskTemplate getProcessDefinition() throws IMANException
    {
        return (IMANComponentTaskTemplate) getRelatedComponent("task_template");
    }

    /** The subtasks: its relation "child_tasks". */
    public IMANComponentTask[] getSubtasks() throws IMANException
    {
        IMANComponent[] children = getRelatedComponents("child_tasks");
        IMANComponentTask[] tasks = new IMANComponentTask[children.length];
        System.arraycopy(children, 0, tasks, 0, children.length);
        return tasks;
    }

    /** The inbox text: the task's name and its state. */
    public String toString2() throws IMANException
    {
        return getName() + " (" + getState() + ")";
    }

    public boolean isViewedByMe() throws IMANException
    {
        return getIMANProperty("viewed_by_me").getLogicalValue();
    }

    public java.util.Date getDueDate() throws IMANException
    {
        return getDateProperty("due_date");
    }

    /** Late: past its due date and not completed. */
    public boolean getLateFlag() throws IMANException
    {
        java.util.Date due = getDueDate();
        return due != null && due.before(new java.util.Date()) && !IMANTaskState.COMPLETED.equals(getState());
    }
}
