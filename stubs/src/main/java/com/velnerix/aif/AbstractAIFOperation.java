/*
 * Stand-in for the host client's AbstractAIFOperation: work that the session's queueOperation
 * runs off the event thread.
 */
package com.velnerix.aif;

public abstract class AbstractAIFOperation
{
    public AbstractAIFOperation()
    {
    }

    public AbstractAIFOperation(String name)
    {
    }

    public abstract void executeOperation() throws Exception;
}
