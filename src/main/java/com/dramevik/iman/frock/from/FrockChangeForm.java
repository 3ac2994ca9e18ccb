/*
 * Shows an IMAN form as a scrollable two-column grid of labels and editors for ten fixed
 * properties, and writes edited values back to the form. The constructor checks that the component
 * is an IMANComponentForm and only then calls loadRendering; otherwise it posts an error box and
 * form stays null. loadRendering wraps each property in a DrameVikPropertyRendererComponent,
 * places it in the grid and keeps it in propertyRendererComponents, which setValues and
 * saveRendering later walk. saveRendering locks the form, checks required fields, saves changed
 * values and then unlocks it in a finally block.
 */
package com.dramevik.iman.frock.from;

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
import com.dramevik.iman.form.DrameVikPropertyRendererComponent;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FrockChangeForm extends AbstractRendering {

    /**
     * Stays null when the constructor rejects the component; saveRendering checks for this and
     * returns at once.
     */
    private IMANComponentForm form;

    // 控件集合
    private Vector propertyRendererComponents = new Vector();

    /**
     * Lazily cached Class for IMANComponentForm, filled on the first constructor call.
     */
    static Class imanComponentFormClass;

    public FrockChangeForm(IMANComponent imancomponent) throws Exception {
        super(imancomponent);
        // A dynamic isInstance check through the cached Class; it has the same effect as an
        // instanceof test on the form type.
        if ((imanComponentFormClass == null ? (imanComponentFormClass = classForName("com.velnerix.iman.kernel.IMANComponentForm"))
                : imanComponentFormClass).isInstance(imancomponent)) {
            form = (IMANComponentForm) imancomponent;
            loadRendering();
        } else {
            MessageBox.post("Construct function failed to load rendering !", "错误", 3);
        }
    }

    /**
     * 获取引用的Revision对象
     * 
     * @throws IMANException
     */
    private IMANComponentItemRevision getReferenceItemRevision() throws IMANException {
        // Only the first referencing context is checked. If nothing references the form, or the
        // first referrer is not an item revision, the result is null even when a later entry is a
        // revision.
        IMANComponentItemRevision ile = null;
        AIFComponentContext[] ctx = form.whereReferenced();
        if (ctx.length > 0) {
            if (ctx[0].getComponent() instanceof IMANComponentItemRevision) {
                ile = (IMANComponentItemRevision) ctx[0].getComponent();
            }
        }
        return ile;
    }

    /**
     * 从注册表读取属性显示名, 未配置时返回属性名.
     */
    private String getDisplayName(String PropId) {
        Registry registry = Registry.getRegistry(this);
        // The key is the form type, the property id and a fixed suffix joined with dots; for form
        // type ChangeForm and id WorkShop it is ChangeForm.WorkShop.DISPLAYNAME.
        String keyName = new StringBuffer().append(form.getType()).append(".").append(PropId).append(".DISPLAYNAME").toString();
        // The literal "Null" works as the not-found default. A registry entry whose value is
        // exactly "Null" is therefore also treated as missing, and the raw id is returned.
        if ("Null".equals(registry.getString(keyName, "Null"))) {
            return PropId;
        }
        return registry.getString(keyName);
    }

    public void loadRendering() throws IMANException {
        JPanel layoutPanel = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));

        // ModApplyNo 模具使用申请单编号
        IMANProperty pro1_1 = this.form.getFormIMANProperty("ModApplyNo");
        // The second boolean is true for all ten fields. The first is true for ModApplyNo,
        // ModPlanNo, WorkShop, FrockDrawingID and ChangeReason and false for the other five.
        DrameVikPropertyRendererComponent ModApplyNo = new DrameVikPropertyRendererComponent(pro1_1, true, true);

        // ModPlanNo 模具计划编号
        IMANProperty pro1_2 = this.form.getFormIMANProperty("ModPlanNo");
        DrameVikPropertyRendererComponent ModPlanNo = new DrameVikPropertyRendererComponent(pro1_2, true, true);

        // WorkShop 车间
        IMANProperty pro1_3 = this.form.getFormIMANProperty("WorkShop");
        DrameVikPropertyRendererComponent WorkShop = new DrameVikPropertyRendererComponent(pro1_3, true, true);

        // ProductNo 产品编号
        IMANProperty pro1_4 = this.form.getFormIMANProperty("ProductNo");
        DrameVikPropertyRendererComponent ProductNo = new DrameVikPropertyRendererComponent(pro1_4, false, true);

        // ProductType 产品型号
        IMANProperty pro1_5 = this.form.getFormIMANProperty("ProductType");
        DrameVikPropertyRendererComponent ProductType = new DrameVikPropertyRendererComponent(pro1_5, false, true);

        // PartNo 零件号
        IMANProperty pro1_6 = this.form.getFormIMANProperty("PartNo");
        DrameVikPropertyRendererComponent PartNo = new DrameVikPropertyRendererComponent(pro1_6, false, true);
        // 工序号 OPNo
        IMANProperty pro1_7 = this.form.getFormIMANProperty("OPNo");
        DrameVikPropertyRendererComponent OPNo = new DrameVikPropertyRendererComponent(pro1_7, false, true);
        // FrockDrawingID 工装图号
        IMANProperty pro1_8 = this.form.getFormIMANProperty("FrockDrawingID");
        DrameVikPropertyRendererComponent FrockDrawingID = new DrameVikPropertyRendererComponent(pro1_8, true, true);
        // FrockType 型腔或模板
        IMANProperty pro1_9 = this.form.getFormIMANProperty("FrockType");
        DrameVikPropertyRendererComponent FrockType = new DrameVikPropertyRendererComponent(pro1_9, false, true);

        // ChangeReason 变更原因
        IMANProperty pro1_10 = this.form.getFormIMANProperty("ChangeReason");
        DrameVikPropertyRendererComponent ChangeReason = new DrameVikPropertyRendererComponent(pro1_10, true, true);
        // Grid rows start at 1. When a referencing item revision exists it takes row 1 and every
        // property moves down one row, so ModApplyNo lands on row 1 or 2 and ChangeReason on row
        // 10 or 11.
        int row = 1;

        // ItemId
        IMANComponentItemRevision ile = this.getReferenceItemRevision();// 获取引用的ItemRevision对象
        if (ile != null) { // 如果存在则显示
            // The item id is shown as a plain label. It is not added to
            // propertyRendererComponents, so setValues and saveRendering never touch it.
            String ecId = ile.getProperty("item_id");
            layoutPanel.add(row + ".1.right.center.preferred.preferred", new JLabel("更改单号"));
            layoutPanel.add(row + ".2.left.center.preferred.preferred", new JLabel(ecId));
            row++;
        }

        // Each property fills one row: its display name goes in cell .1 and its renderer in cell
        // .2, and row goes up by one before the next property.
        layoutPanel.add(new StringBuffer().append(row).append(".1.right.center.preferred.preferred").toString(), new JLabel(
                ModApplyNo.getPropertyDisplayName()));
        layoutPanel.add(new StringBuffer().append(row).append(".2.left.center.preferred.preferred").toString(), ModApplyNo
                .getPropertyRenderer());
        row = row + 1;
        layoutPanel.add(new StringBuffer().append(row).append(".1.right.center.preferred.preferred").toString(), new JLabel(
                ModPlanNo.getPropertyDisplayName()));
        layoutPanel.add(new StringBuffer().append(row).append(".2.left.center.preferred.preferred").toString(), ModPlanNo
                .getPropertyRenderer());
        row = row + 1;
        layoutPanel.add(new StringBuffer().append(row).append(".1.right.center.preferred.preferred").toString(), new JLabel(
                WorkShop.getPropertyDisplayName()));
        layoutPanel.add(new StringBuffer().append(row).append(".2.left.center.preferred.preferred").toString(), WorkShop
                .getPropertyRenderer());
        row = row + 1;
        layoutPanel.add(new StringBuffer().append(row).append(".1.right.center.preferred.preferred").toString(), new JLabel(
                ProductNo.getPropertyDisplayName()));
        layoutPanel.add(new StringBuffer().append(row).append(".2.left.center.preferred.preferred").toString(), ProductNo
                .getPropertyRenderer());
        row = row + 1;
        layoutPanel.add(new StringBuffer().append(row).append(".1.right.center.preferred.preferred").toString(), new JLabel(
                ProductType.getPropertyDisplayName()));
        layoutPanel.add(new StringBuffer().append(row).append(".2.left.center.preferred.preferred").toString(), ProductType
                .getPropertyRenderer());
        row = row + 1;
        layoutPanel.add(new StringBuffer().append(row).append(".1.right.center.preferred.preferred").toString(), new JLabel(
                PartNo.getPropertyDisplayName()));
        layoutPanel.add(new StringBuffer().append(row).append(".2.left.center.preferred.preferred").toString(), PartNo
                .getPropertyRenderer());
        row = row + 1;
        layoutPanel.add(new StringBuffer().append(row).append(".1.right.center.preferred.preferred").toString(), new JLabel(
                OPNo.getPropertyDisplayName()));
        layoutPanel.add(new StringBuffer().append(row).append(".2.left.center.preferred.preferred").toString(), OPNo
                .getPropertyRenderer());
        row = row + 1;
        layoutPanel.add(new StringBuffer().append(row).append(".1.right.center.preferred.preferred").toString(), new JLabel(
                FrockDrawingID.getPropertyDisplayName()));
        layoutPanel.add(new StringBuffer().append(row).append(".2.left.center.preferred.preferred").toString(), FrockDrawingID
                .getPropertyRenderer());

        row = row + 1;
        layoutPanel.add(new StringBuffer().append(row).append(".1.right.center.preferred.preferred").toString(), new JLabel(
                FrockType.getPropertyDisplayName()));
        layoutPanel.add(new StringBuffer().append(row).append(".2.left.center.preferred.preferred").toString(), FrockType
                .getPropertyRenderer());
        row = row + 1;
        layoutPanel.add(new StringBuffer().append(row).append(".1.right.center.preferred.preferred").toString(), new JLabel(
                ChangeReason.getPropertyDisplayName()));
        layoutPanel.add(new StringBuffer().append(row).append(".2.left.center.preferred.preferred").toString(), ChangeReason
                .getPropertyRenderer());

        // The vector keeps layout order, and both setValues and saveRendering walk it in that
        // order. In saveRendering this order decides which empty required field is reported first.
        this.propertyRendererComponents.add(ModApplyNo);
        this.propertyRendererComponents.add(ModPlanNo);
        this.propertyRendererComponents.add(WorkShop);
        this.propertyRendererComponents.add(ProductNo);
        this.propertyRendererComponents.add(ProductType);
        this.propertyRendererComponents.add(PartNo);
        this.propertyRendererComponents.add(OPNo);
        this.propertyRendererComponents.add(FrockDrawingID);
        this.propertyRendererComponents.add(FrockType);
        this.propertyRendererComponents.add(ChangeReason);

        // The layout is set after the grid is built. The grid is wrapped in a scroll pane so a
        // tall form can scroll.
        setLayout(new BorderLayout());
        add("Center", new JScrollPane(layoutPanel));
    }

    public void setValues(String propertyNames[], Object values[]) {
        // Nothing is applied when either array is null or their lengths differ; no partial update
        // happens.
        if (propertyNames == null || values == null) {
            return;
        }
        if (propertyNames.length != values.length) {
            return;
        }
        for (int i = 0; i < this.propertyRendererComponents.size(); i++) {
            DrameVikPropertyRendererComponent iprc = (DrameVikPropertyRendererComponent) this.propertyRendererComponents.get(i);
            String propName = iprc.getIMANProperty().getPropertyName();
            // Every index whose name matches is applied, so a name given twice ends with the last
            // non-blank value. Null or blank values are skipped, which means setValues cannot
            // clear a field. For example, names {WorkShop, PartNo} with values {"A", " "} set
            // WorkShop to "A" and leave PartNo as it was. Names that match none of the ten
            // properties are ignored.
            for (int k = 0; k < propertyNames.length; k++) {
                if ((propName.equals(propertyNames[k])) && (values[k] != null) && (values[k].toString().trim().length() > 0)) {
                    iprc.setUIFValue(values[k]);
                }
            }
        }
    }

    public void saveRendering() {
        if (this.form == null) return;
        try {
            this.form.lock();
            Vector propertyVector = new Vector(); // 用于保存组件中可编辑的属性

            for (int i = 0; i < this.propertyRendererComponents.size(); i++) {
                DrameVikPropertyRendererComponent iprc = (DrameVikPropertyRendererComponent) this.propertyRendererComponents
                        .get(i);
                // Read for every component, even one that the enabled check below then skips.
                Object UI = iprc.getEditableValue(true); // 真正的UI界面上的值，如果未改变的则返回null。

                // Only properties that are both enabled and modifiable are checked, saved and
                // passed on to setIMANProperties. All others are left out of the save.
                if (iprc.isPropertyEnabled() && iprc.isPropertyModifiable()) {
                    if (iprc.isPropertyRequired()) { // 检测属性值修改是否满足必添要求
                        Object object = iprc.getEditableValue(false); // 获取属性值，即使未修改的也返回属性值
                        // A value made only of whitespace counts as empty.
                        if (object == null || object.toString().trim().length() < 1) {
                            MessageBox.post(iprc.getPropertyDisplayName() + " 不能为空", "消息", 1);
                            // Returning here skips setIMANProperties and save, but the finally
                            // block still unlocks the form. saveValueData may already have run for
                            // editable components earlier in the loop.
                            return;
                        }
                    }

                    if (UI != null) { // 如果属性没有改变，则UI为null。
                        iprc.saveValueData(UI);
                    }

                    propertyVector.add(iprc.getIMANProperty()); // 可编辑的属性都要保存进去
                }
            }

            // The Vector holds plain Objects, so each element is cast as it is copied into the
            // typed array that setIMANProperties takes.
            IMANProperty tempProperties[] = new IMANProperty[propertyVector.size()];
            for (int i = 0; i < tempProperties.length; i++) {
                tempProperties[i] = (IMANProperty) propertyVector.get(i);
            }
            // The properties are set on the form before save, so save includes the values written
            // by saveValueData above.
            this.form.setIMANProperties(tempProperties);
            this.form.save();
        } catch (Exception e) {
            // Any failure, including one from lock, is printed and shown in a message box instead
            // of being passed to the caller.
            e.printStackTrace();
            MessageBox.post(e);
        } finally {
            try {
                // unlock runs even when lock itself threw; if unlock fails, that error is only
                // printed.
                this.form.unlock();
            } catch (IMANException imaNexception1) {
                imaNexception1.printStackTrace();
            }
        }
    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError so that
     * the constructor's inline lookup needs no try block.
     */
    static Class classForName(String Classname) {
        try {
            return Class.forName(Classname);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

}
