/*
 * Shows a form as a scrollable two-column panel of fourteen property editors and saves the edits
 * back to the form. The constructor accepts the component only if it is a form, then calls
 * loadRendering. loadRendering wraps each named form property in a
 * DrameVikPropertyRendererComponent, places a label and editor on its own row, and stores the
 * renderers in row order. saveRendering reads that list under a form lock, stops at the first
 * empty required value, and otherwise sets and saves every enabled, modifiable property. A
 * component that is not a form yields an empty view, and later saves do nothing.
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

public class GZOrderFormRevMaster extends AbstractRendering
{

    /**
     * The component cast to a form; null when the constructor's type check failed, which
     * saveRendering checks before anything else.
     */
    private IMANComponentForm form;
    /**
     * Holds renderers in the order loadRendering added them; saveRendering reads them by index and
     * casts each one, so only DrameVikPropertyRendererComponent instances belong here.
     */
    private Vector propertyRendererComponents;
    /**
     * Cached Class for IMANComponentForm, resolved by name through class$ the first time any
     * instance is built.
     */
    static Class iManComponentFormClass; /* synthetic field */

    public GZOrderFormRevMaster(IMANComponent component)
        throws Exception
    {
        super(component);
        propertyRendererComponents = new Vector();
        // A component of any other type skips loadRendering, so no fields are shown.
        if((iManComponentFormClass == null ? (iManComponentFormClass = class$("com.velnerix.iman.kernel.IMANComponentForm")) : iManComponentFormClass).isInstance(component))
        {
            form = (IMANComponentForm)component;
            loadRendering();
        } else
        {
            // The constructor does not throw here, so the caller gets an object with no form and
            // no panel content.
            MessageBox.post("Construct function failed to load rendering !", "\u9519\u8BEF", 3);
        }
    }

    /**
     * Returns the first referencing component only if it is an item revision; with no references,
     * or a different first one, the result is null and later references are not examined.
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
        // The key joins the form type, a dot, the property name and .DISPLAYNAME, e.g.
        // T.OrderNo.DISPLAYNAME for type T.
        keyname = (new StringBuffer()).append((new StringBuffer()).append((new StringBuffer()).append(form.getType()).append(".").toString()).append(name).toString()).append(".DISPLAYNAME").toString();
        String displayname;
        // Null is a marker default: when the lookup yields it, the property name itself is
        // returned, so an entry holding Null also falls back to the name.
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
        // Each property is fetched by its internal name; the same local is reused for every fetch
        // before wrapping.
        IMANProperty locProp = form.getFormIMANProperty("SubmitUnit");
        DrameVikPropertyRendererComponent submitUnit = new DrameVikPropertyRendererComponent(locProp, true, true);
        locProp = form.getFormIMANProperty("Workshop");
        DrameVikPropertyRendererComponent workshop = new DrameVikPropertyRendererComponent(locProp, true, true);
        locProp = form.getFormIMANProperty("OrderNo");
        DrameVikPropertyRendererComponent orderNo = new DrameVikPropertyRendererComponent(locProp, true, true);
        locProp = form.getFormIMANProperty("FirModelUsed");
        DrameVikPropertyRendererComponent firModelUsed = new DrameVikPropertyRendererComponent(locProp, true, true);
        locProp = form.getFormIMANProperty("FirPartUsed");
        DrameVikPropertyRendererComponent firPartUsed = new DrameVikPropertyRendererComponent(locProp, true, true);
        locProp = form.getFormIMANProperty("OpNo");
        DrameVikPropertyRendererComponent opNo = new DrameVikPropertyRendererComponent(locProp, true, true);
        locProp = form.getFormIMANProperty("OpName");
        DrameVikPropertyRendererComponent opName = new DrameVikPropertyRendererComponent(locProp, true, true);
        locProp = form.getFormIMANProperty("DrawingNo");
        DrameVikPropertyRendererComponent drawingNo = new DrameVikPropertyRendererComponent(locProp, true, true);
        locProp = form.getFormIMANProperty("GZ_Type");
        DrameVikPropertyRendererComponent gz_Type = new DrameVikPropertyRendererComponent(locProp, true, true);
        locProp = form.getFormIMANProperty("ReferenceNo");
        DrameVikPropertyRendererComponent referenceNo = new DrameVikPropertyRendererComponent(locProp, false, true);
        locProp = form.getFormIMANProperty("Design_ET");
        DrameVikPropertyRendererComponent design_ET = new DrameVikPropertyRendererComponent(locProp, false, true);
        locProp = form.getFormIMANProperty("Produce_ET");
        DrameVikPropertyRendererComponent produce_ET = new DrameVikPropertyRendererComponent(locProp, false, true);
        locProp = form.getFormIMANProperty("ProduceQty");
        DrameVikPropertyRendererComponent produceQty = new DrameVikPropertyRendererComponent(locProp, false, true);
        locProp = form.getFormIMANProperty("FinishTime");
        DrameVikPropertyRendererComponent finishTime = new DrameVikPropertyRendererComponent(locProp, false, true);
        // In each constraint the leading numbers are row and column: labels sit in column 1 and
        // editors in column 2, rows 1 to 14 in the order listed.
        panel.add("1.1.right.center.preferred.preferred", new JLabel(submitUnit.getPropertyDisplayName()));
        panel.add("1.2.left.center.preferred.preferred", submitUnit.getPropertyRenderer());
        panel.add("2.1.right.center.preferred.preferred", new JLabel(workshop.getPropertyDisplayName()));
        panel.add("2.2.left.center.preferred.preferred", workshop.getPropertyRenderer());
        panel.add("3.1.right.center.preferred.preferred", new JLabel(orderNo.getPropertyDisplayName()));
        panel.add("3.2.left.center.preferred.preferred", orderNo.getPropertyRenderer());
        panel.add("4.1.right.center.preferred.preferred", new JLabel(firModelUsed.getPropertyDisplayName()));
        panel.add("4.2.left.center.preferred.preferred", firModelUsed.getPropertyRenderer());
        panel.add("5.1.right.center.preferred.preferred", new JLabel(firPartUsed.getPropertyDisplayName()));
        panel.add("5.2.left.center.preferred.preferred", firPartUsed.getPropertyRenderer());
        panel.add("6.1.right.center.preferred.preferred", new JLabel(opNo.getPropertyDisplayName()));
        panel.add("6.2.left.center.preferred.preferred", opNo.getPropertyRenderer());
        panel.add("7.1.right.center.preferred.preferred", new JLabel(opName.getPropertyDisplayName()));
        panel.add("7.2.left.center.preferred.preferred", opName.getPropertyRenderer());
        panel.add("8.1.right.center.preferred.preferred", new JLabel(drawingNo.getPropertyDisplayName()));
        panel.add("8.2.left.center.preferred.preferred", drawingNo.getPropertyRenderer());
        panel.add("9.1.right.center.preferred.preferred", new JLabel(gz_Type.getPropertyDisplayName()));
        panel.add("9.2.left.center.preferred.preferred", gz_Type.getPropertyRenderer());
        // Row numbers have two digits from here on; each row still has exactly one label and one
        // editor.
        panel.add("10.1.right.center.preferred.preferred", new JLabel(referenceNo.getPropertyDisplayName()));
        panel.add("10.2.left.center.preferred.preferred", referenceNo.getPropertyRenderer());
        panel.add("11.1.right.center.preferred.preferred", new JLabel(design_ET.getPropertyDisplayName()));
        panel.add("11.2.left.center.preferred.preferred", design_ET.getPropertyRenderer());
        panel.add("12.1.right.center.preferred.preferred", new JLabel(produce_ET.getPropertyDisplayName()));
        panel.add("12.2.left.center.preferred.preferred", produce_ET.getPropertyRenderer());
        panel.add("13.1.right.center.preferred.preferred", new JLabel(produceQty.getPropertyDisplayName()));
        panel.add("13.2.left.center.preferred.preferred", produceQty.getPropertyRenderer());
        panel.add("14.1.right.center.preferred.preferred", new JLabel(finishTime.getPropertyDisplayName()));
        panel.add("14.2.left.center.preferred.preferred", finishTime.getPropertyRenderer());
        // The add order matches the row order, which decides which required field is reported
        // first when several are empty.
        propertyRendererComponents.add(submitUnit);
        propertyRendererComponents.add(workshop);
        propertyRendererComponents.add(orderNo);
        propertyRendererComponents.add(firModelUsed);
        propertyRendererComponents.add(firPartUsed);
        propertyRendererComponents.add(opNo);
        propertyRendererComponents.add(opName);
        propertyRendererComponents.add(drawingNo);
        propertyRendererComponents.add(gz_Type);
        propertyRendererComponents.add(referenceNo);
        propertyRendererComponents.add(design_ET);
        propertyRendererComponents.add(produce_ET);
        propertyRendererComponents.add(produceQty);
        propertyRendererComponents.add(finishTime);
        // The panel is wrapped in a scroll pane so all fourteen rows stay reachable when the view
        // is short.
        setLayout(new BorderLayout());
        add("Center", new JScrollPane(panel));
    }

    public void saveRendering()
    {
        // With no form, as after a failed type check in the constructor, there is nothing to lock
        // or save.
        if (form == null) return;
        try
        {
            // Locked before any value is written; the finally block below unlocks it on every
            // path, including the early return for an empty required field.
            form.lock();
            Vector editableProperties = new Vector();
            for(int i = 0; i < propertyRendererComponents.size(); i++)
            {
                DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)propertyRendererComponents.get(i);
                // The value fetched with true is what gets saved, while the required check below
                // tests a separate fetch with false.
                Object obj = rendererCom.getEditableValue(true);
                // Renderers that are disabled or not modifiable are left out entirely, so they are
                // neither checked nor sent to setIMANProperties.
                if(rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable())
                {
                    if(rendererCom.isPropertyRequired())
                    {
                        Object object = rendererCom.getEditableValue(false);
                        // Null or a string that is blank after trimming counts as empty; the
                        // message names that field and the method returns before setIMANProperties
                        // and save run.
                        if(object == null || object.toString().trim().length() < 1)
                        {
                            MessageBox.post((new StringBuffer()).append(rendererCom.getPropertyDisplayName()).append(" \u4E0D\u80FD\u4E3A\u7A7A").toString(), "\u6D88\u606F", 1);
                            return;
                        }
                    }
                    // A null editable value is not pushed into the renderer, yet its property is
                    // still collected for setIMANProperties.
                    if(obj != null)
                        rendererCom.saveValueData(obj);
                    editableProperties.add(rendererCom.getIMANProperty());
                }
            }

            // Copies the collected properties into an array, keeping row order; with no editable
            // renderers the array is empty.
            IMANProperty saveProperties[] = new IMANProperty[editableProperties.size()];
            for(int k = 0; k < saveProperties.length; k++)
                saveProperties[k] = (IMANProperty)editableProperties.get(k);

            // The properties are applied to the form and then the form is saved, both only after
            // every required check passed.
            form.setIMANProperties(saveProperties);
            form.save();
        }
        catch(Exception e)
        {
            // Any exception from lock, value handling, setIMANProperties or save is printed and
            // shown in a dialog instead of reaching the caller.
            e.printStackTrace();
            MessageBox.post(e);
        }
        finally
        {
            try
            {
                System.out.println("form unlock");
                // An unlock failure is only printed, so it never replaces the dialog or an
                // exception already handled above.
                form.unlock();
            }
            catch(IMANException imane)
            {
                imane.printStackTrace();
            }
        }
    }

    /**
     * Resolves a class by name; a missing class becomes NoClassDefFoundError carrying the original
     * message.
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
