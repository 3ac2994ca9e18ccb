/*
 * Drives the 生成PDF menu entry on part P-100's latest revision in Explorer and reads back what it
 * stores. open() starts the fixture, takes the Explorer tree and the revision, and deletes old
 * PDFs from the temporary folder. convert() runs the entry and waits for its closing message.
 * dataset() and pdfs() find a specification dataset by name and type and turn its Image files into
 * "name: text" strings. The test converts once, swaps the Word file for a renamed copy, then
 * converts again and checks that only the new PDF remains and that no dataset is added.
 */
package com.dramevik.iman.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemType;

/** 生成PDF on a part revision: each Word and Excel dataset's PDF in an Image dataset of its name. */
public class ConvertToPDFOperationTest
{
    private HostFixture host;
    private JTree explorer;
    private IMANComponentItemRevision part;

    @Before
    public void open() throws Exception
    {
        host = new HostFixture("popups.xml");
        host.openApplication("Explorer");
        // The last showing JTree is kept; explorer stays null if no tree is showing.
        for (JTree tree : HostFixture.find(host.desktop.getContentPane(), JTree.class))
            if (tree.isShowing())
                explorer = tree;
        part = ((IMANComponentItemType) host.desktop.getSession().getTypeComponent("Item")).find("P-100").getLatestItemRevision();
        // The operation looks for each PDF in the temporary folder: none may be left from before.
        for (String pdf : new String[] { "技术说明.pdf", "说明书.pdf", "工序目录.pdf" })
            new File(System.getProperty("java.io.tmpdir"), pdf).delete();
    }

    @After
    public void close()
    {
        host.close();
    }

    private void convert() throws Exception
    {
        HostFixture.click(HostFixture.menuItem(HostFixture.rightClick(explorer, "P-100/A;轴"), "生成PDF"));
        // Fails unless the operation's final message, with the wait bounded by 120, is exactly
        // 操作完毕.
        assertEquals("操作完毕", HostFixture.waitForMessage(120));
    }

    private IMANComponentDataset dataset(String name, String type) throws Exception
    {
        // Returns the first related component matching both name and type; if none matches, the
        // AssertionError names what was missing.
        for (IMANComponent component : part.getRelatedComponents("IMAN_specification"))
            if (component.getProperty("object_name").equals(name) && component.getType().equals(type))
                return (IMANComponentDataset) component;
        throw new AssertionError("no " + type + " " + name);
    }

    /** The names of the Image dataset's files, and the text of each. */
    private List<String> pdfs(String name) throws Exception
    {
        List<String> pdfs = new ArrayList<String>();
        for (File file : dataset(name, "Image").getFiles("Image"))
            pdfs.add(file.getName() + ": " + ProcessPdfTest.pdfText(file).trim());
        return pdfs;
    }

    @Test
    public void storesEachDocumentsPdfInAnImageDataset() throws Exception
    {
        convert();
        // The list must hold exactly one file, named after the dataset, with that text.
        assertEquals("[技术说明.pdf: 零部件技术说明]", pdfs("技术说明").toString());
        List<String> sheet = pdfs("工序目录");
        assertEquals(1, sheet.size());
        // The workbook's PDF is only checked to start with its title, because more text follows
        // it.
        assertTrue(sheet.get(0), sheet.get(0).startsWith("工序目录.pdf: 工序目录"));

        // A new run replaces the PDFs: the Word document renamed leaves only its new PDF.
        IMANComponentDataset word = dataset("技术说明", "MSWord");
        // A new temporary folder lets the copy carry exactly the name 说明书.doc without clashing
        // with an earlier run.
        File renamed = new File(Files.createTempDirectory("doc").toFile(), "说明书.doc");
        Files.copy(word.getFiles("word")[0].toPath(), renamed.toPath());
        // The old file is removed before the copy is set, so the dataset's "word" reference holds
        // only the renamed file.
        word.removeFiles("word");
        word.setFiles(new String[] { renamed.getPath() }, new String[] { "word" });
        convert();
        assertEquals("[说明书.pdf: 零部件技术说明]", pdfs("技术说明").toString());
        // Still four specification components after the second run, so the rerun replaced PDFs
        // rather than adding datasets.
        assertEquals(4, part.getRelatedComponents("IMAN_specification").length);
    }
}
