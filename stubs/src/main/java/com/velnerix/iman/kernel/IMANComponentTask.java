/*
 * Stand-in for the host client's IMANComponentTask: a workflow task, whose state is its
 * property "state" (Pending, Started, Completed, ...), whose subtasks are its relation
 * "child_tasks" (the parent is the task holding it there; the root is the process's
 * "root_task"), whose name is "object_name", instructions "object_desc", performer the relation
 * "responsible_party" (else its owner). Its attachments of a type are its relation
 * "target_attachments" (type 1), "signoff_attachments" (type 4) or "attachments_<type>"; the
 * process's are the process's relation "root_" + that name. A signoff task's "signoff_quorum"
 * is the number of approvals it needs, -1 for all of its signoffs. A "secure_task" wants the
 * performer's "password" to complete.
 *
 * Completing a task sets "done" and starts its next pending sibling, handing it the signoffs and
 * quorum chosen in this task where it has none; the last subtask completes its parent. A task
 * that starts starts its first subtask.
 */
package com.velnerix.iman.kernel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IMANComponentTask extends IMANComponent
{
    /** The actions of performAction. */
    static final int COMPLETE = 4, APPROVE = 104, REJECT = 105;

    public IMANTaskState getState() throws IMANException
    {
        return IMANTaskState.valueOf(getProperty("state"));
    }

    public String getName() throws IMANException
    {
        return getProperty("object_name");
    }

    public String getInstructions() throws IMANException
    {
        return getProperty("object_desc");
    }

    public String getTaskType() throws IMANException
    {
        return getType();
    }

    public String getKey()
    {
        return getUid();
    }

    public boolean isSecureTask() throws IMANException
    {
        return storedProperty("secure_task").getLogicalValue();
    }

    public boolean getLogicalProperty(String name) throws IMANException
    {
        return storedProperty(name).getLogicalValue();
    }

    public IMANComponent getResponsibleParty() throws IMANException
    {
        IMANComponent party = getRelatedComponent("responsible_party");
        return party != null ? party : getRelatedComponent("owning_user");
    }

    public IMANComponentTask getParent() throws IMANException
    {
        for (IMANComponentTask task : session.objectsOf(IMANComponentTask.class))
            if (task.relations.containsKey("child_tasks") && task.relations.get("child_tasks").contains(this))
                return task;
        return null;
    }

    public IMANComponentTask getRoot() throws IMANException
    {
        IMANComponentTask root = this;
        for (IMANComponentTask parent = getParent(); parent != null; parent = parent.getParent())
            root = parent;
        return root;
    }

    public IMANComponentTask[] getSubtasks() throws IMANException
    {
        IMANComponent[] children = getRelatedComponents("child_tasks");
        IMANComponentTask[] subtasks = new IMANComponentTask[children.length];
        System.arraycopy(children, 0, subtasks, 0, children.length);
        return subtasks;
    }

    /** The subtask of the name, or null. */
    public IMANComponentTask getSubtask(String name) throws IMANException
    {
        for (IMANComponentTask subtask : getSubtasks())
            if (subtask.getName().equals(name))
                return subtask;
        return null;
    }

    /** The attachments of the type, the task's own (LOCAL) or its process's (GLOBAL). */
    public IMANComponent[] getAttachments(int scope, int type) throws IMANException
    {
        String relation = type == 1 ? "target_attachments" : type == 4 ? "signoff_attachments" : "attachments_" + type;
        if (scope == IMANAttachmentScope.LOCAL)
            return getRelatedComponents(relation);
        IMANComponentProcess process = process();
        return process == null ? new IMANComponent[0] : process.getRelatedComponents("root_" + relation);
    }

    private IMANComponentProcess process() throws IMANException
    {
        IMANComponentTask root = getRoot();
        for (IMANComponentProcess process : session.objectsOf(IMANComponentProcess.class))
            if (process.getRootTask() == root)
                return process;
        return null;
    }

    public IMANComponentSignoff[] getValidSignoffs() throws IMANException
    {
        IMANComponent[] attached = getAttachments(IMANAttachmentScope.LOCAL, 4);
        IMANComponentSignoff[] signoffs = new IMANComponentSignoff[attached.length];
        System.arraycopy(attached, 0, signoffs, 0, attached.length);
        return signoffs;
    }

    public int getQuorum() throws IMANException
    {
        return storedProperty("signoff_quorum").getIntValue();
    }

    /** The session user is the task's performer, or a member of one of its signoffs. */
    public boolean isValidPerformer() throws IMANException
    {
        if (getResponsibleParty() == session.getUser())
            return true;
        for (IMANComponentSignoff signoff : getValidSignoffs())
            if (signoff.memberOf(session.getUser()) != null)
                return true;
        return false;
    }

    public void performAction(int action, String comments) throws IMANException
    {
        performAction(action, comments, null);
    }

    /**
     * Completes the task (4), or, on an approval (104), completes it when its approvals reach the
     * quorum; a rejection (105) leaves it started. The task must be started and the user its
     * valid performer, with the password for a secure task.
     */
    public void performAction(int action, String comments, String password) throws IMANException
    {
        if (action != COMPLETE && action != APPROVE && action != REJECT)
            throw new IMANException("未知的任务操作 " + action);
        if (!IMANTaskState.STARTED.equals(getState()))
            throw new IMANException("任务 " + this + " 未处于开始状态");
        if (!isValidPerformer())
            throw new IMANException(session.getUser() + " 不是任务 " + this + " 的执行者");
        checkPassword(password);
        if (action == COMPLETE || action == APPROVE && approvals() >= (getQuorum() < 0 ? getValidSignoffs().length : getQuorum()))
            complete();
    }

    /** For a secure task: the password must be the session user's. */
    void checkPassword(String password) throws IMANException
    {
        if (isSecureTask() && !session.getUser().getProperty("password").equals(password == null ? "" : password))
            throw new IMANException("密码不正确");
    }

    private int approvals() throws IMANException
    {
        int approvals = 0;
        for (IMANComponentSignoff signoff : getValidSignoffs())
            if (signoff.getDecision() == IMANCRDecision.APPROVE)
                approvals++;
        return approvals;
    }

    private void complete() throws IMANException
    {
        setState(IMANTaskState.COMPLETED);
        storedProperty("done").value = Boolean.TRUE;
        IMANComponentTask parent = getParent();
        if (parent == null)
            return;
        List<IMANComponent> siblings = new ArrayList<IMANComponent>(parent.relations.get("child_tasks"));
        for (IMANComponent sibling : siblings.subList(siblings.indexOf(this) + 1, siblings.size()))
        {
            IMANComponentTask next = (IMANComponentTask) sibling;
            if (IMANTaskState.PENDING.equals(next.getState()))
            {
                if (getValidSignoffs().length > 0 && next.getValidSignoffs().length == 0)
                {
                    for (IMANComponentSignoff signoff : getValidSignoffs())
                        next.add("signoff_attachments", signoff);
                    next.storedProperty("signoff_quorum").value = Integer.valueOf(getQuorum());
                }
                next.start();
                return;
            }
        }
        if (IMANTaskState.STARTED.equals(parent.getState()))
            parent.complete();
    }

    private void start() throws IMANException
    {
        setState(IMANTaskState.STARTED);
        IMANComponentTask[] subtasks = getSubtasks();
        if (subtasks.length > 0 && IMANTaskState.PENDING.equals(subtasks[0].getState()))
            subtasks[0].start();
    }

    private void setState(IMANTaskState state) throws IMANException
    {
        storedProperty("state").value = state.toString();
        storedProperty("last_mod_date").value = new Date();
        fireComponentChangeEvent();
    }

    public IMANTaskState getTaskState() throws IMANException
    {
        return getState();
    }

    /** The template the task was made from: its relation "task_template". */
    public IMANComponentTaskTemplate getProcessDefinition() throws IMANException
    {
        return (IMANComponentTaskTemplate) getRelatedComponent("task_template");
    }

    /** The inbox text: the task's name and its state. */
    public String toString2() throws IMANException
    {
        return getName() + " (" + getState() + ")";
    }

    public boolean isViewedByMe() throws IMANException
    {
        return getIMANProperty("viewed_by_me").getLogicalValue();
    }

    public Date getDueDate() throws IMANException
    {
        return getDateProperty("due_date");
    }

    /** Late: past its due date and not completed. */
    public boolean getLateFlag() throws IMANException
    {
        Date due = getDueDate();
        return due != null && due.before(new Date()) && !IMANTaskState.COMPLETED.equals(getState());
    }
}
