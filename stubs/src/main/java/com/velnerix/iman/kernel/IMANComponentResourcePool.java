/*
 * Stand-in for the host client's IMANComponentResourcePool: anyone of a group (relation
 * "group", null for any) in a role (relation "role", null for any), with the group's subgroups
 * when "allow_subgroups" is set.
 */
package com.velnerix.iman.kernel;

public class IMANComponentResourcePool extends IMANComponent
{
    public IMANComponentGroup getGroup() throws IMANException
    {
        return (IMANComponentGroup) getRelatedComponent("group");
    }

    public IMANComponentRole getRole() throws IMANException
    {
        return (IMANComponentRole) getRelatedComponent("role");
    }

    /** The user's membership that the pool takes in, or null. */
    IMANComponentGroupMember memberOf(IMANComponentUser user) throws IMANException
    {
        for (IMANComponentGroupMember member : session.objectsOf(IMANComponentGroupMember.class))
            if (member.matches(user, null, getRole()) && inGroup(member.getGroup()))
                return member;
        return null;
    }

    private boolean inGroup(IMANComponentGroup group) throws IMANException
    {
        if (getGroup() == null || group == getGroup())
            return true;
        boolean subgroups = storedProperty("allow_subgroups").getLogicalValue();
        for (IMANComponentGroup parent = group.parent(); subgroups && parent != null; parent = parent.parent())
            if (parent == getGroup())
                return true;
        return false;
    }

    public String toString()
    {
        try
        {
            return (getGroup() == null ? "*" : getGroup().toString()) + "/" + (getRole() == null ? "*" : getRole().toString()) + "/*";
        }
        catch (IMANException e)
        {
            return super.toString();
        }
    }
}
