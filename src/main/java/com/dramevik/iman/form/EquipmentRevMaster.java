/*
 * Shows an equipment revision form as a scrollable two-column grid of labels and property editors,
 * and writes edited values back to the form. The constructor accepts only a form component; it
 * stores it and calls loadRendering, which wraps seventeen form properties in
 * DrameVikPropertyRendererComponent objects, lays them out and records them in
 * propertyRendererComponents. saveRendering later walks that same list: it checks required fields,
 * pushes edited values into the properties and saves the form while it is locked. The form field
 * and the renderer list are the state the two methods share, so loading must happen before saving
 * can write anything.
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

/**
 * 设备版本主表单样式
 * 
 */
public class EquipmentRevMaster extends AbstractRendering {
    /**
     * Set only when the constructor receives a form; it stays null otherwise, which makes
     * saveRendering return without doing anything.
     */
    private IMANComponentForm                           form;
    /**
     * Filled by loadRendering in display order; saveRendering validates and saves the components
     * in this same order and ignores any renderer that is not in the list.
     */
    private Vector<DrameVikPropertyRendererComponent>   propertyRendererComponents;
    
    public EquipmentRevMaster(IMANComponent object) throws Exception {
        super(object);
        propertyRendererComponents = new Vector<DrameVikPropertyRendererComponent>();
        
        // The form class is looked up once and kept in a static field, so every later instance
        // reuses the same Class object.
        if (formClass == null)
            formClass = loadClass("com.velnerix.iman.kernel.IMANComponentForm");
        
        // isInstance also rejects null, so a null or non-form component posts an error and leaves
        // the rendering empty rather than building any panel.
        if (formClass.isInstance(object)) {
            form = (IMANComponentForm) object;
            loadRendering();
        } else {
            MessageBox.post("Construct function failed to load rendering !",
                    "错误", 3);
        }
    }
    
    /**
     * Looks at the first where-referenced context only and returns its component when that
     * component is an item revision; with no contexts, or a first context of another type, it
     * returns null.
     */
    private IMANComponentItemRevision getReferenceItemRevision()
            throws IMANException {
        IMANComponentItemRevision itemRev = null;
        AIFComponentContext[] contexts = form.whereReferenced();
        if (contexts.length > 0
                && contexts[0].getComponent() instanceof IMANComponentItemRevision) {
            itemRev = (IMANComponentItemRevision) contexts[0].getComponent();
        }
        return itemRev;
    }
    
    /**
     * Builds the registry key "<form type>.<name>.DISPLAYNAME" and falls back to the raw property
     * name when no entry exists. For example, a form of type X and name "EquipNo" gives the key
     * "X.EquipNo.DISPLAYNAME".
     */
    private String getDisplayName(String name) {
        Registry registry = Registry.getRegistry(this);
        String keyname = new StringBuffer().append(form.getType()).append(".")
                .append(name).append(".DISPLAYNAME").toString();
        // "Null" serves as the default for a missing key, so a registry entry whose value is
        // literally "Null" also falls back to the raw name.
        if ("Null".equals(registry.getString(keyname, "Null")))
            return name;
        
        return registry.getString(keyname);
    }
    
