/*
 * Runs 外购件目录 on JSQ-000 and checks the two-page list of bought parts. Each part gets a row, with
 * extra rows when several using units take it.
 */
package com.dramevik.iman.report;

import static com.dramevik.iman.report.ReportRun.cell;
import static com.dramevik.iman.report.ReportRun.row;
import static org.junit.Assert.assertEquals;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** PSE 报表 > 外购件目录 on 减速器 JSQ-000. */
public class OutsourcingPartReportTest
{
    private ReportRun run;

    @Before
    public void open() throws Exception
    {
        run = new ReportRun();
        run.openStructure("PSE", "JSQ-000");
    }

    @After
    public void close()
    {
        run.close();
    }

    @Test
    public void listsBoughtPartsByIdWithOneRowPerUsingUnit() throws Exception
    {
        run.host.clickMenu("报表", "外购件目录");
        run.fillDocument("WD-WG", "A", "减速器外购件目录", "BH-WG", "确定");
        // Reads the 外购件目录 dataset attached to WD-WG revision A.
        HSSFSheet sheet = run.waitForWorkbook("WD-WG", "A", "外购件目录").getSheetAt(0);

        assertEquals("JSQ-1|减速器|BH-WG|第 1 页|共 2 页", cell(sheet, "C3") + "|" + cell(sheet, "C4") + "|" + cell(sheet, "C5") + "|"
                + cell(sheet, "A6") + "|" + cell(sheet, "C6"));
        // G9 carries the revision on this template, where the other reports use H9.
        assertEquals("JSQ-1|BH-WG|A", cell(sheet, "B9") + "|" + cell(sheet, "E9") + "|" + cell(sheet, "G9"));
        assertEquals("|电机|300100||1.0|三车间|", row(sheet, "A11", "G11"));
        // An all-empty row separates one part's rows from the next.
        assertEquals("||||||", row(sheet, "A12", "G12"));
        // per using unit (the parent's 总工艺 supplier): 2 x 4 under JSQ-100, 2 under the product
        assertEquals("|螺栓|GB/T5782-M8||8.0|一车间|", row(sheet, "A13", "G13"));
        assertEquals("||||2.0|总装车间|", row(sheet, "A14", "G14"));
        assertEquals("|垫圈|GB/T97-8||8.0|一车间|", row(sheet, "A16", "G16"));
        // a part whose blank is bought (毛坯外购)
        assertEquals("|轴承座|ZL-200|铸件不得有砂眼|1.0|总装车间|", row(sheet, "A18", "G18"));
        assertEquals("||||||", row(sheet, "A20", "G20"));
        assertEquals("第 2 页|共 2 页", cell(sheet, "A21") + "|" + cell(sheet, "C21"));
    }
}
