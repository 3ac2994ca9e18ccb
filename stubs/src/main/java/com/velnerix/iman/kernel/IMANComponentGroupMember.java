/*
 * Stand-in for the host client's IMANComponentGroupMember: a user's membership of a group in a
 * role (relations "the_user", "the_group", "the_role").
 */
package com.velnerix.iman.kernel;

public class IMANComponentGroupMember extends IMANComponent
{
    public IMANComponentUser getUser() throws IMANException
    {
        return (IMANComponentUser) getRelatedComponent("the_user");
    }

    public IMANComponentGroup getGroup() throws IMANException
    {
        return (IMANComponentGroup) getRelatedComponent("the_group");
    }

    public IMANComponentRole getRole() throws IMANException
    {
        return (IMANComponentRole) getRelatedComponent("the_role");
    }

    /** Whether the membership is of the group and role given (null matches any). */
    boolean matches(IMANComponentUser user, IMANComponentGroup group, IMANComponentRole role) throws IMANException
    {
        return (user == null || user == getUser()) && (group == null || group == getGroup()) && (role == null || role == getRole());
    }

    public String toString()
    {
        try
        {
            return getGroup() + "/" + getRole() + "/" + getUser();
        }
        catch (IMANException e)
        {
            return super.toString();
        }
    }
}
