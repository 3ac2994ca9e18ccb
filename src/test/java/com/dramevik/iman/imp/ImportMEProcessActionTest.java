/*
 * Drives the 导入工艺信息 dialog. Each test builds a fixture from explorer.xml, opens Explorer, picks
 * the menu entry and waits for the SelectMEPTypeDialog; confirm then fills in a file path and
 * presses 确定. The results are read back from the session: revision finds an item revision by its
 * ids, and fileOf checks the revision's single specification dataset and returns its file as
 * "name:content". Two tests feed faulty input and expect a message instead.
 */
package com.dramevik.iman.imp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.kernel.IMANComponentMEProcess;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.iTextField;

/** 设计工具 > 导入工艺信息 creates processes from a CSV file as YD_ImportMEProcessDefination.xml maps it. */
public class ImportMEProcessActionTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HostFixture host;
    private IMANSession session;
    private SelectMEPTypeDialog dialog;

    @Before
    public void open() throws Exception
    {
        host = new HostFixture("explorer.xml");
        host.openApplication("Explorer");
        session = host.desktop.getSession();
        host.clickMenu("设计工具", "导入工艺信息");
        dialog = HostFixture.waitForWindow(SelectMEPTypeDialog.class, "导入工艺信息");
    }

    @After
    public void close()
    {
        host.close();
    }

    private void confirm(final String path) throws Exception
    {
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // Every test imports as the default 总工艺 type; the assertion fails if the dialog
                // preselects another.
                assertEquals("总工艺", HostFixture.find(dialog.getContentPane(), JComboBox.class).get(0).getSelectedItem());
                // The path goes into the first iTextField of the dialog.
                HostFixture.find(dialog.getContentPane(), iTextField.class).get(0).setText(path);
                return null;
            }
        });
        HostFixture.click(HostFixture.button(dialog.getContentPane(), "确定"));
    }

    private IMANComponentItemRevision revision(String itemId, String revisionId) throws Exception
    {
        // Items are found by id through the Item type; a missing revision fails the test with both
        // ids.
        IMANComponentItem item = ((IMANComponentItemType) session.getTypeComponent("Item")).find(itemId);
        for (IMANComponent revision : item.getRelatedComponents("revision_list"))
            if (revision.getProperty("item_revision_id").equals(revisionId))
                return (IMANComponentItemRevision) revision;
        throw new AssertionError("no revision " + itemId + "/" + revisionId);
    }

    private static String fileOf(IMANComponentItemRevision revision, String type, String reference) throws Exception
    {
        // The dataset must be the revision's only specification, of the given type and named after
        // the item id. Only the first file of the reference is read, decoded as UTF-8 like the
        // data files the test writes.
        IMANComponent[] specifications = revision.getRelatedComponents("IMAN_specification");
        assertEquals(1, specifications.length);
        assertEquals(type, specifications[0].getType());
        assertEquals(revision.getProperty("item_id"), specifications[0].getProperty("object_name"));
        File[] files = ((IMANComponentDataset) specifications[0]).getFiles(reference);
        return files[0].getName() + ":" + new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
    }

    @Test
    public void createsAndRevisesProcessesWithTheirFormsAndFiles() throws Exception
    {
        String dir = folder.getRoot().getPath();
        // Data files are written as UTF-8 so fileOf can compare their content; the CSV itself is
        // written in GB2312.
        Files.write(new File(dir, "mp001.cxp").toPath(), "cxp-1".getBytes("UTF-8"));
        Files.write(new File(dir, "mp003.pdf").toPath(), "pdf-3".getBytes("UTF-8"));
        File csv = new File(dir, "processes.csv");
        // Ten columns per row: id, name, revision, file type, file name and directory, then the
        // four values expected on the master form as PartNo, OfferUnit, WorkPhase and Remark. The
        // second row ends with an empty remark.
        Files.write(csv.toPath(), Arrays.asList("编号,名称,版本,文件类型,文件名,路径,零件号,承制单位,工作阶段,备注",
                "MP001,壳体工艺,A,CXP,mp001.cxp," + dir + ",P001,一车间,试制,首次",
                "MP003,支架工艺,B,PDF,mp003.pdf," + dir + ",P003,二车间,批产,"), Charset.forName("GB2312"));
        confirm(csv.getPath());
        // An empty task on the event thread, so events queued by the click are handled before the
        // results are read.
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                return null;
            }
        });

        // MP001 revision A must be a 总工艺 process item carrying the row's name, form values and a
        // CXP dataset holding mp001.cxp.
        IMANComponentItemRevision created = revision("MP001", "A");
        assertTrue(created.getItem() instanceof IMANComponentMEProcess);
        assertEquals("总工艺", created.getItem().getType());
        assertEquals("壳体工艺", created.getItem().getProperty("object_name"));
        IMANComponent form = created.getRelatedComponent("IMAN_master_form_rev");
        assertArrayEquals(new String[] { "P001", "一车间", "试制", "首次" }, new String[] { form.getProperty("PartNo"),
                form.getProperty("OfferUnit"), form.getProperty("WorkPhase"), form.getProperty("Remark") });
        assertEquals("mp001.cxp:cxp-1", fileOf(created, "CXP", "cxp"));

        // MP003 gets revision B with the second row's values, while revision A keeps its OfferUnit
        // 三车间, so a new revision leaves the earlier one's form alone.
        IMANComponentItemRevision revised = revision("MP003", "B");
        form = revised.getRelatedComponent("IMAN_master_form_rev");
        assertArrayEquals(new String[] { "P003", "二车间", "批产", "" }, new String[] { form.getProperty("PartNo"),
                form.getProperty("OfferUnit"), form.getProperty("WorkPhase"), form.getProperty("Remark") });
        assertEquals("三车间", revision("MP003", "A").getRelatedComponent("IMAN_master_form_rev").getProperty("OfferUnit"));
        assertEquals("mp003.pdf:pdf-3", fileOf(revised, "PDF", "pdf"));

        // Newstuff must hold exactly the two process items, in the order of the CSV rows.
        assertEquals(Arrays.asList(created.getItem(), revised.getItem()),
                Arrays.asList(session.getUser().getNewStuffFolder().getRelatedComponents("contents")));
    }

    /** An import that stops is reported, not only printed. */
    @Test
    public void reportsARowWithTooFewColumns() throws Exception
    {
        File csv = folder.newFile("short.csv");
        // Only three columns, fewer than the 总工艺 mapping takes; stopping must reach the user as a
        // message.
        Files.write(csv.toPath(), Arrays.asList("编号,名称,版本", "MP009,壳体工艺,A"), Charset.forName("GB2312"));
        confirm(csv.getPath());
        assertEquals("导入文件列数不满足最小列数，请检查文件是否与导入类型相匹配", HostFixture.waitForMessage());
    }

    @Test
    public void asksForTheFile() throws Exception
    {
        // A single space counts as no file: the message asks for one and the dialog stays open.
        confirm(" ");
        assertEquals("请选择数据导入文件", HostFixture.waitForMessage());
        assertTrue(dialog.isShowing());
    }
}
