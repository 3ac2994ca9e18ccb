/*
 * Checks that each of the five template reports refuses to start without a loaded structure, or
 * when the top of the structure is not a 零部件. It also checks that a document dialog with an empty
 * 编号 or a cancel creates no item and leaves the desktop usable.
 */
package com.dramevik.iman.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.velnerix.host.HostFixture;

/** The checks the five PSE template reports make before they write anything. */
public class ReportChecksTest
{
    /**
     * Each entry is a pair: the menu, then the item of one report; report[1] also serves as the
     * failure message in each assertion.
     */
    private static final String[][] REPORTS = { { "材料估算", "产品材料估算定额表" }, { "工艺编制", "工艺路线报表" },
            { "报表", "铸件合金材料定额报表" }, { "报表", "主要材料定额报表" }, { "报表", "外购件目录" } };

    private ReportRun run;

    @Before
    public void open() throws Exception
    {
        run = new ReportRun();
    }

    @After
    public void close()
    {
        run.close();
    }

    @Test
    public void eachReportNeedsALoadedStructureWithA零部件OnTop() throws Exception
    {
        // Only the application is opened, with no structure, so every report answers with
        // 请载入产品结构对象.
        run.host.openApplication("PSE");
        for (String[] report : REPORTS)
        {
            run.host.clickMenu(report[0], report[1]);
            assertEquals(report[1], "请载入产品结构对象", HostFixture.waitForMessage());
        }
        // 300100 is loaded as the top of the structure, which every report rejects with
        // 载入产品顶层类型非零部件.
        run.openStructure("PSE", "300100");
        for (String[] report : REPORTS)
        {
            run.host.clickMenu(report[0], report[1]);
            assertEquals(report[1], "载入产品顶层类型非零部件", HostFixture.waitForMessage());
        }
    }

    @Test
    public void aCancelledDocumentDialogCreatesNothing() throws Exception
    {
        run.openStructure("PSE", "JSQ-000");
        for (String[] report : REPORTS)
        {
            run.host.clickMenu(report[0], report[1]);
            // An empty 编号 is refused with 请输入编号, and the dialog stays open for the cancel that
            // follows.
            run.fillDocument("WD-1", "A", "报表", "", "确定");
            assertEquals(report[1], "请输入编号", HostFixture.waitForMessage());
            run.fillDocument("WD-1", "A", "报表", "BH-1", "取消");
            // The cancel is handled asynchronously; the pause gives it time before the test checks
            // that no WD-1 item exists.
            Thread.sleep(300);
            assertNull(report[1], run.item("WD-1"));
        }
        // After all five reports the new-stuff folder is still empty and the desktop is enabled
        // again.
        assertEquals(0, run.session().getUser().getNewStuffFolder().getRelatedComponents("contents").length);
        assertTrue(run.host.desktop.isEnabled());
    }
}
