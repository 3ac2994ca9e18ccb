/*
 * Runs 导入分类属性 on CSV rows of 22 cells using ImportClassActionTest's csv and run helpers, then
 * reads the classification objects back by id. Each row names an item in its first cell and class
 * 1234 in the sixth. The checks show the values from cell 18 on landing in attributes a12340001 to
 * a12340003.
 */
package com.velnerix.iman.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;

/** 分类数据导入 > 导入分类属性 classifies items with their attribute values. */
public class ImportClassificationAttActionTest
{
    /** Cells 0 to 21: the item, the class at 5, attribute values from 18 on. */
    private static final String HEADER = "id,id2,maker,mpn,c4,class,c6,c7,c8,c9,c10,c11,c12,c13,c14,c15,c16,c17,length,tol1,tol2,color";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HostFixture host;
    private IMANSession session;

    @Before
    public void open() throws Exception
    {
        host = new HostFixture("explorer.xml");
        host.openApplication("Explorer");
        session = host.desktop.getSession();
    }

    @After
    public void close()
    {
        host.close();
    }

    /**
     * Returns null unless findObjects gives exactly one object, so finding none and finding
     * several both read as absent.
     */
    private IMANComponent classified(String icoId) throws Exception
    {
        IMANComponent[] found = session.getClassificationService().findObjects(icoId, null);
        return found.length == 1 ? found[0] : null;
    }

    @Test
    public void classifiesItemsAndManufacturerParts() throws Exception
    {
        File file = ImportClassActionTest.csv(new File(folder.getRoot(), "att.csv"), HEADER,
                "P100,P100,,,,1234,,,,,,,,,,,,,25,1,5,red",
                "M-200,M-2,ACME,RC0603,,1234,,,,,,,,,,,,,10,,,blue",
                ",,,,,1234,,,,,,,,,,,,,1,2,3,4");
        List<String> log = ImportClassActionTest.run(host, "导入分类属性", "导入成功,请查看日志:", file);

        // The row with all item cells empty is not logged.
        assertEquals(Arrays.asList("line:[2] P100 Success", "line:[3] M-200 Success"), log);
        // The fixture resolves P100 to the classified object P100/B and M-200 to M-200-01/A.
        IMANComponent bracket = classified("P100/B");
        assertEquals("1234", bracket.getProperty("cid"));
        assertEquals("r5", bracket.getProperty("wso_uid"));
        assertEquals("25", bracket.getProperty("a12340001"));
        // Cells 19 and 20 both go into the second attribute, joined by a comma: 1 and 5 give
        // "1,5", and two empty cells give ",".
        assertEquals("1,5", bracket.getProperty("a12340002"));
        assertEquals("red", bracket.getProperty("a12340003"));
        IMANComponent part = classified("M-200-01/A");
        assertEquals("10", part.getProperty("a12340001"));
        assertEquals(",", part.getProperty("a12340002"));
        assertEquals("blue", part.getProperty("a12340003"));
    }

    @Test
    public void logsUnknownItemsAndRowsOfAnotherWidth() throws Exception
    {
        File file = ImportClassActionTest.csv(new File(folder.getRoot(), "att.csv"), HEADER,
                "NOPE,NOPE,,,,1234,,,,,,,,,,,,,25,1,5,red",
                "M-999,M-9,ACME,XX,,1234,,,,,,,,,,,,,25,1,5,red",
                "P100,P100,,,,1234");
        List<String> log = ImportClassActionTest.run(host, "导入分类属性", "导入结束,日志:", file);

        // The six-cell row logs size:6 with an empty id, and the two unknown items log Error. P100
        // stays unclassified because its only row was too short.
        assertEquals(Arrays.asList("line:[2] NOPE Error", "line:[3] M-999 Error", "line:[4]  Error size:6"), log);
        assertEquals(null, classified("P100/B"));
    }

    @Test
    public void postsNothingWhenTheChooserIsCancelled() throws Exception
    {
        host.clickMenu("分类数据导入", "导入分类属性");
        HostFixture.chooseFiles();
        // Checks once on the event thread that no message box is showing after the cancel.
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                for (Window window : Window.getWindows())
                    assertFalse(window instanceof MessageBox && window.isShowing());
                return null;
            }
        });
    }
}
