/*
 * Drives the PSE 报表 and 工艺编制 menu actions against structures from pse-reports.xml, and from
 * pse-reports-long.xml for one test. A test loads an item with open, triggers a menu action and
 * answers the version prompt with enterVersion where one appears. attached then polls the top
 * revision's IMAN_specification relation for the named dataset and loads its excel file with POI,
 * and cell and row read values out for the assertions. Refusals go through assertRefused, which
 * checks the message and that nothing was attached; assertIdle checks that the desktop cursor
 * returned to normal.
 */
package com.velnerix.iman.pse.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dramevik.iman.pse.dialogs.RouteEditor;
import com.dramevik.iman.pse.tree.YDIMANTreeNode;
import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.pse.PSEApplication;

/** The PSE menu's actions of this package on a structure opened in PSE. */
public class PSEReportsTest
{
    private HostFixture host;
    /**
     * Current PSE application, set in openPSE and set again when a test swaps in another fixture.
     */
    private PSEApplication pse;

    @Before
    public void openPSE() throws Exception
    {
        host = new HostFixture("pse-reports.xml");
        host.openApplication("PSE");
        pse = (PSEApplication) host.desktop.getCurrentApplication();
    }

    @After
    public void close()
    {
        host.close();
    }

    /** Types the item id into the PSE view, presses 打开 and, if asked, selects the top line. */
    private void open(final String itemId, final boolean select) throws Exception
    {
        // Typing the id, pressing 打开 and selecting row 0 run in one event-thread task, so the
        // selection applies to the freshly loaded structure; with select false nothing is
        // selected, which the ERP export refuses.
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                HostFixture.find(pse.getBOMPanel(), JTextField.class).get(0).setText(itemId);
                HostFixture.button(pse.getBOMPanel(), "打开").doClick();
                if (select)
                    pse.getBOMPanel().getTreeTable().setSelectionRow(0);
                return null;
            }
        });
    }

    private static void enterVersion(String version) throws Exception
    {
        // Waits for the 输入数据 prompt; it appears again after a rejected empty version, so each call
        // waits for the next prompt.
        final JDialog dialog = HostFixture.waitForWindow(JDialog.class, "输入数据");
        final JTextField field = HostFixture.find(dialog.getContentPane(), JTextField.class).get(0);
        // Anonymous classes read only final locals, hence the final copy of the parameter.
        final String text = version;
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                field.setText(text);
                return null;
            }
        });
        HostFixture.click(HostFixture.button(dialog.getContentPane(), "确定"));
    }

    /** The workbook of the dataset of that name once it is attached to the component. */
    private static HSSFWorkbook attached(IMANComponent target, String relation, String name) throws Exception
    {
        // Up to 200 rounds of 100 ms (about 20 s); the first dataset with that name wins and its
        // first excel file is loaded, with the stream closed in finally even if POI throws.
        for (int tries = 0; tries < 200; tries++)
        {
            for (IMANComponent component : target.getRelatedComponents(relation))
                if (component.getProperty("object_name").equals(name))
                {
                    File[] files = ((IMANComponentDataset) component).getFiles("excel");
                    FileInputStream in = new FileInputStream(files[0]);
                    try
                    {
                        return new HSSFWorkbook(in);
                    }
                    finally
                    {
                        in.close();
                    }
                }
            Thread.sleep(100);
        }
        // Reached only when no dataset of that name was attached within the polling time.
        throw new AssertionError("no dataset " + name);
    }

    private IMANComponent topRevision() throws Exception
    {
        // Reports attach their datasets to the item revision of the top BOM line, which is where
        // attached and assertRefused look.
        return pse.getBOMPanel().getBOMWindow().getTopBOMLine().getItemRevision();
    }

    private static String cell(HSSFSheet sheet, int row, int column)
    {
        HSSFRow line = sheet.getRow(row);
        // A missing row or cell gives null, so assertions can tell an absent cell from an empty
        // string.
        HSSFCell cell = line == null ? null : line.getCell((short) column);
        if (cell == null)
            return null;
        // Whole numbers are printed without a fraction so they compare with integer text: 12000.0
        // gives "12000", while 1.5 stays "1.5".
        if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)
        {
            double value = cell.getNumericCellValue();
            return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
        }
        return cell.getStringCellValue();
    }

    /**
     * Reads the listed columns of one row, in the order given.
     */
    private static String[] row(HSSFSheet sheet, int row, int... columns)
    {
        String[] cells = new String[columns.length];
        for (int i = 0; i < columns.length; i++)
            cells[i] = cell(sheet, row, columns[i]);
        return cells;
    }

    /**
     * Columns 0 to 9, for rows compared in full.
     */
    private static final int[] ROW = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

    @Test
    public void erpExportAttachesItemBomAndEffectivityWorkbooks() throws Exception
    {
        open("P100", true);
        host.clickMenu("报表", "ERP接口导出");

        HSSFSheet items = attached(topRevision(), "IMAN_specification", "P100/AERP_Item").getSheet("Item");
        // getLastRowNum is zero-based: with the header in row 0, 10 means ten item rows, rows 1 to
        // 10.
        assertEquals(10, items.getLastRowNum());
        assertArrayEquals(new String[] { "W100", "P100", "P", "减速器外形图", "", "", "", "", "", "", "A", "台", "A", "JS-01" },
                row(items, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13));
        assertArrayEquals(new String[] { "W111", "P111", "M", "灰铸铁", "HT200", "GB/T 9439", "JT-1", "铸态", "Z" },
                row(items, 3, 0, 1, 2, 4, 5, 6, 7, 8, 9));
        assertArrayEquals(new String[] { "P113", "M", "P120", "A", "C001", "B", "6204", "M001", "R" },
                new String[] { cell(items, 6, 1), cell(items, 6, 2), cell(items, 7, 1), cell(items, 7, 2), cell(items, 9, 1),
                        cell(items, 9, 2), cell(items, 9, 13), cell(items, 10, 1), cell(items, 10, 2) });

        // One row per line, alternates after their line, the top first.
        HSSFSheet bom = attached(topRevision(), "IMAN_specification", "P100/AERP_BOM").getSheet("BOM");
        assertEquals(11, bom.getLastRowNum());
        // The top line's row has ROOT as parent and empty parent item and revision fields.
        assertArrayEquals(new String[] { "ROOT", "W100", "1", "D", "", "0", "", "", "P100", "A" }, row(bom, 1, ROW));
        assertArrayEquals(new String[] { "W110", "WB001", "8", "D", "2", "0", "P110", "B", "B001", "A" }, row(bom, 4, ROW));
        // Column 4 holds a single space on these lines, distinct from the empty string on the top
        // line and "2" on row 4.
        assertArrayEquals(new String[] { "W110", "W112", "4", "D", " ", "0", "P110", "B", "P112", "A" }, row(bom, 5, ROW));
        assertArrayEquals(new String[] { "W110", "W113", "4", "D", " ", "2", "P110", "B", "P113", "A" }, row(bom, 6, ROW));
        assertArrayEquals(new String[] { "W100", "W120", "2", "L", " ", "0", "P100", "A", "P120", "A" }, row(bom, 7, ROW));
        assertArrayEquals(new String[] { "W121", "W111", "3", "P121", "P111" }, row(bom, 9, 0, 1, 2, 6, 8));
        // 数量不定 marks the line's structure as 3.
        assertArrayEquals(new String[] { "W120", "WM001", "1", "3" }, row(bom, 11, 0, 1, 2, 5));

        // Date ranges (October and November included), "UP" fifty years on; unit text gives no date row.
        HSSFSheet dates = attached(topRevision(), "IMAN_specification", "P100/AERP_Date").getSheet("日期生效");
        assertEquals("子件编码", cell(dates, 0, 2));
        assertEquals(11, dates.getLastRowNum());
        assertArrayEquals(new String[] { "W100", "ROOT", "W100", " ", " ", "1" }, row(dates, 1, 0, 1, 2, 3, 4, 5));
        assertArrayEquals(new String[] { "W100", "W100", "W110", "2008/10/01", "2010/11/30", "1", "P100", "A", "P110", "B" },
                row(dates, 2, ROW));
        assertArrayEquals(new String[] { "W110", "2011/01/01", "2061/01/01" }, row(dates, 3, 2, 3, 4));
        assertArrayEquals(new String[] { "W120", "W121", "1", "P121" }, row(dates, 8, 1, 2, 5, 8));

        HSSFSheet units = attached(topRevision(), "IMAN_specification", "P100/AERP_Unit").getSheet("批次生效");
        assertEquals("子件编码", cell(units, 0, 2));
        assertEquals(2, units.getLastRowNum());
        // Each unit range gets its own row: 1 to 10 on row 1, then 20 to 120 on row 2.
        assertArrayEquals(new String[] { "W100", "W100", "W120", "1", "10", "2", "P100", "A", "P120", "A" }, row(units, 1, ROW));
        assertArrayEquals(new String[] { "20", "120" }, row(units, 2, 3, 4));
    }

    /** A single unit in a unit list is a range of that unit alone. */
    @Test
    public void erpExportTakesASingleUnit() throws Exception
    {
        open("P100", true);
        // Second child of the top line; the range text of its first release status's first
        // effectivity is rewritten before exporting.
        IMANComponent line = (IMANComponent) pse.getBOMPanel().getBOMWindow().getTopBOMLine().getChildren()[1].getComponent();
        IMANComponent status = ((IMANComponentBOMLine) line).getItemRevision().getIMANProperty("release_status_list").getReferenceValueArray()[0];
        status.getIMANProperty("effectivities").getReferenceValueArray()[0].getIMANProperty("range_text").setStringValue("1-10,15");
        host.clickMenu("报表", "ERP接口导出");

        HSSFSheet units = attached(topRevision(), "IMAN_specification", "P100/AERP_Unit").getSheet("批次生效");
        assertEquals(2, units.getLastRowNum());
        // The trailing 15 in "1-10,15" becomes the range 15 to 15 on row 2.
        assertArrayEquals(new String[] { "15", "15" }, row(units, 2, 3, 4));
    }

    @Test
    public void productListAsksItsVersionAndListsEachCategory() throws Exception
    {
        open("P100", true);
        host.clickMenu("报表", "产品明细表");
        // An empty version brings up the 错误! dialog; once it is disposed, the prompt shows again
        // and takes 2.
        enterVersion("");
        JDialog error = HostFixture.waitForWindow(JDialog.class, "错误!");
        assertEquals("必须输入版次!", HostFixture.find(error.getContentPane(), JOptionPane.class).get(0).getMessage());
        error.dispose();
        enterVersion("2");

        // The dataset name is the revision label P100/A plus a report suffix, here MX.
        HSSFWorkbook book = attached(topRevision(), "IMAN_specification", "P100/AMX");
        assertEquals(1, book.getNumberOfSheets());
        HSSFSheet sheet = book.getSheet("明细表首页");
        // Columns checked on each table row: id, type mark, name, parent, per-unit count, per-set
        // count, then weights, material and further fields.
        int[] columns = { 1, 5, 7, 10, 14, 15, 17, 19, 21, 23, 26, 34 };
        assertArrayEquals(new String[] { "P100", "", "减速器外形图", "", "1", "1", "", "", "", " ", "", "" }, row(sheet, 2, columns));
        assertArrayEquals(new String[] { "P110", "G", "箱体组件", "P100", "1", "1", "", "", "", " ", "", "" }, row(sheet, 3, columns));
        assertArrayEquals(new String[] { "P120", "Z", "传动组件", "P100", "2", "2" }, row(sheet, 4, 1, 5, 7, 10, 14, 15));
        // Heading rows such as 组    件 and 零    件 sit in column 7 between the groups they
        // introduce.
        assertEquals("组    件", cell(sheet, 5, 7));
        assertArrayEquals(new String[] { "P121", "齿轮轴", "P120", "1", "2" }, row(sheet, 6, 1, 7, 10, 14, 15));
        assertEquals("零    件", cell(sheet, 7, 7));
        // P111: 2 in P110 and 3 in each of the two P121: 8 a set, 1.5 kg each.
        assertArrayEquals(new String[] { "P111", "Z", "箱盖", "P110", "2", "8", "1500", "12000", "HT200", "灰铸铁 GB/T 9439", "JT-1", "" },
                row(sheet, 8, columns));
        assertArrayEquals(new String[] { "", "P121", "3", "" }, row(sheet, 9, 1, 10, 14, 15));
        assertEquals("借用零件", cell(sheet, 10, 7));
        assertArrayEquals(new String[] { "P112", "垫片", "P110", "4", "4", "P113" }, row(sheet, 11, 1, 7, 10, 14, 15, 34));
        assertEquals("标 准 件", cell(sheet, 12, 7));
        assertArrayEquals(new String[] { "B001", "螺栓M8", "8", "8" }, row(sheet, 13, 1, 7, 14, 15));
        assertEquals("成  件", cell(sheet, 14, 7));
        assertArrayEquals(new String[] { "C001", "轴承", "P120", "2A组", "4A组" }, row(sheet, 15, 1, 7, 10, 14, 15));
        assertEquals("辅助材料", cell(sheet, 16, 7));
        assertArrayEquals(new String[] { "M001", "润滑脂", "按需", "按需" }, row(sheet, 17, 1, 7, 14, 15));
        assertEquals("", cell(sheet, 18, 1));
        // Cover footer: product name, list code, page totals, and 第2版 built from the version typed
        // above.
        assertArrayEquals(new String[] { "减速器", "JS01-MX", "共1页", "第1页", "第2版" }, new String[] { cell(sheet, 32, 26),
                cell(sheet, 32, 32), cell(sheet, 35, 32), cell(sheet, 35, 33), cell(sheet, 35, 35) });
    }

    @Test
    public void productListBodyPageClosesAHeadingOnItsLastRow() throws Exception
    {
        // Replaces the fixture with the long structure; the @After close then shuts this new host.
        host.close();
        host = new HostFixture("pse-reports-long.xml");
        host.openApplication("PSE");
        pse = (PSEApplication) host.desktop.getCurrentApplication();
        open("T1", true);
        host.clickMenu("报表", "产品明细表");
        enterVersion("1");

        HSSFWorkbook book = attached(topRevision(), "IMAN_specification", "T1/AMX");
        // The long structure needs three pages in all, as the cover's page total shows.
        assertEquals("共3页", cell(book.getSheet("明细表首页"), 35, 32));
        // Rows 30-61 of the table fill the first body page (sheet rows 2-33): the heading closes it.
        HSSFSheet body = book.getSheet("明细表正文");
        assertEquals("C58", cell(body, 32, 1));
        // Body pages are 37 sheet rows high (370 rows make ten pages in the blank layout), so 2 +
        // 37 is the first table row of the second body page.
        assertEquals("S1", cell(body, 2 + 37, 1));
        assertEquals("标 准 件", cell(body, 33, 7));
        // The heading on the page's last row gets a medium bottom border that closes the page,
        // while the row above keeps a thin one.
        assertEquals(HSSFCellStyle.BORDER_MEDIUM, body.getRow(33).getCell((short) 7).getCellStyle().getBorderBottom());
        assertEquals(HSSFCellStyle.BORDER_THIN, body.getRow(32).getCell((short) 7).getCellStyle().getBorderBottom());
    }

    @Test
    public void drawingCatalogueListsOwnDrawingsByKind() throws Exception
    {
        open("P100", true);
        host.clickMenu("报表", "图样目录");
        enterVersion("3");

        HSSFSheet sheet = attached(topRevision(), "IMAN_specification", "P100/AML").getSheet("图样目录首页");
        assertEquals("JS01-ML 第3版", cell(sheet, 0, 12));
        assertEquals("共1页", cell(sheet, 1, 12));
        // Seventeen rows from sheet row 3, each joined as id|name; section headings have an empty
        // id.
        String[] listed = new String[17];
        for (int i = 0; i < listed.length; i++)
            listed[i] = cell(sheet, 3 + i, 1) + "|" + cell(sheet, 3 + i, 4);
        assertArrayEquals(new String[] { "|封 面", "|", "|发 出 单", "|", "|目 录", "|", "|明 细 表", "|", "|外 形 图", "P100|减速器外形图",
                "|总 图", "P110|箱体组件", "P120|传动组件", "|组 件 图", "P121|齿轮轴", "|零 件 图", "P111|箱盖" }, listed);
        // The row after the last listed drawing is empty.
        assertEquals("", cell(sheet, 20, 1));
    }

    @Test
    public void keyPartsCatalogueListsImportantThenKeyParts() throws Exception
    {
        open("P100", true);
        host.clickMenu("报表", "关键件/重要件目录");
        enterVersion("4");

        HSSFSheet sheet = attached(topRevision(), "IMAN_specification", "P100/AGZ").getSheet("关键件、重要件首页");
        assertEquals("JS01-GZ 第4版", cell(sheet, 0, 12));
        String[] listed = new String[6];
        for (int i = 0; i < listed.length; i++)
            listed[i] = cell(sheet, 3 + i, 1) + "|" + cell(sheet, 3 + i, 4);
        // The 重要件 section comes before 关键件, and the row after the last entry is blank.
        assertArrayEquals(new String[] { "|重要件", "P111|箱盖", "P120|传动组件", "|关键件", "P110|箱体组件", "|" }, listed);
    }

    /** 空白明细表 writes to c:\temp\mingxi.xls: here the folder c:/temp under the working folder. */
    @Test
    public void blankListLayoutIsWrittenToItsFixedFile() throws Exception
    {
        File folder = new File("c:", "temp");
        File file = new File(folder, "mingxi.xls");
        // Leftovers are removed first, so the first click finds no folder and reports a message
        // naming mingxi.xls.
        file.delete();
        folder.delete();
        open("P100", false);
        host.clickMenu("报表", "空白明细表");
        assertTrue(HostFixture.waitForMessage().contains("mingxi.xls"));
        try
        {
            // With the folder created, the second click can write the file; the loop waits up to
            // 10 s for it to gain content and the extra 500 ms leaves time for writing to finish.
            assertTrue(folder.mkdirs());
            host.clickMenu("报表", "空白明细表");
            for (int tries = 0; tries < 100 && file.length() == 0; tries++)
                Thread.sleep(100);
            Thread.sleep(500);
            FileInputStream in = new FileInputStream(file);
            HSSFWorkbook book = new HSSFWorkbook(in);
            in.close();
            HSSFSheet cover = book.getSheet("明细表首页");
            HSSFSheet pages = book.getSheet("明细表正文");
            assertArrayEquals(new String[] { "序号", "代  号", "名    称", "1", "30", "产 品 明 细 表" }, new String[] {
                    cell(cover, 0, 0), cell(cover, 0, 1), cell(cover, 0, 7), cell(cover, 2, 0), cell(cover, 31, 0), cell(cover, 35, 25) });
            // 370 rows are ten empty body pages of 37 rows each.
            assertEquals(369, pages.getLastRowNum());
            // The last page starts at row 333 with its header; rows 335 to 366 are numbered 1 to
            // 32 and row 367 carries the title.
            assertArrayEquals(new String[] { "序号", "1", "32", "产 品 明 细 表" }, new String[] { cell(pages, 333, 0),
                    cell(pages, 335, 0), cell(pages, 366, 0), cell(pages, 367, 26) });
        }
        finally
        {
            file.delete();
            folder.delete();
            // Also removes the c: folder that mkdirs created under the working directory.
            folder.getParentFile().delete();
        }
    }

    @Test
    public void processComponentEditorOpensOnTheSelectedLinesStructure() throws Exception
    {
        open("P100", false);
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // Row 1 is a child line; the editor still opens with the whole structure, rooted
                // at P100, in its tree.
                pse.getBOMPanel().getTreeTable().setSelectionRow(1);
                return null;
            }
        });
        host.clickMenu("工艺编制", "新增工艺组件");

        RouteEditor editor = HostFixture.waitForWindow(RouteEditor.class, "新增工艺组件");
        assertTrue(editor.isModal());
        JTree tree = HostFixture.find(editor.getContentPane(), JTree.class).get(0);
        YDIMANTreeNode top = (YDIMANTreeNode) tree.getModel().getRoot();
        assertEquals("P100", ((IMANComponentBOMLine) top.getComponent()).getItem().getProperty("item_id"));
        assertEquals("P110", ((IMANComponentBOMLine) ((YDIMANTreeNode) top.getChildAt(0)).getComponent()).getItem().getProperty("item_id"));
        // The root shows both child lines of P100.
        assertEquals(2, top.getChildCount());
    }

    /**
     * A null version skips the prompt for reports that refuse before asking for one; every refusal
     * must leave the top revision with no specification.
     */
    private void assertRefused(String itemId, boolean select, String item, String version, String message) throws Exception
    {
        open(itemId, select);
        host.clickMenu("报表", item);
        if (version != null)
            enterVersion(version);
        assertEquals(message, HostFixture.waitForMessage());
        assertEquals(0, topRevision().getRelatedComponents("IMAN_specification").length);
    }

    private void assertIdle() throws Exception
    {
        // Polls at most 50 times at 100 ms until the busy cursor is gone, then asserts the default
        // cursor.
        for (int tries = 0; tries < 50 && host.desktop.getCursor().getType() != Cursor.DEFAULT_CURSOR; tries++)
            Thread.sleep(100);
        assertEquals(Cursor.DEFAULT_CURSOR, host.desktop.getCursor().getType());
    }

    /** A refused report gives the busy desktop back. */
    @Test
    public void refusedProductListUnlocksTheDesktop() throws Exception
    {
        assertRefused("Q1", true, "产品明细表", "1", "PSE窗口的包含非法的item类型,不能进行报表操作,");
        assertIdle();
    }

    @Test
    public void refusedCataloguesUnlockTheDesktop() throws Exception
    {
        assertRefused("Q2", true, "关键件/重要件目录", "1", "PSE中的顶层中的首用型号不能为空,无法生成报表！");
        assertIdle();
        assertRefused("Q2", true, "图样目录", "1", "PSE中的顶层中的首用型号不能为空,无法生成报表！");
        assertIdle();
    }

    /** The product list counts whole pieces: a decimal quantity is reported and the desktop given back. */
    @Test
    public void productListReportsADecimalQuantity() throws Exception
    {
        // The quantity 2.5 fails whole-number parsing, and the parser's message is shown as it
        // stands.
        assertRefused("Q6", true, "产品明细表", "1", "For input string: \"2.5\"");
        assertIdle();
    }

    @Test
    public void reportsRefuseWhatTheirChecksRuleOut() throws Exception
    {
        // Nothing is selected because select is false, so the ERP export asks for a BOM line.
        assertRefused("P100", false, "ERP接口导出", null, "请选择一个BOMLine！");
        assertRefused("Q4", true, "产品明细表", null, "您没有权限进行数据的输出！");
        assertRefused("B001", true, "图样目录", null, "PSE窗口的最顶层必须是零部件");
        assertRefused("Q1", true, "ERP接口导出", null, "PSE窗口的包含非法的item类型,不能进行报表操作,");
        assertRefused("Q1", true, "产品明细表", "1", "PSE窗口的包含非法的item类型,不能进行报表操作,");
        assertRefused("Q2", true, "关键件/重要件目录", "1", "PSE中的顶层中的首用型号不能为空,无法生成报表！");
        assertRefused("Q2", true, "图样目录", "1", "PSE中的顶层中的首用型号不能为空,无法生成报表！");
        assertRefused("Q3", true, "关键件/重要件目录", "1", "没有满足报表的数据,无法生成报表！");
        assertRefused("Q5", true, "图样目录", "1", "PSE中的零件P111没有合适的版本可以使用");
    }
}
