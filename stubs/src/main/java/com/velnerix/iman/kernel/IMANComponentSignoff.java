/*
 * Stand-in for the host client's IMANComponentSignoff: a signoff of a task (the task holds it in
 * its "signoff_attachments"), whose member (relation "group_member") is a group member or a
 * resource pool. It has an "origin" (IMANSignoffOriginType; relation "origin_profile" for a
 * profile's), a "decision" code, "comments" and a "decision_date"; who decided for a resource
 * pool is its relation "decided_by".
 */
package com.velnerix.iman.kernel;

import java.util.Date;

public class IMANComponentSignoff extends IMANComponent
{
    public IMANComponent getMember() throws IMANException
    {
        return getRelatedComponent("group_member");
    }

    /** The member, or for a resource pool the member who decided. */
    public IMANComponentGroupMember getGroupMember() throws IMANException
    {
        IMANComponent member = getMember();
        return member instanceof IMANComponentGroupMember ? (IMANComponentGroupMember) member
                : (IMANComponentGroupMember) getRelatedComponent("decided_by");
    }

    public IMANSignoffOriginType getOriginType() throws IMANException
    {
        return IMANSignoffOriginType.valueOf(getProperty("origin"));
    }

    public IMANCRDecision getDecision() throws IMANException
    {
        return IMANCRDecision.valueOf(storedProperty("decision").getIntValue());
    }

    public String getComments() throws IMANException
    {
        return getProperty("comments");
    }

    public Date getDecisionDate() throws IMANException
    {
        return storedProperty("decision_date").getDateValue();
    }

    /** The user's membership that this signoff stands for, or null when it is not the user's. */
    IMANComponentGroupMember memberOf(IMANComponentUser user) throws IMANException
    {
        IMANComponent member = getMember();
        if (member instanceof IMANComponentResourcePool)
            return ((IMANComponentResourcePool) member).memberOf(user);
        return member instanceof IMANComponentGroupMember && ((IMANComponentGroupMember) member).getUser() == user
                ? (IMANComponentGroupMember) member : null;
    }

    /**
     * Records the session user's decision and comments, now, while the task that holds the
     * signoff is started; a secure task wants the user's password.
     */
    public void updateDecision(IMANCRDecision decision, String comments, String password) throws IMANException
    {
        IMANComponentTask task = null;
        for (IMANComponentTask holder : session.objectsOf(IMANComponentTask.class))
            if (holder.relations.containsKey("signoff_attachments") && holder.relations.get("signoff_attachments").contains(this)
                    && IMANTaskState.STARTED.equals(holder.getState()))
                task = holder;
        if (task == null)
            throw new IMANException("签审 " + this + " 的任务未处于开始状态");
        task.checkPassword(password);
        IMANComponentGroupMember member = memberOf(session.getUser());
        if (member == null)
            throw new IMANException(session.getUser() + " 不是签审 " + this + " 的成员");
        storedProperty("decision").value = Integer.valueOf(decision.getIntValue());
        storedProperty("comments").value = comments;
        storedProperty("decision_date").value = decision.getIntValue() == 0 ? null : new Date();
        relations.remove("decided_by");
        add("decided_by", member);
        save();
    }

    public String toString()
    {
        try
        {
            return getMember() + (getDecision().getIntValue() == 0 ? "" : " (" + getDecision() + ")");
        }
        catch (IMANException e)
        {
            return super.toString();
        }
    }
}
