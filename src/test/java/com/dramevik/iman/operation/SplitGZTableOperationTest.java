/*
 * Drives 生成工装跟踪单 on tooling order GZ-1 from Explorer. split() starts the entry; fill() waits for
 * the NewGZInfoDialog, presses every 指定 button, sets the order names and confirms; toolIds() reads
 * the tool ids from a dataset's workbook with POI. The first test splits the order and checks the
 * three new items in the user's NewStuff folder by position. The second runs the refusals one
 * after another, each left in place for the next: an incomplete dialog, a workbook lacking the 类别
 * column, a dataset with no Excel file, a renamed dataset and an unfinished workflow. It then
 * checks that none of these runs made an item.
 */
package com.dramevik.iman.operation;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JTree;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.kernel.IMANComponentProcess;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.iTextField;

/** 生成工装跟踪单 on a tooling order revision: the order split into a 刀具, a 夹具 and a 量具 order. */
public class SplitGZTableOperationTest
{
    private HostFixture host;
    private IMANSession session;
    private JTree explorer;

    @Before
    public void open() throws Exception
    {
        host = new HostFixture("popups.xml");
        session = host.desktop.getSession();
        host.openApplication("Explorer");
        // The last showing JTree becomes the Explorer tree.
        for (JTree tree : HostFixture.find(host.desktop.getContentPane(), JTree.class))
            if (tree.isShowing())
                explorer = tree;
    }

    @After
    public void close()
    {
        host.close();
    }

    private void split() throws Exception
    {
        HostFixture.click(HostFixture.menuItem(HostFixture.rightClick(explorer, "GZ-1/A;轴工装订单"), "生成工装跟踪单..."));
    }

