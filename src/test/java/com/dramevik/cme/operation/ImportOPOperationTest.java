/*
 * Runs MPP user scenarios through HostFixture against the popups.xml fixture. Each test opens an
 * item through the BOMPanel's search field and 打开 button, then right-clicks a row of the structure
 * tree and inspects or uses its popup menu. The import test checks that the operation lines under
 * the root follow the spreadsheet's rows. The other test compares the enabled menu entries shown
 * on three kinds of rows.
 */
package com.dramevik.cme.operation;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.pse.BOMPanel;

/** 导入工序 on a process in MPP: its operations are replaced by those of the sheet's rows. */
public class ImportOPOperationTest
{
    private HostFixture host;
    private BOMPanel panel;

    @Before
    public void openMPP() throws Exception
    {
        host = new HostFixture("popups.xml");
        host.openApplication("MPP");
        // The first BOMPanel on the desktop is the one that the tests drive.
        panel = HostFixture.find(host.desktop.getContentPane(), BOMPanel.class).get(0);
    }

    @After
    public void close()
    {
        host.close();
    }

    private JPopupMenu popupOf(final String itemId, String row) throws Exception
    {
        // The text field and button are Swing components, so they are changed on the event
        // dispatch thread.
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                HostFixture.find(panel, JTextField.class).get(0).setText(itemId);
                HostFixture.button(panel, "打开").doClick();
                return null;
            }
        });
        JTree structure = panel.getTreeTable();
        // Rows are addressed by their displayed label, in the form id/revision;name.
        return HostFixture.rightClick(structure, row);
    }

    @Test
    public void createsTheOperationsOfTheSheetsRows() throws Exception
    {
        HostFixture.click(HostFixture.menuItem(popupOf("MEP-1", "MEP-1/A;轴加工工艺"), "导入工序"));
        HostFixture.chooseFiles(new File(getClass().getResource("/fixtures/popups/工序导入.xls").toURI()));
        // The test waits for the completion message, bounded by 30, before reading the tree, so
        // the import has finished.
        assertEquals("导入工序执行完毕", HostFixture.waitForMessage(30));

        List<String> operations = new ArrayList<String>();
        for (AIFComponentContext child : panel.getTreeTable().getRoot().getChildren())
        {
            IMANComponentBOMLine line = (IMANComponentBOMLine) child.getComponent();
            IMANComponentForm form = (IMANComponentForm) line.getItemRevision().getRelatedComponent("IMAN_master_form_rev");
            // Each line is described as item type, OpNo and OpName from the revision master form,
            // then the item's object_name, so the order and content can be compared as plain
            // strings.
            operations.add(line.getItem().getType() + " " + form.getProperty("OpNo") + " " + form.getProperty("OpName")
                    + " " + line.getItem().getProperty("object_name"));
        }
        // The row of 包装工序, a type the server does not have, is passed over; 材料工序 becomes 材料定额工序.
        List<String> expected = new ArrayList<String>();
        expected.add("材料定额工序 10 下料 下料");
        expected.add("材料定额工序 20 车削 车削");
        expected.add("检验工序 30 检验 检验");
        assertEquals(expected, operations);
    }

    /** The entry shows for a process line other than a 总工艺; the PDF entries only for a 零件加工工艺. */
    @Test
    public void offersTheImportOnlyOnAProcessOtherThanAGeneralOne() throws Exception
    {
        // The general process gives no entries, and the operation row in the third check gives
        // none either.
        assertEquals("[]", entries(popupOf("MEP-2", "MEP-2/A;减速器总工艺")));
        assertEquals("[PDF文件生成, 工艺打印, 导入工序]", entries(HostFixture.rightClick(panel.getTreeTable(), "MEP-1/A;轴加工工艺")));
        assertEquals("[]", entries(HostFixture.rightClick(panel.getTreeTable(), "OP-10/A;车削")));
    }

    private static String entries(JPopupMenu menu)
    {
        List<String> entries = new ArrayList<String>();
        // Only enabled items are listed, so entries shown but disabled count as not offered.
        for (JMenuItem item : HostFixture.find(menu, JMenuItem.class))
            if (item.isEnabled())
                entries.add(item.getText());
        // The menu is hidden so that the next right-click opens a fresh one.
        menu.setVisible(false);
        return entries.toString();
    }
}
