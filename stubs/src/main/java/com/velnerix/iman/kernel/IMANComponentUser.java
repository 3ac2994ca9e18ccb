/*
 * Stand-in for the host client's IMANComponentUser: a user, whose Home folder is the relation
 * "home_folder".
 */
package com.velnerix.iman.kernel;

public class IMANComponentUser extends IMANComponent
{
    public IMANComponentFolder getHomeFolder()
    {
        return (IMANComponentFolder) relations.get("home_folder").get(0);
    }
}
