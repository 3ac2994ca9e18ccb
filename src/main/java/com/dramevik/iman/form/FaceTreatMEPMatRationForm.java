/*
 * Shows a rationing detail form: read-only part data found through the process revision that
 * references this form, plus editable material properties from the form itself. loadRendering
 * climbs from the form to a referencing ME process revision and from there to its target item
 * revision, and reads the item's id, name and a weight value from the revision's master form. The
 * editable properties are wrapped in DrameVikPropertyRendererComponent objects and recorded in
 * propertyRendererComponents, which saveRendering walks to validate, write and save the form under
 * a lock.
 */
package com.dramevik.iman.form;

import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentMEProcessRevision;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.stylesheet.AbstractRendering;
import com.velnerix.util.MessageBox;
import com.velnerix.util.PropertyLayout;
import com.velnerix.util.Registry;
import com.velnerix.util.iTextField;
import com.dramevik.iman.util.CustomizeUtilities;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * 定额明细
 * 
 */
public class FaceTreatMEPMatRationForm extends AbstractRendering {
    /**
     * Null when the constructor received something other than a form, which makes saveRendering
     * return at once.
     */
    private IMANComponentForm form;
    /**
     * Holds the editable renderers in save order, which differs from their display order.
     */
    private Vector<DrameVikPropertyRendererComponent> propertyRendererComponents;
    
    public FaceTreatMEPMatRationForm(IMANComponent object) throws Exception {
        super(object);
        propertyRendererComponents = new Vector<DrameVikPropertyRendererComponent>();
        
        // Cached in a static field on the first construction and shared by all instances.
        if (formClass == null)
            formClass = loadClass("com.velnerix.iman.kernel.IMANComponentForm");
        
        if (formClass.isInstance(object)) {
            form = (IMANComponentForm) object;
            loadRendering();
        } else {
            MessageBox.post("Construct function failed to load rendering !",
                    "Error", 3);
        }
    }
    
    private String getDisplayName(String name) {
        Registry registry = Registry.getRegistry(this);
        String keyname = new StringBuffer().append(form.getType()).append(".")
                .append(name).append(".DISPLAYNAME").toString();
        if ("Null".equals(registry.getString(keyname, "Null")))
            return name;

        return registry.getString(keyname);
    }

