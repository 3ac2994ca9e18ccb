/*
 * Runs the MPP 工序目录表 report on process JG-101 inside GY-JSQ-101's structure and checks the header
 * and operation rows. It also checks the four refusals: no selection, an operation selected, the
 * whole 总工艺 selected, and a process opened without its 总工艺. Each test gets a fresh host; the
 * structure is opened on the event thread.
 */
package com.velnerix.cme.report;

import static com.dramevik.iman.report.ReportRun.cell;
import static com.dramevik.iman.report.ReportRun.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dramevik.iman.report.ReportRun;
import com.velnerix.host.HostFixture;
import com.velnerix.iman.pse.BOMApplication;

/** MPP 报表 > 工序目录表 for a process of 齿轮's 总工艺 GY-JSQ-101. */
public class OperationAssemblyTest
{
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
    public void listsTheSelectedProcesssOperationsUnderThePartsHeader() throws Exception
    {
        BOMApplication mpp = run.openStructure("MPP", "GY-JSQ-101");
        // A process line must be selected before the menu is clicked; the report writes its 工序目录
        // dataset on JG-101 revision A.
        run.selectLine(mpp, "JG-101");
        run.host.clickMenu("报表", "工序目录表");
        HSSFSheet sheet = run.waitForWorkbook("JG-101", "A", "工序目录").getSheetAt(0);

        // The header repeats the part's data (JSQ-101, 齿轮) above the process's operations.
        assertEquals("JSQ-1|JSQ-101|齿轮|A", cell(sheet, "B2") + "|" + cell(sheet, "D2") + "|" + cell(sheet, "F2") + "|" + cell(sheet, "H2"));
        assertEquals("45|齿面淬火|机加件|调质", cell(sheet, "B3") + "|" + cell(sheet, "D3") + "|" + cell(sheet, "F3") + "|" + cell(sheet, "H3"));
        assertEquals("Φ80×30|G|二车间机加工段", cell(sheet, "B4") + "|" + cell(sheet, "D4") + "|" + cell(sheet, "F4"));
        // a material operation is never marked key (GG); the station of an operation is its machine
        assertEquals("下料车间||10|下料||||||", row(sheet, "A6", "J6"));
        assertEquals("二车间|GG|20|车削|数控车床CK6140|||||", row(sheet, "A7", "J7"));
        assertEquals("二车间||30|铣键槽||||||", row(sheet, "A8", "J8"));
        // Three operations fit on one page, so this is 第 1 页 of 共 1 页.
        assertEquals("第 1 页|共 1 页", cell(sheet, "A16") + "|" + cell(sheet, "C16"));
    }

    @Test
    public void refusesWhatIsNoProcessOfAComplete总工艺OrHasNoOperations() throws Exception
    {
        BOMApplication mpp = run.openStructure("MPP", "GY-JSQ-101");
        run.host.clickMenu("报表", "工序目录表");
        // With nothing selected, the report refuses with 没有选中工艺对象.
        assertEquals("没有选中工艺对象", HostFixture.waitForMessage());

        // An operation line is not a process, so the report asks for one.
        run.selectLine(mpp, "OP-101-20");
        run.host.clickMenu("报表", "工序目录表");
        assertEquals("请选择工艺对象", HostFixture.waitForMessage());

        // The top 总工艺 line is refused with no data to write.
        run.selectLine(mpp, "GY-JSQ-101");
        run.host.clickMenu("报表", "工序目录表");
        assertEquals("没有可用的数据输出", HostFixture.waitForMessage());

        // Opened on JG-101 alone, the process has no 总工艺 above it, so the report asks to check the
        // structure and attaches no workbook.
        mpp = run.openStructure("MPP", "JG-101");
        run.selectLine(mpp, "JG-101");
        run.host.clickMenu("报表", "工序目录表");
        assertEquals("请确认工艺结构是否完整", HostFixture.waitForMessage());
        assertNull(ReportRun.workbook(run.item("JG-101").getLatestItemRevision(), "工序目录"));
    }
}
