/*
 * Stand-in for the host client's InterfaceAIFComponentEventListener: told of changed objects.
 */
package com.velnerix.aif.kernel;

public interface InterfaceAIFComponentEventListener
{
    void processComponentEvents(AIFComponentEvent[] events);
}
