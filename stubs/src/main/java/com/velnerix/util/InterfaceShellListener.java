/*
 * Stand-in for the host client's InterfaceShellListener: told the exit code of a shell command
 * that has finished.
 */
package com.velnerix.util;

public interface InterfaceShellListener
{
    void shellCompleted(int exitCode);
}
