/*
 * Drives the 数据共享 popup entry end to end on a HostFixture desktop. Each test right-clicks items in
 * the Explorer tree and fills the share-path dialog. It then checks three results: the message
 * shown, the lines in share_filings.log inside a per-test copy of the iman.data folder, and
 * whether the items are still in the user's Home folder. open must run before anything else,
 * because it points the iman.data system property at the copy before building the host; close puts
 * the property back. The ValidUser list of values, and for one test the share_users file, are
 * changed per test to drive the accepted, refused and incomplete-user cases.
 */
package com.velnerix.iman.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

import com.dramevik.iman.sharedata.SharePathDialog;
import com.dramevik.iman.util.DESPlus;
import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentListOfValues;
import com.velnerix.iman.kernel.IMANComponentListOfValuesType;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;

/** 数据共享 on an item, and on several: the item is filed into the share tree and leaves its folder. */
public class DataShareTest
{
    /**
     * Original iman.data value, kept so close can restore it after the test ran against the
     * temporary copy.
     */
    private String imanData;
    /**
     * Temporary copy of the data folder; filings reads its log and the password test appends to
     * its share_users file.
     */
    private Path data;
    private HostFixture host;
    private IMANSession session;
    /**
     * Explorer tree that share right-clicks in; if several trees are showing, the last one found
     * in the content pane is kept.
     */
    private JTree explorer;

    @Before
    public void open() throws Exception
    {
        // appendTofolder records its filings in iman_data: a copy of it, without the start's filings, serves each test.
        imanData = System.getProperty("iman.data");
        data = Files.createTempDirectory("iman_data");
        // Only plain files are copied, so subfolders of the original data folder do not appear in
        // the copy.
        for (File file : new File(imanData).listFiles())
            if (file.isFile() && !file.getName().equals("share_filings.log"))
                Files.copy(file.toPath(), data.resolve(file.getName()));
        // The property is switched before the HostFixture is constructed on the next line, so the
        // host built next is set up against the copy rather than the shared folder.
        System.setProperty("iman.data", data.toString());
        host = new HostFixture("popups.xml");
        session = host.desktop.getSession();
        host.openApplication("Explorer");
        for (JTree tree : HostFixture.find(host.desktop.getContentPane(), JTree.class))
            if (tree.isShowing())
                explorer = tree;
    }

    @After
    public void close()
    {
        host.close();
        // Restoring after host.close means later test classes start from the original folder
        // again; the temporary copy itself is left on disk.
        System.setProperty("iman.data", imanData);
    }

    private void share(String... items) throws Exception
    {
        // The item labels go to rightClick, which selects those tree nodes; menuItem then picks
        // the 数据共享 entry from the popup that comes back.
        HostFixture.click(HostFixture.menuItem(HostFixture.rightClick(explorer, items), "数据共享"));
    }

