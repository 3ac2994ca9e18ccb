/*
 * Stand-in for the host client's SignoffTree: a task's signoffs as a tree. Under the task come
 * its signoff profiles (relation "signoff_profiles", each with the signoffs made for it), the
 * users chosen by hand and the users of address lists. performAdd/Modify/RemoveSignoff change the
 * task's signoffs, rebuild the tree and call afterTreeChangeAction.
 */
package com.velnerix.iman.workflow.commands.adhoc;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentAliasList;
import com.velnerix.iman.kernel.IMANComponentAliasListType;
import com.velnerix.iman.kernel.IMANComponentGroup;
import com.velnerix.iman.kernel.IMANComponentGroupMember;
import com.velnerix.iman.kernel.IMANComponentGroupMemberType;
import com.velnerix.iman.kernel.IMANComponentGroupType;
import com.velnerix.iman.kernel.IMANComponentProfile;
import com.velnerix.iman.kernel.IMANComponentResourcePoolType;
import com.velnerix.iman.kernel.IMANComponentSignoff;
import com.velnerix.iman.kernel.IMANComponentSignoffType;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.iman.kernel.IMANComponentUser;
import com.velnerix.iman.kernel.IMANComponentUserType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.kernel.IMANSignoffOriginType;
import com.velnerix.iman.kernel.IMANTaskState;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Registry;

public class SignoffTree extends JTree
{
    private static final IMANSignoffOriginType[] KINDS = { IMANSignoffOriginType.PROFILE, IMANSignoffOriginType.ADHOC_USER,
            IMANSignoffOriginType.ALIASLIST };

    private final Frame parent;
    private final IMANComponentTask task;
    private final Registry registry;

    public SignoffTree(Frame parent, IMANComponentTask task)
    {
        this.parent = parent;
        this.task = task;
        registry = Registry.getRegistry(this);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        load(null);
    }

    /** Called after each change of the task's signoffs. */
    protected void afterTreeChangeAction()
    {
    }

    public SignoffTreeNode getSelectedNode()
    {
        return (SignoffTreeNode) getLastSelectedPathComponent();
    }

    public boolean isPreferenceSettingTrue(String name, String value)
    {
        return task != null && value.equalsIgnoreCase(task.getSession().getPreferenceService().getString(0, name));
    }

    public static boolean isTaskStarted(IMANComponentTask task)
    {
        try
        {
            return task != null && task.getState() == IMANTaskState.STARTED;
        }
        catch (IMANException e)
        {
            return false;
        }
    }

    /** Each profile of the task has its number of signoffs. */
    public boolean isAllProfilesDone()
    {
        try
        {
            if (task != null)
                for (IMANComponent profile : task.getRelatedComponents("signoff_profiles"))
                    if (signoffsOf(IMANSignoffOriginType.PROFILE, (IMANComponentProfile) profile).size()
                            < profile.getIMANProperty("number_of_signoffs").getIntValue())
                        return false;
            return true;
        }
        catch (IMANException e)
        {
            return false;
        }
    }

    /** Adds signoffs of the member (an address list's members under the address lists) at the node. */
    public void performAddSignoff(SignoffTreeNode node, IMANComponent member)
    {
        if (node == null || member == null || task == null)
            return;
        try
        {
            IMANSession session = task.getSession();
            List<IMANComponent> members = new ArrayList<IMANComponent>();
            if (member instanceof IMANComponentAliasList)
                addListMembers(session, (IMANComponentAliasList) member, members, new ArrayList<IMANComponentAliasList>());
            else
                members.add(member);
            for (IMANComponent one : members)
                if (!hasSignoffOf(one))
                {
                    IMANComponentSignoff signoff = ((IMANComponentSignoffType) session.getTypeComponent("Signoff")).create(one,
                            node.getSignoffType());
                    if (node.getProfile() != null)
                        signoff.add("origin_profile", node.getProfile());
                    task.add("signoff_attachments", signoff);
                }
            changed(node.getUserObject());
        }
        catch (IMANException e)
        {
            MessageBox.post(parent, e);
        }
    }

    /** Gives the node's signoff the new member (null: no change). */
    public void performModifySignoff(SignoffTreeNode node, IMANComponent member)
    {
        if (node == null || member == null || !(node.getUserObject() instanceof IMANComponentSignoff))
            return;
        try
        {
            IMANComponentSignoff signoff = (IMANComponentSignoff) node.getUserObject();
            signoff.remove("group_member", signoff.getMember());
            signoff.add("group_member", member);
            changed(signoff);
        }
        catch (IMANException e)
        {
            MessageBox.post(parent, e);
        }
    }

