/*
 * Stand-in for the host client's IMANTaskState: the state of a workflow task, by its name.
 */
package com.velnerix.iman.kernel;

public class IMANTaskState
{
    public static final IMANTaskState PENDING = new IMANTaskState("Pending");
    public static final IMANTaskState STARTED = new IMANTaskState("Started");
    public static final IMANTaskState COMPLETED = new IMANTaskState("Completed");

    private final String name;

    private IMANTaskState(String name)
    {
        this.name = name;
    }

    static IMANTaskState valueOf(String name)
    {
        for (IMANTaskState state : new IMANTaskState[] { PENDING, STARTED, COMPLETED })
            if (state.name.equalsIgnoreCase(name))
                return state;
        return new IMANTaskState(name.length() == 0 ? "Unassigned" : name);
    }

    public boolean equals(Object other)
    {
        return other instanceof IMANTaskState && ((IMANTaskState) other).name.equals(name);
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    public String toString()
    {
        return name;
    }
}