    /** Types the product model, picks 设计图纸/零部件 and presses 确定. */
    private void pickSharePath() throws Exception
    {
        // Blocks until the share dialog titled 共享数据 is shown, so the field and tree below exist
        // before they are filled.
        final SharePathDialog dialog = HostFixture.waitForWindow(SharePathDialog.class, "共享数据");
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // X1 is the product model; it becomes the first segment of the filed path
                // X1\设计图纸\零部件\ that the tests expect in the log.
                HostFixture.find(dialog.getContentPane(), JTextField.class).get(0).setText("X1");
                JTree tree = HostFixture.find(dialog.getContentPane(), JTree.class).get(0);
                TreeModel model = tree.getModel();
                TreePath path = new TreePath(model.getRoot());
                // Walks down one tree level per name, matching child Elements by their name
                // attribute: root, then 设计图纸, then 零部件 under it. If a name is not found, the path
                // stays where it is and the next name is searched among the same children.
                for (String name : new String[] { "设计图纸", "零部件" })
                    for (int i = 0; i < model.getChildCount(path.getLastPathComponent()); i++)
                        if (((Element) model.getChild(path.getLastPathComponent(), i)).getAttribute("name").equals(name))
                        {
                            path = path.pathByAddingChild(model.getChild(path.getLastPathComponent(), i));
                            break;
                        }
                // Selection and text are set inside onEdt so the Swing components are touched on
                // the event thread; the 确定 click follows outside it.
                tree.setSelectionPath(path);
                return null;
            }
        });
        HostFixture.click(HostFixture.button(dialog.getContentPane(), "确定"));
    }

    private List<String> filings() throws Exception
    {
        File log = data.resolve("share_filings.log").toFile();
        // A missing log means nothing was filed, and it is returned as an empty list so refusal
        // tests can compare against an empty list. Each line is itemId|path|3|user, as the
        // expected values show.
        return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : Arrays.<String>asList();
    }

    private boolean inHome(String itemId) throws Exception
    {
        // Reads the Home folder's contents afresh on every call, so repeated polling sees items
        // removed after the share.
        for (IMANComponent component : session.getUser().getHomeFolder().getRelatedComponents("contents"))
            if (component.getProperty("item_id").equals(itemId))
                return true;
        return false;
    }

    private void waitUntilGone(String itemId) throws Exception
    {
        // Polls at most 50 times at 100 ms (about 5 s) because the item may leave Home only after
        // the message appears; the final assertion then names the item still present.
        for (int tries = 0; tries < 50 && inHome(itemId); tries++)
            Thread.sleep(100);
        assertFalse(itemId + " still in Home", inHome(itemId));
    }

    @Test
    public void sharesAnItemAndCutsItFromItsFolder() throws Exception
    {
        share("轴承");
        pickSharePath();
        assertEquals("已共享到指定目录，若未发现对象，请刷新该目录", HostFixture.waitForMessage());
        // One filing per shared item: 轴承 is BP-1 and is filed under the picked path for user
        // sharer.
        assertEquals(Arrays.asList("BP-1|X1\\设计图纸\\零部件\\|3|sharer"), filings());
        waitUntilGone("BP-1");
        // BP-2 was not selected, so it must stay in Home.
        assertTrue(inHome("BP-2"));
    }

    @Test
    public void sharesEachSelectedItem() throws Exception
    {
        share("轴承", "油封");
        pickSharePath();
        assertEquals("已共享到指定目录，若未发现对象，请刷新该目录", HostFixture.waitForMessage());
        assertEquals(Arrays.asList("BP-1|X1\\设计图纸\\零部件\\|3|sharer", "BP-2|X1\\设计图纸\\零部件\\|3|sharer"), filings());
        waitUntilGone("BP-1");
        waitUntilGone("BP-2");
    }

    /** The share password reaches appendTofolder whole, also with a space. */
    @Test
    public void sharesWithAPasswordThatHasASpace() throws Exception
    {
        // The spaced password is stored in two forms: as a SHA-256 hex line appended to
        // share_users for sharer with role share, and DES-encrypted in the ValidUser value on the
        // next lines. The share succeeds only if the whole "open sesame" arrives intact.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("open sesame".getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash)
            hex.append(String.format("%02x", b & 0xff));
        Files.write(data.resolve("share_users"), ("sharer:" + hex + ":share\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        setValues(IMANComponentListOfValuesType.findLOVByName(session, "ValidUser"), "sharer:" + new DESPlus("changeme").encrypt("open sesame") + ":share");
        share("轴承");
        pickSharePath();
        assertEquals("已共享到指定目录，若未发现对象，请刷新该目录", HostFixture.waitForMessage());
        assertEquals(Arrays.asList("BP-1|X1\\设计图纸\\零部件\\|3|sharer"), filings());
        waitUntilGone("BP-1");
    }

    /** A share that appendTofolder refuses leaves the items in their folder. */
    @Test
    public void keepsTheItemsWhenTheShareIsRefused() throws Exception
    {
        // The ValidUser value is replaced with a different encrypted password and no share_users
        // line is added for it; the test expects appendTofolder to refuse this share.
        setValues(IMANComponentListOfValuesType.findLOVByName(session, "ValidUser"), "sharer:" + new DESPlus("changeme").encrypt("share456") + ":share");
        share("轴承", "油封");
        pickSharePath();
        // Only the success text is ruled out; the wording of the refusal is not pinned down.
        assertFalse("已共享到指定目录，若未发现对象，请刷新该目录".equals(HostFixture.waitForMessage()));
        // Waits for the host's pending operations, so the log and Home folder are checked after
        // any work triggered by the share has finished.
        host.waitForOperations();
        assertEquals(Arrays.<String>asList(), filings());
        assertTrue(inHome("BP-1") && inHome("BP-2"));
    }

    @Test
    public void refusesAMissingEmptyOrIncompleteShareUserList() throws Exception
    {
        IMANComponentListOfValues users = IMANComponentListOfValuesType.findLOVByName(session, "ValidUser");
        // A value with only two colon-separated fields lacks the third (role) field and gets the
        // 信息必须完整 message.
        setValues(users, "sharer:6e62b22833c2d2dd0310bb5b1c99a678");
        share("轴承");
        pickSharePath();
        assertEquals("共享数据权限用户信息必须完整", HostFixture.waitForMessage());

        // No values at all leave the list empty, which gives 没有加入共享数据权限用户.
        setValues(users);
        share("轴承", "油封");
        pickSharePath();
        assertEquals("没有加入共享数据权限用户", HostFixture.waitForMessage());

        // Renaming the list means a lookup for ValidUser no longer finds it, which gives the 未配置
        // message.
        users.getIMANProperty("lov_name").setStringValue("OtherUsers");
        share("油封");
        pickSharePath();
        assertEquals("未配置有效共享数据权限用户的值列表", HostFixture.waitForMessage());

        // None of the three refused attempts may write a filing or move either item out of Home.
        assertEquals(Arrays.<String>asList(), filings());
        assertTrue(inHome("BP-1") && inHome("BP-2"));
    }

    /**
     * Writes the given strings into lov_values and saves them with setIMANProperties; called with
     * no strings, it leaves the list empty.
     */
    private static void setValues(IMANComponentListOfValues users, String... values) throws Exception
    {
        IMANProperty property = users.getIMANProperty("lov_values");
        property.setStringValueArrayData(values);
        users.setIMANProperties(new IMANProperty[] { property });
    }
}
