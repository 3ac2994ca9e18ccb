/*
 * Tests the array-property table panel of two forms, opened through the FormRenderersTest helpers
 * in a new forms.xml fixture for each test. The panel is the first ArrayPropertyTableCommonPanel
 * in the viewer. Its buttons and cells are driven on the event thread through onEdt, and the
 * stored form properties are compared after 保存.
 */
package com.dramevik.iman.form.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dramevik.iman.form.FormRenderersTest;
import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.stylesheet.RenderingViewer;

/** The array tables of the 备件属性表 and 辅助材料定额表 forms, opened from the Explorer. */
public class ArrayPropertyTableTest
{
    private HostFixture host;
    private IMANSession session;

    @Before
    public void openExplorer() throws Exception
    {
        host = new HostFixture("forms.xml");
        host.openApplication("Explorer");
        session = host.desktop.getSession();
    }

    @After
    public void close()
    {
        host.close();
    }

    private static ArrayPropertyTableCommonPanel panel(RenderingViewer viewer)
    {
        // get(0) throws IndexOutOfBoundsException if the viewer holds no such panel.
        return HostFixture.find(viewer.getContentPane(), ArrayPropertyTableCommonPanel.class).get(0);
    }

    private static void onEdt(final Runnable run) throws Exception
    {
        // Wraps the Runnable in the Callable form that HostFixture.onEdt takes.
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                run.run();
                return null;
            }
        });
    }

    @Test
    public void rowsAreAddedMovedAndRemovedAndSavedAsTheColumnsTypes() throws Exception
    {
        IMANComponentForm form = (IMANComponentForm) FormRenderersTest.component(session, "备件属性表");
        RenderingViewer viewer = FormRenderersTest.open(host, form);
        final ArrayPropertyTableCommonPanel panel = panel(viewer);
        final ArrayPropertyTable table = panel.getTable();
        assertEquals("件号", table.getColumnName(0));
        assertEquals("备件数量", table.getColumnName(1));
        assertEquals(2, table.getRowCount());
        assertEquals("2", table.getValueAt(0, 1));
        // The whole edit runs as one event-thread task. Each editCellAt first stops the editing of
        // the previous cell, which commits its text, and the final stopCellEditing commits 新.
        onEdt(new Runnable()
        {
            public void run()
            {
                panel.addButton.doClick();
                table.editCellAt(2, 0);
                ((JTextField) table.getEditorComponent()).setText("P1003");
                table.editCellAt(2, 1);
                ((JTextField) table.getEditorComponent()).setText("5件");
                table.editCellAt(2, 2);
                ((JTextField) table.getEditorComponent()).setText("新");
                table.getCellEditor().stopCellEditing();
                // With rows A (P1001), B and the new row N: moving N up gives A, N, B, moving A
                // down gives N, A, B, and removing row 2 drops B. The row added last stays empty
                // and is not among the saved values, which hold only N and A.
                table.setRowSelectionInterval(2, 2);
                panel.upButton.doClick();
                table.setRowSelectionInterval(0, 0);
                panel.downButton.doClick();
                table.setRowSelectionInterval(2, 2);
                panel.removeButton.doClick();
                panel.addButton.doClick();
            }
        });
        assertEquals(Arrays.asList(), FormRenderersTest.save(viewer));
        assertArrayEquals(new String[] { "P1003", "P1001" }, form.getFormIMANProperty("BJ_Id").getStringValueArray());
        // The text 5件 ends up as 5 in the integer array BJ_No.
        assertArrayEquals(new int[] { 5, 2 }, form.getFormIMANProperty("BJ_No").getIntValueArray());
        assertArrayEquals(new String[] { "新", "随机" }, form.getFormIMANProperty("Remark").getStringValueArray());
        viewer.dispose();

        IMANComponent assist = FormRenderersTest.component(session, "辅助材料定额表");
        viewer = FormRenderersTest.open(host, assist);
        final ArrayPropertyTable dosages = panel(viewer).getTable();
        onEdt(new Runnable()
        {
            public void run()
            {
                // The emptied cell of column 5 is stored as 0.0, and the array property reads back
                // as its values joined by commas.
                dosages.setValueAt("0.25", 1, 5);
                dosages.setValueAt("", 0, 5);
            }
        });
        assertEquals(Arrays.asList(), FormRenderersTest.save(viewer));
        assertEquals("0.0,0.25", assist.getProperty("SingleDosage"));
    }
}
