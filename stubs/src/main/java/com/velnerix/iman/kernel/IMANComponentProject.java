/*
 * Stand-in for the host client's IMANComponentProject: a project (TC_Project) with "is_active"
 * and a team, its relation "team" of groups and group members.
 */
package com.velnerix.iman.kernel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class IMANComponentProject extends IMANComponent
{
    /**
     * [0] the team's groups and group members as listed, [1] the group members they stand for
     * (every member of a listed group), [2] those members' users, each once.
     */
    public Vector getTeam() throws IMANException
    {
        IMANComponent[] team = getRelatedComponents("team");
        List<IMANComponentGroupMember> members = new ArrayList<IMANComponentGroupMember>();
        for (IMANComponentGroupMember member : session.objectsOf(IMANComponentGroupMember.class))
            for (IMANComponent listed : team)
                if ((listed == member || listed == member.getGroup()) && !members.contains(member))
                    members.add(member);
        List<IMANComponentUser> users = new ArrayList<IMANComponentUser>();
        for (IMANComponentGroupMember member : members)
            if (!users.contains(member.getUser()))
                users.add(member.getUser());
        Vector result = new Vector();
        result.add(team);
        result.add(members.toArray(new IMANComponentGroupMember[members.size()]));
        result.add(users.toArray(new IMANComponentUser[users.size()]));
        return result;
    }
}
