/*
 * Renders an item revision's master form: labels show the ID, name and revision ID of the first
 * component that references the form, if it is an item revision. Six form properties are shown
 * through renderer components that `saveRendering` writes back. The constructor type-checks the
 * component, stores it in `form` and calls `loadRendering`. That call fills
 * `propertyRendererComponents`, which `saveRendering` depends on.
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

public class SpringMEPRevMaster extends AbstractRendering
{
    private static final long serialVersionUID = 1L;

    private IMANComponentForm form;

    /**
     * Filled by `loadRendering` in display order and walked by `saveRendering`; each load appends
     * again.
     */
    private Vector propertyRendererComponents = new Vector();

    public SpringMEPRevMaster(IMANComponent component) throws Exception
    {
        super(component);
        // Loads the form `Class` once into the static field. The `isInstance` check keeps the cast
        // from throwing.
        if ((formClass == null ? (formClass = loadClass("com.velnerix.iman.kernel.IMANComponentForm")) : formClass)
                .isInstance(component))
        {
            form = (IMANComponentForm)component;
            loadRendering();
        }
        else
        {
            MessageBox.post("Construct function failed to load rendering!", "Error", 3);
        }
    }

    /**
     * Only the first `whereReferenced` entry is checked. If the array is empty or that entry is
     * not an item revision, the result is null even when a later entry is one.
     */
    private IMANComponentItemRevision getReferenceItemRevision() throws IMANException
    {
        IMANComponentItemRevision item = null;
        AIFComponentContext[] referencedBy = form.whereReferenced();
        if (referencedBy.length > 0)
        {
            if (referencedBy[0].getComponent() instanceof IMANComponentItemRevision)
                item = (IMANComponentItemRevision)referencedBy[0].getComponent();
        }

        return item;
    }

    /**
     * Same lookup as the material-ration form: the key `<form type>.<name>.DISPLAYNAME` is used,
     * with the raw name as label when the registry returns the "Null" sentinel.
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
        JPanel panel = new JPanel(new PropertyLayout(6, 6, 6, 6, 6, 6));
        panel.setBorder(new TitledBorder(new EtchedBorder()));

        IMANComponentItemRevision itemRev = getReferenceItemRevision();

        // The placeholder spaces give each label a non-zero width when no item revision is found.
        JLabel itemId = new JLabel("       ");
        JLabel itemName = new JLabel("       ");
        JLabel itemRevision = new JLabel("       ");
        if (itemRev != null)
        {
            // Reads these values from the revision itself, not from its item.
            itemId.setText(itemRev.getProperty("item_id"));
            itemName.setText(itemRev.getProperty("object_name"));
            itemRevision.setText(itemRev.getProperty("item_revision_id"));
        }

        IMANProperty offerUnit_p = form.getFormIMANProperty("OfferUnit");
        // The renderers are created in a different order from their display; the list filled below
        // follows the display rows.
        DrameVikPropertyRendererComponent offerUnit = new DrameVikPropertyRendererComponent(offerUnit_p, true, true);

        IMANProperty mep_Type_p = form.getFormIMANProperty("MEP_Type");
        DrameVikPropertyRendererComponent mep_Type = new DrameVikPropertyRendererComponent(mep_Type_p, true, true);

        IMANProperty factory_p = form.getFormIMANProperty("Factory");
        DrameVikPropertyRendererComponent factory = new DrameVikPropertyRendererComponent(factory_p, false, true);

        IMANProperty mainUnit_p = form.getFormIMANProperty("MainUnit");
        DrameVikPropertyRendererComponent mainUnit = new DrameVikPropertyRendererComponent(mainUnit_p, true, true);

        IMANProperty cr_No_p = form.getFormIMANProperty("CR_No");
        DrameVikPropertyRendererComponent cr_No = new DrameVikPropertyRendererComponent(cr_No_p, false, true);

        IMANProperty mep_kind_p = form.getFormIMANProperty("MEP_Kind");
        DrameVikPropertyRendererComponent mep_kind = new DrameVikPropertyRendererComponent(mep_kind_p, true, true);

        panel.add("1.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_id")));
        panel.add("1.2.left.center.preferred.preferred", itemId);
        panel.add("2.1.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
        panel.add("2.2.left.center.preferred.preferred", itemName);
        panel.add("3.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_revision_id")));
        panel.add("3.2.left.center.preferred.preferred", itemRevision);

        panel.add("4.1.right.center.perferred.perferred", new JLabel(offerUnit.getPropertyDisplayName()));
        panel.add("4.2.left.center.perferred.perferred", offerUnit.getPropertyRenderer());
        panel.add("5.1.right.center.perferred.perferred", new JLabel(mep_Type.getPropertyDisplayName()));
        panel.add("5.2.left.center.perferred.perferred", mep_Type.getPropertyRenderer());
        panel.add("6.1.right.center.perferred.perferred", new JLabel(mep_kind.getPropertyDisplayName()));
        panel.add("6.2.left.center.perferred.perferred", mep_kind.getPropertyRenderer());
        panel.add("7.1.right.center.perferred.perferred", new JLabel(cr_No.getPropertyDisplayName()));
        panel.add("7.2.left.center.perferred.perferred", cr_No.getPropertyRenderer());
        panel.add("8.1.right.center.perferred.perferred", new JLabel(factory.getPropertyDisplayName()));
        panel.add("8.2.left.center.perferred.perferred", factory.getPropertyRenderer());
        panel.add("9.1.right.center.perferred.perferred", new JLabel(mainUnit.getPropertyDisplayName()));
        panel.add("9.2.left.center.perferred.perferred", mainUnit.getPropertyRenderer());

        // Save order, and therefore the order in which empty required fields are reported:
        // OfferUnit, MEP_Type, MEP_Kind, CR_No, Factory, MainUnit.
        propertyRendererComponents.add(offerUnit);
        propertyRendererComponents.add(mep_Type);
        propertyRendererComponents.add(mep_kind);
        propertyRendererComponents.add(cr_No);
        propertyRendererComponents.add(factory);
        propertyRendererComponents.add(mainUnit);

        setLayout(new BorderLayout());
        add("Center", new JScrollPane(panel));
    }

    /**
     * Locks the form and goes through the renderers in list order. It skips any that are disabled
     * or not modifiable, and stops at the first required one with a null or blank value. Other
     * non-null values are applied to their properties, and all collected properties are set and
     * saved together.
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
                        // Leaves through `finally`, so the form is still unlocked. Values applied
                        // earlier in the loop are not saved.
                        return;
                    }
                }
                // Properties with a null value are still collected and saved with their current
                // contents.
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

            form.setIMANProperties(saveProperties);
            form.save();
        }
        catch (Exception e)
        {
            // Any failure from lock, validation, set or save is printed and shown to the user;
            // unlocking still follows.
            e.printStackTrace();
            MessageBox.post(e);
        }
        finally
        {
            try
            {
                form.unlock();
            }
            catch (IMANException imane)
            {
                imane.printStackTrace();
            }
        }
    }

    /**
     * Turns a missing class into a `NoClassDefFoundError` so the field initializer in the
     * constructor needs no checked-exception handling.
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
     * Static cache shared by all instances and filled on first construction.
     */
    static Class formClass;
}
