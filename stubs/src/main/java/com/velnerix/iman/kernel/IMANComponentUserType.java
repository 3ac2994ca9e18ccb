/*
 * Stand-in for the host client's IMANComponentUserType: finds users by id, and lists the users
 * of a group and role.
 */
package com.velnerix.iman.kernel;

import java.util.ArrayList;
import java.util.List;

public class IMANComponentUserType extends IMANComponentType
{
    /** The user of the user id, or null. */
    public IMANComponentUser find(String userId) throws IMANException
    {
        for (IMANComponentUser user : session.objectsOf(IMANComponentUser.class))
            if (user.getUserId().equals(userId))
                return user;
        return null;
    }

    /**
     * The users (by user id) that are members of the group (by full name) in the role (by name),
     * each once; "*" matches any.
     */
    public UserList getUserList(String userId, String groupName, String roleName) throws IMANException
    {
        List<IMANComponentUser> users = new ArrayList<IMANComponentUser>();
        for (IMANComponentGroupMember member : session.objectsOf(IMANComponentGroupMember.class))
            if (matches(userId, member.getUser().getUserId()) && matches(groupName, member.getGroup().toString())
                    && matches(roleName, member.getRole().toString()) && !users.contains(member.getUser()))
                users.add(member.getUser());
        return new UserList(users);
    }

    private static boolean matches(String pattern, String value)
    {
        return pattern.equals("*") || pattern.equals(value);
    }
}
