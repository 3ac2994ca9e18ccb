/*
 * Shows three array properties of a form in one editable table and writes the table back on save.
 * The constructor rejects components that are not forms; otherwise it calls loadRendering, which
 * passes BJ_Id, BJ_No and Remark in that order to ArrayPropertyTableCommonPanel. saveRendering
 * locks the form, sets the properties returned by the table, saves, and unlocks in a finally
 * block.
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

public class BackupAttForm extends AbstractRendering
{
    private IMANComponentForm form;
    /**
     * Built by loadRendering and read by saveRendering; it stays null when the component was
     * rejected.
     */
    ArrayPropertyTableCommonPanel tablePanel;
    static Class formClass;

    public BackupAttForm(IMANComponent component) throws Exception
    {
        super(component);
        // For a non-form component, form stays null, so saveRendering later returns without
        // touching tablePanel.
        if ((formClass == null ? formClass = loadClass("com.velnerix.iman.kernel.IMANComponentForm") : formClass).isInstance(component))
        {
            form = (IMANComponentForm) component;
            loadRendering();
        } else
        {
            MessageBox.post("Construct function failed to load rendering !", "Error", 3);
        }
    }

    public void loadRendering() throws IMANException
    {
        Vector propertyArray = new Vector();
        IMANProperty jianhao_p = form.getFormIMANProperty("BJ_Id");
        IMANProperty beijianshuliang_p = form.getFormIMANProperty("BJ_No");
        IMANProperty beizhu_p = form.getFormIMANProperty("Remark");
        // The order in which properties are added fixes their order in the table.
        propertyArray.add(jianhao_p);
        propertyArray.add(beijianshuliang_p);
        propertyArray.add(beizhu_p);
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
            // Only the properties the table returns are written; the form's other properties are
            // left as they are.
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
            // Any failure is printed and reported to the user rather than propagated to the
            // caller.
            e.printStackTrace();
            MessageBox.post(e);
        }
        finally
        {
            try
            {
                // Unlock runs even when save failed, and an unlock error is only printed.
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
            // Converts the checked lookup failure into an unchecked error for the lazy formClass
            // initialisation.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
