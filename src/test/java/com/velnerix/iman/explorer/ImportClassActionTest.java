/*
 * Drives the Explorer's 导入分类 menu item on the explorer.xml fixture against temporary CSV files. It
 * checks the log lines written and the classes the classification service then finds. The csv and
 * run helpers are static so that the other import tests in the package can use them.
 */
package com.velnerix.iman.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponent;

/** 分类数据导入 > 导入分类 makes classification classes from CSV files. */
public class ImportClassActionTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HostFixture host;

    @Before
    public void open() throws Exception
    {
        host = new HostFixture("explorer.xml");
        host.openApplication("Explorer");
    }

    @After
    public void close()
    {
        host.close();
    }

    /**
     * Missing parent directories are created so that nested paths such as more/b.csv can be
     * written. Lines are written in the platform charset.
     */
    static File csv(File file, String... lines) throws Exception
    {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.asList(lines), Charset.defaultCharset());
        return file;
    }

    /** Runs the menu item on the files and returns the message's log file and its lines. */
    static List<String> run(HostFixture host, String item, String expectedStart, File... files) throws Exception
    {
        // clickMenu posts the click without waiting, so the chooser is answered afterwards by
        // polling. An empty files array cancels the chooser.
        host.clickMenu("分类数据导入", item);
        HostFixture.chooseFiles(files);
        String message = HostFixture.waitForMessage();
        assertTrue(message, message.startsWith(expectedStart));
        // The log path is taken from the text after the first colon, up to the first space.
        // Example: "导入成功,请查看日志:/tmp/x.log" gives /tmp/x.log.
        String log = message.substring(message.indexOf(':') + 1).split(" ")[0];
        return Files.readAllLines(new File(log).toPath(), Charset.defaultCharset());
    }

    private IMANComponent find(String cid) throws Exception
    {
        return host.desktop.getSession().getClassificationService().findClass(cid);
    }

    @Test
    public void makesTheClassesOfEveryFile() throws Exception
    {
        csv(new File(folder.getRoot(), "a.csv"), "parent,id,name,abstract", ",1000,Electronics,Y", "1000,1001,Resistors,");
        csv(new File(folder.getRoot(), "more/b.csv"), "parent,id,name,abstract", "ICM,2000,Capacitors,N", ",,skipped,");
        // Passing the folder root makes the action read every CSV under it, including the nested
        // more/b.csv. The row with an empty id is left out of the log, which is why three lines
        // come from four rows.
        List<String> log = run(host, "导入分类", "导入成功,请查看日志:", folder.getRoot());

        assertEquals(3, log.size());
        assertTrue(log.toString(), log.containsAll(Arrays.asList("line:[2] 1000 Success", "line:[3] 1001 Success", "line:[2] 2000 Success")));
        // An empty parent cell ends up as ICM. Y maps to true, while N and an empty abstract cell
        // map to false.
        assertEquals("ICM", find("1000").getProperty("parent"));
        assertEquals("Electronics", find("1000").getProperty("object_name"));
        assertEquals("true", find("1000").getProperty("abstract"));
        assertEquals("1000", find("1001").getProperty("parent"));
        assertEquals("Resistors", find("1001").getProperty("object_name"));
        assertEquals("false", find("1001").getProperty("abstract"));
        assertEquals("ICM", find("2000").getProperty("parent"));
        assertEquals("false", find("2000").getProperty("abstract"));
        assertNull(find("skipped"));
    }

    @Test
    public void logsRowsOfAnotherWidthAndUnknownParents() throws Exception
    {
        File file = csv(new File(folder.getRoot(), "c.csv"), "parent,id,name,abstract", "1000,1003", "9999,1004,Orphans,N",
                "ICM,1234,Again,N");
        // When any row fails, the message starts with 导入结束 instead of 导入成功.
        List<String> log = run(host, "导入分类", "导入结束,日志:", file);

        // The two-cell row logs size:2 with an empty id. 1004 fails because its parent 9999 is
        // unknown. 1234 already exists in the fixture as Resistors, logs Error and keeps its name.
        assertEquals(Arrays.asList("line:[2]  Error size:2", "line:[3] 1004 Error", "line:[4] 1234 Error"), log);
        assertNull(find("1003"));
        assertNull(find("1004"));
        assertEquals("Resistors", find("1234").getProperty("object_name"));
    }

}
