/*
 * Stand-in for the host client's AIFComponentEvent: something happened to an object. Events
 * sort by the time they were made.
 */
package com.velnerix.aif.kernel;

public class AIFComponentEvent implements Comparable<AIFComponentEvent>
{
    private static long counter;

    private final InterfaceAIFComponent component;
    private final long order;

    public AIFComponentEvent(InterfaceAIFComponent component)
    {
        this.component = component;
        synchronized (AIFComponentEvent.class)
        {
            order = counter++;
        }
    }

    public InterfaceAIFComponent getComponent()
    {
        return component;
    }

    public int compareTo(AIFComponentEvent other)
    {
        return order < other.order ? -1 : order == other.order ? 0 : 1;
    }
}
