/*
 * Builds a Swing panel that shows one form's properties beside the identity fields of the item
 * revision that references it, and writes edited values back to that form. The constructor accepts
 * the component only when it is an IMANComponentForm and then calls loadRendering. loadRendering
 * fills a grid of caption and renderer pairs and records each DrameVikPropertyRendererComponent in
 * a shared list. saveRendering later walks that list in insertion order, checks required fields,
 * collects the editable properties and stores them between a lock and an unlock of the form.
 */
package com.dramevik.iman.form;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.stylesheet.AbstractRendering;
import com.velnerix.util.MessageBox;
import com.velnerix.util.PropertyLayout;
import com.velnerix.util.Registry;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/*********************************************************************************************
承制单位       ：OfferUnit
工艺类型       ：MEP_Type
工序号         ：OpNo
工序名称       ：OpName
材料牌号       ：MatMark
主制工艺规程代号：Main_MEP_ID
主制单位       ：MainUnit
表面状态       ：FaceSatus
技术条件       ：TechCondition
是否关键件     ：IsKeyPart
处理要求       ：DealDemand
更改单号       ：CR_No
工艺性质       ：MEP_Kind
*********************************************************************************************/
public class HeatTreatMEPRevMaster extends AbstractRendering {

    /**
     * Null until the constructor confirms the component is a form; saveRendering treats null as
     * nothing to save.
     */
    private IMANComponentForm form = null;
    /**
     * Filled by loadRendering with thirteen renderers in a fixed order; saveRendering reads them
     * back by index, so this order decides which empty required field is reported first.
     */
    private Vector propertyRendererComponents = new Vector();
    /**
     * Shared by all instances and filled lazily by the first constructor call through class$; it
     * stays null until then.
     */
    static Class class$com$velnerix$iman$kernel$IMANComponentForm;

    public HeatTreatMEPRevMaster(IMANComponent component) throws Exception {
        super(component);
        // Resolves the Class once, by name, so later constructions skip Class.forName.
        if (class$com$velnerix$iman$kernel$IMANComponentForm == null) {
            class$com$velnerix$iman$kernel$IMANComponentForm = (HeatTreatMEPRevMaster.class$("com.velnerix.iman.kernel.IMANComponentForm"));
        }
        // Class.isInstance returns false for null, so a null component also ends up in the error
        // branch.
        if (class$com$velnerix$iman$kernel$IMANComponentForm.isInstance(component)) {
            form = (IMANComponentForm) component;
            loadRendering();
        } else {
            // No panel content is built here and form stays null, so a later saveRendering returns
            // at once.
            MessageBox.post("Construct function failed to load rendering !", "Error", 3);
        }
    }

    /**
     * Returns null when nothing references the form or when the first referencing component is not
     * an item revision; contexts after index zero are never examined.
     */
    private IMANComponentItemRevision getReferenceItemRevision() throws IMANException {
        IMANComponentItemRevision itemRev = null;
        AIFComponentContext[] contexts = form.whereReferenced();
        if (contexts.length > 0 && contexts[0].getComponent() instanceof IMANComponentItemRevision) {
            itemRev = (IMANComponentItemRevision) contexts[0].getComponent();
        }
        return itemRev;
    }

    /**
     * Builds the key from form type and property name, e.g. a form of type T and the name item_id
     * give T.item_id.DISPLAYNAME. When the registry has no entry, the default "Null" comes back
     * and the raw name is used instead; a stored value of "Null" is treated the same way.
     */
    private String getDisplayName(String name) {
        Registry registry = Registry.getRegistry(this);
        String keyname = new StringBuffer().append(form.getType()).append(".").append(name).append(".DISPLAYNAME").toString();
        if ("Null".equals(registry.getString(keyname, "Null"))) {
            return name;
        }
        return registry.getString(keyname);
    }

