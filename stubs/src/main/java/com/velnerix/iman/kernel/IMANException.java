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

    public String getError()
    {
        return getMessage();
    }

    /** Writes the error to the log (standard error). */
    public void dump()
    {
        printStackTrace();
    }
}
