/*
 * Stand-in for the host client's IMANComponentRole: a role ("role_name"), held in groups
 * through their group members.
 */
package com.velnerix.iman.kernel;

import java.util.ArrayList;
import java.util.List;

public class IMANComponentRole extends IMANComponent
{
    /** The groups that have a member in this role. */
    public IMANComponentGroup[] getAllGroups() throws IMANException
    {
        List<IMANComponentGroup> groups = new ArrayList<IMANComponentGroup>();
        for (IMANComponentGroupMember member : session.objectsOf(IMANComponentGroupMember.class))
            if (member.getRole() == this && !groups.contains(member.getGroup()))
                groups.add(member.getGroup());
        return groups.toArray(new IMANComponentGroup[groups.size()]);
    }

    public String toString()
    {
        return storedProperty("role_name").getUIFValue();
    }
}
