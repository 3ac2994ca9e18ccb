/*
 * Runs 更新制造商零件CompLC over two CSV files of eight cells per row. It then checks the log and the
 * CompLC value on the master form of each found item's latest revision. Rows are logged by their
 * first cell. A row that does not match the header's width is logged as an error, and a successful
 * run leaves no message box showing once run has consumed its message.
 */
package com.velnerix.iman.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;

/** 分类数据导入 > 更新制造商零件CompLC sets CompLC on the manufacturer parts that MFGSearch finds. */
public class UpdateManufgModelAttActionTest
{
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
     * Looks the item up by id through the Item type, then reads CompLC from the
     * IMAN_master_form_rev form of its latest revision.
     */
    private String compLC(String itemId) throws Exception
    {
        return ((IMANComponentItemType) session.getTypeComponent("Item")).find(itemId).getLatestItemRevision()
                .getRelatedComponent("IMAN_master_form_rev").getProperty("CompLC");
    }

    @Test
    public void setsCompLCFromEveryFileAndPostsOnce() throws Exception
    {
        String header = "label,id,maker,mpn,complc,c5,c6,c7";
        ImportClassActionTest.csv(new File(folder.getRoot(), "a.csv"), header, "first,M-200,ACME,RC0603,Obsolete,,,");
        ImportClassActionTest.csv(new File(folder.getRoot(), "more/b.csv"), header, "second,M-300,ACME,CC0805,NRND,,,",
                "third,M-999,ACME,XX,Active,,,", "fourth,M-300,ACME,CC0805", ",M-300,ACME,CC0805,Active,,,");
        // M-999 is not found. The four-cell row logs size:4. The row with an empty first cell is
        // not logged and does not change anything, which leaves M-300 at NRND. That gives four
        // lines from five rows.
        List<String> log = ImportClassActionTest.run(host, "更新制造商零件CompLC", "导入成功,请查看日志:", folder.getRoot());

        assertEquals(4, log.size());
        assertTrue(log.toString(), log.containsAll(Arrays.asList("line:[2] first Success", "line:[2] second Success",
                "line:[3] third not exist", "line:[4]  Error size:4")));
        assertEquals("Obsolete", compLC("M-200-01"));
        assertEquals("NRND", compLC("M-300-01"));
        // Only the single closing message, already disposed by run, may appear; none may still be
        // showing.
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
