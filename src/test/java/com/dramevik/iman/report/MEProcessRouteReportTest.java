/*
 * Runs 工艺路线报表 on JSQ-000 and checks the sheet's header, its occurrence rows and the document and
 * process forms it leaves behind. The nesting depth of a line shows as the column holding its id:
 * A for the product, B for its children, C and D further down, with one blank row between entries.
 */
package com.dramevik.iman.report;

import static com.dramevik.iman.report.ReportRun.cell;
import static com.dramevik.iman.report.ReportRun.row;
import static org.junit.Assert.assertEquals;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.velnerix.iman.kernel.IMANComponentForm;

/** PSE 工艺编制 > 工艺路线报表 on 减速器 JSQ-000. */
public class MEProcessRouteReportTest
{
    private ReportRun run;

    @Before
    public void open() throws Exception
    {
        run = new ReportRun();
        // Each test starts from a fresh host with JSQ-000 loaded in PSE.
        run.openStructure("PSE", "JSQ-000");
    }

    @After
    public void close()
    {
        run.close();
    }

    @Test
    public void listsEveryOccurrenceAtItsLevelWithTheProcessComponentAndItsChildrenFirst() throws Exception
    {
        run.host.clickMenu("工艺编制", "工艺路线报表");
        run.fillDocument("WD-302", "A", "减速器工艺路线", "BH-302", "确定");
        HSSFSheet sheet = run.waitForWorkbook("WD-302", "A", "工艺路线报表").getSheetAt(0);

        // There are four pages in all; the 第 n 页 cells at A11, A32 and A52 mark where pages 2 to 4
        // begin.
        assertEquals("JSQ-1|BH-302|第 1 页|共 4 页|第 2 页",
                cell(sheet, "C3") + "|" + cell(sheet, "C4") + "|" + cell(sheet, "A5") + "|" + cell(sheet, "C5") + "|" + cell(sheet, "A11"));
        assertEquals("艺表302|JSQ-1|A", cell(sheet, "N13") + "|" + cell(sheet, "B14") + "|" + cell(sheet, "H14"));
        assertEquals("JSQ-000|||||||减速器|1.0||总装车间|||", row(sheet, "A16", "N16"));
        // The components' rows start at row 18 and repeat every two rows; the trailing columns
        // hold supplier, cooperation, store and remark.
        assertEquals("|JSQ-100||||||箱体组件|2.0||一车间|||组件装配", row(sheet, "A18", "N18"));
        // the process component one level down, counted as its part; the parts it names under it
        assertEquals("||GYZJ-100|||||箱体工艺组件|2.0|||||", row(sheet, "A20", "N20"));
        assertEquals("|||JSQ-101||||齿轮|10.0|2|二车间|热处理厂RC-1|总装库|关键件", row(sheet, "A22", "N22"));
        assertEquals("||GB/T5782-M8|||||螺栓|10.0|1|外购|||", row(sheet, "A24", "N24"));
        assertEquals("||GB/T97-8|||||垫圈|8.0||外购|||", row(sheet, "A26", "N26"));
        // ZL-200 sits at level B, and the same part JSQ-101 recurs under it at level C with its
        // own row.
        assertEquals("|ZL-200||||||轴承座|1.0||三车间|毛坯外购||", row(sheet, "A28", "N28"));
        assertEquals("||JSQ-101|||||齿轮|10.0|2|二车间|热处理厂RC-1|总装库|关键件", row(sheet, "A30", "N30"));
        assertEquals("第 3 页", cell(sheet, "A32"));
        // 入库 库: the parent's supplier
        assertEquals("||ZL-201|||||垫片|2.0||三车间||三车间|", row(sheet, "A36", "N36"));
        assertEquals("||300100|||||电机|1.0||外购|||", row(sheet, "A38", "N38"));
        assertEquals("|GB/T5782-M8||||||螺栓|10.0|1|外购|||", row(sheet, "A40", "N40"));
        // An empty B42 shows the listing ends after the GB/T5782-M8 row at 40.
        assertEquals("", cell(sheet, "B42"));
        assertEquals("第 4 页", cell(sheet, "A52"));

        // The report's document revision is tagged 工艺路线 and tied to the top part; the reported
        // process GY-JSQ-101 gets edit "N" afterwards.
        IMANComponentForm doc = (IMANComponentForm) run.item("WD-302").getLatestItemRevision().getRelatedComponent("IMAN_master_form_rev");
        assertEquals("工艺路线|JSQ-000", doc.getProperty("DocType") + "|" + doc.getProperty("RelPartID"));
        IMANComponentForm process = (IMANComponentForm) run.item("GY-JSQ-101").getLatestItemRevision().getRelatedComponent("IMAN_master_form_rev");
        assertEquals("N", process.getProperty("edit"));
    }
}
