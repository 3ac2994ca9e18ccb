/*
 * Runs the 铸件合金材料定额报表 report on the JSQ-000 structure and checks both sheets of the attached
 * workbook. Each test opens the structure, clicks the menu, fills the document dialog and waits
 * for the dataset on WD-314 revision A.
 */
package com.dramevik.iman.report;

import static com.dramevik.iman.report.ReportRun.cell;
import static com.dramevik.iman.report.ReportRun.row;
import static org.junit.Assert.assertEquals;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** PSE 报表 > 铸件合金材料定额报表 on 减速器 JSQ-000: sheets 铸件合金 and 材料定额. */
public class CastMatRationReportTest
{
    private ReportRun run;

    @Before
    public void open() throws Exception
    {
        run = new ReportRun();
        // Opened fresh before each test; close() releases the host afterwards.
        run.openStructure("PSE", "JSQ-000");
    }

    @After
    public void close()
    {
        run.close();
    }

    @Test
    public void fillsBothSheetsFromTheRationFormsOfThePartsProcesses() throws Exception
    {
        run.host.clickMenu("报表", "铸件合金材料定额报表");
        run.fillDocument("WD-314", "A", "减速器铸件合金定额", "BH-314", "确定");
        HSSFWorkbook book = run.waitForWorkbook("WD-314", "A", "铸件合金材料定额报表");

        HSSFSheet cast = book.getSheet("铸件合金");
        // The page count 3 spans both sheets: 铸件合金 holds pages 1 and 2 (A27), and 材料定额 holds page
        // 3 (A20).
        assertEquals("JSQ-1|减速器|BH-314|第 1 页|共 3 页", cell(cast, "C3") + "|" + cell(cast, "C4") + "|" + cell(cast, "C5") + "|"
                + cell(cast, "A6") + "|" + cell(cast, "C6"));
        assertEquals("艺表314|JSQ-1|BH-314|A", cell(cast, "R8") + "|" + cell(cast, "B9") + "|" + cell(cast, "E9") + "|" + cell(cast, "H9"));
        assertEquals("专用件", cell(cast, "A11"));
        // row joins cells A through R with "|", so an empty cell shows as nothing between two
        // bars. Numbers read back in double form, for example 10.0.
        assertEquals("JSQ-101|齿轮|ZL104|ZL104|GB/T1173|10.0|2|1.05|1.2|1.5|1.1|1.65|5%|0.08|0.8|1.9|7Z|砂型铸造", row(cast, "A13", "R13"));
        assertEquals("借用件(ZL-2)", cell(cast, "A15"));
        assertEquals("ZL-200|轴承座|HT200|HT200|GB/T9439|1.0||3.5|3.5|4.2|1.05|4.4|3%|0.13|0.83|4.6|7Z|金属型", row(cast, "A17", "R17"));
        assertEquals("第 2 页", cell(cast, "A27"));

        // 材料定额: the forms of the types in 主要材料定额列表; 单台数量 the total, 最大外形尺寸 kept
        HSSFSheet ration = book.getSheet("材料定额");
        assertEquals("艺表314|JSQ-1|BH-314|A", cell(ration, "R1") + "|" + cell(ration, "B2") + "|" + cell(ration, "E2") + "|" + cell(ration, "H2"));
        assertEquals("专用件", cell(ration, "B4"));
        // Column A is empty on this sheet, which is why the joined row starts with a bar.
        assertEquals("|JSQ-101|齿轮|10.0|2|Φ80×30|45钢|45|GB/T699|正火||||||1.05||二车间", row(ration, "A6", "R6"));
        assertEquals("借用件(ZL-2)", cell(ration, "B8"));
        assertEquals("|ZL-200|轴承座|1.0||200×120×60|Q235|Q235-A|GB/T700|铸态||||||3.5||三车间", row(ration, "A10", "R10"));
        assertEquals("第 3 页", cell(ration, "A20"));
    }
}
