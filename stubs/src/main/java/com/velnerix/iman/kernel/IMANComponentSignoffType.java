/*
 * Stand-in for the host client's signoff type object: makes signoffs for a member.
 */
package com.velnerix.iman.kernel;

public class IMANComponentSignoffType extends IMANComponentType
{
    /** A new signoff, without decision, of the member (group member or resource pool), from the origin. */
    public IMANComponentSignoff create(IMANComponent member, IMANSignoffOriginType origin) throws IMANException
    {
        IMANComponentSignoff signoff = (IMANComponentSignoff) session.newComponent("Signoff", null, typeName);
        signoff.add("group_member", member);
        signoff.storedProperty("origin").value = origin.toString();
        signoff.add("owning_user", session.getUser());
        return signoff;
    }
}
