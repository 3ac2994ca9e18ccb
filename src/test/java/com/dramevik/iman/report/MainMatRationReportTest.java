/*
 * Runs 主要材料定额报表 on JSQ-000 and checks the header cells and one row per part's material, grouped
 * under 专用件 and 借用件 section titles, on a two-page sheet.
 */
package com.dramevik.iman.report;

import static com.dramevik.iman.report.ReportRun.cell;
import static com.dramevik.iman.report.ReportRun.row;
import static org.junit.Assert.assertEquals;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** PSE 报表 > 主要材料定额报表 on 减速器 JSQ-000. */
public class MainMatRationReportTest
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
    public void reportsEachPartsMaterialOperationWithItsRationPerProduct() throws Exception
    {
        run.host.clickMenu("报表", "主要材料定额报表");
        run.fillDocument("WD-313", "A", "减速器主要材料定额", "BH-313", "确定");
        // The result is read from the 主要材料定额报表 dataset that the report attaches to WD-313 revision
        // A.
        HSSFSheet sheet = run.waitForWorkbook("WD-313", "A", "主要材料定额报表").getSheetAt(0);

        assertEquals("JSQ-1|减速器|BH-313|第 1 页|共 2 页", cell(sheet, "C3") + "|" + cell(sheet, "C4") + "|" + cell(sheet, "C5") + "|"
                + cell(sheet, "A6") + "|" + cell(sheet, "C6"));
        assertEquals("艺表313|JSQ-1|BH-313|A", cell(sheet, "R8") + "|" + cell(sheet, "B9") + "|" + cell(sheet, "E9") + "|" + cell(sheet, "H9"));
        assertEquals("专用件", cell(sheet, "B11"));
        // 棒料 values; the unit kept, 单件定额 x 单台数量 = 单台定额 and 总定额
        assertEquals("|JSQ-101|齿轮|10.0|2|Φ90|45钢|45|GB/T699|热轧|Φ90×40|kg|2.5|25.0|25.0|1.2|0.48|二车间", row(sheet, "A13", "R13"));
        assertEquals("借用件(ZL-2)", cell(sheet, "B15"));
        // 板料 values
        assertEquals("|ZL-200|轴承座|1.0||δ5|Q235|Q235-A|GB/T700|热轧|200×100×5|kg|0.8|0.8|0.8|0.6|0.75|三车间", row(sheet, "A17", "R17"));
        // An empty B19 shows there are no rows after the second section.
        assertEquals("", cell(sheet, "B19"));
        assertEquals("第 2 页", cell(sheet, "A27"));
    }
}