    public void performRemoveSignoff(SignoffTreeNode node)
    {
        if (node == null || !(node.getUserObject() instanceof IMANComponentSignoff))
            return;
        try
        {
            task.remove("signoff_attachments", (IMANComponentSignoff) node.getUserObject());
            changed(((SignoffTreeNode) node.getParent()).getUserObject());
        }
        catch (IMANException e)
        {
            MessageBox.post(parent, e);
        }
    }

    private void changed(Object selected)
    {
        load(selected);
        afterTreeChangeAction();
    }

    private boolean hasSignoffOf(IMANComponent member) throws IMANException
    {
        for (IMANComponentSignoff signoff : task.getValidSignoffs())
            if (signoff.getMember() == member)
                return true;
        return false;
    }

    /** The group members of the list's users (in their first group), pools of its groups, and its lists' members. */
    private static void addListMembers(IMANSession session, IMANComponentAliasList list, List<IMANComponent> members,
            List<IMANComponentAliasList> seen) throws IMANException
    {
        seen.add(list);
        for (String name : list.getIMANProperty("listOfMembers").getStringValueArray())
        {
            IMANComponentUser user = ((IMANComponentUserType) session.getTypeComponent("User")).find(name);
            IMANComponentGroup group = ((IMANComponentGroupType) session.getTypeComponent("Group")).find(name);
            IMANComponentAliasList inner = ((IMANComponentAliasListType) session.getTypeComponent("ImanAliasList")).find(name);
            if (user != null)
            {
                IMANComponentGroupMember[] memberships = ((IMANComponentGroupMemberType) session
                        .getTypeComponent(IMANComponentGroupMemberType.TYPE_NAME)).getGroupMembers(user, null, null);
                if (memberships.length > 0)
                    members.add(memberships[0]);
            }
            else if (group != null)
                members.add(((IMANComponentResourcePoolType) session.getTypeComponent("ResourcePool")).get(group, null, false));
            else if (inner != null && !seen.contains(inner))
                addListMembers(session, inner, members, seen);
        }
    }

    private List<IMANComponentSignoff> signoffsOf(IMANSignoffOriginType kind, IMANComponentProfile profile) throws IMANException
    {
        List<IMANComponentSignoff> signoffs = new ArrayList<IMANComponentSignoff>();
        for (IMANComponentSignoff signoff : task.getValidSignoffs())
            if (signoff.getOriginType() == kind && signoff.getRelatedComponent("origin_profile") == profile)
                signoffs.add(signoff);
        return signoffs;
    }

    /** Builds the nodes from the task, then selects the node of the object, if any. */
    private void load(Object selected)
    {
        SignoffTreeNode root = new SignoffTreeNode(task, null, String.valueOf(task));
        try
        {
            for (IMANSignoffOriginType kind : task == null ? new IMANSignoffOriginType[0] : KINDS)
            {
                SignoffTreeNode kindNode = new SignoffTreeNode(kind, kind, registry.getString("signoffTree." + kind));
                if (kind == IMANSignoffOriginType.PROFILE)
                {
                    IMANComponent[] profiles = task.getRelatedComponents("signoff_profiles");
                    if (profiles.length == 0)
                        continue;
                    for (IMANComponent profile : profiles)
                    {
                        SignoffTreeNode profileNode = new SignoffTreeNode(profile, kind, profile.toString());
                        for (IMANComponentSignoff signoff : signoffsOf(kind, (IMANComponentProfile) profile))
                            profileNode.add(new SignoffTreeNode(signoff, kind, signoff.toString()));
                        kindNode.add(profileNode);
                    }
                }
                else
                    for (IMANComponentSignoff signoff : signoffsOf(kind, null))
                        kindNode.add(new SignoffTreeNode(signoff, kind, signoff.toString()));
                root.add(kindNode);
            }
        }
        catch (IMANException e)
        {
            MessageBox.post(parent, e);
        }
        // The listeners hear only the selection that the rebuilt tree ends with.
        TreeSelectionListener[] listeners = getTreeSelectionListeners();
        for (TreeSelectionListener listener : listeners)
            removeTreeSelectionListener(listener);
        setModel(new DefaultTreeModel(root));
        for (int row = 0; row < getRowCount(); row++)
            expandRow(row);
        for (TreeSelectionListener listener : listeners)
            addTreeSelectionListener(listener);
        for (Enumeration<?> nodes = root.breadthFirstEnumeration(); nodes.hasMoreElements();)
        {
            SignoffTreeNode node = (SignoffTreeNode) nodes.nextElement();
            if (selected != null && node.getUserObject() == selected)
                setSelectionPath(new TreePath(node.getPath()));
        }
    }
}
