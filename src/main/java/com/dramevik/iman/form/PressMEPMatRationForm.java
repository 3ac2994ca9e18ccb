/*
 * Shows a form as a Swing panel for viewing and editing material ration data, and writes edited
 * values back to that form. The constructor accepts only form components and then builds the
 * panel. To build it, the code goes from the form to a process revision that references it, then
 * on to that revision's target item revision, and copies the item's id, name and master-form
 * values into disabled text fields. Editable form properties are wrapped in renderer components,
 * which are placed in titled grids and also queued in a shared list. Saving locks the form, goes
 * through that list in order to check required values and collect changes, writes them to the
 * form, and unlocks it in every case.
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
 * Builds its whole component tree once, when the rendering is loaded. After that, the only state
 * saving needs is the form and the queued renderer components.
 */
public class PressMEPMatRationForm extends AbstractRendering
{
    /**
     * Set only when the constructor's argument is a form. It stays null otherwise, and
     * saveRendering checks for that null before doing anything.
     */
    private IMANComponentForm form;
    /**
     * Holds the editable renderers in the order they were queued. That order is the order
     * saveRendering validates and saves them, so the first empty required field in this order is
     * the one reported.
     */
    private Vector propertyRendererComponents = new Vector();

    /**
     * Loading happens inside the constructor. Any exception from loadRendering leaves the
     * constructor, and no object is returned.
     */
    public PressMEPMatRationForm(IMANComponent mimancomponent)
        throws Exception
    {
        super(mimancomponent);
        // The form class is resolved by name on first use and cached in a static field; later
        // instances reuse it. A non-form component takes the else branch, so no panel is built.
        if((componentFormClass == null ? (componentFormClass = classForName("com.velnerix.iman.kernel.IMANComponentForm")) : componentFormClass).isInstance(mimancomponent))
        {
        	form = (IMANComponentForm)mimancomponent;
            loadRendering();
        }
        else
        {
        	// Only an error dialog is shown here. The rendering stays empty, and form stays null.
        	MessageBox.post("consruct function failed load rendering", "Error", 3);
        }
	}

    /**
     * Goes through the form's where-referenced contexts in order and returns the first component
     * that is an item revision. It returns null when no context holds one, including when the
     * array is empty.
     */
    private IMANComponentItemRevision getReferenceItemRevision()
        throws IMANException
    {
        IMANComponentItemRevision imancomponentitemrevision = null;
        AIFComponentContext aaifcomponentcontext[] = form.whereReferenced();
        for(int i = 0; i < aaifcomponentcontext.length; i++)
            if(aaifcomponentcontext[i].getComponent() instanceof IMANComponentItemRevision)
                return (IMANComponentItemRevision)aaifcomponentcontext[i].getComponent();

        return null;
    }

    /**
     * Looks up a registry entry keyed by form type, field name and a suffix. For example, a form
     * of type X and field item_id give the key X.item_id.DISPLAYNAME.
     */
    public String getDisplayName(String s)
    {
        Registry registry = Registry.getRegistry(this);
        String s1 = form.getType() + "." + s + ".DISPLAYNAME";
        // The string "Null" is a default value that marks a missing entry, so it falls back to the
        // raw field name. An entry whose value is literally "Null" also falls back to the name.
        if("Null".equals(registry.getString(s1, "Null"))){
        	return s;
        }else{
        	return registry.getString(s1);
        }
    }

