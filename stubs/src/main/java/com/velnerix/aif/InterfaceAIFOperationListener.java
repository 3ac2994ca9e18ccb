/*
 * Stand-in for the host client's InterfaceAIFOperationListener: told when an operation that it
 * listens to starts and ends.
 */
package com.velnerix.aif;

public interface InterfaceAIFOperationListener
{
    void startOperation(String name);

    void endOperation();
}
