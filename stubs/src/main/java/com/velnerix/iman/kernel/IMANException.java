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

    /** The server's error codes; the stand-in's errors carry none (0). */
    public int[] getErrorCodes()
    {
        return new int[] { 0 };
    }

    public String[] getErrorStack()
    {
        return new String[] { getMessage() };
    }

    /** Writes the error to the log (standard error). */
    public void dump()
    {
        printStackTrace();
    }
}