    /**
     * Builds the panel in three steps. It first finds the related item revision, then fills the
     * read-only item fields, then creates the editable material and quota renderers.
     */
    public void loadRendering()
        throws IMANException
    {
        IMANComponentMEProcessRevision imanmeprev = null;
        IMANComponentItemRevision imanitemrev = null;
        IMANComponent imancom = CustomizeUtilities.getWhereReferencedComponent(form, meProcessRevisionClass == null ? (meProcessRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")) : meProcessRevisionClass, null);
        
        // If no process revision references the form, or that revision has no target item revision
        // under the IMAN_METarget relation, imanitemrev stays null and the item fields below stay
        // blank.
        if(imancom != null)
        {
        	//mep rev
        	imanmeprev = (IMANComponentMEProcessRevision)imancom;
        	//item rev 
            imancom = CustomizeUtilities.getRelatedComponent(imanmeprev, itemRevisionClass == null ? (itemRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentItemRevision")) : itemRevisionClass, null, "IMAN_METarget");
            if(imancom != null)
            	{
            	imanitemrev = (IMANComponentItemRevision)imancom;
            	}
        }

        // These fields show item data that is not stored on this form. They are disabled, and
        // saveRendering only reads the renderer list, so their text is never written back.
        iTextField zujianIdField = new iTextField(10);
        zujianIdField.setEnabled(false);
        iTextField zujianNameField = new iTextField(10);
        zujianNameField.setEnabled(false);
        iTextField zujinaWeightField = new iTextField(10);
        zujinaWeightField.setEnabled(false);
        
        iTextField zujianQtyField = new iTextField(10);
        iTextField zujianAddQtyField = new iTextField(10);
        iTextField allAddQtyField = new iTextField(10);
        iTextField allQtyField = new iTextField(10);
        iTextField cailiaoNameField = new iTextField(10);
        iTextField cailiaoBiaohaoField = new iTextField(10);
        iTextArea jishutiaojianField = new iTextArea(4, 30);
        jishutiaojianField.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
        
        zujianQtyField.setEnabled(false);
        zujianAddQtyField.setEnabled(false);
        allAddQtyField.setEnabled(false);
        allQtyField.setEnabled(false);
        cailiaoNameField.setEnabled(false);
        cailiaoBiaohaoField.setEnabled(false);
        jishutiaojianField.setEnabled(false);
        // The weight, material mark and technical requirement come from the item revision's master
        // form, not from this form.
        if(imanitemrev != null)
        {
        	zujianIdField.setText(imanitemrev.getItem().getProperty("item_id"));
        	zujianNameField.setText(imanitemrev.getItem().getProperty("object_name"));
            // Takes the first child under IMAN_master_form_rev and expects at least one child to
            // be present.
            IMANComponentForm imanform =(IMANComponentForm) ((imanitemrev.getChildren("IMAN_master_form_rev"))[0]).getComponent();
            
            // Double.toString always shows a decimal part, so a stored weight of 3 appears as 3.0
            // and 12.5 appears as 12.5.
            String weight = Double.toString(CustomizeUtilities.getFormPropertyDoubleValue(imanform, "lbj_zl"));
        	zujinaWeightField.setText(weight);
        	
        	String biaohao = CustomizeUtilities.getFormPropertyStringValue(imanform, "lbj_clph");           	          	
        	cailiaoBiaohaoField.setText(biaohao);
        	
        	String tj = CustomizeUtilities.getFormPropertyStringValue(imanform, "lbj_jsyq");    	
        	jishutiaojianField.setText(tj);
        }
        // In the constraint strings, the leading pair is row then column. Each label sits in an
        // odd column with its value in the next even column, so a row such as 1.1 to 1.6 holds
        // three label-value pairs.
        JPanel panel = new JPanel(new PropertyLayout(10, 10, 5, 5, 5, 5));
        panel.setBorder(new TitledBorder(new EtchedBorder(), "零件信息"));
        
        panel.add("1.1.right.center.preferred.perferred", new JLabel(getDisplayName("item_id")));
        panel.add("1.2.left.center.preferred.preferred", zujianIdField);
        panel.add("1.3.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
        panel.add("1.4.left.center.preferred.preferred", zujianNameField);
        panel.add("1.5.right.center.preferred.preferred", new JLabel(getDisplayName("NetWeight")));
        panel.add("1.6.left.center.preferred.preferred", zujinaWeightField);
        
        JPanel panel1 = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));
        panel1.setBorder(new TitledBorder(new EtchedBorder(), "零件数量"));
        panel1.add("1.1.right.center.preferred.preferred", new JLabel(getDisplayName("SingleQty")));
        panel1.add("1.2.left.center.preferred.preferred", zujianQtyField);
        
        panel1.add("1.3.right.center.preferred.preferred", new JLabel(getDisplayName("SingleBackupQty")));
        panel1.add("1.4.left.center.preferred.preferred", zujianAddQtyField);
        
        panel1.add("1.5.right.center.preferred.preferred", new JLabel(getDisplayName("WholeBackupQty")));
        panel1.add("1.6.left.center.preferred.preferred", allAddQtyField);
        
        panel1.add("1.7.right.center.preferred.preferred", new JLabel(getDisplayName("Total")));
        panel1.add("1.8.left.center.preferred.preferred", allQtyField);
        
        JPanel panel2 = new JPanel(new PropertyLayout());
        panel2.setBorder(new TitledBorder(new EtchedBorder(), "材料"));
	
        // Each material property is fetched by name from this form and wrapped for editing. Its
        // label text comes from the renderer's own display name, not from getDisplayName.
        IMANProperty MatName_p = form.getFormIMANProperty("MatName");
        DrameVikPropertyRendererComponent MatName = new DrameVikPropertyRendererComponent(MatName_p, false, true);
        
        IMANProperty matmark_p = form.getFormIMANProperty("MatMark");
        DrameVikPropertyRendererComponent matmark = new DrameVikPropertyRendererComponent(matmark_p, false, true);
        IMANProperty matstatus_p = form.getFormIMANProperty("MatStatus");
        DrameVikPropertyRendererComponent matstatus = new DrameVikPropertyRendererComponent(matstatus_p, false, true);
        IMANProperty mattech_p = form.getFormIMANProperty("MatTech");
        DrameVikPropertyRendererComponent mattech = new DrameVikPropertyRendererComponent(mattech_p, false, true);
        
        panel2.add("1.1.right.center.preferred.preferred", new JLabel(MatName.getPropertyDisplayName()));
        panel2.add("1.2.left.center.preferred.preferred", MatName.getPropertyRenderer());
        panel2.add("1.3.right.center.preferred.preferred", new JLabel(matmark.getPropertyDisplayName()));
        panel2.add("1.4.left.center.preferred.preferred", matmark.getPropertyRenderer());
        panel2.add("1.5.right.center.preferred.preferred", new JLabel(matstatus.getPropertyDisplayName()));
        panel2.add("1.6.left.center.preferred.preferred", matstatus.getPropertyRenderer());
        
        panel2.add("2.1.right.center.preferred.preferred", new JLabel(mattech.getPropertyDisplayName()));
        panel2.add("2.2.left.center.preferred.preferred", mattech.getPropertyRenderer());
        
        // Queuing these renderers is what makes them saveable. A renderer that is placed in a
        // panel but not added here is shown, but saveRendering ignores it.
        propertyRendererComponents.add(MatName);
        propertyRendererComponents.add(matmark);
        propertyRendererComponents.add(matstatus);
        propertyRendererComponents.add(mattech);
        
        JPanel panel3 = new JPanel(new PropertyLayout());
        panel3.setBorder(new TitledBorder(new EtchedBorder(), "材料定额"));
        
        IMANProperty matPly_p = form.getFormIMANProperty("MatPly");
        DrameVikPropertyRendererComponent matPly = new DrameVikPropertyRendererComponent(matPly_p, false, true);
        
        IMANProperty bb_Qty_p = form.getFormIMANProperty("BB_Qty");
        DrameVikPropertyRendererComponent bb_Qty = new DrameVikPropertyRendererComponent(bb_Qty_p, false, true);
        
        IMANProperty barSpec_p = form.getFormIMANProperty("BarSpec");
        DrameVikPropertyRendererComponent barSpec = new DrameVikPropertyRendererComponent(barSpec_p, false, true);
        
        IMANProperty goughSize_p = form.getFormIMANProperty("RoughSize");
        DrameVikPropertyRendererComponent goughSize = new DrameVikPropertyRendererComponent(goughSize_p, false, true);
        
        IMANProperty bp_Qty_p = form.getFormIMANProperty("BP_Qty");
        DrameVikPropertyRendererComponent bp_Qty = new DrameVikPropertyRendererComponent(bp_Qty_p, false, true);
        
        IMANProperty mb_spec_p = form.getFormIMANProperty("MB_spec");
        DrameVikPropertyRendererComponent mb_spec = new DrameVikPropertyRendererComponent(mb_spec_p, false, true);
        
        IMANProperty btb_Qty_p = form.getFormIMANProperty("BTB_Qty");
        DrameVikPropertyRendererComponent btb_Qty = new DrameVikPropertyRendererComponent(btb_Qty_p, false, true);
        
        IMANProperty sm_UseRation_p = form.getFormIMANProperty("SM_UseRation");
        DrameVikPropertyRendererComponent sm_UseRation = new DrameVikPropertyRendererComponent(sm_UseRation_p, false, true);
        
        IMANProperty matUseRate_p = form.getFormIMANProperty("MatUseRate");
        DrameVikPropertyRendererComponent matUseRate = new DrameVikPropertyRendererComponent(matUseRate_p, false, true);
        
        IMANProperty mtw_Size_p = form.getFormIMANProperty("MTW_Size");
        DrameVikPropertyRendererComponent mtw_Size = new DrameVikPropertyRendererComponent(mtw_Size_p, false, true);
        
        IMANProperty mt_Qty_p = form.getFormIMANProperty("MT_Qty");
        DrameVikPropertyRendererComponent mt_Qty = new DrameVikPropertyRendererComponent(mt_Qty_p, false, true);
        
        IMANProperty remark_p = form.getFormIMANProperty("Remark");
        DrameVikPropertyRendererComponent remark = new DrameVikPropertyRendererComponent(remark_p, false, true);
        
        
        panel3.add("1.1.right.center.preferred.preferred", new JLabel(matPly.getPropertyDisplayName()));
        panel3.add("1.2.left.center.preferred.preferred", matPly.getPropertyRenderer());
        
        panel3.add("1.3.right.center.preferred.preferred", new JLabel(bb_Qty.getPropertyDisplayName()));
        panel3.add("1.4.left.center.preferred.preferred", bb_Qty.getPropertyRenderer());
        
        panel3.add("1.5.right.center.preferred.preferred", new JLabel(barSpec.getPropertyDisplayName()));
        panel3.add("1.6.left.center.preferred.preferred", barSpec.getPropertyRenderer());
        
        panel3.add("2.1.right.center.preferred.preferred", new JLabel(goughSize.getPropertyDisplayName()));
        panel3.add("2.2.left.center.preferred.preferred", goughSize.getPropertyRenderer());
        
        panel3.add("2.3.right.center.preferred.preferred", new JLabel(bp_Qty.getPropertyDisplayName()));
        panel3.add("2.4.left.center.preferred.preferred", bp_Qty.getPropertyRenderer());
        
        panel3.add("2.5.right.center.preferred.preferred", new JLabel(mb_spec.getPropertyDisplayName()));
        panel3.add("2.6.left.center.preferred.preferred", mb_spec.getPropertyRenderer());
        
        
        panel3.add("3.1.right.center.preferred.preferred", new JLabel(btb_Qty.getPropertyDisplayName()));
        panel3.add("3.2.left.center.preferred.preferred", btb_Qty.getPropertyRenderer());
        
        panel3.add("3.3.right.center.preferred.preferred", new JLabel(sm_UseRation.getPropertyDisplayName()));
        panel3.add("3.4.left.center.preferred.preferred", sm_UseRation.getPropertyRenderer());
        
        panel3.add("3.5.right.center.preferred.preferred", new JLabel(matUseRate.getPropertyDisplayName()));
        panel3.add("3.6.left.center.preferred.preferred", matUseRate.getPropertyRenderer());
        
        panel3.add("4.1.right.center.preferred.preferred", new JLabel(mtw_Size.getPropertyDisplayName()));
        panel3.add("4.2.left.center.preferred.preferred", mtw_Size.getPropertyRenderer());
        
        panel3.add("4.3.right.center.preferred.preferred", new JLabel(mt_Qty.getPropertyDisplayName()));
        panel3.add("4.4.left.center.preferred.preferred", mt_Qty.getPropertyRenderer());
       
        panel3.add("5.1.right.center.preferred.preferred", new JLabel(remark.getPropertyDisplayName()));
        panel3.add("5.2.left.center.preferred.preferred", remark.getPropertyRenderer());
      
        // The quota renderers are queued after the four material ones, so validation runs through
        // the material fields first.
        propertyRendererComponents.add(matPly);
        propertyRendererComponents.add(bb_Qty);
        propertyRendererComponents.add(barSpec);
        propertyRendererComponents.add(goughSize);
        propertyRendererComponents.add(bp_Qty);
        propertyRendererComponents.add(mb_spec);
        propertyRendererComponents.add(btb_Qty);
        propertyRendererComponents.add(sm_UseRation);
        propertyRendererComponents.add(matUseRate);
        propertyRendererComponents.add(mtw_Size);
        propertyRendererComponents.add(mt_Qty);
        propertyRendererComponents.add(remark);

        // The material grid sits above the quota grid. Both are wrapped in a scroll pane so a
        // small window can still reach every row.
        JPanel panel4 = new JPanel(new BorderLayout());
        panel4.add("North", panel2);
        panel4.add("Center", panel3);
        setLayout(new BorderLayout());
        add("Center", new JScrollPane(panel4));
    }

    /**
     * Does nothing when the constructor rejected its component. Otherwise the form is locked
     * before any value is read, and the finally block unlocks it on every exit path, including the
     * early return after a failed required check.
     */
    public void saveRendering()
    {
        if (form == null) return;
        try
        {
            form.lock();
            Vector vector = new Vector();
            for(int i = 0; i < propertyRendererComponents.size(); i++)
            {
                DrameVikPropertyRendererComponent imanpropertyrenderercomponent = (DrameVikPropertyRendererComponent)propertyRendererComponents.get(i);
                // The editable value is read before the enabled and modifiable checks, but it is
                // used only when both checks pass.
                Object obj = imanpropertyrenderercomponent.getEditableValue(true);
                // Disabled or unmodifiable properties are skipped entirely, so they are neither
                // validated nor sent back to the form.
                if(imanpropertyrenderercomponent.isPropertyEnabled() && imanpropertyrenderercomponent.isPropertyModifiable())
                {
                    if(imanpropertyrenderercomponent.isPropertyRequired())
                    {
                        Object obj1 = imanpropertyrenderercomponent.getEditableValue(false);
                        // A value that trims to nothing counts as empty. For example, "  " trims
                        // to "", which has length 0, so a dialog names the property and the method
                        // returns before anything is written.
                        if(obj1 == null || obj1.toString().trim().length() < 1)
                        {
                            MessageBox.post(imanpropertyrenderercomponent.getIMANProperty().getPropertyDisplayName() + "不能为空", "消息", 1);
                            return;
                        }
                    }
                    // A null value leaves the property's data as it was, but the property is still
                    // added below and sent back with the others.
                    if(obj != null)
                        imanpropertyrenderercomponent.saveValueData(obj);
                    // Only properties that passed the checks are collected. The collected set is
                    // what gets written back.
                    vector.add(imanpropertyrenderercomponent.getIMANProperty());
                }
            }

            // Copies the collected properties into a typed array for setIMANProperties. If no
            // property qualified, an empty array is passed.
            IMANProperty aimanproperty[] = new IMANProperty[vector.size()];
            for(int j = 0; j < aimanproperty.length; j++)
                aimanproperty[j] = (IMANProperty)vector.get(j);

            // The properties are set on the form before save is called, so the save includes the
            // values recorded by saveValueData.
            form.setIMANProperties(aimanproperty);
            form.save();
        }
        catch(Exception exception)
        {
            // Any failure in locking, collecting or saving is printed and shown in a dialog. It
            // does not propagate to the caller, and the form is still unlocked afterwards.
            exception.printStackTrace();
            MessageBox.post(exception);
        }
        finally{
        	// The unlock has its own try so that an unlock failure is only printed and does not
        	// hide the outcome of the save.
        	try {
				form.unlock();
			} catch (IMANException e) {
				e.printStackTrace();
			}

        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError. This lets
     * the class lookups be written inline in the conditional expressions that fill the cache
     * fields.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * These fields cache the resolved kernel classes. Each one is null until its first lookup and
     * is shared by every instance.
     */
    static Class componentFormClass;
    static Class meProcessRevisionClass;
    static Class itemRevisionClass;
}
