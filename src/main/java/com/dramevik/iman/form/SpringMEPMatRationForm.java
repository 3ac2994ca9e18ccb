/*
 * Builds a read-only view of a part reached through the process revision that references this
 * form, and shows editable material and ration properties of the form itself, which are written
 * back on save. The constructor checks that the component is a form, keeps it in `form` and calls
 * `loadRendering`. `loadRendering` fills `propertyRendererComponents`, and `saveRendering` later
 * walks that list, so saving only does something after a successful load. Class objects used for
 * type checks and lookups are loaded once into static fields through `loadClass` and reused by
 * every instance.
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

public class SpringMEPMatRationForm extends AbstractRendering
{
    /**
     * Set only when the constructor's type check passes; otherwise it stays null and
     * `saveRendering` returns at once.
     */
    private IMANComponentForm form;

    /**
     * Renderer components in the order `loadRendering` adds them; `saveRendering` validates and
     * saves in this order. Each call of `loadRendering` appends another set.
     */
    private Vector propertyRendererComponents = new Vector();

    public SpringMEPMatRationForm(IMANComponent component) throws Exception
    {
        super(component);
        // The ternary loads the `Class` on first use and reuses the static field after that. The
        // `isInstance` check guards the cast below against a `ClassCastException`.
        if ((formClass == null ? (formClass = loadClass("com.velnerix.iman.kernel.IMANComponentForm")) : formClass)
                .isInstance(component))
        {
            form = (IMANComponentForm)component;
            loadRendering();
        }
        else
        {
            // No UI is built on this path and `form` stays null.
            MessageBox.post("Construct function failed to load rendering !", "Error", 3);
        }
    }

    /**
     * Builds the registry key `<form type>.<name>.DISPLAYNAME`; for a form of type T and name
     * `item_id` the key is `T.item_id.DISPLAYNAME`. The lookup defaults to the sentinel "Null",
     * and getting that sentinel back makes the raw name the label. A registry entry whose value
     * really is "Null" also falls back to the raw name.
     */
    private String getDisplayName(String name)
    {
        Registry registry = Registry.getRegistry(this);
        String keyname = new StringBuffer().append(form.getType()).append(".").append(name).append(".DISPLAYNAME")
                .toString();
        if ("Null".equals(registry.getString(keyname, "Null")))
        {
            return name;
        }
        else
        {
            return registry.getString(keyname);
        }
    }

    public void loadRendering() throws IMANException
    {
        IMANComponentMEProcessRevision mepRev = null;
        IMANComponentItemRevision itemRev = null;

        // Looks for a process revision among the components referencing the form; the class
        // argument selects the wanted type. A null result leaves `itemRev` null, so every part
        // field stays empty.
        IMANComponent mepComp = CustomizeUtilities.getWhereReferencedComponent(form,
                mepRevisionClass == null ? (mepRevisionClass = loadClass("com.velnerix.iman.kernel.IMANComponentMEProcessRevision"))
                        : mepRevisionClass, null);
        if (mepComp != null)
        {
            mepRev = (IMANComponentMEProcessRevision)mepComp;
            // Follows the `IMAN_METarget` relation from the process revision to its item revision.
            IMANComponent itemComp = CustomizeUtilities.getRelatedComponent(
                    mepRev,
                    itemRevisionClass == null ? (itemRevisionClass = loadClass("com.velnerix.iman.kernel.IMANComponentItemRevision"))
                            : itemRevisionClass, null, "IMAN_METarget");
            if (itemComp != null)
            {
                itemRev = (IMANComponentItemRevision)itemComp;
            }

        }

        // These fields are disabled and are not added to `propertyRendererComponents`, so they
        // only display values and are never saved.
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

        iTextArea techCondition = new iTextArea(4, 30);
        techCondition.setBorder(BorderFactory.createLineBorder(Color.gray, 1));

        singleQty.setEnabled(false);
        singleBackupQty.setEnabled(false);
        wholeBackupQty.setEnabled(false);
        total.setEnabled(false);

        materialName.setEnabled(false);
        materialMark.setEnabled(false);

        techCondition.setEnabled(false);

        if (itemRev != null)
        {
            // 设置机加工件Id
            itemId.setText(itemRev.getItem().getProperty("item_id"));
            itemName.setText(itemRev.getItem().getProperty("object_name"));

            // 从版本主表单读取重量
            IMANComponentForm masterForm = (IMANComponentForm)itemRev.getChildren("IMAN_master_form_rev")[0]
                    .getComponent();
            // `Double.toString` turns 2.5 into "2.5" and a whole value such as 3 into "3.0".
            String weight = Double.toString(CustomizeUtilities.getFormPropertyDoubleValue(masterForm, "lbj_zl"));
            itemWeight.setText(weight);

            // 设置 材料牌号
            String materialMark_s = CustomizeUtilities.getFormPropertyStringValue(masterForm, "lbj_clph");
            materialMark.setText(materialMark_s);
            String techCondition_s = CustomizeUtilities.getFormPropertyStringValue(masterForm, "lbj_jsyq");
            techCondition.setText(techCondition_s);
        }

        JPanel topPanel = new JPanel(new PropertyLayout());
        topPanel.setBorder(new TitledBorder(new EtchedBorder(), "零件信息"));
        JPanel panel1 = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));
        {
            panel1.add("1.1.right.center.preferred.perferred", new JLabel(getDisplayName("item_id")));
            panel1.add("1.2.left.center.preferred.preferred", itemId);

            panel1.add("1.3.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
            panel1.add("1.4.left.center.preferred.preferred", itemName);

            panel1.add("1.5.right.center.preferred.preferred", new JLabel(getDisplayName("NetWeight")));
            panel1.add("1.6.left.center.preferred.preferred", itemWeight);
        }

        JPanel panel2 = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));
        {
            panel2.add("1.1.right.center.preferred.preferred", new JLabel(getDisplayName("SingleQty")));
            panel2.add("1.2.left.center.preferred.preferred", singleQty);
            panel2.add("1.3.right.center.preferred.preferred", new JLabel(getDisplayName("SingleBackupQty")));
            panel2.add("1.4.left.center.preferred.preferred", singleBackupQty);
            panel2.add("1.5.right.center.preferred.preferred", new JLabel(getDisplayName("WholeBackupQty")));
            panel2.add("1.6.left.center.preferred.preferred", wholeBackupQty);
            panel2.add("1.7.right.center.preferred.preferred", new JLabel(getDisplayName("Total")));
            panel2.add("1.8.left.center.preferred.preferred", total);
        }

        topPanel.add("1.1.left.center.preferred.preferred", panel1);
        topPanel.add("2.1.left.center.preferred.preferred", panel2);

        // ration
        IMANProperty sm_Ration_p = form.getFormIMANProperty("SM_Ration");
        // The ration and remark renderers are created here but placed in the material panel below,
        // after the material properties.
        DrameVikPropertyRendererComponent sm_Ration = new DrameVikPropertyRendererComponent(sm_Ration_p, false, true);
        IMANProperty remark_p = form.getFormIMANProperty("Remark");
        DrameVikPropertyRendererComponent remark = new DrameVikPropertyRendererComponent(remark_p, false, true);

        JPanel panel3 = new JPanel(new PropertyLayout());
        panel3.setBorder(new TitledBorder(new EtchedBorder(), "材料信息"));
        IMANProperty matName_p = form.getFormIMANProperty("MatName");
        DrameVikPropertyRendererComponent matName = new DrameVikPropertyRendererComponent(matName_p, false, true);
        IMANProperty matMark_p = form.getFormIMANProperty("MatMark");
        DrameVikPropertyRendererComponent matMark = new DrameVikPropertyRendererComponent(matMark_p, false, true);
        IMANProperty matSpec_p = form.getFormIMANProperty("MatSpec");
        DrameVikPropertyRendererComponent matSpec = new DrameVikPropertyRendererComponent(matSpec_p, false, true);
        IMANProperty matTech_p = form.getFormIMANProperty("MatTech");
        DrameVikPropertyRendererComponent matTech = new DrameVikPropertyRendererComponent(matTech_p, false, true);

        {
            // Labels in this panel use each property's own display name, not the registry lookup
            // in `getDisplayName`.
            panel3.add("1.1.right.center.preferred.preferred", new JLabel(matName.getPropertyDisplayName()));
            panel3.add("1.2.left.center.preferred.preferred", matName.getPropertyRenderer());
            panel3.add("1.3.right.center.preferred.preferred", new JLabel(matMark.getPropertyDisplayName()));
            panel3.add("1.4.left.center.preferred.preferred", matMark.getPropertyRenderer());

            panel3.add("2.1.right.center.preferred.preferred", new JLabel(matSpec.getPropertyDisplayName()));
            panel3.add("2.2.left.center.preferred.preferred", matSpec.getPropertyRenderer());
            panel3.add("2.3.right.center.preferred.preferred", new JLabel(sm_Ration.getPropertyDisplayName()));
            panel3.add("2.4.left.center.preferred.preferred", sm_Ration.getPropertyRenderer());

            panel3.add("3.1.right.center.preferred.preferred", new JLabel(matTech.getPropertyDisplayName()));
            panel3.add("3.2.left.center.preferred.preferred", matTech.getPropertyRenderer());

            panel3.add("4.1.right.center.preferred.preferred", new JLabel(remark.getPropertyDisplayName()));
            panel3.add("4.2.left.center.preferred.preferred", remark.getPropertyRenderer());
        }

        // This order sets the save order, so it also decides which empty required property is
        // reported first.
        propertyRendererComponents.add(matName);
        propertyRendererComponents.add(matMark);
        propertyRendererComponents.add(matSpec);
        propertyRendererComponents.add(matTech);
        propertyRendererComponents.add(sm_Ration);
        propertyRendererComponents.add(remark);

        // Only the material panel goes into the scroll pane shown by this rendering.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add("Center", panel3);

        setLayout(new BorderLayout());
        add("Center", new JScrollPane(panel));
    }

    /**
     * Locks the form and checks each renderer in list order. A renderer that is disabled or not
     * modifiable is skipped. A required one with a null or blank value posts "<display name> 不能为空"
     * and stops before `form.save`. Otherwise any non-null value is applied to its property and
     * the property is collected. All collected properties are then set on the form in one call and
     * saved.
     */
    public void saveRendering()
    {
        if (form == null) return;
        try
        {
            form.lock();
            Vector editableProperties = new Vector();
            for (int i = 0; i < propertyRendererComponents.size(); i++)
            {
                DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)propertyRendererComponents
                        .get(i);
                Object obj = rendererCom.getEditableValue(true);
                if ((!rendererCom.isPropertyEnabled()) || (!rendererCom.isPropertyModifiable()))
                {
                    continue;
                }
                if (rendererCom.isPropertyRequired())
                {

                    Object object = rendererCom.getEditableValue(false);
                    if (((object == null) || (object.toString().trim().length() < 1)))
                    {
                        MessageBox.post(new StringBuffer().append(
                                rendererCom.getIMANProperty().getPropertyDisplayName()).append("不能为空").toString(),
                                "消息", 1);
                        // Returning inside `try` still runs `finally`, so the form is unlocked.
                        // Values already applied to properties earlier in the loop are not saved
                        // to the form.
                        return;
                    }
                }
                // A null value skips `saveValueData`, but the property is still collected and
                // saved with whatever it already holds.
                if (obj != null)
                {
                    rendererCom.saveValueData(obj);
                }
                editableProperties.add(rendererCom.getIMANProperty());
            }

            IMANProperty[] saveProperties = new IMANProperty[editableProperties.size()];
            for (int k = 0; k < saveProperties.length; k++)
            {
                saveProperties[k] = (IMANProperty)editableProperties.get(k);
            }

            // Properties are set together and then saved once, so a failure in either call leaves
            // nothing saved in this pass.
            form.setIMANProperties(saveProperties);
            form.save();
        }
        catch (Exception e)
        {
            // Catches failures from any step, including `lock`; the `finally` block still tries to
            // unlock.
            e.printStackTrace();
            MessageBox.post(e);
        }
        finally
        {
            try
            {
                // A failed unlock is only printed and never reaches the user.
                form.unlock();
            }
            catch (IMANException imane)
            {
                imane.printStackTrace();
            }
        }
    }

    /**
     * Turns the checked `ClassNotFoundException` into a `NoClassDefFoundError`, so the lazy field
     * initializers need no try block.
     */
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Static caches filled on first use by the ternaries in the constructor and `loadRendering`;
     * every instance shares them.
     */
    static Class formClass;

    static Class mepRevisionClass;

    static Class itemRevisionClass;
}
