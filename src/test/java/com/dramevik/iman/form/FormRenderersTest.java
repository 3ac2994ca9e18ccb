/*
 * Tests of the form renderings opened from the Explorer: each test builds a HostFixture from
 * forms.xml, opens Explorer and reads its session, and the fixture is closed after the test.
 * component finds a form by type with a breadth-first walk from the Home folder, open shows it in
 * a RenderingViewer, and field finds an editor by the screen position of its visible label. type
 * fills that editor and then posts a key release, save presses 保存, and messages closes and returns
 * every MessageBox still showing. An assertion on save therefore also covers messages that typing
 * raised. component, open, save and messages are public static and are also used by the table
 * tests.
 */
package com.dramevik.iman.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.host.HostFixture;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentListOfValuesType;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.stylesheet.RenderingViewer;
import com.velnerix.util.MessageBox;

/** Forms opened from the Explorer in the rendering registered for their type, edited and saved. */
public class FormRenderersTest
{
    /** Form type; label, property and new text of a field to edit; label of a required field (null: none). */
    static final String[][] FORMS = {
        { "零部件 Revision Master", "代号", "lbj_id", "新代号", "型号" },
        { "标准件 Revision Master", "代号", "bz_id", "新代号", "型号" },
        { "成件 Revision Master", "代号", "cj_id", "新代号", null },
        { "设备 Revision Master", "数量", "EquipQty", "12", "设备编号" },
        { "毛坯 Revision Master", "技术条件", "TechCondition", "新技术条件", "材料代号" },
        { "工艺组件 Revision Master", "主制车间", "MainWorkshop", "新主制车间", "零件代号" },
        { "工装订货单 Revision Master", "参考编号", "ReferenceNo", "新参考编号", "提交单位" },
        { "工装更改单 Revision Master", "产品编号", "ProductNo", "新产品编号", "模具使用申请单编号" },
        { "工装修改意见单 Revision Master", "申请单编号", "ApplyNo", "新申请单编号", "申请单编号" },
        { "涂覆工艺 Revision Master", "所属厂", "Factory", "新所属厂", "承制单位" },
        { "焊接工艺 Revision Master", "所属厂", "Factory", "新所属厂", "承制单位" },
        { "粘接工艺 Revision Master", "所属厂", "Factory", "新所属厂", "承制单位" },
        { "导管工艺 Revision Master", "所属厂", "Factory", "新所属厂", "承制单位" },
        { "钣金工艺 Revision Master", "所属厂", "Factory", "新所属厂", "承制单位" },
        { "弹簧工艺 Revision Master", "所属厂", "Factory", "新所属厂", "承制单位" },
        { "注塑工艺 Revision Master", "所属厂", "Factory", "新所属厂", "承制单位" },
        { "橡胶工艺 Revision Master", "所属厂", "Factory", "新所属厂", "承制单位" },
        { "表面处理工艺 Revision Master", "承制单位", "OfferUnit", "新承制单位", "工艺类型" },
        { "热处理工艺 Revision Master", "承制单位", "OfferUnit", "新承制单位", "工艺类型" },
        { "装配试验工艺 Revision Master", "主制单位", "MainUnit", "新主制单位", "工艺类型" },
        { "零件加工工艺 Revision Master", "主制单位", "MainUnit", "新主制单位", "工艺类型" },
        { "毛坯工艺 Revision Master", "使用单位", "UseUnit", "新使用单位", "工艺类型" },
        { "工装工艺 Revision Master", "承制单位", "OfferUnit", "新承制单位", "工装图号" },
        { "总工艺 Revision Master", "备注", "Remark", "新备注", "工艺规程编制阶段" },
        { "材料定额工序 Revision Master", "控制项目", "ControlProj", "新控制项目", "工序号" },
        { "通用工序 Revision Master", "承制单位", "OfferUnit", "新承制单位", "工序号" },
        { "检验工序 Revision Master", "承制单位", "OfferUnit", "新承制单位", "工序号" },
        { "数控工序 Revision Master", "承制单位", "OfferUnit", "新承制单位", "工序号" },
        { "材料工序 Revision Master", "材料类型", "MatType", "新材料类型", "工序号" },
        { "涂覆材料定额表", "材料名称", "MatName", "新材料名称", null },
        { "焊接材料定额表", "材料名称", "MatName", "新材料名称", null },
        { "粘接材料定额表", "材料名称", "MatName", "新材料名称", null },
        { "表面处理材料定额表", "材料编码", "MatMark", "新材料编码", null },
        { "热处理材料定额表", "硬度", "FirmDegree", "新硬度", null },
        { "注塑材料定额表", "毛料重量", "WoolenWeight", "3.25", null },
        { "橡胶材料定额表", "备注", "Remark", "新备注", "毛料重量" },
        { "弹簧材料定额表", "单件材料定额", "SM_Ration", "3.25", null },
        { "锻件材料定额表", "材料名称", "MatName", "新材料名称", null },
        { "导管材料定额表", "材料名称", "MatName", "新材料名称", null },
        { "冲压材料定额表", "材料名称", "MatName", "新材料名称", null },
        { "铸件合金材料定额表", "材料名称", "MatName", "新材料名称", "铸件毛重" },
        { "机加材料定额表", "材料类型", "MatType", "新材料类型", "工序号" },
        { "工装 Revision Master", "工装分类号", "TypeID", "新工装分类号", "工装分类" },
        { "工装订单 Revision Master", "申请单编号", "ApplyNo", "新申请单编号", "申请单编号" },
    };