    /**
     * Each field follows the same pattern: fetch the named property from the form, wrap it in a
     * renderer component, then add that component's own display name as a label next to its
     * renderer widget.
     */
    public void loadRendering() throws IMANException {
        JPanel panel = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));
        
        // 设备编号
        IMANProperty equipNo_p = form.getFormIMANProperty("EquipNo");
        // The first three fields pass true as the first flag and every later field passes false;
        // the second flag is true for all seventeen.
        DrameVikPropertyRendererComponent equipNo = new DrameVikPropertyRendererComponent(equipNo_p, true, true);
        
        // 设备名称
        IMANProperty equipName_p = form.getFormIMANProperty("EquipName");
        DrameVikPropertyRendererComponent equipName = new DrameVikPropertyRendererComponent(equipName_p, true, true);
        
        // 设备类型
        IMANProperty equipType_p = form.getFormIMANProperty("EquipType");
        DrameVikPropertyRendererComponent equipType = new DrameVikPropertyRendererComponent(equipType_p, true, true);
        
        // 数量
        IMANProperty equipQty_p = form.getFormIMANProperty("EquipQty");
        DrameVikPropertyRendererComponent equipQty = new DrameVikPropertyRendererComponent(equipQty_p, false, true);
        
        // 规格型号
        IMANProperty equipSpec_p = form.getFormIMANProperty("EquipSpec");
        DrameVikPropertyRendererComponent equipSpec = new DrameVikPropertyRendererComponent(equipSpec_p, false, true);
        
        // 设备大类
        IMANProperty bigClass_p = form.getFormIMANProperty("BigClass");
        DrameVikPropertyRendererComponent bigClass = new DrameVikPropertyRendererComponent(bigClass_p, false, true);
        
        // 设备小类
        IMANProperty smallClass_p = form.getFormIMANProperty("SmallClass");
        DrameVikPropertyRendererComponent smallClass = new DrameVikPropertyRendererComponent(smallClass_p, false, true);
        
        // 工作中心代码
        IMANProperty workCenterCode_p = form.getFormIMANProperty("WorkCenterCode");
        DrameVikPropertyRendererComponent workCenterCode = new DrameVikPropertyRendererComponent(workCenterCode_p, false, true);
        
        // 设备描述
        IMANProperty equipDesc_p = form.getFormIMANProperty("EquipDesc");
        DrameVikPropertyRendererComponent equipDesc = new DrameVikPropertyRendererComponent(equipDesc_p, false, true);
        
        // 使用单位
        IMANProperty useUnit_p = form.getFormIMANProperty("UseUnit");
        DrameVikPropertyRendererComponent useUnit = new DrameVikPropertyRendererComponent(useUnit_p, false, true);
        
        // 制造厂家
        IMANProperty producer_p = form.getFormIMANProperty("Producer");
        DrameVikPropertyRendererComponent producer = new DrameVikPropertyRendererComponent(producer_p, false, true);
        
        // 国家
        IMANProperty country_p = form.getFormIMANProperty("Country");
        DrameVikPropertyRendererComponent country = new DrameVikPropertyRendererComponent(country_p, false, true);
        
        // 出厂时间
        IMANProperty outTime_p = form.getFormIMANProperty("outTime");
        DrameVikPropertyRendererComponent outTime = new DrameVikPropertyRendererComponent(outTime_p, false, true);
        
        // 出厂编号
        IMANProperty outNo_p = form.getFormIMANProperty("outNo");
        DrameVikPropertyRendererComponent outNo = new DrameVikPropertyRendererComponent(outNo_p, false, true);
        
        // 开始使用时间
        IMANProperty useTime_p = form.getFormIMANProperty("useTime");
        DrameVikPropertyRendererComponent useTime = new DrameVikPropertyRendererComponent(useTime_p, false, true);
        
        // 技术部门
        IMANProperty researchUnit_p = form.getFormIMANProperty("ResearchUnit");
        DrameVikPropertyRendererComponent researchUnit = new DrameVikPropertyRendererComponent(researchUnit_p, false, true);
        
        // 备注
        IMANProperty remark_p = form.getFormIMANProperty("Remark");
        DrameVikPropertyRendererComponent remark = new DrameVikPropertyRendererComponent(remark_p, false, true);
        
        // The leading two numbers put the label at column 1 and the editor at column 2 of the same
        // row. A new field needs its own row number, and the rows below it must shift.
        panel.add("1.1.right.center.preferred.preferred", new JLabel(equipNo.getPropertyDisplayName()));
        panel.add("1.2.left.center.preferred.preferred", equipNo.getPropertyRenderer());
        
        panel.add("2.1.right.center.preferred.preferred", new JLabel(equipName.getPropertyDisplayName()));
        panel.add("2.2.left.center.preferred.preferred", equipName.getPropertyRenderer());
        
        panel.add("3.1.right.center.preferred.preferred", new JLabel(equipType.getPropertyDisplayName()));
        panel.add("3.2.left.center.preferred.preferred", equipType.getPropertyRenderer());
        
        panel.add("4.1.right.center.preferred.preferred", new JLabel(equipQty.getPropertyDisplayName()));
        panel.add("4.2.left.center.preferred.preferred", equipQty.getPropertyRenderer());

        panel.add("5.1.right.center.preferred.preferred", new JLabel(equipSpec.getPropertyDisplayName()));
        panel.add("5.2.left.center.preferred.preferred", equipSpec.getPropertyRenderer());
        
        panel.add("6.1.right.center.preferred.preferred", new JLabel(bigClass.getPropertyDisplayName()));
        panel.add("6.2.left.center.preferred.preferred", bigClass.getPropertyRenderer());
        
        panel.add("7.1.right.center.preferred.preferred", new JLabel(smallClass.getPropertyDisplayName()));
        panel.add("7.2.left.center.preferred.preferred", smallClass.getPropertyRenderer());
        
        panel.add("8.1.right.center.preferred.preferred", new JLabel(workCenterCode.getPropertyDisplayName()));
        panel.add("8.2.left.center.preferred.preferred", workCenterCode.getPropertyRenderer());
        
        panel.add("9.1.right.center.preferred.preferred", new JLabel(equipDesc.getPropertyDisplayName()));
        panel.add("9.2.left.center.preferred.preferred", equipDesc.getPropertyRenderer());
        
        panel.add("10.1.right.center.preferred.preferred", new JLabel(useUnit.getPropertyDisplayName()));
        panel.add("10.2.left.center.preferred.preferred", useUnit.getPropertyRenderer());
        
        panel.add("11.1.right.center.preferred.preferred", new JLabel(producer.getPropertyDisplayName()));
        panel.add("11.2.left.center.preferred.preferred", producer.getPropertyRenderer());
        
        panel.add("12.1.right.center.preferred.preferred", new JLabel(country.getPropertyDisplayName()));
        panel.add("12.2.left.center.preferred.preferred", country.getPropertyRenderer());
        
        panel.add("13.1.right.center.preferred.preferred", new JLabel(outTime.getPropertyDisplayName()));
        panel.add("13.2.left.center.preferred.preferred", outTime.getPropertyRenderer());
        
        panel.add("14.1.right.center.preferred.preferred", new JLabel(outNo.getPropertyDisplayName()));
        panel.add("14.2.left.center.preferred.preferred", outNo.getPropertyRenderer());
        
        panel.add("15.1.right.center.preferred.preferred", new JLabel(useTime.getPropertyDisplayName()));
        panel.add("15.2.left.center.preferred.preferred", useTime.getPropertyRenderer());
        
        panel.add("16.1.right.center.preferred.preferred", new JLabel(researchUnit.getPropertyDisplayName()));
        panel.add("16.2.left.center.preferred.preferred", researchUnit.getPropertyRenderer());
        
        panel.add("17.1.right.center.preferred.preferred", new JLabel(remark.getPropertyDisplayName()));
        panel.add("17.2.left.center.preferred.preferred", remark.getPropertyRenderer());
        
        // Only components added here are validated and saved. A renderer placed on the panel but
        // left out of this list would be shown, but its edits would never reach the form.
        propertyRendererComponents.add(equipNo);
        propertyRendererComponents.add(equipName);
        propertyRendererComponents.add(equipType);
        propertyRendererComponents.add(equipQty);
        propertyRendererComponents.add(equipSpec);
        propertyRendererComponents.add(bigClass);
        propertyRendererComponents.add(smallClass);
        propertyRendererComponents.add(workCenterCode);
        propertyRendererComponents.add(equipDesc);
        propertyRendererComponents.add(useUnit);
        propertyRendererComponents.add(producer);
        propertyRendererComponents.add(country);
        propertyRendererComponents.add(outTime);
        propertyRendererComponents.add(outNo);
        propertyRendererComponents.add(useTime);
        propertyRendererComponents.add(researchUnit);
        propertyRendererComponents.add(remark);
        
        // The grid is wrapped in a scroll pane so that all seventeen rows stay reachable in a
        // small viewer.
        setLayout(new BorderLayout());
        add("Center", new JScrollPane(panel));
    }
    
    /**
     * Locks the form, writes every enabled and modifiable property, then calls setIMANProperties
     * and save. The finally block unlocks the form on every path, including the early return after
     * a failed required-field check.
     */
    public void saveRendering() {
        if (form == null) return;
        try {
            form.lock();
            Vector<IMANProperty> editableProperties = new Vector<IMANProperty>();
            for (int i = 0; i < propertyRendererComponents.size(); i++) {
                DrameVikPropertyRendererComponent rendererCom = propertyRendererComponents.get(i);
                // The editable value is read for every component before the enabled and modifiable
                // checks, so this call runs even for components that are skipped.
                Object obj = rendererCom.getEditableValue(true);
                // Components that are disabled or cannot be modified are skipped completely and
                // are not passed to setIMANProperties.
                if (rendererCom.isPropertyEnabled()
                        && rendererCom.isPropertyModifiable()) {
                    if (rendererCom.isPropertyRequired()) {
                        Object object = rendererCom.getEditableValue(false);
                        // A value of null or whitespace only (for example "  ", which trims to
                        // length 0) fails the check. The method then posts a message and returns
                        // before the form is saved; components earlier in the list have already
                        // had saveValueData called by then.
                        if (object == null || object.toString().trim().length() < 1) {
                            MessageBox.post(new StringBuffer().append(rendererCom.getPropertyDisplayName()).append(" 不能为空").toString(),
                                    "消息", 1);
                            return;
                        }
                    }
                    // A null editable value skips saveValueData, but the property is still added
                    // to the list that is saved.
                    if (obj != null) {
                        rendererCom.saveValueData(obj);
                    }
                    editableProperties.add(rendererCom.getIMANProperty());
                }
            }
            // Copies the list into the array that setIMANProperties expects. If no component
            // qualified, a zero-length array is passed and save still runs.
            IMANProperty saveProperties[] = new IMANProperty[editableProperties.size()];
            for (int k = 0; k < saveProperties.length; k++) {
                saveProperties[k] = editableProperties.get(k);
            }
            form.setIMANProperties(saveProperties);
            form.save();
        } catch (Exception e) {
            // Any failure in lock, value saving or form save is printed and shown to the user; the
            // finally block still attempts the unlock.
            e.printStackTrace();
            MessageBox.post(e);
        } finally {
            try {
                // A failed unlock is only printed and never shown to the user.
                form.unlock();
            } catch (IMANException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so that
     * class lookup can be used inside field initialisers and conditional expressions without a try
     * block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Filled lazily by the constructor and shared by all instances of this class.
     */
    static Class formClass;
}
