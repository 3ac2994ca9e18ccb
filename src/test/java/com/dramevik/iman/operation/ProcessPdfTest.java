/*
 * Drives two menu entries of machining process MEP-1 in MPP and checks the PDFs they produce.
 * openProcess() types MEP-1 into the BOM panel, presses 打开 on the event thread and keeps the
 * panel's tree table; choose() right-clicks the process line and picks an entry. pdfText() and
 * assertInOrder() are static so ConvertToPDFOperationTest can reuse them. The first test finds the
 * 汇总PDF dataset on the process revision and checks its single file. The second prints to a fresh
 * folder, polls until the file exists and no WaittingDialog is showing, and checks the order of
 * its text.
 */
package com.dramevik.iman.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dramevik.iman.util.WaittingDialog;
import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.pse.BOMPanel;

/**
 * PDF文件生成 and 工艺打印 on a part machining process in MPP: its 工序目录 and 工艺装备项目表
 * workbooks and its two operations' cards, which share a file name, turned into PDFs and merged in
 * that order.
 */
public class ProcessPdfTest
{
    private HostFixture host;
    private JTree structure;

    @Before
    public void openProcess() throws Exception
    {
        host = new HostFixture("popups.xml");
        host.openApplication("MPP");
        final BOMPanel panel = HostFixture.find(host.desktop.getContentPane(), BOMPanel.class).get(0);
        // Setting the text and clicking happen on the event thread, and onEdt returns once the
        // callable has run.
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                HostFixture.find(panel, JTextField.class).get(0).setText("MEP-1");
                HostFixture.button(panel, "打开").doClick();
                return null;
            }
        });
        structure = panel.getTreeTable();
    }

    @After
    public void close()
    {
        host.close();
    }

    private void choose(String entry) throws Exception
    {
        JPopupMenu menu = HostFixture.rightClick(structure, "MEP-1/A;轴加工工艺");
        HostFixture.click(HostFixture.menuItem(menu, entry));
    }

    static String pdfText(File pdf) throws Exception
    {
        // Runs the pdftotext command with "-" so the text goes to standard output; merging the
        // error stream means any error message ends up in the returned text and cannot fill an
        // unread pipe.
        Process process = new ProcessBuilder("pdftotext", pdf.getPath(), "-").redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // The output is read to its end before waitFor, so the process never blocks on a full pipe
        // while this thread waits for it.
        for (int b; (b = in.read()) != -1;)
            text.write(b);
        process.waitFor();
        // The Chinese literals in the assertions only match if pdftotext's output is UTF-8.
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The text's pieces appear in this order. */
    static void assertInOrder(String text, String... pieces)
    {
        // Each piece is searched from the end of the previous match, so pieces must appear in
        // order without overlapping: for text "AB", pieces "A","B" pass (A at 0, then B found from
        // 1), while "B","A" fail (B at 1, then no A from 2).
        int at = 0;
        for (String piece : pieces)
        {
            int found = text.indexOf(piece, at);
            assertTrue(piece + " after " + at + " in " + text, found >= 0);
            at = found + piece.length();
        }
    }

    @Test
    public void mergesTheProcessFilesIntoItsSummaryPdf() throws Exception
    {
        choose("PDF文件生成");
        assertEquals("生成PDF文件完成", HostFixture.waitForMessage(180));
        IMANComponentItemRevision process = ((IMANComponentItemType) host.desktop.getSession().getTypeComponent("Item"))
                .find("MEP-1").getLatestItemRevision();
        // If several components share the name, the last one wins.
        IMANComponentDataset summary = null;
        for (IMANComponent component : process.getRelatedComponents("IMAN_specification"))
            if (component.getProperty("object_name").equals("汇总PDF"))
                summary = (IMANComponentDataset) component;
        assertEquals("Image", summary.getType());
        File[] files = summary.getFiles("Image");
        assertEquals(1, files.length);
        // The workbooks come first, each followed by its content, and then the two cards in
        // operation order 10 and 20.
        assertInOrder(pdfText(files[0]), "工序目录", "下料", "工艺装备项目表", "外圆车刀", "工序卡 10 车削", "工序卡 20 铣削");
    }

    @Test
    public void printsTheProcessToTheChosenFolder() throws Exception
    {
        File folder = Files.createTempDirectory("print").toFile();
        choose("工艺打印");
        // Answers the folder chooser with the new, empty folder, so 工艺规程.pdf can only come from
        // this run.
        HostFixture.chooseFiles(folder);
        File printed = new File(folder, "工艺规程.pdf");
        // Polls every 100 ms for at most 1800 tries, continuing while the file is missing or the
        // waiting dialog still shows, so the file is not read half-written; on timeout the
        // assertions below fail instead.
        for (int tries = 0; tries < 1800 && (!printed.exists() || waiting()); tries++)
            Thread.sleep(100);
        assertInOrder(pdfText(printed), "工序目录", "工艺装备项目表", "工序卡 10 车削", "工序卡 20 铣削");
    }

    private static boolean waiting()
    {
        for (java.awt.Window window : java.awt.Window.getWindows())
            if (window instanceof WaittingDialog && window.isShowing())
                return true;
        return false;
    }
}
