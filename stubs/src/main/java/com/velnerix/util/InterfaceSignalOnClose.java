/*
 * Stand-in for the host client's InterfaceSignalOnClose: a panel told that its window closes.
 */
package com.velnerix.util;

public interface InterfaceSignalOnClose
{
    void closeSignaled();
}