    /**
     * Any missing link in the chain (no referencing process revision, or no IMAN_METarget item
     * revision) leaves itemRev null, and the part fields stay blank instead of failing.
     */
    public void loadRendering() throws IMANException {
        //获取零件版本
        IMANComponentMEProcessRevision mepRev = null;
        IMANComponentItemRevision itemRev = null;
        // The conditional expression loads the process-revision class once and stores it in the
        // static field as a side effect; later calls reuse it.
        IMANComponent mepComp = CustomizeUtilities.getWhereReferencedComponent(form, meProcessRevisionClass == null ? meProcessRevisionClass = loadClass("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")
                : meProcessRevisionClass, null);
        
        if (mepComp != null) {
            mepRev = (IMANComponentMEProcessRevision)mepComp;
            // Follows the "IMAN_METarget" relation from the process revision to an item-revision
            // component, caching that class the same way.
            IMANComponent itemComp = CustomizeUtilities.getRelatedComponent(mepRev, itemRevisionClass == null ? itemRevisionClass = loadClass("com.velnerix.iman.kernel.IMANComponentItemRevision") :
                itemRevisionClass, null, "IMAN_METarget");
            if (itemComp != null) {
                itemRev = (IMANComponentItemRevision)itemComp;
            }
        }
        
        //零件信息
        iTextField itemId = new iTextField(10);
        itemId.setEnabled(false);
        iTextField itemName = new iTextField(10);
        itemName.setEnabled(false);
        iTextField itemWeight = new iTextField(10);
        itemWeight.setEnabled(false);
        
        //数量信息
        iTextField singleQty = new iTextField(10);
        iTextField singleBackupQty = new iTextField(10);
        iTextField wholeBackupQty = new iTextField(10);
        iTextField total = new iTextField(10);
        iTextField materialName = new iTextField(10);
        
        singleQty.setEnabled(false);
        singleBackupQty.setEnabled(false);
        wholeBackupQty.setEnabled(false);
        total.setEnabled(false);
        
        materialName.setEnabled(false);
       
        // Filled only when an item revision was found; otherwise the fields stay empty.
        if (itemRev != null) {
            itemId.setText(itemRev.getItem().getProperty("item_id"));
            itemName.setText(itemRev.getItem().getProperty("object_name"));
            
            // This requires at least one IMAN_master_form_rev child; an empty array makes the
            // index 0 access throw, and loadRendering fails.
            IMANComponentForm masterForm = (IMANComponentForm) itemRev.getChildren("IMAN_master_form_rev")[0].getComponent();
            
            //净重
            String weight = Double.toString(CustomizeUtilities.getFormPropertyDoubleValue(masterForm, "lbj_zl"));
            itemWeight.setText(weight);
        }
        
        JPanel topPanel = new JPanel(new PropertyLayout());
        topPanel.setBorder(new TitledBorder(new EtchedBorder(), "零件信息"));
        
        JPanel panel1 = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));
        // Labels for these derived fields come from the registry through getDisplayName, because
        // there is no form property whose name they could take.
        panel1.add("1.1.right.center.preferred.perferred", new JLabel(getDisplayName("item_id")));
        panel1.add("1.2.left.center.preferred.preferred", itemId);
        
        
        panel1.add("1.3.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
        panel1.add("1.4.left.center.preferred.preferred", itemName);
        
        
        panel1.add("1.5.right.center.preferred.preferred", new JLabel(getDisplayName("NetWeight")));
        panel1.add("1.6.left.center.preferred.preferred", itemWeight);
        
        JPanel panel2 = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));
        
        panel2.add("1.1.right.center.preferred.preferred", new JLabel(getDisplayName("SingleQty")));
        panel2.add("1.2.left.center.preferred.preferred", singleQty);
        
        panel2.add("1.3.right.center.preferred.preferred", new JLabel(getDisplayName("SingleBackupQty")));
        panel2.add("1.4.left.center.preferred.preferred", singleBackupQty);
        
        panel2.add("1.5.right.center.preferred.preferred", new JLabel(getDisplayName("WholeBackupQty")));
        panel2.add("1.6.left.center.preferred.preferred", wholeBackupQty);
        
        panel2.add("1.7.right.center.preferred.preferred", new JLabel(getDisplayName("Total")));
        panel2.add("1.8.left.center.preferred.preferred", total);
        
        topPanel.add("1.1.left.center.preferred.preferred", panel1);
        topPanel.add("2.1.left.center.preferred.preferred", panel2);
        
        //中间部分 MatMark--材料编码  MatTech--材料状态 PlatePly--板材规格
        IMANProperty matMark_p = form.getFormIMANProperty("MatMark");
        DrameVikPropertyRendererComponent matMark = new DrameVikPropertyRendererComponent(matMark_p, false, true);
        
        //材料交货状态
        IMANProperty matTech_p = form.getFormIMANProperty("MatTech");
        DrameVikPropertyRendererComponent techCondition = new DrameVikPropertyRendererComponent(matTech_p, false, true);
        
        IMANProperty platePly_p = form.getFormIMANProperty("PlatePly");
        DrameVikPropertyRendererComponent platePly = new DrameVikPropertyRendererComponent(platePly_p, false, true);
        
        IMANProperty remark_p = form.getFormIMANProperty("Remark");
        DrameVikPropertyRendererComponent remark = new DrameVikPropertyRendererComponent(remark_p, false, true);
        
        JPanel panel3 = new JPanel(new PropertyLayout());
        panel3.setBorder(new TitledBorder(new EtchedBorder(), "材料信息"));
        panel3.add("1.1.right.center.preferred.preferred", new JLabel(matMark.getPropertyDisplayName()));
        panel3.add("1.2.left.center.preferred.preferred", matMark.getPropertyRenderer());
        
        panel3.add("1.3.right.center.preferred.preferred", new JLabel(platePly.getPropertyDisplayName()));
        panel3.add("1.4.left.center.preferred.preferred", platePly.getPropertyRenderer());
        
        panel3.add("2.1.right.center.preferred.preferred", new JLabel(techCondition.getPropertyDisplayName()));
        panel3.add("2.2.left.center.preferred.preferred", techCondition.getPropertyRenderer());
        
        //备注
        panel3.add("3.1.right.center.preferred.preferred", new JLabel(remark.getPropertyDisplayName()));
        panel3.add("3.2.left.center.preferred.preferred", remark.getPropertyRenderer()); 
        
        //加入属性控制类
        propertyRendererComponents.add(matMark);
        propertyRendererComponents.add(platePly);
        propertyRendererComponents.add(remark);
        propertyRendererComponents.add(techCondition);
        
        JPanel panel = new JPanel(new BorderLayout());  
        panel.add("Center", panel3);
        
        // The scroll pane lets the material panel be scrolled when the viewer is smaller than the
        // panel.
        setLayout(new BorderLayout());
        add("Center", new JScrollPane(panel));
    }

    /**
     * Follows the same lock, validate, write, save and unlock sequence as the equipment form. The
     * finally block unlocks the form even after an early return for an empty required field.
     */
    public void saveRendering() {
        if (form == null) return;
        try {
            form.lock();
            Vector<IMANProperty> editableProperties = new Vector<IMANProperty>();
            for (int i = 0; i < propertyRendererComponents.size(); i++) {
                DrameVikPropertyRendererComponent rendererCom = propertyRendererComponents.get(i);
                Object obj = rendererCom.getEditableValue(true);
                if (rendererCom.isPropertyEnabled()
                        && rendererCom.isPropertyModifiable()) {
                    if (rendererCom.isPropertyRequired()) {
                        Object object = rendererCom.getEditableValue(false);
                        if (object == null || object.toString().trim().length() < 1) {
                            // The message takes its name from the underlying IMANProperty rather
                            // than from the renderer component.
                            MessageBox.post(new StringBuffer().append(rendererCom.getIMANProperty().getPropertyDisplayName()).append("不能为空").toString(),
                                    "消息", 1);
                            return;
                        }
                    }
                    if (obj != null) {
                        rendererCom.saveValueData(obj);
                    }
                    editableProperties.add(rendererCom.getIMANProperty());
                }
            }
            // Copies the collected properties into an array; when none qualified, it is
            // zero-length and save still runs.
            IMANProperty saveProperties[] = new IMANProperty[editableProperties.size()];
            for (int k = 0; k < saveProperties.length; k++) {
                saveProperties[k] = editableProperties.get(k);
            }
            form.setIMANProperties(saveProperties);
            form.save();
        } catch (Exception e) {
            e.printStackTrace();
            MessageBox.post(e);
        } finally {
            try {
                form.unlock();
            } catch (IMANException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, so that it can be called inside the
     * conditional expressions in loadRendering.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class formClass;
    /**
     * Both of these are filled lazily on the first loadRendering and reused by every later
     * instance.
     */
    static Class meProcessRevisionClass;
    static Class itemRevisionClass;
}
