/*
 * Selects folders in the Explorer fixture, runs 设计工具 > 归档清单 and reads the resulting .xls back with
 * Apache POI to check it row by row. Selecting nothing or an item instead of a folder brings up a
 * prompt and creates nothing. A folder whose data makes the action fail must still leave the
 * cursor at default and no WaitDialog showing.
 */
package com.velnerix.iman.explorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.velnerix.host.HostFixture;
import com.velnerix.iman.explorer.dialogs.WaitDialog;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;

/** 设计工具 > 归档清单 lists a folder's objects in an MSExcel dataset in Newstuff. */
public class XkImportSJ6ActionTest
{
    private HostFixture host;

    @Before
    public void open() throws Exception
    {
        host = new HostFixture("explorer.xml");
        host.openApplication("Explorer");
    }

    @After
    public void close()
    {
        host.close();
    }

    /**
     * Reads cells 0 to 15 of the row as strings. A missing or non-string cell makes the read
     * throw, so every one of the 16 columns has to be written as text.
     */
    private static String[] row(HSSFSheet sheet, int index)
    {
        HSSFRow row = sheet.getRow(index);
        String[] cells = new String[16];
        for (short i = 0; i < 16; i++)
            cells[i] = row.getCell(i).getStringCellValue();
        return cells;
    }

    @Test
    public void listsTheFolderInAWorkbookInNewstuff() throws Exception
    {
        host.selectInExplorer("归档-A 1");
        host.clickMenu("设计工具", "归档清单");
        // The message ends with the folder's name, which is also the dataset's name.
        assertEquals("您所选择的文件夹中的数据已经存放到newStuff下的MSExcel数据集下,名称为归档-A 1", HostFixture.waitForMessage());

        IMANComponent[] newStuff = host.desktop.getSession().getUser().getNewStuffFolder().getRelatedComponents("contents");
        assertEquals(1, newStuff.length);
        IMANComponentDataset dataset = (IMANComponentDataset) newStuff[0];
        assertEquals("MSExcel", dataset.getType());
        assertEquals("归档-A 1", dataset.getProperty("object_name"));
        File[] files = dataset.getFiles("excel");
        // The file name is the folder name with its hyphen and space turned into underscores, plus
        // .xls.
        assertEquals("归档_A_1.xls", files[0].getName());
        FileInputStream in = new FileInputStream(files[0]);
        HSSFWorkbook workbook = new HSSFWorkbook(in);
        in.close();
        assertEquals(1, workbook.getNumberOfSheets());
        assertEquals("归档-A 1", workbook.getSheetName(0));
        HSSFSheet sheet = workbook.getSheetAt(0);
        // The sheet writes a single space into cells left blank this way, which is distinct from
        // the empty string that other cells hold.
        String s = " ";
        assertEquals("图号", row(sheet, 0)[0]);
        assertEquals("完成审批日期", row(sheet, 0)[15]);
        // 图纸幅面 is lbj_fm, 更改单号 lbj_ggdh; a count of 0 shows as a space.
        assertArrayEquals(new String[] { "P001", "A", "壳体", "零部件", "X1", "A3", "2", "G-7", "A4", s, s, s, s, "首版", "tester",
                "2024-03-05" }, row(sheet, 1));
        // Further P001 rows repeat its first four cells and leave the form columns blank.
        assertArrayEquals(new String[] { "P001", "A", "壳体", "零部件", s, s, s, s, s, s, "规格", "技术条件", "MSWord", "说明", "tester",
                "2024-03-06" }, row(sheet, 2));
        assertArrayEquals(new String[] { "P001", "A", "壳体", "零部件", s, s, s, s, s, s, "表示", "图纸", "PDF", "", "tester", "" },
                row(sheet, 3));
        assertArrayEquals(new String[] { "T001", "B", "夹具", "工装", "GX", "A2", "3", "GD-1", "A4", "1", s, s, s, "", "tester", "" },
                row(sheet, 4));
        // Another type leaves the form columns empty rather than repeating the tooling's.
        assertArrayEquals(new String[] { "S001", "A", "螺钉", "标准件", "", "", "", "", "", "", s, s, s, "", "tester", "" },
                row(sheet, 5));
        // These rows blank the first ten columns and fill only the last six.
        assertArrayEquals(new String[] { s, s, s, s, s, s, s, s, s, s, "", "明细表", "MSExcel", "表", "tester", "2024-01-02" },
                row(sheet, 6));
        assertArrayEquals(new String[] { s, s, s, s, s, s, s, s, s, s, "", "备件", "备件属性表", "", "tester", "" }, row(sheet, 7));
        assertNull(sheet.getRow(8));
    }

    @Test
    public void asksForAFolder() throws Exception
    {
        host.clickMenu("设计工具", "归档清单");
        assertEquals("请选择一个文件夹！", HostFixture.waitForMessage());

        // A selected item, not a folder, gets the same prompt.
        host.selectInExplorer("T001/B;夹具");
        host.clickMenu("设计工具", "归档清单");
        assertEquals("请选择一个文件夹！", HostFixture.waitForMessage());
        assertEquals(0, host.desktop.getSession().getUser().getNewStuffFolder().getRelatedComponents("contents").length);
    }

    @Test
    public void unlocksTheDesktopOnAnError() throws Exception
    {
        host.selectInExplorer("坏数据");
        host.clickMenu("设计工具", "归档清单");
        assertTrue(HostFixture.waitForMessage().length() > 0);
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // Even after an error, the action must set the desktop cursor back to default and
                // hide its WaitDialog.
                assertEquals(Cursor.DEFAULT_CURSOR, host.desktop.getCursor().getType());
                for (java.awt.Window window : java.awt.Window.getWindows())
                    assertFalse(window instanceof WaitDialog && window.isShowing());
                return null;
            }
        });
        assertEquals(0, host.desktop.getSession().getUser().getNewStuffFolder().getRelatedComponents("contents").length);
    }
}
