/*
 * Stand-in for the host client's IMANComponentUser: a user, whose Home folder is the relation
 * "home_folder" and whose Newstuff folder is "newstuff_folder" (made in Home on first use). It
 * shows as "name (user_id)".
 */
package com.velnerix.iman.kernel;

public class IMANComponentUser extends IMANComponent
{
    public IMANComponentFolder getHomeFolder()
    {
        return (IMANComponentFolder) relations.get("home_folder").get(0);
    }

    public IMANComponentFolder getNewStuffFolder() throws IMANException
    {
        IMANComponentFolder newStuff = (IMANComponentFolder) getRelatedComponent("newstuff_folder");
        if (newStuff == null)
        {
            newStuff = ((IMANComponentFolderType) session.getTypeComponent("Folder")).create("Newstuff", "", "Folder");
            add("newstuff_folder", newStuff);
            getHomeFolder().add("contents", newStuff);
        }
        return newStuff;
    }

    public String getUserId() throws IMANException
    {
        return getProperty("user_id");
    }

    public String toString()
    {
        return storedProperty("user_name").getUIFValue() + " (" + storedProperty("user_id").getUIFValue() + ")";
    }
}
