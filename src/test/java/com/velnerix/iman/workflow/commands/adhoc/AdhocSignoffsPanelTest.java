/*
 * Drives the ad-hoc signoff assignment dialog end to end, using a HostFixture that loads
 * workflow.xml, opens the Explorer and opens the select-signoff-team task of the first job in the
 * Home folder. Each helper makes its Swing change on the event thread through HostFixture.onEdt,
 * and most then wait for host operations so that assertions read settled state. The helpers:
 * select picks a tree node, choose fills the group, role and user combos in turn, press clicks
 * buttons by icon file, and setQuorum types a quorum and fires focus-lost. The tests check the
 * task's valid signoffs, the user list a project narrows, and whether the apply button is enabled.
 */
package com.velnerix.iman.workflow.commands.adhoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentGroupType;
import com.velnerix.iman.kernel.IMANComponentProcess;
import com.velnerix.iman.kernel.IMANComponentProject;
import com.velnerix.iman.kernel.IMANComponentSignoff;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.kernel.IMANSignoffOriginType;
import com.velnerix.iman.kernel.IMANTaskState;

/** Open the review's select-signoff-team task in the Explorer and assign its signoffs. */
public class AdhocSignoffsPanelTest
{
    private HostFixture host;
    private IMANSession session;
    /**
     * Parent review task; the first test reads its perform-signoffs subtask after the assignment
     * task completes.
     */
    private IMANComponentTask review;
    private IMANComponentTask task;
    private AdhocSignoffsPanel panel;

    @Before
    public void openTask() throws Exception
    {
        host = new HostFixture("workflow.xml");
        host.openApplication("Explorer");
        session = host.desktop.getSession();
        // The cast assumes the first object in the Home folder's contents is a process; any other
        // object throws ClassCastException here.
        IMANComponentProcess job = (IMANComponentProcess) session.getUser().getHomeFolder().getRelatedComponents("contents")[0];
        review = job.getRootTask().getSubtask("审核");
        task = review.getSubtask("select-signoff-team");
        host.openInExplorer(task);
        // Blocks until opening the task in the Explorer has shown the dialog, so the panel lookup
        // below has something to search.
        AdhocSignoffsDialog dialog = HostFixture.waitForWindow(AdhocSignoffsDialog.class, null);
        // Takes the first AdhocSignoffsPanel found in the dialog; the tests drive that one panel.
        panel = HostFixture.find(dialog.getContentPane(), AdhocSignoffsPanel.class).get(0);
        // Lets the panel finish loading its tree before any test selects nodes in it.
        host.waitForOperations();
    }

    @After
    public void close()
    {
        // JUnit runs this after every test, also after a failed one.
        host.close();
    }

