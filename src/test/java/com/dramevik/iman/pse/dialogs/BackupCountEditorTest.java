/*
 * Tests the 备件数量编制 editor opened from PSE's 工艺编制 menu. The first test opens product P100, whose
 * part has no specification before the editor opens. Opening the editor must create one 备件属性表 form
 * named P100, and two rows typed into its table must be saved as the BJ_Id, BJ_No and Remark
 * arrays. Opening it again must reuse that form. The second test checks the messages shown when no
 * structure is loaded and when P121's top product has no 总工艺, and that the editor then shows no
 * table.
 */
package com.dramevik.iman.pse.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicArrowButton;

import org.junit.After;
import org.junit.Test;

import com.dramevik.iman.form.table.ArrayPropertyTable;
import com.dramevik.iman.form.table.ArrayPropertyTableCommonPanel;
import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentForm;

/** PSE 工艺编制 > 备件数量编制, the spare-part table on the top product's 备件属性表. */
public class BackupCountEditorTest
{
    /**
     * Assigned in each test and closed in close().
     */
    private PseEditorsHost pse;

    @After
    public void close()
    {
        pse.host.close();
    }

    private IMANComponent[] specifications() throws Exception
    {
        return pse.item("P-P100").getLatestItemRevision().getRelatedComponents("IMAN_specification");
    }

    @Test
    public void savesTheSparePartTableAsBJIdAndBJNo() throws Exception
    {
        pse = new PseEditorsHost("P100");
        // No specification exists before the editor opens, so the form found afterwards was
        // created by opening it.
        assertEquals(0, specifications().length);
        pse.host.clickMenu("工艺编制", "备件数量编制");
        BackupCountEditor editor = HostFixture.waitForWindow(BackupCountEditor.class, "产品备件数量编制");

        IMANComponent[] forms = specifications();
        assertEquals(1, forms.length);
        assertEquals("备件属性表", forms[0].getType());
        assertEquals("P100", forms[0].getProperty("object_name"));

        ArrayPropertyTableCommonPanel panel = HostFixture.find(editor.getContentPane(), ArrayPropertyTableCommonPanel.class).get(0);
        final ArrayPropertyTable table = panel.getTable();
        JButton add = null;
        // The add-row button is taken as the first JButton that is not a BasicArrowButton, which
        // skips arrow buttons such as those of scroll bars.
        for (JButton button : HostFixture.find(panel, JButton.class))
            if (add == null && !(button instanceof BasicArrowButton))
                add = button;
        // A final copy for the lambda below.
        final JButton addRow = add;
        HostFixture.onEdt(() -> {
            addRow.doClick();
            addRow.doClick();
            // Both rows are filled at columns 0 and 1; only the first row gets a remark in column
            // 2.
            table.setValueAt("P110", 0, 0);
            table.setValueAt("2", 0, 1);
            table.setValueAt("易损", 0, 2);
            table.setValueAt("P122", 1, 0);
            table.setValueAt("4", 1, 1);
            return null;
        });
        HostFixture.click(HostFixture.button(editor.getContentPane(), "保存"));
        final IMANComponentForm form = (IMANComponentForm) forms[0];
        // Polls until BJ_Id holds two values before the arrays are compared.
        PseEditorsHost.waitUntil(() -> form.getFormIMANProperty("BJ_Id").getStringValueArray().length == 2);

        assertArrayEquals(new String[] { "P110", "P122" }, form.getFormIMANProperty("BJ_Id").getStringValueArray());
        // The strings "2" and "4" typed into column 1 are stored as ints in BJ_No.
        assertArrayEquals(new int[] { 2, 4 }, form.getFormIMANProperty("BJ_No").getIntValueArray());
        assertEquals("易损", form.getFormIMANProperty("Remark").getStringValueArray()[0]);

        HostFixture.click(HostFixture.button(editor.getContentPane(), "关闭"));
        pse.host.clickMenu("工艺编制", "备件数量编制");
        HostFixture.waitForWindow(BackupCountEditor.class, "产品备件数量编制");
        // Reopening the editor must leave a single form, so the existing one is reused.
        assertEquals(1, specifications().length);
    }

    @Test
    public void needsAStructureAndTheTopProductsProcess() throws Exception
    {
        // A null topId opens PSE with no structure loaded.
        pse = new PseEditorsHost(null);
        pse.host.clickMenu("工艺编制", "备件数量编制");
        assertEquals("请载入产品结构对象", HostFixture.waitForMessage());

        // The first fixture is closed here, because close() only closes the last one assigned to
        // pse.
        pse.host.close();
        pse = new PseEditorsHost("P121");
        pse.host.clickMenu("工艺编制", "备件数量编制");
        assertEquals("无法定义备件数量，顶层产品的总工艺尚未创建", HostFixture.waitForMessage());
        BackupCountEditor editor = HostFixture.waitForWindow(BackupCountEditor.class, "产品备件数量编制");
        // After the message the editor still opens, but without a table panel.
        assertTrue(HostFixture.find(editor.getContentPane(), ArrayPropertyTableCommonPanel.class).isEmpty());
    }
}