    /**
     * Set up anew in openExplorer before every test and closed in close after it; session is the
     * one of that fixture's desktop.
     */
    private HostFixture host;
    private IMANSession session;

    @Before
    public void openExplorer() throws Exception
    {
        host = new HostFixture("forms.xml");
        host.openApplication("Explorer");
        session = host.desktop.getSession();
    }

    @After
    public void close()
    {
        host.close();
    }

    /** The object of the type below the user's Home folder (each type once in the fixture). */
    public static IMANComponent component(IMANSession session, String type) throws Exception
    {
        // The list is both the queue and the record of what was reached. It grows while it is
        // walked, so it is indexed rather than iterated: adding to an ArrayList during a for-each
        // would throw ConcurrentModificationException. The first match in breadth-first order is
        // returned, so of two objects of one type the one nearer Home wins.
        List<IMANComponent> all = new ArrayList<IMANComponent>();
        all.add(session.getUser().getHomeFolder());
        for (int i = 0; i < all.size(); i++)
        {
            if (all.get(i).getType().equals(type))
                return all.get(i);
            for (AIFComponentContext child : all.get(i).getChildren())
                all.add(child.getComponent());
        }
        // Reached when the walk runs out of objects; the AssertionError names the missing type and
        // fails the calling test.
        throw new AssertionError("no " + type);
    }

    public static RenderingViewer open(HostFixture host, IMANComponent form) throws Exception
    {
        // Opening goes through the Explorer, so the viewer checked is the one the host picks for
        // the form's type; the wait returns the RenderingViewer window that appears.
        host.openInExplorer(form);
        return HostFixture.waitForWindow(RenderingViewer.class, null);
    }

    /** The showing editor right of the showing label of the text, on its row. */
    static JComponent field(final Container container, final String label) throws Exception
    {
        // Runs on the event thread because it reads component geometry. An editor qualifies if it
        // is a showing text component or combo box, its left edge lies right of the label's left
        // edge, and its vertical centre lies within one label height of the label's centre; of
        // those, the leftmost wins.
        return HostFixture.onEdt(new Callable<JComponent>()
        {
            public JComponent call()
            {
                for (JLabel candidate : HostFixture.find(container, JLabel.class))
                    if (candidate.isShowing() && label.equals(candidate.getText()))
                    {
                        Rectangle at = new Rectangle(candidate.getLocationOnScreen(), candidate.getSize());
                        JComponent nearest = null;
                        // Example: a label at x 100, y 50, height 20 has centre 60; an editor at x
                        // 180, y 52, height 16 also has centre 60, so it qualifies and beats
                        // another qualifying editor at x 300 on the same row.
                        for (JComponent editor : HostFixture.find(container, JComponent.class))
                            if ((editor instanceof JTextComponent || editor instanceof JComboBox) && editor.isShowing()
                                    && editor.getLocationOnScreen().x > at.x
                                    && Math.abs(editor.getLocationOnScreen().y + editor.getHeight() / 2 - at.getCenterY()) < at.height
                                    && (nearest == null || editor.getLocationOnScreen().x < nearest.getLocationOnScreen().x))
                                nearest = editor;
                        // If a matching label has no editor beside it, the search moves on to the
                        // next showing label with the same text before failing.
                        if (nearest != null)
                            return nearest;
                    }
                throw new AssertionError("no field " + label);
            }
        });
    }

