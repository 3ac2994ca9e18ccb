/*
 * Stand-in for the host client's IMANComponentProfile: a signoff profile of a task, asking for
 * "number_of_signoffs" signoffs by members of a group (relation "group") in a role (relation
 * "role"), members of its subgroups too when "allow_subgroups" is set.
 */
package com.velnerix.iman.kernel;

public class IMANComponentProfile extends IMANComponent
{
    public IMANComponentGroup getGroup() throws IMANException
    {
        return (IMANComponentGroup) getRelatedComponent("group");
    }

    public IMANComponentRole getRole() throws IMANException
    {
        return (IMANComponentRole) getRelatedComponent("role");
    }

    public boolean isSubgroupAllowed() throws IMANException
    {
        return storedProperty("allow_subgroups").getLogicalValue();
    }

    public String toString()
    {
        try
        {
            return getGroup() + "/" + getRole() + " (" + storedProperty("number_of_signoffs").getIntValue() + ")";
        }
        catch (IMANException e)
        {
            return super.toString();
        }
    }
}
