/*
 * Runs 产品材料估算定额表 on JSQ-000 and checks the filled template, the document item it creates and the
 * process flags it sets. masterValue reads a string property from an item's latest master form.
 * The second test first creates WD-312 with revisions A and B, then checks that the chosen
 * revision A gets the tags.
 */
package com.dramevik.iman.report;

import static com.dramevik.iman.report.ReportRun.cell;
import static com.dramevik.iman.report.ReportRun.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemRevisionType;
import com.velnerix.iman.kernel.IMANComponentItemType;

/** PSE 材料估算 > 产品材料估算定额表 on 减速器 JSQ-000. */
public class MaterialComputeReportTest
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

    /**
     * Follows item, then latest revision, then the IMAN_master_form_rev relation to the form, and
     * returns one property as a string.
     */
    private String masterValue(String itemId, String property) throws Exception
    {
        IMANComponent form = run.item(itemId).getLatestItemRevision().getRelatedComponent("IMAN_master_form_rev");
        return ((IMANComponentForm) form).getFormIMANProperty(property).getStringValue();
    }

    @Test
    public void fillsTheTemplateWithTheLeafPartsBySectionOnTwoPages() throws Exception
    {
        run.host.clickMenu("材料估算", "产品材料估算定额表");
        run.fillDocument("WD-312", "A", "减速器材料估算", "BH-312", "确定");
        HSSFSheet sheet = run.waitForWorkbook("WD-312", "A", "产品材料定额估算表").getSheetAt(0);

        assertEquals("JSQ-1|减速器|BH-312", cell(sheet, "C3") + "|" + cell(sheet, "C4") + "|" + cell(sheet, "C5"));
        assertEquals("第 1 页|共 3 页", cell(sheet, "A6") + "|" + cell(sheet, "C6"));
        // J8 carries the 艺表312B code of this report's template.
        assertEquals("艺表312B|JSQ-1|BH-312|A", cell(sheet, "J8") + "|" + cell(sheet, "B9") + "|" + cell(sheet, "E9") + "|" + cell(sheet, "H9"));
        // quantities multiplied down the structure and summed per part: 2x3 + 1x4, 2x4 + 2
        assertEquals("专用件", cell(sheet, "A11"));
        assertEquals("JSQ-101|齿轮|10.0|45钢|45|GB/T699|正火|Φ80×30|Φ85×35|调质", row(sheet, "A13", "J13"));
        assertEquals("借用件(ZL-2)", cell(sheet, "A15"));
        assertEquals("ZL-201|垫片|2.0|Q235|Q235-A|GB/T700|热轧|Φ30×2||毛坯外购", row(sheet, "A17", "J17"));
        assertEquals("通用件", cell(sheet, "A19"));
        assertEquals("300100|电机|1.0|||||||外购", row(sheet, "A21", "J21"));
        assertEquals("标准件", cell(sheet, "A23"));
        assertEquals("GB/T5782-M8|螺栓|10.0|||||||外购", row(sheet, "A25", "J25"));
        assertEquals("第 2 页|共 3 页", cell(sheet, "A27") + "|" + cell(sheet, "C27"));
        // the second page is a copy of the page block, then filled
        assertEquals("代号|艺表312B", cell(sheet, "A30") + "|" + cell(sheet, "J28"));
        assertEquals("GB/T97-8|垫圈|8.0|||||||镀锌", row(sheet, "A31", "J31"));
        assertEquals("第 3 页|共 3 页", cell(sheet, "A47") + "|" + cell(sheet, "C47"));
        // The row index is zero-based: 26 is sheet row 27, whose A cell holds 第 2 页.
        assertTrue(sheet.isRowBroken(26));

        IMANComponentItem doc = run.item("WD-312");
        // The created document is a 工艺Document in the user's new-stuff folder, tagged 材料估算定额 and
        // tied to JSQ-000.
        assertEquals("工艺Document", doc.getType());
        assertTrue(Arrays.asList(run.session().getUser().getNewStuffFolder().getRelatedComponents("contents")).contains(doc));
        assertEquals("材料估算定额", masterValue("WD-312", "DocType"));
        assertEquals("JSQ-000", masterValue("WD-312", "RelPartID"));
        // the reported processes of the user are locked for the estimate editor, a released one stays
        assertEquals("N", masterValue("GY-JSQ-101", "edit1"));
        assertEquals("Y", masterValue("GY-300100", "edit1"));
    }

    @Test
    public void marksTheChosenRevisionOfAnExistingDocument() throws Exception
    {
        // Creates WD-312 revision A directly, then revises it to B, so the dialog's revision A is
        // an older one.
        IMANComponentItem existing = ((IMANComponentItemType) run.session().getTypeComponent("Item"))
                .create("WD-312", "A", "工艺Document", "减速器材料估算", "", null);
        existing.revise("B", "减速器材料估算", "");
        run.host.clickMenu("材料估算", "产品材料估算定额表");
        run.fillDocument("WD-312", "A", "减速器材料估算", "BH-312", "确定");
        run.waitForWorkbook("WD-312", "A", "产品材料定额估算表");

        // Revision A is looked up by id and revision, not as the latest, because latest would be
        // B.
        IMANComponentItemRevision chosen = ((IMANComponentItemRevisionType) run.session().getTypeComponent("ItemRevision"))
                .findRevision("WD-312", "A");
        IMANComponentForm form = (IMANComponentForm) chosen.getRelatedComponent("IMAN_master_form_rev");
        assertEquals("材料估算定额|JSQ-000", form.getFormIMANProperty("DocType").getStringValue() + "|"
                + form.getFormIMANProperty("RelPartID").getStringValue());
    }
}