    /** Presses the three 指定 buttons, names the three orders (where names are given) and presses 确定. */
    private void fill(final String... names) throws Exception
    {
        // Waits for the dialog by its class and title before touching its fields.
        final NewGZInfoDialog dialog = HostFixture.waitForWindow(NewGZInfoDialog.class, "拆分工装订单");
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // Every button labelled 指定 is pressed, whatever its position in the dialog.
                for (JButton button : HostFixture.find(dialog.getContentPane(), JButton.class))
                    if (button.getText().equals("指定"))
                        button.doClick();
                List<iTextField> fields = HostFixture.find(dialog.getContentPane(), iTextField.class);
                // Text fields are picked by position: names[i] goes to field 3*i+2, so the three
                // names land in fields 2, 5 and 8; fewer names leave the later fields untouched.
                for (int i = 0; i < names.length; i++)
                    fields.get(3 * i + 2).setText(names[i]);
                return null;
            }
        });
        // Confirming happens after the callable has returned, so the fields are already filled
        // when 确定 is pressed.
        HostFixture.click(HostFixture.button(dialog.getContentPane(), "确定"));
    }

    /** Column B (工装编号) of the dataset's workbook in the rows numbered in column A (序号). */
    private static List<String> toolIds(IMANComponentDataset dataset) throws Exception
    {
        // The workbook must be the dataset's only "excel" file.
        File[] files = dataset.getFiles("excel");
        assertEquals(1, files.length);
        FileInputStream in = new FileInputStream(files[0]);
        // HSSFWorkbook reads the whole stream in its constructor, so the stream can be closed
        // before the sheet is used.
        HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
        in.close();
        List<String> ids = new ArrayList<String>();
        // Reading starts at index 3, the fourth row, skipping the rows above it.
        for (int r = 3; r <= sheet.getLastRowNum(); r++)
        {
            HSSFRow row = sheet.getRow(r);
            // Rows that are missing, have no column A cell or whose column A cell type is not 0
            // are skipped; only the remaining rows give an id from column B.
            if (row != null && row.getCell((short) 0) != null && row.getCell((short) 0).getCellType() == 0)
                ids.add(row.getCell((short) 1).getRichStringCellValue().getString());
        }
        return ids;
    }

    @Test
    public void splitsTheOrderIntoThreeToolingOrders() throws Exception
    {
        split();
        fill("轴刀具订单", "轴夹具订单", "轴量具订单");
        assertEquals("生成工装跟踪单操作完成，拆分后的工装订单对象在NewStuff下", HostFixture.waitForMessage(60));

        // Exactly three items appear; made[i] is matched to expected[i] by position, so the
        // folder's order must be 刀具, 夹具, 量具.
        IMANComponent[] made = session.getUser().getNewStuffFolder().getRelatedComponents("contents");
        assertEquals(3, made.length);
        // Each row holds the dataset name, the item name and the ids read from the dataset's
        // workbook.
        String[][] expected = { { "刀具", "轴刀具订单", "[D-001, D-002]" }, { "夹具", "轴夹具订单", "[J-001]" }, { "量具", "轴量具订单", "[L-001]" } };
        for (int i = 0; i < 3; i++)
        {
            IMANComponentItem item = (IMANComponentItem) made[i];
            assertEquals("工装订单", item.getType());
            assertEquals(expected[i][1], item.getProperty("object_name"));
            IMANComponent[] datasets = item.getLatestItemRevision().getRelatedComponents("IMAN_specification");
            assertEquals(1, datasets.length);
            assertEquals(expected[i][0], datasets[0].getProperty("object_name"));
            assertEquals(expected[i][2], toolIds((IMANComponentDataset) datasets[0]).toString());
        }
    }

    @Test
    public void refusesAnOrderWithoutItsFinishedProcessOrWorkbook() throws Exception
    {
        split();
        NewGZInfoDialog dialog = HostFixture.waitForWindow(NewGZInfoDialog.class, "拆分工装订单");
        // Confirming without pressing 指定 or typing names must be refused.
        HostFixture.click(HostFixture.button(dialog.getContentPane(), "确定"));
        assertEquals("信息输入不完整，请检查", HostFixture.waitForMessage());
        // The dialog stays open after the refusal, so it is closed here before the next run.
        dialog.dispose();

        IMANComponentItemRevision order = ((IMANComponentItemType) session.getTypeComponent("Item")).find("GZ-1").getLatestItemRevision();
        IMANComponentDataset workbook = (IMANComponentDataset) order.getRelatedComponent("IMAN_specification");
        // A workbook without the 类别 column cannot be split: no order is made, and no success shown.
        File sheet = new File(getClass().getResource("/fixtures/popups/工序目录.xls").toURI());
        workbook.removeFiles("excel");
        workbook.setFiles(new String[] { sheet.getPath() }, new String[] { "excel" });
        split();
        fill("轴刀具订单", "轴夹具订单", "轴量具订单");
        assertEquals("工装订单拆分失败，生成工装订单跟踪操作失败", HostFixture.waitForMessage(60));

        // With no Excel file left, the refusal comes right after split(), before any dialog.
        workbook.removeFiles("excel");
        split();
        assertEquals("工装订单数据集中不存在Excel文件，生成工装订单跟踪操作失败", HostFixture.waitForMessage());

        // Renaming the dataset to 订单 makes the lookup of the order's dataset fail.
        workbook.getIMANProperty("object_name").setStringValue("订单");
        split();
        assertEquals("工装订单数据集不存在，生成工装订单跟踪操作失败", HostFixture.waitForMessage());

        // Every workflow process referencing the order gets its root task's state set to Started,
        // which must be refused as an unfinished request process.
        for (AIFComponentContext reference : order.whereReferenced())
            if (reference.getComponent() instanceof IMANComponentProcess)
                ((IMANComponentProcess) reference.getComponent()).getRootTask().getIMANProperty("state").setStringValue("Started");
        split();
        assertEquals("工装订单未走或未走完工装订单申请流程", HostFixture.waitForMessage());
        // None of the refused runs may leave a new item in NewStuff.
        assertEquals(0, session.getUser().getNewStuffFolder().getRelatedComponents("contents").length);
    }
}
