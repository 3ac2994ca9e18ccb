/*
 * Builds a Swing view of a form and writes its material and ration properties back to it. The
 * constructor stores the form and calls loadRendering. loadRendering finds the ME process revision
 * that references the form and that revision's target item revision, and fills disabled text
 * fields from it. It also wraps each form property in a DrameVikPropertyRendererComponent and adds
 * it to propertyRendererComponents. saveRendering later walks that vector in insertion order while
 * the form is locked, checks required values, pushes the values into the properties and saves the
 * form. The cached Class fields are filled on first use through class$.
 */
package com.dramevik.iman.form;

import com.velnerix.aif.kernel.AIFComponentContext;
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
import com.velnerix.util.iTextArea;
import com.velnerix.util.iTextField;
import com.dramevik.iman.util.CustomizeUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Rendering bound to a single form; loadRendering and saveRendering both work through the form
 * field, so it must be set before either of them does anything.
 */
public class ForgeMEPMatRationForm extends AbstractRendering {
    /**
     * Null when the constructor was given a component that is not a form, and saveRendering checks
     * for that and returns at once.
     */
    private IMANComponentForm form;

    /**
     * Every element must be a DrameVikPropertyRendererComponent, because saveRendering casts each
     * one without checking.
     */
    private Vector propertyRendererComponents = new Vector();

    public ForgeMEPMatRationForm(IMANComponent component) throws Exception {
        super(component);
        // The cached Class is resolved on first use and reused after that. Only a form component
        // is stored and rendered; anything else posts an error and leaves form null, so nothing is
        // laid out and saving does nothing.
        if((class$com$velnerix$iman$kernel$IMANComponentForm == null? (class$com$velnerix$iman$kernel$IMANComponentForm = class$("com.velnerix.iman.kernel.IMANComponentForm")):class$com$velnerix$iman$kernel$IMANComponentForm).isInstance(component)){
            this.form = (IMANComponentForm)component;
            // form must be assigned first, because loadRendering reads it in every lookup.
            this.loadRendering();
        }else{
            MessageBox.post("Construct function failed to load rendering !","Error", 3);
        }
    }

    private IMANComponentItemRevision getReferenceItemRevision()throws IMANException{
        IMANComponentItemRevision itemRev = null;
        AIFComponentContext[] contexts = form.whereReferenced();
        if(contexts.length >0){
            if(contexts[0].getComponent() instanceof IMANComponentItemRevision){
                itemRev = (IMANComponentItemRevision)contexts[0].getComponent();
            }
        }
        return itemRev;
    }
    
