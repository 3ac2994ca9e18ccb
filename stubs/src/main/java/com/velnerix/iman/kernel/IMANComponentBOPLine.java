/*
 * Stand-in for the host client's IMANComponentBOPLine: a line of a process (BOP) window.
 */
package com.velnerix.iman.kernel;

public class IMANComponentBOPLine extends IMANComponentBOMLine
{
    public String getType()
    {
        return "BOPLine";
    }
}
