/*
 * Stand-in for the host client's IMANComponentGroup: a group; its "name" is its full name, its
 * parent group is its relation "parent", and its roles are those of its group members.
 */
package com.velnerix.iman.kernel;

import java.util.ArrayList;
import java.util.List;

public class IMANComponentGroup extends IMANComponent
{
    /** The roles that the group's members have, each once. */
    public IMANComponentRole[] getRoles() throws IMANException
    {
        List<IMANComponentRole> roles = new ArrayList<IMANComponentRole>();
        for (IMANComponentGroupMember member : session.objectsOf(IMANComponentGroupMember.class))
            if (member.getGroup() == this && !roles.contains(member.getRole()))
                roles.add(member.getRole());
        return roles.toArray(new IMANComponentRole[roles.size()]);
    }

    /** The groups whose parent this group is. */
    public IMANComponentGroup[] getGroups() throws IMANException
    {
        List<IMANComponentGroup> groups = new ArrayList<IMANComponentGroup>();
        for (IMANComponentGroup group : session.objectsOf(IMANComponentGroup.class))
            if (group.parent() == this)
                groups.add(group);
        return groups.toArray(new IMANComponentGroup[groups.size()]);
    }

    IMANComponentGroup parent() throws IMANException
    {
        return (IMANComponentGroup) getRelatedComponent("parent");
    }

    public String toString()
    {
        return storedProperty("name").getUIFValue();
    }
}