    /**
     * Must run after form is set, since every property lookup goes through it. Each call lays out
     * the panel and appends the renderers to propertyRendererComponents again, and saveRendering
     * depends on that list.
     */
    public void loadRendering() throws IMANException {
        IMANComponentItemRevision itemRev = getReferenceItemRevision();

        // The blank placeholders keep the three identity rows sized when no referencing revision
        // is found.
        JLabel itemId = new JLabel("       ");
        JLabel itemName = new JLabel("       ");
        JLabel itemRevision = new JLabel("       ");
        if (itemRev != null) {
            itemId.setText(itemRev.getProperty("item_id"));
            itemName.setText(itemRev.getProperty("object_name"));
            itemRevision.setText(itemRev.getProperty("item_revision_id"));
        }

        JPanel panel = new JPanel(new PropertyLayout(8, 8, 5, 5, 10, 5));
        panel.setBorder(new TitledBorder(new EtchedBorder()));

        // Each form property gets its own renderer. The second constructor flag is false for
        // OfferUnit, FaceSatus, TechCondition, DealDemand and CR_No and true for the other eight,
        // while the third flag is true for all thirteen.
        IMANProperty chengzhidanwei_p = form.getFormIMANProperty("OfferUnit");
        DrameVikPropertyRendererComponent chengzhidanwei = new DrameVikPropertyRendererComponent(
                chengzhidanwei_p, false, true);

        IMANProperty gongyileixing_p = form.getFormIMANProperty("MEP_Type");
        DrameVikPropertyRendererComponent gongyileixing = new DrameVikPropertyRendererComponent(
                gongyileixing_p, true, true);

        IMANProperty gongxuhao_p = form.getFormIMANProperty("OpNo");
        DrameVikPropertyRendererComponent gongxuhao = new DrameVikPropertyRendererComponent(
                gongxuhao_p, true, true);

        IMANProperty gongxumingcheng_p = form.getFormIMANProperty("OpName");
        DrameVikPropertyRendererComponent gongxumingcheng = new DrameVikPropertyRendererComponent(
                gongxumingcheng_p, true, true);

        IMANProperty cailiaopaihao_p = form.getFormIMANProperty("MatMark");
        DrameVikPropertyRendererComponent cailiaopaihao = new DrameVikPropertyRendererComponent(
                cailiaopaihao_p, true, true);

        IMANProperty zhuzhi_gongyiguicheng_daihao_p = form.getFormIMANProperty("Main_MEP_ID");
        DrameVikPropertyRendererComponent zhuzhi_gongyiguicheng_daihao = new DrameVikPropertyRendererComponent(
                zhuzhi_gongyiguicheng_daihao_p, true, true);

        IMANProperty zhuzhidanwei_p = form.getFormIMANProperty("MainUnit");
        DrameVikPropertyRendererComponent zhuzhidanwei = new DrameVikPropertyRendererComponent(
                zhuzhidanwei_p, true, true);

        IMANProperty biaomianzhuangtai_p = form.getFormIMANProperty("FaceSatus");
        DrameVikPropertyRendererComponent biaomianzhuangtai = new DrameVikPropertyRendererComponent(
                biaomianzhuangtai_p, false, true);

        IMANProperty jishutiaojian_p = form.getFormIMANProperty("TechCondition");
        DrameVikPropertyRendererComponent jishutiaojian = new DrameVikPropertyRendererComponent(
                jishutiaojian_p, false, true);

        IMANProperty guanjianjian_p = form.getFormIMANProperty("IsKeyPart");
        DrameVikPropertyRendererComponent guanjianjian = new DrameVikPropertyRendererComponent(
                guanjianjian_p, true, true);

        IMANProperty chuliyaoqiu_p = form.getFormIMANProperty("DealDemand");
        DrameVikPropertyRendererComponent chuliyaoqiu = new DrameVikPropertyRendererComponent(
                chuliyaoqiu_p, false, true);

        IMANProperty genggaidanhao_p = form.getFormIMANProperty("CR_No");
        DrameVikPropertyRendererComponent genggaidanhao = new DrameVikPropertyRendererComponent(
                genggaidanhao_p, false, true);

        IMANProperty gongyixingzhi_p = form.getFormIMANProperty("MEP_Kind");
        DrameVikPropertyRendererComponent gongyixingzhi = new DrameVikPropertyRendererComponent(
                gongyixingzhi_p, true, true);


        // Rows 1 to 3 show item revision values as plain labels, not renderers, so saveRendering
        // never touches them; their captions come from getDisplayName.
        panel.add("1.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_id")));
        panel.add("1.2.left.center.preferred.preferred", itemId);

        panel.add("2.1.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
        panel.add("2.2.left.center.preferred.preferred", itemName);

        panel.add("3.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_revision_id")));
        panel.add("3.2.left.center.preferred.preferred", itemRevision);

        // Each caption goes in column 1 and its renderer in column 2 of the row named by the
        // leading number of the constraint string.
        panel.add("4.1.right.center.preferred.preferred", new JLabel(chengzhidanwei.getPropertyDisplayName()));
        panel.add("4.2.left.center.preferred.preferred", chengzhidanwei.getPropertyRenderer());

        panel.add("5.1.right.center.preferred.preferred", new JLabel(gongyileixing.getPropertyDisplayName()));
        panel.add("5.2.left.center.preferred.preferred", gongyileixing.getPropertyRenderer());

        panel.add("8.1.right.center.preferred.preferred", new JLabel(gongxuhao.getPropertyDisplayName()));
        panel.add("8.2.left.center.preferred.preferred", gongxuhao.getPropertyRenderer());

        panel.add("9.1.right.center.preferred.preferred", new JLabel(gongxumingcheng.getPropertyDisplayName()));
        panel.add("9.2.left.center.preferred.preferred", gongxumingcheng.getPropertyRenderer());

        panel.add("10.1.right.center.preferred.preferred", new JLabel(cailiaopaihao.getPropertyDisplayName()));
        panel.add("10.2.left.center.preferred.preferred", cailiaopaihao.getPropertyRenderer());

        panel.add("11.1.right.center.preferred.preferred", new JLabel(zhuzhi_gongyiguicheng_daihao.getPropertyDisplayName()));
        panel.add("11.2.left.center.preferred.preferred", zhuzhi_gongyiguicheng_daihao.getPropertyRenderer());

        panel.add("12.1.right.center.preferred.preferred", new JLabel(zhuzhidanwei.getPropertyDisplayName()));
        panel.add("12.2.left.center.preferred.preferred", zhuzhidanwei.getPropertyRenderer());

        panel.add("13.1.right.center.preferred.preferred", new JLabel(biaomianzhuangtai.getPropertyDisplayName()));
        panel.add("13.2.left.center.preferred.preferred", biaomianzhuangtai.getPropertyRenderer());

        // TechCondition is added before IsKeyPart but takes row 15, one below IsKeyPart's row 14.
        panel.add("15.1.right.center.preferred.preferred", new JLabel(jishutiaojian.getPropertyDisplayName()));
        panel.add("15.2.left.center.preferred.preferred", jishutiaojian.getPropertyRenderer());

        panel.add("14.1.right.center.preferred.preferred", new JLabel(guanjianjian.getPropertyDisplayName()));
        panel.add("14.2.left.center.preferred.preferred", guanjianjian.getPropertyRenderer());

        panel.add("16.1.right.center.preferred.preferred", new JLabel(chuliyaoqiu.getPropertyDisplayName()));
        panel.add("16.2.left.center.preferred.preferred", chuliyaoqiu.getPropertyRenderer());

        // CR_No and MEP_Kind are added last but take rows 7 and 6, between MEP_Type on row 5 and
        // OpNo on row 8.
        panel.add("7.1.right.center.preferred.preferred", new JLabel(genggaidanhao.getPropertyDisplayName()));
        panel.add("7.2.left.center.preferred.preferred", genggaidanhao.getPropertyRenderer());

        panel.add("6.1.right.center.preferred.preferred", new JLabel(gongyixingzhi.getPropertyDisplayName()));
        panel.add("6.2.left.center.preferred.preferred", gongyixingzhi.getPropertyRenderer());

        // This list order, not the grid order, is the order in which saveRendering validates and
        // saves.
        propertyRendererComponents.add(chengzhidanwei);
        propertyRendererComponents.add(gongyileixing);
        propertyRendererComponents.add(gongxuhao);
        propertyRendererComponents.add(gongxumingcheng);
        propertyRendererComponents.add(cailiaopaihao);
        propertyRendererComponents.add(zhuzhi_gongyiguicheng_daihao);
        propertyRendererComponents.add(zhuzhidanwei);
        propertyRendererComponents.add(biaomianzhuangtai);
        propertyRendererComponents.add(jishutiaojian);
        propertyRendererComponents.add(guanjianjian);
        propertyRendererComponents.add(chuliyaoqiu);
        propertyRendererComponents.add(genggaidanhao);
        propertyRendererComponents.add(gongyixingzhi);

        // The grid sits inside a scroll pane so all sixteen rows stay reachable when the host area
        // is smaller than the panel.
        this.setLayout(new BorderLayout());
        this.add("Center", new JScrollPane(panel));
    }

    /**
     * Does nothing when the constructor rejected the component.
     */
    public void saveRendering() {
        if (form == null) return;
        try {
            // Locked before any value is written. The finally block unlocks on every path out of
            // the try, including the early return for an empty required field and any exception.
            form.lock();
            Vector editableProperties = new Vector();
            for (int i = 0; i < propertyRendererComponents.size(); i++) {
                DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent) propertyRendererComponents.get(i);
                // Fetched for every renderer, before the enabled and modifiable checks decide
                // whether the value is used.
                Object obj = rendererCom.getEditableValue(true);
                if (rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable()) {
                    // Required fields are checked with getEditableValue(false); null, empty or
                    // whitespace-only text such as "  " counts as missing.
                    if (rendererCom.isPropertyRequired()) {
                        Object object = rendererCom.getEditableValue(false);
                        if (object == null || object.toString().trim().length() < 1) {
                            // The message names the property and says it cannot be empty.
                            // Returning here skips setIMANProperties and save, although renderers
                            // earlier in the list may already have had saveValueData called.
                            MessageBox.post(new StringBuffer().append(rendererCom.getIMANProperty().getPropertyDisplayName()).append("不能为空").toString(), "消息", 1);
                            return;
                        }
                    }
                    // A null value leaves the renderer's data unchanged, yet the property is still
                    // collected for saving.
                    if (obj != null) {
                        rendererCom.saveValueData(obj);
                    }
                    editableProperties.add(rendererCom.getIMANProperty());
                }
            }
            // Copies the collected properties into the array that setIMANProperties takes. When no
            // renderer is both enabled and modifiable, the array is empty and save still runs.
            IMANProperty[] saveProperties = new IMANProperty[editableProperties.size()];
            for (int k = 0; k < saveProperties.length; k++) {
                saveProperties[k] = (IMANProperty) editableProperties.get(k);
            }
            form.setIMANProperties(saveProperties);
            form.save();
        } catch (Exception e) {
            e.printStackTrace();
            MessageBox.post(e);
        } finally {
            try {
                System.out.println("form unlock");
                form.unlock();
            } catch (IMANException imane) {
                imane.printStackTrace();
            }
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need not
     * handle ClassNotFoundException.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