    static String text(String label, Container container) throws Exception
    {
        // Only for text editors: if the nearest editor is a combo box the cast throws
        // ClassCastException.
        return ((JTextComponent) field(container, label)).getText();
    }

    /** Types the text into the field as a user would, ending with a key release (not waited for: it may show a message). */
    static void type(Container container, String label, final String text) throws Exception
    {
        final JTextComponent field = (JTextComponent) field(container, label);
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                // setText alone fires no key events, so listeners that react to key release would
                // not run without the event posted below.
                field.setText(text);
                return null;
            }
        });
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // A synthetic KEY_RELEASED of the 0 key, sent straight to the field; a release
                // inserts no character, so the text stays exactly what setText set.
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_0, '0'));
            }
        });
    }

    /** The messages shown since the last call (each closed), once the event thread is idle. */
    public static List<String> messages() throws Exception
    {
        List<String> messages = new ArrayList<String>();
        while (true)
        {
            // Running an empty task on the event thread first lets events queued before it, such
            // as the key release posted by type, be handled, so any message they raise is showing
            // when the windows are scanned.
            HostFixture.onEdt(new Callable<Object>()
            {
                public Object call()
                {
                    return null;
                }
            });
            MessageBox box = null;
            // If several boxes are showing, the last one in Window.getWindows order is taken; the
            // loop closes one box per round until none is left.
            for (Window window : Window.getWindows())
                if (window instanceof MessageBox && window.isShowing())
                    box = (MessageBox) window;
            if (box == null)
                return messages;
            // The box's content pane is expected to be a JOptionPane; its message object becomes
            // text through String.valueOf, so a null message reads "null".
            messages.add(String.valueOf(((JOptionPane) box.getContentPane()).getMessage()));
            box.dispose();
        }
    }

    /** Presses 保存 and gives the messages it shows. */
    public static List<String> save(RenderingViewer viewer) throws Exception
    {
        // An empty result means the save raised no message, which the tests treat as a save that
        // went through.
        HostFixture.click(HostFixture.button(viewer.getContentPane(), "保存"));
        return messages();
    }

    static void select(Container container, final String item) throws Exception
    {
        // The first combo box found in the container is used whatever its label. On a non-editable
        // combo, setSelectedItem leaves the selection unchanged if the item is not in its list.
        final JComboBox combo = HostFixture.find(container, JComboBox.class).get(0);
        HostFixture.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                combo.setSelectedItem(item);
                return null;
            }
        });
    }

    static boolean showing(Container container, String label) throws Exception
    {
        // Only showing labels count, so a label on a hidden page reads as absent.
        for (JLabel candidate : HostFixture.find(container, JLabel.class))
            if (candidate.isShowing() && label.equals(candidate.getText()))
                return true;
        return false;
    }

    @Test
    public void everyFormTypeShowsItsStoredValuesSavesAnEditAndRefusesAnEmptyRequiredField() throws Exception
    {
        // For each row of FORMS: the stored property must be shown under its label; no showing
        // label may be a raw property name; a blank required field must refuse the save without
        // storing anything; then a full save must store the typed text.
        for (String[] form : FORMS)
        {
            IMANComponent component = component(session, form[0]);
            RenderingViewer viewer = open(host, component);
            String before = component.getProperty(form[2]);
            assertEquals(form[0], before, text(form[1], viewer));
            // The three item attributes are checked along with every form property name, so a
            // field labelled with an internal name instead of a display name fails.
            List<String> names = new ArrayList<String>(Arrays.asList("item_id", "object_name", "item_revision_id"));
            for (IMANProperty property : ((IMANComponentForm) component).getAllFormProperties())
                names.add(property.getPropertyName());
            for (JLabel label : HostFixture.find(viewer.getContentPane(), JLabel.class))
                assertFalse(form[0] + " has no label for " + label.getText(), label.isShowing() && names.contains(label.getText()));
            type(viewer, form[1], form[3]);
            if (form[4] != null)
            {
                // kept is read after the new text was typed. Where the edited and the required
                // field are the same, as in the 工装修改意见单 and 工装订单 rows, kept is the new text, so
                // the final save still stores form[3].
                String kept = text(form[4], viewer);
                // Two spaces rather than an empty string, so a value of only blanks must count as
                // empty.
                type(viewer, form[4], "  ");
                List<String> refused = save(viewer);
                assertEquals(form[0] + refused, 1, refused.size());
                // The pattern accepts the label, an optional space and either wording, for example
                // "型号 不能为空", "型号不能为空" or "型号 can not be blank".
                assertTrue(form[0] + refused, refused.get(0).matches(form[4] + " ?(不能为空| can not be blank)"));
                // The refused save must not have stored the text typed into form[1] either.
                assertEquals(form[0], before, component.getProperty(form[2]));
                type(viewer, form[4], kept);
            }
            // With the required field restored, this save must raise no message at all.
            assertEquals(form[0], Arrays.asList(), save(viewer));
            assertEquals(form[0], form[3], component.getProperty(form[2]));
            viewer.dispose();
        }
    }

    @Test
    public void aRefusedSaveStoresNothingAndANumberThatDoesNotConvertIsToldAndLeftOut() throws Exception
    {
        IMANComponent form = component(session, "零部件 Revision Master");
        RenderingViewer viewer = open(host, form);
        type(viewer, "代号", "P1002");
        type(viewer, "型号", "");
        assertEquals(Arrays.asList("型号 不能为空"), save(viewer));
        // A refused save stores none of the edits, not even valid ones: lbj_id still reads P1001.
        assertEquals("P1001", form.getProperty("lbj_id"));
        type(viewer, "型号", "XH-9");
        type(viewer, "重量", "1e");
        // With 型号 filled, the weight "1e" is reported but the save still goes through: the other
        // edits are stored and lbj_zl keeps its old 2.5.
        assertEquals(Arrays.asList("输入的值不能转换为该属性的类型"), save(viewer));
        assertEquals("P1002", form.getProperty("lbj_id"));
        assertEquals("XH-9", form.getProperty("lbj_xh"));
        assertEquals("2.5", form.getProperty("lbj_zl"));
    }

    @Test
    public void castWeightsFollowTheTypedWeights() throws Exception
    {
        IMANComponent form = component(session, "铸件合金材料定额表");
        RenderingViewer viewer = open(host, form);
        // Both values show before any typing; 车间 shows 7Z, yet Workshop is still stored empty
        // after the save below.
        assertEquals("1.1", text("熔化系数", viewer));
        assertEquals("7Z", text("车间", viewer));
        type(viewer, "铸件毛重", "10");
        // Both 10 giving 11.0 here and 20 giving 22.0 below fit 铸件毛重 times the shown 熔化系数 of 1.1.
        assertEquals("11.0", text("金属配料重量", viewer));
        assertEquals("2.2", text("不可回收重量", viewer));
        assertEquals("3.7", text("合金消耗定额", viewer));
        // Changing 铸件净重 moves 合金消耗定额 from 3.7 to 10.2, and the save stores the worked-out values
        // shown.
        type(viewer, "铸件净重", "8");
        assertEquals("10.2", text("合金消耗定额", viewer));
        assertEquals(Arrays.asList(), save(viewer));
        assertEquals("11.0", form.getProperty("MetalWeight"));
        assertEquals("2.2", form.getProperty("UnbackWeight"));
        assertEquals("10.2", form.getProperty("AlloyUseRation"));
        assertEquals("1.1", form.getProperty("MeltNum"));
        assertEquals("", form.getProperty("Workshop"));

        // With a non-numeric percentage the message comes when 铸件毛重 is typed next; 金属配料重量 still
        // follows to 22.0, while 不可回收重量 keeps its previous 2.2.
        type(viewer, "占金属配料百分比", "二十");
        type(viewer, "铸件毛重", "20");
        assertEquals(Arrays.asList("无效的占金属配料百分比数"), messages());
        assertEquals("22.0", text("金属配料重量", viewer));
        assertEquals("2.2", text("不可回收重量", viewer));
        // A blank percentage and then a blank melt factor are each reported when the gross weight
        // is typed again; messages collects them without a save.
        type(viewer, "占金属配料百分比", "");
        type(viewer, "铸件毛重", "20");
        assertEquals(Arrays.asList("占金属配料百分比不能为空"), messages());
        type(viewer, "熔化系数", "");
        type(viewer, "铸件毛重", "20");
        assertEquals(Arrays.asList("熔化系统不能为空"), messages());
    }

    @Test
    public void theUseRateIsTheSingleWeightOverTheRationOfTheShownStock() throws Exception
    {
        IMANComponent form = component(session, "机加材料定额表");
        RenderingViewer viewer = open(host, form);
        // The plate page shows first, so these values go to the plate fields: 2.4 over 3.0 is
        // stored as B_MatUseRate 0.8, with BanOrBang 板料.
        type(viewer, "零件单重", "2.4");
        type(viewer, "单件材料定额", "3.0");
        assertEquals(Arrays.asList(), save(viewer));
        assertEquals("0.8", form.getProperty("B_MatUseRate"));
        assertEquals("3.0", form.getProperty("B_SM_Ration"));
        assertEquals("板料", form.getProperty("BanOrBang"));
        viewer.dispose();

        form = component(session, "材料工序 Revision Master");
        viewer = open(host, form);
        assertTrue(showing(viewer, "板料尺寸"));
        // Choosing 棒料 swaps 板料尺寸 for 下料尺寸; 1.5 over 2.0 is stored as S_MatUseRate 0.75, while
        // B_MatUseRate, never filled on this form, stays empty.
        select(viewer, "棒料");
        assertFalse(showing(viewer, "板料尺寸"));
        assertTrue(showing(viewer, "下料尺寸"));
        type(viewer, "单件材料定额", "2.0");
        type(viewer, "零件单重", "1.5");
        assertEquals(Arrays.asList(), save(viewer));
        assertEquals("0.75", form.getProperty("S_MatUseRate"));
        assertEquals("", form.getProperty("B_MatUseRate"));
        assertEquals("棒料", form.getProperty("BanOrBang"));
    }

    /** A bar use rate worked out after a plate rate is saved too. */
    @Test
    public void bothWorkedOutUseRatesAreSaved() throws Exception
    {
        IMANComponent form = component(session, "材料工序 Revision Master");
        RenderingViewer viewer = open(host, form);
        type(viewer, "零件单重", "2.4");
        type(viewer, "单件材料定额", "3.0");
        // Plate values typed before switching to 棒料 must be saved along with the bar values typed
        // after.
        select(viewer, "棒料");
        type(viewer, "单件材料定额", "2.0");
        type(viewer, "零件单重", "1.5");
        assertEquals(Arrays.asList(), save(viewer));
        assertEquals("0.8", form.getProperty("B_MatUseRate"));
        assertEquals("0.75", form.getProperty("S_MatUseRate"));
    }

    /** A ration form that no revision references opens. */
    @Test
    public void aMachiningRationFormKeptInAFolderOpens() throws Exception
    {
        IMANComponent form = component(session, "机加材料定额表");
        // Detaches the form from the first object that references it through IMAN_specification
        // and files it in the Home folder. Fails with ArrayIndexOutOfBoundsException if nothing
        // references the form.
        form.whereReferenced()[0].getComponent().remove("IMAN_specification", form);
        session.getUser().getHomeFolder().add("contents", form);
        RenderingViewer viewer = open(host, form);
        assertEquals("优质碳素钢", text("材料名称", viewer));
    }

    @Test
    public void theDrawingTypeAndTheOrderFormTypeSwitchThePages() throws Exception
    {
        IMANComponent form = component(session, "工装 Revision Master");
        RenderingViewer viewer = open(host, form);
        // 订单号 is typed on the page that 分图 hides, yet it is still saved as OrderNo, so switching
        // pages does not drop typed values.
        type(viewer, "订单号", "DD-1");
        select(viewer, "分图");
        assertFalse(showing(viewer, "订单号"));
        type(viewer, "图号", "TH-1");
        assertEquals(Arrays.asList(), save(viewer));
        assertEquals("分图", form.getProperty("DrawType"));
        assertEquals("TH-1", form.getProperty("DrawSeqNo1"));
        assertEquals("DD-1", form.getProperty("OrderNo"));
        viewer.dispose();

        form = component(session, "工装订单 Revision Master");
        viewer = open(host, form);
        // 计划编号 shows only once 订货单 is chosen, and is then required: the first save is refused and
        // FormType keeps 申请单.
        assertFalse(showing(viewer, "计划编号"));
        select(viewer, "订货单");
        assertEquals(Arrays.asList("计划编号 不能为空"), save(viewer));
        assertEquals("申请单", form.getProperty("FormType"));
        type(viewer, "计划编号", "JH-1");
        type(viewer, "工装类型", "钻模");
        // 紧急程度 is disabled for 订货单 and UrgentDegree is stored empty; JToolCount reads 2 without
        // being typed here.
        assertFalse(((JComponent) field(viewer, "紧急程度")).isEnabled());
        assertEquals(Arrays.asList(), save(viewer));
        assertEquals("订货单", form.getProperty("FormType"));
        assertEquals("JH-1", form.getProperty("PlanNo"));
        assertEquals("", form.getProperty("UrgentDegree"));
        assertEquals("2", form.getProperty("JToolCount"));
    }

    @Test
    public void rationFieldsFollowTheGroupAndTheOtherFieldsTheOwner() throws Exception
    {
        IMANComponent form = component(session, "铸件合金材料定额表");
        RenderingViewer viewer = open(host, form);
        assertTrue(field(viewer, "零件净重").isEnabled());
        assertTrue(field(viewer, "材料名称").isEnabled());
        viewer.dispose();

        // Renaming the session's group changes which fields are editable: 零件净重 locks while 材料名称
        // stays editable. The viewer is reopened to see the change.
        session.getGroup().getIMANProperty("name").setStringValue("装配处.一厂");
        viewer = open(host, form);
        assertFalse(field(viewer, "零件净重").isEnabled());
        assertTrue(field(viewer, "材料名称").isEnabled());
        viewer.dispose();

        // Handing ownership to the group's second member locks the owner-bound fields. A value
        // typed into 熔化系数 is then not stored, though the save raises no message.
        IMANComponent other = session.getGroup().getRelatedComponents("members")[1];
        form.remove("owning_user", session.getUser());
        form.add("owning_user", other);
        viewer = open(host, form);
        assertFalse(field(viewer, "材料名称").isEnabled());
        assertFalse(field(viewer, "铸件毛重").isEnabled());
        type(viewer, "熔化系数", "1.2");
        assertEquals(Arrays.asList(), save(viewer));
        assertEquals("", form.getProperty("MeltNum"));
        viewer.dispose();

        // Renaming the list of values 材料定额身份 makes the lookup by that name fail; opening the form
        // reports the missing list and still shows the viewer.
        IMANComponentListOfValuesType.findLOVByName(session, "材料定额身份").getIMANProperty("lov_name").setStringValue("身份");
        host.openInExplorer(form);
        assertEquals("未定义值列表'材料定额身份'", HostFixture.waitForMessage());
        assertNotNull(HostFixture.waitForWindow(RenderingViewer.class, null));
    }
}