    /**
     * Walks the whole tree breadth first and selects each node whose user object is the very same
     * instance (==, not equals). setSelectionPath replaces the previous selection, so with several
     * matches the last one stays selected; with none the selection is unchanged.
     */
    private void select(final Object object) throws Exception
    {
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) panel.signoffTree.getModel().getRoot();
                for (Enumeration<?> nodes = root.breadthFirstEnumeration(); nodes.hasMoreElements();)
                {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
                    if (node.getUserObject() == object)
                        panel.signoffTree.setSelectionPath(new TreePath(node.getPath()));
                }
                return null;
            }
        });
        // Lets the work started by the selection finish before the caller reads currentPanel or
        // presses a button.
        host.waitForOperations();
    }

    /** Picks group, role and user (by the user's text, "*" for none) in the org panel. */
    private void choose(final String group, final String role, final String user) throws Exception
    {
        final CustomOrgComboPanel org = panel.currentPanel.orgPanel;
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call() throws Exception
            {
                // The group is looked up by name through the Group type component; the wait after
                // this step lets the role list follow the new group before the loop below searches
                // it.
                org.groupCombo.setSelectedItem(((IMANComponentGroupType) session.getTypeComponent("Group")).find(group));
                return null;
            }
        });
        host.waitForOperations();
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // Roles match by their toString text; if several match, the last one stays
                // selected, and if none matches the selection does not change.
                for (int i = 0; i < org.roleCombo.getItemCount(); i++)
                    if (String.valueOf(org.roleCombo.getItemAt(i)).equals(role))
                        org.roleCombo.setSelectedIndex(i);
                return null;
            }
        });
        host.waitForOperations();
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // Unlike the two steps above, no wait for operations follows this step.
                org.userCombo.setSelectedItem(user);
                return null;
            }
        });
    }

    /**
     * Clicks every button in the panel whose ImageIcon description ends with the given name, for
     * example "add_16.png". Buttons with no icon, or with an icon that is not an ImageIcon, are
     * skipped, and every match is clicked, not only the first.
     */
    private void press(final String icon) throws Exception
    {
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                for (JButton button : HostFixture.find(panel, JButton.class))
                {
                    Icon shown = button.getIcon();
                    if (shown instanceof ImageIcon && ((ImageIcon) shown).getDescription().endsWith(icon))
                        button.doClick();
                }
                return null;
            }
        });
        host.waitForOperations();
    }

    /** The group member shown as group/role/user. */
    private IMANComponent member(String text) throws Exception
    {
        // Linear scan of the GroupMember extent by toString in group/role/user form; returns the
        // first match, and throws AssertionError so that a missing member fails the test with its
        // text.
        for (IMANComponent member : session.getTypeComponent("GroupMember").extent())
            if (member.toString().equals(text))
                return member;
        throw new AssertionError("no member " + text);
    }

    /**
     * Keeps the order of getValidSignoffs, which matters because the tests compare the result to
     * an Arrays.asList.
     */
    private List<IMANComponent> members() throws Exception
    {
        List<IMANComponent> members = new ArrayList<IMANComponent>();
        for (IMANComponentSignoff signoff : task.getValidSignoffs())
            members.add(signoff.getMember());
        return members;
    }

    private void setQuorum(final String text) throws Exception
    {
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // setText fires no focus event, so every focus listener's focusLost is called by
                // hand; the tests show that the quorum reaches the task only through that path.
                panel.quorumField.setText(text);
                for (FocusListener listener : panel.quorumField.getFocusListeners())
                    listener.focusLost(new FocusEvent(panel.quorumField, FocusEvent.FOCUS_LOST));
                return null;
            }
        });
        host.waitForOperations();
    }

    @Test
    public void addsModifiesAndRemovesSignoffsThenCompletesTheTask() throws Exception
    {
        // Selecting the ADHOC_USER origin node makes currentPanel the form for adding ad-hoc
        // signoffs.
        select(IMANSignoffOriginType.ADHOC_USER);
        choose("设计部", "审核员", "李四 (lisi)");
        press("add_16.png");
        choose("工艺部", "审核员", "王五 (wangwu)");
        press("add_16.png");
        // The signoffs appear in the order they were added.
        assertEquals(Arrays.asList(member("设计部/审核员/李四 (lisi)"), member("工艺部/审核员/王五 (wangwu)")), members());

        // Kept as a reference: the assertSame below, run on this same object, shows that modify
        // changes the member of the existing signoff instead of replacing the signoff.
        IMANComponentSignoff first = task.getValidSignoffs()[0];
        select(first);
        // Selecting an existing signoff loads its user back into the org panel.
        assertEquals("李四 (lisi)", panel.currentPanel.orgPanel.userCombo.getSelectedItem());
        choose("设计部", "审核员", "张三 (zhangsan)");
        press("modify_16.png");
        assertSame(member("设计部/审核员/张三 (zhangsan)"), first.getMember());

        // After the modify, index 1 is still the second signoff added, which is the one removed
        // here.
        select(task.getValidSignoffs()[1]);
        press("remove_16.png");
        assertEquals(Arrays.asList(member("设计部/审核员/张三 (zhangsan)")), members());

        // Apply stays disabled until the done box is ticked.
        assertFalse("the done box is not ticked", panel.applyButton.isEnabled());
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                panel.adhocDoneCheckBox.doClick();
                return null;
            }
        });
        host.waitForOperations();
        // Ticking the box sets the task's "done" property at once, before apply is pressed.
        assertTrue(task.getLogicalProperty("done"));
        assertTrue(panel.applyButton.isEnabled());
        HostFixture.click(panel.applyButton);
        host.waitForOperations();
        assertEquals(IMANTaskState.COMPLETED, task.getState());
        // Completing the assignment starts the sibling perform-signoffs task, which carries the
        // one remaining signoff with the identical member object.
        IMANComponentTask perform = review.getSubtask("perform-signoffs");
        assertEquals(IMANTaskState.STARTED, perform.getState());
        assertEquals(1, perform.getValidSignoffs().length);
        assertTrue(perform.getValidSignoffs()[0].getMember() == first.getMember());
    }

    @Test
    public void offersOnlyTheUsersOfTheChosenProjectsTeam() throws Exception
    {
        select(IMANSignoffOriginType.ADHOC_USER);
        // With "*" as the user, the user combo lists every user of the group and role.
        choose("工艺部", "审核员", "*");
        final CustomOrgComboPanel org = panel.currentPanel.orgPanel;
        assertEquals("[王五 (wangwu), 赵六 (zhaoliu), *]", items(org));
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // The project combo is recognised by its item at index 1 being a project, and
                // index 1 is selected. Choosing it narrows the user list from two users to the one
                // in that project's team.
                for (JComboBox combo : HostFixture.find(org, JComboBox.class))
                    if (combo.getItemCount() > 1 && combo.getItemAt(1) instanceof IMANComponentProject)
                        combo.setSelectedIndex(1);
                return null;
            }
        });
        host.waitForOperations();
        assertEquals("[王五 (wangwu), *]", items(org));
    }

    /**
     * Reads the user combo on the event thread and formats it with List.toString, for example "[a,
     * b, *]", so a test compares a single string.
     */
    private static String items(final CustomOrgComboPanel org) throws Exception
    {
        return HostFixture.onEdt(new Callable<String>()
        {
            public String call()
            {
                List<Object> items = new ArrayList<Object>();
                for (int i = 0; i < org.userCombo.getItemCount(); i++)
                    items.add(org.userCombo.getItemAt(i));
                return items.toString();
            }
        });
    }

    @Test
    public void completesOnlyWithTheQuorumOfSignoffs() throws Exception
    {
        select(IMANSignoffOriginType.ADHOC_USER);
        choose("设计部", "审核员", "李四 (lisi)");
        press("add_16.png");
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                panel.adhocDoneCheckBox.doClick();
                return null;
            }
        });
        host.waitForOperations();
        // With one signoff and the quorum not yet set, ticking done is enough to enable apply.
        assertTrue(panel.applyButton.isEnabled());

        // A quorum of 2 with only one signoff disables apply.
        setQuorum("2");
        assertEquals(2, task.getQuorum());
        assertFalse("one signoff of two", panel.applyButton.isEnabled());

        // "all" is stored as -1 and redisplayed as "All".
        setQuorum("all");
        assertEquals(-1, task.getQuorum());
        assertEquals("All", panel.quorumField.getText());
        assertTrue(panel.applyButton.isEnabled());

        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // This is written out rather than calling setQuorum, because the error message
                // must be awaited before waiting for operations, and setQuorum waits at its end.
                panel.quorumField.setText("-");
                for (FocusListener listener : panel.quorumField.getFocusListeners())
                    listener.focusLost(new FocusEvent(panel.quorumField, FocusEvent.FOCUS_LOST));
                return null;
            }
        });
        assertEquals("签审人数无效", HostFixture.waitForMessage());
        host.waitForOperations();
        // Invalid text leaves the stored quorum at -1 and restores the field's text.
        assertEquals(-1, task.getQuorum());
        assertEquals("All", panel.quorumField.getText());
    }
}
