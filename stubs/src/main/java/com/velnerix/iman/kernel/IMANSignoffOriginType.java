/*
 * Stand-in for the host client's IMANSignoffOriginType: where a signoff came from, a user chosen
 * by hand (ADHOC_USER), a signoff profile of the task (PROFILE) or an address list (ALIASLIST).
 */
package com.velnerix.iman.kernel;

public class IMANSignoffOriginType
{
    public static final IMANSignoffOriginType ADHOC_USER = new IMANSignoffOriginType("ADHOC_USER");
    public static final IMANSignoffOriginType PROFILE = new IMANSignoffOriginType("PROFILE");
    public static final IMANSignoffOriginType ALIASLIST = new IMANSignoffOriginType("ALIASLIST");

    private final String name;

    private IMANSignoffOriginType(String name)
    {
        this.name = name;
    }

    static IMANSignoffOriginType valueOf(String name)
    {
        return name.equals(PROFILE.name) ? PROFILE : name.equals(ALIASLIST.name) ? ALIASLIST : ADHOC_USER;
    }

    public String toString()
    {
        return name;
    }
}
