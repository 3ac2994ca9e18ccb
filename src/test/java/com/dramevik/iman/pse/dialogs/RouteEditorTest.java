/*
 * Drives the process route editor as a user would and checks what it writes to each part's process
 * item, whose id is "P-" plus the part id. Before each test, a host is opened on P100, the menu is
 * clicked and the editor window is awaited; after each test, the host is closed. The helper show
 * selects a part in the editor's tree and returns its route form, or null. The tests cover saving
 * and required-field refusals, unlocking a released route, creating a missing process, and linking
 * a process component.
 */
package com.dramevik.iman.pse.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dramevik.iman.form.DrameVikPropertyRendererComponent;
import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.util.ConfirmationDialog;

/** PSE 工艺编制 > 工艺路线编制, the process route editor. */
public class RouteEditorTest
{
    /**
     * Built anew for each test on item P100 and closed in close(), so no test sees another's
     * edits.
     */
    private PseEditorsHost pse;
    private RouteEditor editor;

    @Before
    public void open() throws Exception
    {
        pse = new PseEditorsHost("P100");
        pse.host.clickMenu("工艺编制", "工艺路线编制");
        // Must come after the menu click: the editor is only found by waiting for the window with
        // that title to appear.
        editor = HostFixture.waitForWindow(RouteEditor.class, "工艺路线编制");
    }

    @After
    public void close()
    {
        pse.host.close();
    }

    /**
     * Clicks the part's tree node and returns the first RouteFormRendering under meRouteView, or
     * null when none is shown; createsTheMissingProcessOfAPart relies on that null for a part with
     * no process.
     */
    private RouteFormRendering show(String itemId) throws Exception
    {
        PseEditorsHost.clickTree(editor.tree, itemId);
        List<RouteFormRendering> views = HostFixture.find(editor.meRouteView, RouteFormRendering.class);
        return views.isEmpty() ? null : views.get(0);
    }

    /**
     * Indexes into the form's renderer list by position; the assertions below pair 0 with
     * WorkPhase, 2 with 承制单位 (OfferUnit), 3 and 4 with CoopUnit1 and CoopCode1, 15 with 入库
     * (InStore) and 16 with Remark.
     */
    private static DrameVikPropertyRendererComponent field(RouteFormRendering view, int index)
    {
        return (DrameVikPropertyRendererComponent) view.propertyRendererComponents.get(index);
    }

    @Test
    public void savesThePartsRouteAndRefusesAnEmptyRequiredField() throws Exception
    {
        RouteFormRendering view = show("P110");
        PseEditorsHost.type(field(view, 0), "试制");
        PseEditorsHost.type(field(view, 3), "热处理厂");
        PseEditorsHost.type(field(view, 4), "调质");
        PseEditorsHost.type(field(view, 16), "路线备注");
        HostFixture.click(view.saveBtn);
        // Saving finishes asynchronously, so the test waits for WorkPhase to change before reading
        // the other properties.
        PseEditorsHost.waitUntil(() -> pse.value("P-P110", "WorkPhase").equals("试制"));
        assertEquals("热处理厂", pse.value("P-P110", "CoopUnit1"));
        assertEquals("调质", pse.value("P-P110", "CoopCode1"));
        assertEquals("路线备注", pse.value("P-P110", "Remark"));
        // ProduceType was not typed, so 自制 is the value the save keeps or sets; edit becomes "Y"
        // and edit1 is left empty.
        assertEquals("自制", pse.value("P-P110", "ProduceType"));
        assertEquals("Y", pse.value("P-P110", "edit"));
        assertEquals("", pse.value("P-P110", "edit1"));

        // A single space counts as empty: the save is refused with 承制单位 不能为空, and neither
        // OfferUnit nor the new WorkPhase 批产 is written.
        PseEditorsHost.type(field(view, 2), " ");
        PseEditorsHost.type(field(view, 0), "批产");
        HostFixture.click(view.saveBtn);
        assertEquals("承制单位 不能为空", HostFixture.waitForMessage());
        assertEquals("一车间", pse.value("P-P110", "OfferUnit"));
        assertEquals("试制", pse.value("P-P110", "WorkPhase"));
    }

    @Test
    public void afterAnUnlockTheRequiredFieldsStayRequired() throws Exception
    {
        final RouteFormRendering view = show("P122");
        // P122's route opens locked with save disabled; its first check box unlocks it, shows the
        // reprint reminder and sets edit to "Y" and edit1 to "N".
        assertFalse(PseEditorsHost.enabled(view.saveBtn));
        HostFixture.click(HostFixture.find(view, JCheckBox.class).get(0));
        assertEquals("需要重新输出工艺路线报表", HostFixture.waitForMessage());
        assertEquals("Y", pse.value("P-P122", "edit"));
        assertEquals("N", pse.value("P-P122", "edit1"));

        // Even after an unlock, clearing 入库 is refused and InStore keeps its stored value 库.
        PseEditorsHost.type(field(view, 15), "");
        HostFixture.click(view.saveBtn);
        assertEquals("入库 不能为空", HostFixture.waitForMessage());
        assertEquals("库", pse.value("P-P122", "InStore"));
    }

