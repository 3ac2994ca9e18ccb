/*
 * Shares the user-level steps of the report tests and reads back what the reports attach. The host
 * is built once on reports.xml; openStructure loads an item's latest revision into PSE or MPP, and
 * selectLine picks a tree row. fillDocument answers the document dialog. waitForWorkbook polls the
 * item's revisions until the named dataset holds its Excel file, and cell and row turn spreadsheet
 * addresses into joined text for the assertions.
 */
package com.dramevik.iman.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.velnerix.aif.common.AIFTreeNode;
import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.pse.BOMApplication;
import com.velnerix.util.iTextField;

/** Runs the Excel-template reports on the fixture reports.xml as a user would, and reads what they attach. */
public class ReportRun
{
    /**
     * Public so tests can click menus and reach the desktop; close() closes it.
     */
    public final HostFixture host;

    public ReportRun() throws Exception
    {
        host = new HostFixture("reports.xml");
    }

    public IMANSession session()
    {
        return host.desktop.getSession();
    }

    public IMANComponentItem item(String id) throws Exception
    {
        // Looks the id up through the Item type component; callers, waitForWorkbook among them,
        // treat null as no such item.
        return ((IMANComponentItemType) session().getTypeComponent("Item")).find(id);
    }

    /** Opens the application (PSE or MPP) on the structure of the item's latest revision. */
    public BOMApplication openStructure(final String application, final String itemId) throws Exception
    {
        // The application is opened and loaded on the Swing event thread, and the application
        // object is handed back to the caller.
        return HostFixture.onEdt(new Callable<BOMApplication>()
        {
            public BOMApplication call() throws Exception
            {
                BOMApplication bom = (BOMApplication) host.desktop.openApplication(application);
                bom.getBOMPanel().open(item(itemId).getLatestItemRevision());
                return bom;
            }
        });
    }

    /** Selects the first line of the open structure whose item has the id. */
    public void selectLine(final BOMApplication bom, final String itemId) throws Exception
    {
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call() throws Exception
            {
                JTree tree = bom.getBOMPanel().getTreeTable();
                // Each row is expanded as the loop reaches it, so its children join the rows still
                // to come. For example, expanding row 0 puts its children at rows 1 onward, and
                // the whole tree is searched depth-first in one pass.
                for (int row = 0; row < tree.getRowCount(); row++)
                {
                    tree.expandRow(row);
                    TreePath path = tree.getPathForRow(row);
                    IMANComponentBOMLine line = (IMANComponentBOMLine) ((AIFTreeNode) path.getLastPathComponent()).getComponent();
                    if (line.getItem().getProperty("item_id").equals(itemId))
                    {
                        tree.setSelectionPath(path);
                        return null;
                    }
                }
                // Thrown when no line has the id; onEdt passes it back to the test.
                throw new AssertionError("no line " + itemId);
            }
        });
    }

    /** Fills the document dialog (Item ID, 版本, 名称, 编号) and presses the button. */
    public void fillDocument(final String id, final String revision, final String name, final String bianHao, final String button)
            throws Exception
    {
        // Waits for the dialog by its title; the four text fields are assumed in order: ID,
        // revision, name, 编号.
        final InputDialog dialog = HostFixture.waitForWindow(InputDialog.class, "填写工艺Document的Item信息");
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                List<iTextField> fields = HostFixture.find(dialog.getContentPane(), iTextField.class);
                fields.get(0).setText(id);
                fields.get(1).setText(revision);
                fields.get(2).setText(name);
                fields.get(3).setText(bianHao);
                return null;
            }
        });
        // Clicked only after the field text is set on the event thread, so the dialog reads the
        // new values.
        HostFixture.click(HostFixture.button(dialog.getContentPane(), button));
    }

    /** Waits for the revision of the item to hold the named dataset with a file, and reads that workbook. */
    public HSSFWorkbook waitForWorkbook(String itemId, String revision, String datasetName) throws Exception
    {
        // 600 tries × 100 ms gives the report about 60 seconds before fail stops the test; the
        // return after fail only satisfies the compiler.
        for (int tries = 0; tries < 600; tries++)
        {
            IMANComponentItem item = item(itemId);
            if (item != null)
                for (IMANComponent revisionObject : item.getRelatedComponents("revision_list"))
                    if (revisionObject.getProperty("item_revision_id").equals(revision))
                    {
                        // The dataset may exist before its file is written; workbook then returns
                        // null and polling goes on.
                        HSSFWorkbook workbook = workbook((IMANComponentItemRevision) revisionObject, datasetName);
                        if (workbook != null)
                            return workbook;
                    }
            Thread.sleep(100);
        }
        fail("no dataset " + datasetName + " on " + itemId + "/" + revision);
        return null;
    }

    /** The workbook of the revision's dataset of that name, or null while it holds no file. */
    public static HSSFWorkbook workbook(IMANComponentItemRevision revision, String datasetName) throws Exception
    {
        for (IMANComponent component : revision.getRelatedComponents("IMAN_specification"))
            if (component instanceof IMANComponentDataset && component.getProperty("object_name").equals(datasetName))
            {
                // No file yet gives null; more than one file fails the assertion, since each
                // dataset is expected to hold exactly one workbook.
                File[] files = ((IMANComponentDataset) component).getFiles("excel");
                if (files.length == 0)
                    return null;
                assertEquals(1, files.length);
                FileInputStream in = new FileInputStream(files[0]);
                // The stream is closed even when HSSFWorkbook throws on a bad file.
                try
                {
                    return new HSSFWorkbook(in);
                }
                finally
                {
                    in.close();
                }
            }
        return null;
    }

    /** The text of a cell given as "B11" ("" when empty). */
    public static String cell(HSSFSheet sheet, String address)
    {
        // Counts the leading letters; the column is read in base 26 with A as 1. "B11" gives
        // column 2 and row index 10, and "AB5" gives 1 × 26 + 2 = 28.
        int letters = 0;
        while (Character.isLetter(address.charAt(letters)))
            letters++;
        int column = 0;
        for (char letter : address.substring(0, letters).toCharArray())
            column = column * 26 + letter - 'A' + 1;
        HSSFRow row = sheet.getRow(Integer.parseInt(address.substring(letters)) - 1);
        HSSFCell cell = row == null ? null : row.getCell((short) (column - 1));
        // A missing row, a missing cell or a blank cell all read as "". Other non-string cells are
        // read as numbers through String.valueOf, so 10 reads "10.0".
        if (cell == null || cell.getCellType() == HSSFCell.CELL_TYPE_BLANK)
            return "";
        return cell.getCellType() == HSSFCell.CELL_TYPE_STRING ? cell.getRichStringCellValue().getString()
                : String.valueOf(cell.getNumericCellValue());
    }

    /** The texts of the cells from..to (e.g. "A11", "J11") of one row. */
    public static String row(HSSFSheet sheet, String from, String to)
    {
        StringBuilder text = new StringBuilder();
        // The row number comes from stripping capital letters from from. The loop steps one char
        // at a time, so it only covers single-letter columns: A13 to R13 gives 18 cells joined by
        // "|", with no leading bar.
        int number = Integer.parseInt(from.replaceAll("[A-Z]", ""));
        for (char column = from.charAt(0); column <= to.charAt(0); column++)
            text.append(column == from.charAt(0) ? "" : "|").append(cell(sheet, column + "" + number));
        return text.toString();
    }

    public void close()
    {
        host.close();
    }
}
