/*
 * Stand-in for the host client's AbstractAIFOperation: work that IMANSession.queueOperation runs
 * off the event thread.
 */
package com.velnerix.aif;

public abstract class AbstractAIFOperation
{
    public abstract void executeOperation() throws Exception;
}
