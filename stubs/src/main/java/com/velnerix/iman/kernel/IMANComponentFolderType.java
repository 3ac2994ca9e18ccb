/*
 * Stand-in for the host client's IMANComponentFolderType: makes folders.
 */
package com.velnerix.iman.kernel;

public class IMANComponentFolderType extends IMANComponentType
{
    public IMANComponentFolder create(String name, String description, String type) throws IMANException
    {
        return (IMANComponentFolder) session.newObject(type, "Folder", name, description);
    }
}
