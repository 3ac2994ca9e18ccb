/*
 * Runs the three tooling summaries the way a user would. Each test opens Explorer through a
 * ReportRun, posts the popup menu for a folder under Home, clicks 工装报表 > entry and polls Newstuff
 * for the 工装Document whose dataset holds the workbook. Cells are read with ReportRun.row, whose
 * range the expected strings show joined by "|", and with cell. The last test checks that an empty
 * folder yields a message and no document.
 */
package com.dramevik.iman.frock.report;

import static com.dramevik.iman.report.ReportRun.cell;
import static com.dramevik.iman.report.ReportRun.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Point;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dramevik.iman.report.ReportRun;
import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentFolder;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.popupmenu.IMANComponentPopupMenuManager;

/** Explorer, right-click a folder > 工装报表 > the three tooling summaries. */
public class FrockAssemblyTest
{
    /**
     * Holds the host and session the helpers share; created before and closed after every test.
     */
    private ReportRun run;

    @Before
    public void open() throws Exception
    {
        run = new ReportRun();
        run.host.openApplication("Explorer");
    }

    @After
    public void close()
    {
        run.close();
    }

    /** Right-clicks the Home folder's folder of that name and clicks 工装报表 > entry. */
    private void clickFolderReport(final String folderName, String entry) throws Exception
    {
        final IMANComponentFolder home = run.session().getUser().getHomeFolder();
        // The popup is posted on the event thread for each Home entry whose object_name matches,
        // with a context of Home, that folder and the contents relation, at point 20,20 of the
        // desktop.
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call() throws Exception
            {
                for (IMANComponent folder : home.getRelatedComponents("contents"))
                    if (folder.getProperty("object_name").equals(folderName))
                        IMANComponentPopupMenuManager.post(run.host.desktop.getContentPane(), new Point(20, 20),
                                new AIFComponentContext[] { new AIFComponentContext(home, folder, "contents") });
                return null;
            }
        });
        // The menu is found afterwards by scanning every window for a visible popup; JMenu.getItem
        // returns null for separators, hence the null check.
        for (Window window : Window.getWindows())
            for (JPopupMenu popup : HostFixture.find(window, JPopupMenu.class))
                if (popup.isVisible())
                    for (JMenu menu : HostFixture.find(popup, JMenu.class))
                        if (menu.getText().equals("工装报表"))
                            for (int i = 0; i < menu.getItemCount(); i++)
                                if (menu.getItem(i) != null && menu.getItem(i).getText().equals(entry))
                                {
                                    final JMenuItem item = menu.getItem(i);
                                    popup.setVisible(false);
                                    HostFixture.click(item);
                                    return;
                                }
        // Reached when no visible popup offers the entry.
        fail("no popup entry 工装报表 > " + entry);
    }

    /** The workbook of the new 工装Document of that name in Newstuff. */
    private HSSFWorkbook waitForDocument(String name, String datasetName) throws Exception
    {
        // Polls every 100 ms, up to 600 times or about a minute. A matching document whose
        // workbook cannot be read yet is passed over and tried again on the next round.
        for (int tries = 0; tries < 600; tries++)
        {
            for (IMANComponent item : run.session().getUser().getNewStuffFolder().getRelatedComponents("contents"))
                if (item.getType().equals("工装Document") && item.getProperty("object_name").equals(name))
                {
                    IMANComponentItemRevision revision = (IMANComponentItemRevision) item.getRelatedComponent("revision_list");
                    HSSFWorkbook workbook = ReportRun.workbook(revision, datasetName);
                    if (workbook != null)
                        return workbook;
                }
            Thread.sleep(100);
        }
        // fail always throws, so the return is never reached; Java still needs a value on this
        // path.
        fail("no 工装Document " + name);
        return null;
    }

    @Test
    public void summarisesTheApplicationsOfTheFolderTreeByDate() throws Exception
    {
        clickFolderReport("工装申请", "工装申请单汇总");
        HSSFSheet sheet = waitForDocument("工装申请汇总", "工装申请单汇总表").getSheetAt(0);
        // Rows start at row 3 in ascending date order, and the empty A5 means exactly two rows;
        // the page footer sits in row 23.
        assertEquals("2024-03-01|JH-02|SQ-002|三车间|P-02|JSQ-1|ZL-200|1|0|2", row(sheet, "A3", "J3"));
        assertEquals("2024-03-02|JH-01|SQ-001|二车间|P-01|JSQ-1|JSQ-101|2|3|1", row(sheet, "A4", "J4"));
        assertEquals("", cell(sheet, "A5"));
        assertEquals("第 1 页|共 1 页", cell(sheet, "A23") + "|" + cell(sheet, "C23"));
    }

    @Test
    public void relatesEachApplicationToTheOrdersFoundByItsNumber() throws Exception
    {
        clickFolderReport("工装申请", "工装申请单关联与订货单关联汇总");
        HSSFSheet sheet = waitForDocument("工装订货单与申请单关联汇总", "工装订货单与申请单关联汇总").getSheetAt(0);
        // The application with no order keeps its order cells empty; the other carries the date,
        // number and state of the order found by its number.
        assertEquals("1|2024-03-01|SQ-002|||", row(sheet, "A3", "F3"));
        assertEquals("2|2024-03-05|SQ-001|2024-03-10|GZ-003|已发布", row(sheet, "A4", "F4"));
        assertEquals("", cell(sheet, "A5"));
    }

    @Test
    public void summarisesTheChangeNotes() throws Exception
    {
        clickFolderReport("工装申请", "工装修改意见单汇总");
        HSSFSheet sheet = waitForDocument("工装修改意见单汇总", "工装修改意见单汇总").getSheetAt(0);
        assertEquals("2024-03-03||YJ-001|二车间|P-01|JSQ-1|JSQ-101", row(sheet, "A3", "G3"));
        assertEquals("", cell(sheet, "A4"));
    }

    @Test
    public void aFolderWithoutOrdersOrNotesGivesNoReport() throws Exception
    {
        for (String entry : new String[] { "工装申请单汇总", "工装申请单关联与订货单关联汇总", "工装修改意见单汇总" })
        {
            clickFolderReport("空文件夹", entry);
            // For the empty folder every entry reports that there is nothing to output, and
            // Newstuff stays empty.
            assertEquals(entry, "没有可输出的数据", HostFixture.waitForMessage());
        }
        assertEquals(0, run.session().getUser().getNewStuffFolder().getRelatedComponents("contents").length);
    }
}
