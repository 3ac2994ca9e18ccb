/*
 * Stand-in for the host client's IMANComponentTaskInBox: a user's task inbox, with the logical
 * property new_tasks_flag and the int property new_tasks_count.
 */
package com.velnerix.iman.kernel;

public class IMANComponentTaskInBox extends IMANComponent
{
    public boolean isNewTasks() throws IMANException
    {
        return getIMANProperty("new_tasks_flag").getLogicalValue();
    }
}
