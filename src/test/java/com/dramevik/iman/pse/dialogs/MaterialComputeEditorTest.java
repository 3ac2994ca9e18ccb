/*
 * Tests the 材料估算编制 editor opened from PSE's 材料估算 menu on product P100. open() builds the fixture
 * and waits for the editor. show() clicks an item in the editor's list and returns the first form
 * view in its viewer, or null when none exists. field() reads a view's property component by
 * index. The tests cover four things: saving into the "1"-suffixed master form properties,
 * clearing and restoring the lock check box, the read-only views of P130, P140 and P150, and the
 * absence of any view for P121.
 */
package com.dramevik.iman.pse.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

import com.dramevik.iman.form.DrameVikPropertyRendererComponent;
import com.velnerix.host.HostFixture;

/** PSE 材料估算 > 材料估算编制, the material estimate editor on the 总工艺 master form. */
public class MaterialComputeEditorTest
{
    private PseEditorsHost pse;
    private MaterialComputeEditor editor;

    @After
    public void close()
    {
        pse.host.close();
    }

    private void open() throws Exception
    {
        pse = new PseEditorsHost("P100");
        pse.host.clickMenu("材料估算", "材料估算编制");
        editor = HostFixture.waitForWindow(MaterialComputeEditor.class, "产品材料估算编制");
    }

    private MaterialComputeFormRendering show(String itemId) throws Exception
    {
        PseEditorsHost.clickList(editor.listComponent, itemId);
        List<MaterialComputeFormRendering> views = HostFixture.find(editor.viewer, MaterialComputeFormRendering.class);
        // Returns null when the viewer holds no form view, as it does for P121.
        return views.isEmpty() ? null : views.get(0);
    }

    private DrameVikPropertyRendererComponent field(MaterialComputeFormRendering view, int index)
    {
        return (DrameVikPropertyRendererComponent) view.propertyRendererComponents.get(index);
    }

    @Test
    public void savesTheEstimateFieldsThatTheReportsRead() throws Exception
    {
        open();
        // The list holds exactly six entries for P100's structure.
        assertEquals(6, editor.listComponent.getModel().getSize());
        MaterialComputeFormRendering view = show("P110");
        // Fields 1 to 3 are typed; field 0 is left as it is.
        PseEditorsHost.type(field(view, 1), "M24x2");
        PseEditorsHost.type(field(view, 2), "正火");
        PseEditorsHost.type(field(view, 3), "估算备注");
        HostFixture.click(view.saveBtn);
        // Polls until SpecSize holds the typed value before the other properties are read.
        PseEditorsHost.waitUntil(() -> pse.value("P-P110", "SpecSize").equals("M24x2"));

        assertEquals("正火", pse.value("P-P110", "SupplyStatus1"));
        assertEquals("估算备注", pse.value("P-P110", "Remark1"));
        // ShapeMaxSize was not typed here, so its value comes from the fixture's data and must
        // survive the save.
        assertEquals("φ60x200", pse.value("P-P110", "ShapeMaxSize"));
        // Saving sets edit1 to Y, while the unsuffixed SupplyStatus, Remark and edit stay empty.
        assertEquals("Y", pse.value("P-P110", "edit1"));
        assertEquals("", pse.value("P-P110", "SupplyStatus"));
        assertEquals("", pse.value("P-P110", "Remark"));
        assertEquals("", pse.value("P-P110", "edit"));
    }

    @Test
    public void unlockClearsTheMaterialLockOnly() throws Exception
    {
        open();
        final MaterialComputeFormRendering view = show("P122");
        // The view's first check box is the lock.
        final JCheckBox restricted = HostFixture.find(view, JCheckBox.class).get(0);
        assertTrue(restricted.isSelected());
        // While the box is ticked, both the save button and field 2's editor are disabled.
        assertFalse(PseEditorsHost.enabled(view.saveBtn));
        assertFalse(PseEditorsHost.enabled(field(view, 2).getPropertyRenderer()));

        // Unticking shows the report message, sets edit1 to Y and edit to N, and enables saving.
        HostFixture.click(restricted);
        assertEquals("需要重新输出工艺路线报表", HostFixture.waitForMessage());
        assertEquals("Y", pse.value("P-P122", "edit1"));
        assertEquals("N", pse.value("P-P122", "edit"));

        assertTrue(PseEditorsHost.enabled(view.saveBtn));
        PseEditorsHost.type(field(view, 2), "退火");
        HostFixture.click(view.saveBtn);
        // A save after unlocking must reach SupplyStatus1.
        PseEditorsHost.waitUntil(() -> pse.value("P-P122", "SupplyStatus1").equals("退火"));
    }

    @Test
    public void tickingTheBoxAgainRestoresTheMaterialLock() throws Exception
    {
        open();
        final MaterialComputeFormRendering view = show("P122");
        final JCheckBox restricted = HostFixture.find(view, JCheckBox.class).get(0);
        HostFixture.click(restricted);
        assertEquals("需要重新输出工艺路线报表", HostFixture.waitForMessage());
        assertEquals("Y", pse.value("P-P122", "edit1"));

        // A second click ticks the box again, shows the same message, disables saving and sets
        // edit1 back to N.
        HostFixture.click(restricted);
        assertEquals("需要重新输出工艺路线报表", HostFixture.waitForMessage());
        assertTrue(restricted.isSelected());
        assertFalse(PseEditorsHost.enabled(view.saveBtn));
        assertEquals("N", pse.value("P-P122", "edit1"));
    }

    @Test
    public void onlyTheOwnerEditsAnUnreleasedFormOutsideAWorkflow() throws Exception
    {
        open();
        assertTrue(PseEditorsHost.enabled(show("P110").saveBtn));
        // For each of these items the save button, the check box and field 0's editor are all
        // disabled.
        for (String readOnly : new String[] { "P130", "P140", "P150" })
        {
            MaterialComputeFormRendering view = show(readOnly);
            assertFalse(readOnly, PseEditorsHost.enabled(view.saveBtn));
            assertFalse(readOnly, PseEditorsHost.enabled(HostFixture.find(view, JCheckBox.class).get(0)));
            assertFalse(readOnly, PseEditorsHost.enabled(field(view, 0).getPropertyRenderer()));
        }

        assertEquals(null, show("P121"));
        // With no view, the viewer shows only this label.
        assertEquals("没有可加载的试图", HostFixture.find(editor.viewer, JLabel.class).get(0).getText());
    }
}
