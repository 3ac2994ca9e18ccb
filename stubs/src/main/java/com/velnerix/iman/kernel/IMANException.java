/*
 * Stand-in for the host client's IMANException: a failure reported by the server.
 */
package com.velnerix.iman.kernel;

public class IMANException extends Exception
{
    public IMANException(String message)
    {
        super(message);
    }
}
