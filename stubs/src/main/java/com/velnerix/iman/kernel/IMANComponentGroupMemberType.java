/*
 * Stand-in for the host client's IMANComponentGroupMemberType: finds the group members of a user,
 * group and role.
 */
package com.velnerix.iman.kernel;

import java.util.ArrayList;
import java.util.List;

public class IMANComponentGroupMemberType extends IMANComponentType
{
    public static final String TYPE_NAME = "GroupMember";

    /** The memberships of the user in the group and role; a null argument matches any. */
    public IMANComponentGroupMember[] getGroupMembers(IMANComponentUser user, IMANComponentGroup group, IMANComponentRole role)
            throws IMANException
    {
        List<IMANComponentGroupMember> members = new ArrayList<IMANComponentGroupMember>();
        for (IMANComponentGroupMember member : session.objectsOf(IMANComponentGroupMember.class))
            if (member.matches(user, group, role))
                members.add(member);
        return members.toArray(new IMANComponentGroupMember[members.size()]);
    }
}
