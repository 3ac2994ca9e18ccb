/*
 * Checks that the route editor window titled 工艺路线编制 opens from the Explorer popup on a part and on
 * a standard part, and from the PSE popup entry PDF文件生成 on a process line, where it opens modal.
 * Each test gets a fresh HostFixture built from popups.xml and closes it afterwards.
 */
package com.velnerix.iman.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dramevik.iman.pse.dialogs.RouteEditor;
import com.velnerix.host.HostFixture;
import com.velnerix.iman.pse.BOMPanel;

/** 工艺路线编制 on a part or standard part in the Explorer, PDF文件生成 on a process line in PSE: the route editor. */
public class RouteEditorPopupTest
{
    private HostFixture host;

    @Before
    public void open() throws Exception
    {
        host = new HostFixture("popups.xml");
    }

    @After
    public void close()
    {
        host.close();
    }

    /**
     * Returns the first showing tree in the desktop, or fails the test with an AssertionError when
     * none is showing.
     */
    private JTree shownTree()
    {
        for (JTree tree : HostFixture.find(host.desktop.getContentPane(), JTree.class))
            if (tree.isShowing())
                return tree;
        throw new AssertionError("no tree");
    }

    @Test
    public void opensTheRouteEditorOnAPart() throws Exception
    {
        host.openApplication("Explorer");
        HostFixture.click(HostFixture.menuItem(HostFixture.rightClick(shownTree(), "轴"), "工艺路线编制"));
        // Disposing the editor lets the next right-click reach the Explorer tree again.
        HostFixture.waitForWindow(RouteEditor.class, "工艺路线编制").dispose();

        // A standard part has the route editor too, but not the part's report entries.
        JPopupMenu menu = HostFixture.rightClick(shownTree(), "螺栓");
        // On the standard part 螺栓, the route editor entry stays enabled while the report entry
        // 生成工艺路线报表 is greyed out.
        assertTrue(HostFixture.menuItem(menu, "工艺路线编制").isEnabled());
        assertFalse(HostFixture.menuItem(menu, "生成工艺路线报表").isEnabled());
        HostFixture.click(HostFixture.menuItem(menu, "工艺路线编制"));
        HostFixture.waitForWindow(RouteEditor.class, "工艺路线编制").dispose();
    }

    @Test
    public void opensTheRouteEditorOnAProcessLine() throws Exception
    {
        host.openApplication("PSE");
        final BOMPanel panel = HostFixture.find(host.desktop.getContentPane(), BOMPanel.class).get(0);
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // Typing MEP-1 and pressing 打开 in one event-thread task loads the process
                // structure before its line is right-clicked.
                HostFixture.find(panel, JTextField.class).get(0).setText("MEP-1");
                HostFixture.button(panel, "打开").doClick();
                return null;
            }
        });
        // The line label follows the item/revision;name form shown in the tree table.
        HostFixture.click(HostFixture.menuItem(HostFixture.rightClick(panel.getTreeTable(), "MEP-1/A;轴加工工艺"), "PDF文件生成"));
        RouteEditor editor = HostFixture.waitForWindow(RouteEditor.class, "工艺路线编制");
        // The PSE entry opens the editor modal.
        assertEquals(true, editor.isModal());
        editor.dispose();
    }
}
