/*
 * Tests the 新建数据集 popup entry on revision P-100/A. The dialog lists templates; choose selects
 * template indexes, optionally types a name and presses 确定. The result is read back through the
 * IMAN_specification relation of the item's latest revision. Tests poll because the new dataset
 * may be attached only some time after the click; refusals are checked by their messages.
 */
package com.velnerix.iman.popupmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentDataset;
import com.velnerix.iman.kernel.IMANComponentDatasetType;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentItemType;

/** 新建数据集 on a part revision: a copy of the chosen template dataset, named for the revision. */
public class SelectDatasetTypeDialogTest
{
    private HostFixture host;
    private JTree explorer;
    /**
     * Latest revision of item P-100, fetched once in open; specification re-reads its relations on
     * every call.
     */
    private IMANComponentItemRevision part;

    @Before
    public void open() throws Exception
    {
        host = new HostFixture("popups.xml");
        host.openApplication("Explorer");
        for (JTree tree : HostFixture.find(host.desktop.getContentPane(), JTree.class))
            if (tree.isShowing())
                explorer = tree;
        // The type component for Item is cast so find can look the item up by id.
        part = ((IMANComponentItemType) host.desktop.getSession().getTypeComponent("Item")).find("P-100").getLatestItemRevision();
    }

    @After
    public void close()
    {
        host.close();
    }

    private SelectDatasetTypeDialog newDataset() throws Exception
    {
        HostFixture.click(HostFixture.menuItem(HostFixture.rightClick(explorer, "P-100/A;轴"), "新建数据集"));
        return HostFixture.waitForWindow(SelectDatasetTypeDialog.class, "新建数据集");
    }

    /** Selects the templates of these indexes, types the name (where not null) and presses 确定. */
    private void choose(final SelectDatasetTypeDialog dialog, final String name, final int... templates) throws Exception
    {
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // An empty index array clears the selection, which drives the 未选中模板 case.
                HostFixture.find(dialog.getContentPane(), JList.class).get(0).setSelectedIndices(templates);
                // A null name leaves the field's default text; an empty string clears it and
                // triggers the missing-name message.
                if (name != null)
                    HostFixture.find(dialog.getContentPane(), JTextField.class).get(0).setText(name);
                return null;
            }
        });
        HostFixture.click(HostFixture.button(dialog.getContentPane(), "确定"));
    }

    private IMANComponent specification(String name) throws Exception
    {
        // Returns the first specification with that object_name, or null when none exists yet,
        // which is what the polling loops wait on.
        for (IMANComponent component : part.getRelatedComponents("IMAN_specification"))
            if (component.getProperty("object_name").equals(name))
                return component;
        return null;
    }

    @Test
    public void copiesTheTemplateUnderTheRevisionsName() throws Exception
    {
        SelectDatasetTypeDialog dialog = newDataset();
        // The dialog offers exactly two templates for this part.
        assertEquals(2, HostFixture.find(dialog.getContentPane(), JList.class).get(0).getModel().getSize());
        // With no name typed, the copy is named after the revision, P-100/A, and its word file
        // becomes P-100_A.doc with the slash turned into an underscore.
        choose(dialog, null, 0);
        for (int tries = 0; tries < 50 && specification("P-100/A") == null; tries++)
            Thread.sleep(100);
        IMANComponentDataset copy = (IMANComponentDataset) specification("P-100/A");
        assertEquals("MSWord", copy.getType());
        File[] files = copy.getFiles("word");
        assertEquals(1, files.length);
        assertEquals("P-100_A.doc", files[0].getName());
        // The template keeps its own file 技术说明.doc, so the new dataset holds a copy and the
        // template itself is unchanged.
        IMANComponentDataset template = ((IMANComponentDatasetType) host.desktop.getSession().getTypeComponent("Dataset"))
                .findAll("零部件技术说明模板")[0];
        assertEquals("技术说明.doc", template.getFiles("word")[0].getName());
    }

    /** A template that holds no file yet is copied and the copy attached. */
    @Test
    public void attachesTheCopyOfATemplateWithoutFiles() throws Exception
    {
        ((IMANComponentDatasetType) host.desktop.getSession().getTypeComponent("Dataset"))
                .findAll("零部件技术说明模板")[0].removeFiles("word");
        choose(newDataset(), null, 0);
        for (int tries = 0; tries < 50 && specification("P-100/A") == null; tries++)
            Thread.sleep(100);
        assertEquals("MSWord", specification("P-100/A").getType());
    }

    /** A copy named as the template file keeps its file. */
    @Test
    public void keepsTheFileOfACopyNamedAsTheTemplateFile() throws Exception
    {
        // The count before the click lets the loop detect the new dataset even though its name
        // matches the template file.
        int before = part.getRelatedComponents("IMAN_specification").length;
        choose(newDataset(), "技术说明", 0);
        for (int tries = 0; tries < 50 && part.getRelatedComponents("IMAN_specification").length == before; tries++)
            Thread.sleep(100);
        IMANComponent[] specifications = part.getRelatedComponents("IMAN_specification");
        assertEquals(before + 1, specifications.length);
        // The new dataset is read at index before, i.e. as the last entry of the relation.
        File[] files = ((IMANComponentDataset) specifications[before]).getFiles("word");
        assertEquals(1, files.length);
        assertEquals("技术说明.doc", files[0].getName());
    }

    @Test
    public void refusesNoTemplateSeveralTemplatesNoNameOrATemplateOfAnotherOwner() throws Exception
    {
        SelectDatasetTypeDialog dialog = newDataset();
        // No template selected.
        choose(dialog, null);
        assertEquals("未选中模板！", HostFixture.waitForMessage());
        // Two templates selected at once.
        choose(dialog, null, 0, 1);
        assertEquals("请单选模板！", HostFixture.waitForMessage());
        // Empty name typed.
        choose(dialog, "", 0);
        assertEquals("请填入模板名称！", HostFixture.waitForMessage());
        // Template index 1 is refused with the 零部件明细表模板 message, and nothing named 明细表 gets
        // attached.
        choose(dialog, "明细表", 1);
        assertEquals("没有 零部件明细表模板 数据集模版,请与系统管理员联系", HostFixture.waitForMessage());
        assertEquals(null, specification("明细表"));

        // A type the template configuration does not name gets the entry disabled.
        assertFalse(HostFixture.menuItem(HostFixture.rightClick(explorer, "BP-1/A;轴承"), "新建数据集").isEnabled());
    }
}
