/*
 * Shows a form as a scrollable two-column panel of six property editors and writes the edited
 * values back to the form. The constructor checks that the component is a form, keeps it and calls
 * loadRendering. loadRendering builds one renderer per property, lays out a label and editor for
 * each, and records the renderers in row order. saveRendering walks that list to check required
 * values, push edits into the properties and save the form while it is locked. If the component is
 * not a form, no panel is built and saveRendering returns at once.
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

public class GYComponentRevMaster extends AbstractRendering
{

    /**
     * Set only when the constructor's type check passes and null otherwise, which saveRendering
     * tests first.
     */
    private IMANComponentForm form;
    /**
     * Filled in row order by loadRendering; saveRendering casts each entry to
     * DrameVikPropertyRendererComponent, so nothing else may be stored here.
     */
    private Vector propertyRendererComponents;
    /**
     * Class object for IMANComponentForm, looked up by name through class$ on first use and reused
     * after that.
     */
    static Class iManComponentFormClass; /* synthetic field */

    public GYComponentRevMaster(IMANComponent component)
        throws Exception
    {
        super(component);
        propertyRendererComponents = new Vector();
        if((iManComponentFormClass == null ? (iManComponentFormClass = class$("com.velnerix.iman.kernel.IMANComponentForm")) : iManComponentFormClass).isInstance(component))
        {
            form = (IMANComponentForm)component;
            loadRendering();
        } else
        {
            // Only a dialog is shown; the object is still built, with form left null and an empty
            // panel.
            MessageBox.post("Construct function failed to load rendering !", "\u9519\u8BEF", 3);
        }
    }

    /**
     * Looks only at the first place that references the form, and returns null when there is none
     * or it is not an item revision.
     */
    private IMANComponentItemRevision getReferenceItemRevision()
        throws IMANException
    {
        IMANComponentItemRevision itemRev = null;
        AIFComponentContext contexts[] = form.whereReferenced();
        if(contexts.length > 0 && (contexts[0].getComponent() instanceof IMANComponentItemRevision))
            itemRev = (IMANComponentItemRevision)contexts[0].getComponent();
        return itemRev;
    }

    private String getDisplayName(String name)
    {
        Registry registry = Registry.getRegistry(this);
        String keyname = "";
        // For a form of type T and name PartNo the key is T.PartNo.DISPLAYNAME.
        keyname = (new StringBuffer()).append((new StringBuffer()).append((new StringBuffer()).append(form.getType()).append(".").toString()).append(name).toString()).append(".DISPLAYNAME").toString();
        String displayname;
        // The literal Null is the default marker, so a missing key, or an entry whose value is
        // Null, falls back to the raw property name.
        if("Null".equals(registry.getString(keyname, "Null")))
            displayname = name;
        else
            displayname = registry.getString(keyname);
        return displayname;
    }

    public void loadRendering()
        throws IMANException
    {
        JPanel panel = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));
        IMANProperty locProp = form.getFormIMANProperty("PartNo");
        DrameVikPropertyRendererComponent partNo = new DrameVikPropertyRendererComponent(locProp, true, true);
        locProp = form.getFormIMANProperty("MainWorkshop");
        DrameVikPropertyRendererComponent mainWorkshop = new DrameVikPropertyRendererComponent(locProp, false, true);
        locProp = form.getFormIMANProperty("ShapeSize");
        DrameVikPropertyRendererComponent shapeSize = new DrameVikPropertyRendererComponent(locProp, false, true);
        locProp = form.getFormIMANProperty("CR_No");
        DrameVikPropertyRendererComponent cr_No = new DrameVikPropertyRendererComponent(locProp, false, true);
        locProp = form.getFormIMANProperty("MatNo");
        DrameVikPropertyRendererComponent matNo = new DrameVikPropertyRendererComponent(locProp, true, true);
        locProp = form.getFormIMANProperty("Remark");
        DrameVikPropertyRendererComponent remark = new DrameVikPropertyRendererComponent(locProp, false, true);
        // The first two numbers give the row and column: row n holds the label in column 1 and the
        // editor in column 2.
        panel.add("1.1.right.center.preferred.preferred", new JLabel(partNo.getPropertyDisplayName()));
        panel.add("1.2.left.center.preferred.preferred", partNo.getPropertyRenderer());
        panel.add("2.1.right.center.preferred.preferred", new JLabel(mainWorkshop.getPropertyDisplayName()));
        panel.add("2.2.left.center.preferred.preferred", mainWorkshop.getPropertyRenderer());
        panel.add("3.1.right.center.preferred.preferred", new JLabel(shapeSize.getPropertyDisplayName()));
        panel.add("3.2.left.center.preferred.preferred", shapeSize.getPropertyRenderer());
        panel.add("4.1.right.center.preferred.preferred", new JLabel(cr_No.getPropertyDisplayName()));
        panel.add("4.2.left.center.preferred.preferred", cr_No.getPropertyRenderer());
        panel.add("5.1.right.center.preferred.preferred", new JLabel(matNo.getPropertyDisplayName()));
        panel.add("5.2.left.center.preferred.preferred", matNo.getPropertyRenderer());
        panel.add("6.1.right.center.preferred.preferred", new JLabel(remark.getPropertyDisplayName()));
        panel.add("6.2.left.center.preferred.preferred", remark.getPropertyRenderer());
        // Kept in the same order as the rows, so saveRendering reports the topmost empty required
        // field.
        propertyRendererComponents.add(partNo);
        propertyRendererComponents.add(mainWorkshop);
        propertyRendererComponents.add(shapeSize);
        propertyRendererComponents.add(cr_No);
        propertyRendererComponents.add(matNo);
        propertyRendererComponents.add(remark);
        setLayout(new BorderLayout());
        add("Center", new JScrollPane(panel));
    }

    public void saveRendering()
    {
        if (form == null) return;
        try
        {
            // The finally block unlocks the form on every way out of the try, including the early
            // return and any exception.
            form.lock();
            Vector editableProperties = new Vector();
            for(int i = 0; i < propertyRendererComponents.size(); i++)
            {
                DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)propertyRendererComponents.get(i);
                Object obj = rendererCom.getEditableValue(true);
                // Disabled or unmodifiable renderers are skipped, so they are neither checked nor
                // passed to setIMANProperties.
                if(rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable())
                {
                    if(rendererCom.isPropertyRequired())
                    {
                        Object object = rendererCom.getEditableValue(false);
                        // A blank value such as three spaces counts as empty; the save stops
                        // before setIMANProperties and save run.
                        if(object == null || object.toString().trim().length() < 1)
                        {
                            MessageBox.post((new StringBuffer()).append(rendererCom.getPropertyDisplayName()).append(" \u4E0D\u80FD\u4E3A\u7A7A").toString(), "\u6D88\u606F", 1);
                            return;
                        }
                    }
                    // A null editable value is not saved, but its property is still added below.
                    if(obj != null)
                        rendererCom.saveValueData(obj);
                    editableProperties.add(rendererCom.getIMANProperty());
                }
            }

            IMANProperty saveProperties[] = new IMANProperty[editableProperties.size()];
            for(int k = 0; k < saveProperties.length; k++)
                saveProperties[k] = (IMANProperty)editableProperties.get(k);

            // Reached only when every required field passed.
            form.setIMANProperties(saveProperties);
            form.save();
        }
        catch(Exception e)
        {
            // Failures from locking, setting or saving go to a dialog and are not thrown to the
            // caller.
            e.printStackTrace();
            MessageBox.post(e);
        }
        finally
        {
            try
            {
                System.out.println("form unlock");
                // Unlock errors are only printed, so they do not hide an earlier failure.
                form.unlock();
            }
            catch(IMANException imane)
            {
                imane.printStackTrace();
            }
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError carrying the same message.
     */
    static Class class$(String x0)
    {
        try
        {
            return Class.forName(x0);
        }
        catch(ClassNotFoundException x1)
        {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }
}