    @Test
    public void createsTheMissingProcessOfAPart() throws Exception
    {
        // P121 has no process yet, so show returns null, and the 创建工艺路线 button is offered in the
        // route view instead.
        assertNull(show("P121"));
        HostFixture.click(HostFixture.button(editor.meRouteView, "创建工艺路线"));
        PseEditorsHost.waitUntil(() -> !HostFixture.find(editor.meRouteView, RouteFormRendering.class).isEmpty());

        // The created item is P-P121 of type 总工艺, and its revision is named like the part (螺栓).
        // Its IMAN_METarget points only at P121's latest revision, and it is placed in the user's
        // new-stuff folder.
        IMANComponentItem process = pse.item("P-P121");
        assertEquals("总工艺", process.getType());
        IMANComponentItemRevision revision = process.getLatestItemRevision();
        assertEquals("总工艺 Revision", revision.getType());
        assertEquals("螺栓", revision.getProperty("object_name"));
        assertEquals(Arrays.asList(pse.item("P121").getLatestItemRevision()),
                Arrays.asList(revision.getRelatedComponents("IMAN_METarget")));
        assertEquals("P121", pse.value("P-P121", "PartNo"));
        assertTrue(Arrays.asList(pse.session.getUser().getNewStuffFolder().getRelatedComponents("contents")).contains(process));
    }

    @Test
    public void linksAProcessComponentAndSavesItsChildren() throws Exception
    {
        show("P120");
        // The first check box in meItemRevRouteView starts linking: a 确认 dialog, then an input
        // prompt for the component id.
        HostFixture.click(HostFixture.find(editor.meItemRevRouteView, JCheckBox.class).get(0));
        ConfirmationDialog confirm = HostFixture.waitForWindow(ConfirmationDialog.class, "确认");
        HostFixture.click(HostFixture.button(confirm.getContentPane(), "是"));
        PseEditorsHost.answerInput("请输入工艺组件的ID", "C120");
        PseEditorsHost.waitUntil(() -> !HostFixture.find(editor.meItemRevRouteView, MEComponentView.MEComponentInfo.class).isEmpty());

        IMANComponentItem component = pse.item("C120");
        assertEquals("工艺组件", component.getType());
        // Linking stores the component's id and its revision A on the part's process. The
        // component's own process P-C120 targets the component's latest revision.
        assertEquals("C120", pse.value("P-P120", "MEComponentID"));
        assertEquals("A", pse.value("P-P120", "MEComponentRevID"));
        IMANComponent[] targets = pse.item("P-C120").getLatestItemRevision().getRelatedComponents("IMAN_METarget");
        assertArrayEquals(new IMANComponent[] { component.getLatestItemRevision() }, targets);

        MEComponentView.MEComponentInfo info = HostFixture.find(editor.meItemRevRouteView, MEComponentView.MEComponentInfo.class).get(0);
        // Pressing the button labelled P122 in the component panel picks that part as a child;
        // saving writes it to C120's master form MEChildren, which the test waits on until it
        // holds one entry.
        HostFixture.click(HostFixture.button(info, "P122"));
        HostFixture.click(info.saveBtn);
        PseEditorsHost.waitUntil(() -> pse.masterForm("C120").getFormIMANProperty("MEChildren").getStringValueArray().length == 1);
        assertArrayEquals(new String[] { "P122" }, pse.masterForm("C120").getFormIMANProperty("MEChildren").getStringValueArray());
        assertEquals("C120", pse.value("P-P120", "MEComponentID"));
    }

    @Test
    public void aBlankComponentIdLinksNothing() throws Exception
    {
        show("P120");
        final JCheckBox box = HostFixture.find(editor.meItemRevRouteView, JCheckBox.class).get(0);
        HostFixture.click(box);
        ConfirmationDialog confirm = HostFixture.waitForWindow(ConfirmationDialog.class, "确认");
        HostFixture.click(HostFixture.button(confirm.getContentPane(), "是"));
        // An empty answer clears the check box, leaves MEComponentID empty and creates no item
        // with the bare "P-" prefix.
        PseEditorsHost.answerInput("请输入工艺组件的ID", "");
        PseEditorsHost.waitUntil(() -> !box.isSelected());

        assertEquals("", pse.value("P-P120", "MEComponentID"));
        assertNull(pse.item("P-"));
    }
}
