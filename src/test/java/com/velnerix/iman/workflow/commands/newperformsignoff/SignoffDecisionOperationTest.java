/*
 * Sets the current user's signoff decision on the perform-signoffs task of a chosen job in the
 * Home folder, then checks the decision, the task states and the Excel title block of the root
 * task's dataset. start points the TEMP system property at a fresh temporary directory before
 * building the fixture, and close clears it. decide opens the dialog, selects the radio button
 * with the given text, types the comments and clicks OK. mine takes the last valid signoff as the
 * user's own. titleBlock reads every cell of the workbook's first sheet as text.
 */
package com.velnerix.iman.workflow.commands.newperformsignoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANAttachmentScope;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentProcess;
import com.velnerix.iman.kernel.IMANComponentSignoff;
import com.velnerix.iman.kernel.IMANComponentTask;
import com.velnerix.iman.kernel.IMANTaskState;

/** Open a review's perform-signoffs task in the Explorer and approve or reject the user's signoff. */
public class SignoffDecisionOperationTest
{
    /**
     * The expected title block when nothing has been stamped, written in the format titleBlock
     * produces; every placeholder cell still holds its ${...} template text.
     */
    private static final String UNSIGNED = "[[减速器 标题栏], [编制, ${编制}, ${编制.AppDate}], [审核, ${审核}, ${审核.AppDate}, ${审核.Comment}], "
            + "[审核(2), ${审核(1)}, ${审核(1).AppDate}, ${审核(1).Comment}], [审核(3), ${审核(2)}, ${审核(2).AppDate}], "
            + "[会签, ${审核.All}, ${审核.FinalDate}]]";

    private HostFixture host;
    private File temp;
    private IMANComponentTask root;
    private IMANComponentTask task;

    @Before
    public void start() throws Exception
    {
        temp = Files.createTempDirectory("signer").toFile();
        // Set before the HostFixture is built, so that it is already in place when the host
        // starts.
        System.setProperty("TEMP", temp.getPath());
        host = new HostFixture("workflow.xml");
        host.openApplication("Explorer");
    }

    @After
    public void close()
    {
        host.close();
        // Cleared so that TEMP does not leak into later tests in the same JVM.
        System.clearProperty("TEMP");
    }

    /** Opens the perform-signoffs task of the Home folder's job, picks the decision, types the comments and presses OK. */
    private void decide(int job, final String decision, final String comments) throws Exception
    {
        // job is an index into the Home folder's contents; the tests use 2, 3 and 4.
        root = ((IMANComponentProcess) host.desktop.getSession().getUser().getHomeFolder().getRelatedComponents("contents")[job])
                .getRootTask();
        task = root.getSubtask("审核").getSubtask("perform-signoffs");
        host.openInExplorer(task);
        final PerformSignoffDialog dialog = HostFixture.waitForWindow(PerformSignoffDialog.class, null);
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                for (JRadioButton button : HostFixture.find(dialog.getContentPane(), JRadioButton.class))
                    button.setSelected(button.getText().equals(decision));
                HostFixture.find(dialog.getContentPane(), JTextArea.class).get(0).setText(comments);
                return null;
            }
        });
        HostFixture.click(HostFixture.button(dialog.getContentPane(), "确定"));
    }

    private IMANComponentSignoff mine() throws Exception
    {
        IMANComponentSignoff[] signoffs = task.getValidSignoffs();
        // Takes the last valid signoff as the user's; an empty array throws
        // ArrayIndexOutOfBoundsException.
        return signoffs[signoffs.length - 1];
    }

    /** The text cells of the target dataset's workbook, row by row. */
    private String titleBlock() throws Exception
    {
        // Uses the first attachment the root task returns for GLOBAL scope and argument 1, and
        // casts it to a dataset.
        IMANComponentDataset dataset = (IMANComponentDataset) root.getAttachments(IMANAttachmentScope.GLOBAL, 1)[0];
        // Reads the dataset's first "excel" file with POI's HSSF classes, which handle the binary
        // .xls format.
        InputStream in = new FileInputStream(dataset.getFiles("excel")[0]);
        HSSFWorkbook workbook = new HSSFWorkbook(new POIFSFileSystem(in));
        in.close();
        List<List<String>> rows = new ArrayList<List<String>>();
        for (Iterator<?> r = workbook.getSheetAt(0).rowIterator(); r.hasNext();)
        {
            List<String> cells = new ArrayList<String>();
            for (Iterator<?> c = ((HSSFRow) r.next()).cellIterator(); c.hasNext();)
                cells.add(((HSSFCell) c.next()).getRichStringCellValue().getString());
            rows.add(cells);
        }
        // Nested List.toString gives the "[[..], [..]]" shape that UNSIGNED uses.
        return rows.toString();
    }

    @Test
    public void theLastApprovalCompletesTheReviewAndStampsTheTitleBlock() throws Exception
    {
        // In job 2, this approval is the last one needed, so it completes both the
        // perform-signoffs task and the root task.
        decide(2, "批准", "可以");
        host.waitForOperations();
        assertEquals(89, mine().getDecision().getIntValue());
        assertEquals("可以", mine().getComments());
        assertEquals(IMANTaskState.COMPLETED, task.getState());
        assertEquals(IMANTaskState.COMPLETED, root.getState());
        // The row for the new approval is expected to carry today's date in yyyyMMdd form; the
        // "审核(3)" row keeps its placeholders because no third signoff fills it.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals("[[减速器 标题栏], [编制, 张三, 20240105], [审核, 李四, 20240106, 同意], [审核(2), 张三, " + today
                + ", ], [审核(3), ${审核(2)}, ${审核(2).AppDate}], [会签, 李四,张三, 20240106]]", titleBlock());
    }

    @Test
    public void aRejectionIsRecordedAndStampsNothing() throws Exception
    {
        // A rejection is stored with its comments, but the task stays started and the workbook
        // keeps every placeholder.
        decide(2, "拒绝", "尺寸有误");
        host.waitForOperations();
        assertEquals(78, mine().getDecision().getIntValue());
        assertEquals("尺寸有误", mine().getComments());
        assertEquals(IMANTaskState.STARTED, task.getState());
        assertEquals(UNSIGNED, titleBlock());
    }

    @Test
    public void anApprovalShortOfAllSignoffsStampsNothing() throws Exception
    {
        // In job 3, the approval is stored but is not the last needed, so nothing is stamped and
        // the task stays started.
        decide(3, "批准", "");
        host.waitForOperations();
        assertEquals(89, mine().getDecision().getIntValue());
        assertEquals(IMANTaskState.STARTED, task.getState());
        assertEquals(UNSIGNED, titleBlock());
    }

    @Test
    public void aCompletedTaskTakesNoDecision() throws Exception
    {
        root = ((IMANComponentProcess) host.desktop.getSession().getUser().getHomeFolder().getRelatedComponents("contents")[4])
                .getRootTask();
        decide(4, "批准", "");
        // Three messages arrive in this order: the completed-task notice, a failure message
        // starting "设置签审决定失败", then the notice again.
        assertEquals("任务已完成, 不能再设置签审决定", HostFixture.waitForMessage());
        assertTrue(HostFixture.waitForMessage().startsWith("设置签审决定失败"));
        assertEquals("任务已完成, 不能再设置签审决定", HostFixture.waitForMessage());
        host.waitForOperations();
        // The user's signoff keeps decision value 0.
        assertEquals(0, mine().getDecision().getIntValue());
    }
}
