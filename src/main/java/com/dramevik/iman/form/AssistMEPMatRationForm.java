/*
 * Renders eight array properties of a form as one editable table and saves the table contents
 * back. The constructor accepts only form components and builds the table through loadRendering.
 * ArrayPropertyTableCommonPanel receives the form's session and the properties in display order.
 * saveRendering takes the properties that the table returns from saveIMANProperties and stores
 * them on the form while the form is locked.
 */
package com.dramevik.iman.form;

import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.stylesheet.AbstractRendering;
import com.velnerix.util.MessageBox;
import com.dramevik.iman.form.table.ArrayPropertyTableCommonPanel;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class AssistMEPMatRationForm extends AbstractRendering
{
    private IMANComponentForm form;
    /**
     * Created by loadRendering. It stays null when the constructor rejects the component, and
     * saveRendering avoids it in that case through the form null check.
     */
    ArrayPropertyTableCommonPanel tablePanel;
    static Class formClass;

    public AssistMEPMatRationForm(IMANComponent component) throws Exception
    {
        super(component);
        // When the component is not a form, form stays null, no table is built and saveRendering
        // returns at once.
        if ((formClass == null ? formClass = loadClass("com.velnerix.iman.kernel.IMANComponentForm") : formClass).isInstance(component))
        {
            form = (IMANComponentForm) component;
            loadRendering();
            return;
        } else
        {
            MessageBox.post("Construct function failed to load rendering !", "Error", 3);
            return;
        }
    }

    public void loadRendering() throws IMANException
    {
        Vector propertyArray = new Vector();
        IMANProperty cailiaodaihao_p = form.getFormIMANProperty("AsMatID");
        IMANProperty cailiaomingcheng_p = form.getFormIMANProperty("AsMatName");
        IMANProperty cailiaopaihao_p = form.getFormIMANProperty("MatMark");
        IMANProperty jishutiaojian_p = form.getFormIMANProperty("TechCondition");
        IMANProperty gongxuhao_p = form.getFormIMANProperty("OpNo");
        IMANProperty danjianyingliang_p = form.getFormIMANProperty("SingleDosage");
        IMANProperty yongliangdanwei_p = form.getFormIMANProperty("DosageUnit");
        IMANProperty beizhu_p = form.getFormIMANProperty("Remark");
        // The order in which properties are added here sets the order in which they are passed to
        // the table panel.
        propertyArray.add(cailiaodaihao_p);
        propertyArray.add(cailiaomingcheng_p);
        propertyArray.add(cailiaopaihao_p);
        propertyArray.add(jishutiaojian_p);
        propertyArray.add(gongxuhao_p);
        propertyArray.add(danjianyingliang_p);
        propertyArray.add(yongliangdanwei_p);
        propertyArray.add(beizhu_p);
        // toArray fills the presized array in insertion order, so the table receives the eight
        // properties exactly as added.
        IMANProperty arrays[] = new IMANProperty[propertyArray.size()];
        propertyArray.toArray(arrays);
        tablePanel = new ArrayPropertyTableCommonPanel(form.getIMANSession(), arrays);
        tablePanel.setBorder(new TitledBorder(new EtchedBorder()));
        setLayout(new BorderLayout());
        add("Center", new JScrollPane(tablePanel));
    }

    public void saveRendering()
    {
        if (form == null) return;
        try
        {
            form.lock();
            Vector editableProperties = new Vector();
            // Only the properties the table returns are saved; no other form properties are passed
            // to setIMANProperties.
            IMANProperty tableProperties[] = tablePanel.getTable().saveIMANProperties();
            for (int i = 0; i < tableProperties.length; i++)
            {
                editableProperties.add(tableProperties[i]);
            }

            IMANProperty saveProperties[] = new IMANProperty[editableProperties.size()];
            for (int j = 0; j < saveProperties.length; j++)
            {
                saveProperties[j] = (IMANProperty) editableProperties.get(j);
            }

            form.setIMANProperties(saveProperties);
            form.save();
        }
        catch (Exception e)
        {
            // Errors from locking, collecting or saving are printed and shown in a message box
            // instead of being rethrown.
            e.printStackTrace();
            MessageBox.post(e);
        }
        finally
        {
            try
            {
                // Runs whether or not the save succeeded. An unlock failure is only printed.
                form.unlock();
            }
            catch (IMANException imane)
            {
                imane.printStackTrace();
            }
        }
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turns a missing class into an unchecked NoClassDefFoundError so the constructor's
            // lazy lookup needs no checked handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
