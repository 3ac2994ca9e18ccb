/*
 * Opens the do-task "编制" of the second job in the Home folder, through HostFixture in the
 * Explorer, and drives its DoTaskDialog. perform sets the dialog's first checkbox and first
 * password field on the event thread, then clicks the "确定" button. The tests then wait for host
 * operations and check the task's state and "done" property, the state of the sibling "发放", and
 * whether the dialog closed.
 */
package com.velnerix.iman.workflow.commands.dotask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponentProcess;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.iman.kernel.IMANTaskState;

/** Open a (secure) do-task in the Explorer and complete it. */
public class DoTaskPanelTest
{
    private HostFixture host;
    private IMANComponentTask root;
    private IMANComponentTask task;
    private DoTaskDialog dialog;

    @Before
    public void openTask() throws Exception
    {
        host = new HostFixture("workflow.xml");
        host.openApplication("Explorer");
        // Index 1 of the Home folder's contents; the ad-hoc signoff test uses index 0.
        root = ((IMANComponentProcess) host.desktop.getSession().getUser().getHomeFolder().getRelatedComponents("contents")[1])
                .getRootTask();
        task = root.getSubtask("编制");
        host.openInExplorer(task);
        dialog = HostFixture.waitForWindow(DoTaskDialog.class, null);
    }

    @After
    public void close()
    {
        host.close();
    }

    /** Ticks done (when asked), types the password and presses OK. */
    private void perform(final boolean done, final String password) throws Exception
    {
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                HostFixture.find(dialog.getContentPane(), JCheckBox.class).get(0).setSelected(done);
                HostFixture.find(dialog.getContentPane(), JPasswordField.class).get(0).setText(password);
                return null;
            }
        });
        HostFixture.click(HostFixture.button(dialog.getContentPane(), "确定"));
    }

    @Test
    public void completesTheDoTaskAndStartsTheNext() throws Exception
    {
        // The task's instructions are shown in the dialog's first text area.
        assertEquals("编制图纸", HostFixture.find(dialog.getContentPane(), javax.swing.JTextArea.class).get(0).getText());
        perform(true, "zs123");
        host.waitForOperations();
        assertEquals(IMANTaskState.COMPLETED, task.getState());
        assertTrue(task.getLogicalProperty("done"));
        // Completing this task starts its sibling "发放".
        assertEquals(IMANTaskState.STARTED, root.getSubtask("发放").getState());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void completesNothingWithoutTheBoxOrWithAWrongPassword() throws Exception
    {
        perform(false, "zs123");
        host.waitForOperations();
        // Pressing OK without the box closes the dialog but leaves the task started.
        assertFalse(dialog.isShowing());
        assertEquals(IMANTaskState.STARTED, task.getState());

        // The dialog closed above, so the task is opened again to get a fresh one.
        host.openInExplorer(task);
        dialog = HostFixture.waitForWindow(DoTaskDialog.class, null);
        perform(true, "wrong");
        // A wrong password shows a message and changes nothing: the task stays started and the
        // next subtask stays pending.
        assertEquals("密码不正确", HostFixture.waitForMessage());
        host.waitForOperations();
        assertEquals(IMANTaskState.STARTED, task.getState());
        assertEquals(IMANTaskState.PENDING, root.getSubtask("发放").getState());
    }
}
