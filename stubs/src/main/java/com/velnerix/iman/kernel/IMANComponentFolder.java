/*
 * Stand-in for the host client's IMANComponentFolder: a folder, whose objects are its "contents".
 */
package com.velnerix.iman.kernel;

public class IMANComponentFolder extends IMANComponent
{
    /** The folder's contents. */
    public IMANComponent[] getRelatedComponents() throws IMANException
    {
        return getRelatedComponents("contents");
    }
}