    /**
     * Looks up the label under the key <form type>.<name>.DISPLAYNAME; for example, type T and
     * name SingleQty give T.SingleQty.DISPLAYNAME. The literal "Null" is passed as the missing-key
     * default, so a key that is absent, or whose value is exactly "Null", falls back to the raw
     * property name.
     */
    private String getDisplayName(String name){
        Registry registry = Registry.getRegistry(this);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(form.getType()).append(".").append(name).append(".DISPLAYNAME");
        String keyname = stringBuffer.toString();
        if("Null".equals(registry.getString(keyname, "Null"))){
            return name;
        }else{
            return registry.getString(keyname);
        }
    }
    public void loadRendering() throws IMANException {
        IMANComponentMEProcessRevision mepRev = null;
        IMANComponentItemRevision itemRev = null;
        // Finds the ME process revision that references this form; the class argument is cached
        // lazily, as in the constructor.
        IMANComponent mepComp = CustomizeUtilities.getWhereReferencedComponent(form,class$com$velnerix$iman$kernel$IMANComponentMEProcessRevision==null?class$com$velnerix$iman$kernel$IMANComponentMEProcessRevision=class$("com.velnerix.iman.kernel.IMANComponentMEProcessRevision"):class$com$velnerix$iman$kernel$IMANComponentMEProcessRevision,null);
        if(mepComp!=null){
            mepRev = (IMANComponentMEProcessRevision)mepComp;
            // From that process revision, follows the IMAN_METarget relation to an item revision.
            // If either lookup yields null, itemRev stays null and the part fields below keep
            // empty text.
            IMANComponent itemComp = CustomizeUtilities.getRelatedComponent(mepRev,class$com$velnerix$iman$kernel$IMANComponentItemRevision==null?class$com$velnerix$iman$kernel$IMANComponentItemRevision=class$("com.velnerix.iman.kernel.IMANComponentItemRevision"):class$com$velnerix$iman$kernel$IMANComponentItemRevision,null,"IMAN_METarget");
            if(itemComp!=null){
                itemRev = (IMANComponentItemRevision)itemComp;
            }
        }
        // Every part field is disabled, so the fields only display values copied from the item
        // revision.
        iTextField itemId = new iTextField(10);
        itemId.setEnabled(false);
        iTextField itemName = new iTextField(10);
        itemName.setEnabled(false);
        iTextField itemWeight = new iTextField(10);
        itemWeight.setEnabled(false);
        iTextField singleQty = new iTextField(10);
        iTextField singleBackupQty = new iTextField(10);
        iTextField wholeBackupQty = new iTextField(10);
        iTextField total = new iTextField(10);
        iTextField materialName = new iTextField(10);
        iTextField materialMark = new iTextField(10);
        iTextArea techCondition = new iTextArea(4,30);
        techCondition.setBorder(BorderFactory.createLineBorder(Color.gray,1));
        singleQty.setEnabled(false);
        singleBackupQty.setEnabled(false);
        wholeBackupQty.setEnabled(false);
        total.setEnabled(false);
        materialName.setEnabled(false);
        materialMark.setEnabled(false);
        techCondition.setEnabled(false);
        // Part values are filled only when both lookups above succeeded.
        if(itemRev!=null){
            itemId.setText(itemRev.getItem().getProperty("item_id"));
            itemName.setText(itemRev.getItem().getProperty("object_name"));
            // Takes the first IMAN_master_form_rev child as the master form; an item revision with
            // no such child makes the [0] index throw, and loadRendering fails with that
            // exception.
            IMANComponentForm masterForm = (IMANComponentForm)itemRev.getChildren("IMAN_master_form_rev")[0].getComponent();
            // The double read from lbj_zl is shown through Double.toString, so 12.5 appears as
            // 12.5 and a whole 3 appears as 3.0.
            String weight = Double.toString((CustomizeUtilities.getFormPropertyDoubleValue(masterForm,"lbj_zl")));
            itemWeight.setText(weight);
            String materialMark_s = CustomizeUtilities.getFormPropertyStringValue(masterForm,"lbj_clph");
            materialMark.setText(materialMark_s);
            String techCondition_s = CustomizeUtilities.getFormPropertyStringValue(masterForm,"lbj_jsyq");
            techCondition.setText(techCondition_s);
        }
        JPanel panel1 = new JPanel(new PropertyLayout(10,10,5,5,5,5));
        panel1.setBorder(new TitledBorder(new EtchedBorder(),"零件信息"));
        panel1.add("1.1.right.center.preferred.perferred", new JLabel(getDisplayName("item_id")));
        panel1.add("1.2.left.center.preferred.preferred",itemId);
        panel1.add("1.3.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
        panel1.add("1.4.left.center.preferred.preferred",itemName);
        panel1.add("1.5.right.center.preferred.preferred",new JLabel(getDisplayName("NetWeight")));
        panel1.add("1.6.left.center.preferred.preferred",itemWeight);
        JPanel panel2 = new JPanel(new PropertyLayout(5,5,5,5,5,5));
        panel2.setBorder(new TitledBorder(new EtchedBorder(),"零件数量"));
        panel2.add("1.1.right.center.preferred.preferred", new JLabel(getDisplayName("SingleQty")));
        panel2.add("1.2.left.center.preferred.preferred",singleQty);
        panel2.add("1.3.right.center.preferred.preferred", new JLabel(getDisplayName("SingleBackupQty")));
        panel2.add("1.4.left.center.preferred.preferred",singleBackupQty);
        panel2.add("1.5.right.center.preferred.preferred",new JLabel(getDisplayName("WholeBackupQty")));
        panel2.add("1.6.left.center.preferred.preferred",wholeBackupQty);
        panel2.add("1.7.right.center.preferred.preferred",new JLabel(getDisplayName("Total")));
        panel2.add("1.8.left.center.preferred.preferred",total);
        JPanel panel3 = new JPanel(new PropertyLayout());
        panel3.setBorder(new TitledBorder(new EtchedBorder(),"材料"));
        // Material properties come from the form itself, and each renderer supplies both the label
        // text and the widget placed next to it.
        IMANProperty matName_p = form.getFormIMANProperty("MatName");
        DrameVikPropertyRendererComponent matName = new DrameVikPropertyRendererComponent(matName_p,false,true);
        IMANProperty matMark_p = form.getFormIMANProperty("MatMark");
        DrameVikPropertyRendererComponent matMark = new DrameVikPropertyRendererComponent(matMark_p,false,true);
        IMANProperty matStatus_p = form.getFormIMANProperty("MatStatus");
        DrameVikPropertyRendererComponent matStatus = new DrameVikPropertyRendererComponent(matStatus_p,false,true);
        IMANProperty matTech_p = form.getFormIMANProperty("MatTech");
        DrameVikPropertyRendererComponent matTech = new DrameVikPropertyRendererComponent(matTech_p,false,true);
        // Each label takes an odd position and its renderer the next even position of the same
        // row, so the four material properties span rows 1 and 2.
        panel3.add("1.1.right.center.preferred.preferred",new JLabel(matName.getPropertyDisplayName()));
        panel3.add("1.2.left.center.preferred.preferred",matName.getPropertyRenderer());
        panel3.add("1.3.right.center.preferred.preferred",new JLabel(matMark.getPropertyDisplayName()));
        panel3.add("1.4.left.center.preferred.preferred",matMark.getPropertyRenderer());
        panel3.add("1.5.right.center.preferred.preferred",new JLabel(matStatus.getPropertyDisplayName()));
        panel3.add("1.6.left.center.preferred.preferred",matStatus.getPropertyRenderer());
        panel3.add("2.1.right.center.preferred.preferred",new JLabel(matTech.getPropertyDisplayName()));
        panel3.add("2.2.left.center.preferred.preferred",matTech.getPropertyRenderer());
        // Registration order here is the order in which saveRendering visits, validates and
        // collects the properties.
        this.propertyRendererComponents.add(matName);
        this.propertyRendererComponents.add(matMark);
        this.propertyRendererComponents.add(matStatus);
        this.propertyRendererComponents.add(matTech);
        JPanel panel4 = new JPanel(new PropertyLayout());
        panel4.setBorder(new TitledBorder(new EtchedBorder(),"材料定额"));
        // Ration properties follow the same pattern as the material group: four in row 1, three in
        // row 2 and Remark alone in row 3.
        IMANProperty yigecailiaozuoduanjianshu_p = form.getFormIMANProperty("SM_ForgeQty");
        DrameVikPropertyRendererComponent yigecailiaozuoduanjianshu = new DrameVikPropertyRendererComponent(yigecailiaozuoduanjianshu_p,false,true);
        IMANProperty yigeduanjianzuolingjianshu_p = form.getFormIMANProperty("SF_PartQty");
        DrameVikPropertyRendererComponent yigeduanjianzuolingjianshu = new DrameVikPropertyRendererComponent(yigeduanjianzuolingjianshu_p,false,true);
        IMANProperty duanjianzhongliang_p = form.getFormIMANProperty("ForgeWeight");
        DrameVikPropertyRendererComponent duanjianzhongliang = new DrameVikPropertyRendererComponent(duanjianzhongliang_p,false,true);
        IMANProperty maoliaozhongliang_p = form.getFormIMANProperty("WoolenWeght");
        DrameVikPropertyRendererComponent maoliaozhongliang = new DrameVikPropertyRendererComponent(maoliaozhongliang_p,false,true);
        IMANProperty lingjiandingechicun_p = form.getFormIMANProperty("PartRationSize");
        DrameVikPropertyRendererComponent lingjiandingechicun = new DrameVikPropertyRendererComponent(lingjiandingechicun_p,false,true);
        IMANProperty lingjianchicun_p = form.getFormIMANProperty("PartSize");
        DrameVikPropertyRendererComponent lingjianchicun = new DrameVikPropertyRendererComponent(lingjianchicun_p,false,true);
        IMANProperty danjiancailiaodinge_p = form.getFormIMANProperty("SM_Ration");
        DrameVikPropertyRendererComponent danjiancailiaodinge = new DrameVikPropertyRendererComponent(danjiancailiaodinge_p,false,true);
        IMANProperty beizhu_p = form.getFormIMANProperty("Remark");
        DrameVikPropertyRendererComponent beizhu = new DrameVikPropertyRendererComponent(beizhu_p,false,true);
        panel4.add("1.1.right.center.preferred.preferred",new JLabel(yigecailiaozuoduanjianshu.getPropertyDisplayName()));
        panel4.add("1.2.left.center.preferred.preferred",yigecailiaozuoduanjianshu.getPropertyRenderer());
        panel4.add("1.3.right.center.preferred.preferred",new JLabel(yigeduanjianzuolingjianshu.getPropertyDisplayName()));
        panel4.add("1.4.left.center.preferred.preferred",yigeduanjianzuolingjianshu.getPropertyRenderer());
        panel4.add("1.5.right.center.preferred.preferred",new JLabel(duanjianzhongliang.getPropertyDisplayName()));
        panel4.add("1.6.left.center.preferred.preferred",duanjianzhongliang.getPropertyRenderer());
        panel4.add("1.7.right.center.preferred.preferred",new JLabel(maoliaozhongliang.getPropertyDisplayName()));
        panel4.add("1.8.left.center.preferred.preferred",maoliaozhongliang.getPropertyRenderer());
        panel4.add("2.1.right.center.preferred.preferred",new JLabel(lingjiandingechicun.getPropertyDisplayName()));
        panel4.add("2.2.left.center.preferred.preferred",lingjiandingechicun.getPropertyRenderer());
        panel4.add("2.3.right.center.preferred.preferred",new JLabel(lingjianchicun.getPropertyDisplayName()));
        panel4.add("2.4.left.center.preferred.preferred",lingjianchicun.getPropertyRenderer());
        panel4.add("2.5.right.center.preferred.preferred",new JLabel(danjiancailiaodinge.getPropertyDisplayName()));
        panel4.add("2.6.left.center.preferred.preferred",danjiancailiaodinge.getPropertyRenderer());
        panel4.add("3.1.right.center.preferred.preferred",new JLabel(beizhu.getPropertyDisplayName()));
        panel4.add("3.2.left.center.preferred.preferred",beizhu.getPropertyRenderer());
        // Twelve renderers are registered in all, four material and eight ration ones; calling
        // loadRendering again would append another set.
        this.propertyRendererComponents.add(yigecailiaozuoduanjianshu);
        this.propertyRendererComponents.add(yigeduanjianzuolingjianshu);
        this.propertyRendererComponents.add(duanjianzhongliang);
        this.propertyRendererComponents.add(maoliaozhongliang);
        this.propertyRendererComponents.add(lingjiandingechicun);
        this.propertyRendererComponents.add(lingjianchicun);
        this.propertyRendererComponents.add(danjiancailiaodinge);
        this.propertyRendererComponents.add(beizhu);
        JPanel panel = new JPanel(new BorderLayout());
        JPanel panel_top = new JPanel(new BorderLayout());
        // The material group sits at the top and the ration group fills the centre; the scroll
        // pane keeps a tall form reachable inside the host view.
        panel.add("North",panel3);
        panel.add("Center",panel4);
        this.setLayout(new BorderLayout());
        this.add("Center",new JScrollPane(panel));
    }

    /**
     * Collects every enabled and modifiable renderer, validates it and stores its value, then
     * hands all collected properties to the form and saves them in one call. Any exception is
     * printed and posted in a message box, and the finally block releases the lock even after an
     * early return.
     */
    public void saveRendering() {
        if (this.form == null) return;
        try {
            // The lock is taken before any value is written; unlock in finally is attempted even
            // if lock itself threw.
            this.form.lock();
            Vector editableProperties = new Vector();
            for (int i = 0; i < this.propertyRendererComponents.size(); i++) {
                DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent) this.propertyRendererComponents.get(i);
                // The value to save is read before the enabled check, so getEditableValue(true)
                // runs for every renderer, including the ones that are skipped.
                Object obj = rendererCom.getEditableValue(true);
                if (rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable()) {
                    // The required check uses getEditableValue(false) and trims the text, so null,
                    // empty or whitespace-only values count as blank. The first blank required
                    // property posts its display name and ends the save before setIMANProperties
                    // or save is called. Renderers visited earlier may already have received
                    // saveValueData by then.
                    if (rendererCom.isPropertyRequired()) {
                        Object object = rendererCom.getEditableValue(false);
                        if (object == null || object.toString().trim().length() < 1) {
                            MessageBox.post(new StringBuffer().append(rendererCom.getIMANProperty().getPropertyDisplayName()).append("不能为空").toString(), "消息", 1);
                            return;
                        }
                    }
                    // A null value skips saveValueData, but the property is still added to the
                    // save list.
                    if (obj != null) {
                        rendererCom.saveValueData(obj);
                    }
                    editableProperties.add(rendererCom.getIMANProperty());
                }
            }
            // Copies the collected properties into an array in visiting order; if none were
            // collected, an empty array is passed on.
            IMANProperty[] saveProperties = new IMANProperty[editableProperties.size()];
            for (int k = 0; k < saveProperties.length; k++) {
                saveProperties[k] = (IMANProperty)editableProperties.get(k);
            }
            // The properties are handed to the form first, and save then persists them.
            this.form.setIMANProperties(saveProperties);
            this.form.save();
        } catch (Exception e) {
            e.printStackTrace();
            MessageBox.post(e);
        } finally {
            try {
                this.form.unlock();
            } catch (IMANException e) {
                e.printStackTrace();
            }
        }
    }

    // Resolves a class by name for the cached class fields below
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Each cache stays null until class$ resolves it on first use, and is reused after that.
     */
    static Class class$com$velnerix$iman$kernel$IMANComponentForm = null;
    static Class class$com$velnerix$iman$kernel$IMANComponentMEProcessRevision = null;
    static Class class$com$velnerix$iman$kernel$IMANComponentItemRevision = null;
}
