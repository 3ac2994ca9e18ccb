/*
 * Shows a material ration form as a scrollable Swing panel: read-only fields for part data, plus
 * four form properties that the user can edit through renderer components. The constructor accepts
 * only a form component, then calls loadRendering. loadRendering finds the ME process revision
 * that references the form, then that revision's target item revision, then the item revision's
 * master form, and copies values into disabled text fields. The four material renderers are stored
 * in propertyRendererComponents, so saveRendering works only after loadRendering has run. Saving
 * locks the form, checks required values, writes the changed properties, and unlocks in a finally
 * block.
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
 * Rendering for the material ration form of an ME process revision.
 *
 */
public class CoverMEPMatRationForm extends AbstractRendering
{

	/**
	 * Set only when the constructor receives a form; while it is null, saveRendering returns
	 * without doing anything.
	 */
	private IMANComponentForm form = null;
	/**
	 * Filled by loadRendering in the order MatName, MatMark, MatStatus, MatTech; saveRendering
	 * checks and saves the renderers in this same order.
	 */
	private Vector propertyRendererComponents = new Vector();

	/**
	 * Static, so all instances share these Class objects; each is resolved by loadClass the first
	 * time it is needed.
	 */
	static  Class formClass;
	static  Class mepRevClass;
	static  Class itemRevClass;
	
	

    public CoverMEPMatRationForm(IMANComponent component1) throws Exception
    {
        super(component1);
        if(formClass == null) formClass = loadClass("com.velnerix.iman.kernel.IMANComponentForm");
        // If the component is not a form, an error box is posted, form stays null, and nothing is
        // laid out.
        if(formClass.isInstance(component1))
        {
            form = (IMANComponentForm)component1;
            // An IMANException from loadRendering leaves the constructor, which declares
            // Exception.
            loadRendering();
        } else
        	MessageBox.post("Construct function failed to load rendering !", "Error", 3);
        
    }

    /**
     * Looks only at the first where-referenced entry: if that entry is not an item revision, the
     * result is null even when a later entry is one.
     */
    private IMANComponentItemRevision getReferenceItemRevision() throws IMANException
    {
        IMANComponentItemRevision itemRev = null;
        AIFComponentContext acs[] = form.whereReferenced();
        if(acs.length > 0 )
            if(acs[0].getComponent() instanceof IMANComponentItemRevision)
                itemRev = (IMANComponentItemRevision)acs[0].getComponent();
        return itemRev;
    }

    private String getDisplayName(String propertyName)
    {
        // Builds the key "<form type>.<property>.DISPLAYNAME" and passes the default "Null" to
        // detect a missing key, which falls back to the raw property name. For form type T and
        // property item_id the key is "T.item_id.DISPLAYNAME". A registry value that is literally
        // "Null" also falls back.
        Registry registry = Registry.getRegistry(this);
        StringBuffer keyname = new StringBuffer();
        keyname.append(form.getType()).append(".").append(propertyName).append(".DISPLAYNAME");
        if("Null".equals(registry.getString(keyname.toString(), "Null")))
            return propertyName;
        else
            return registry.getString(keyname.toString());
    }

    /**
     * Loads rendering. 
     */
    public void loadRendering() throws IMANException
    {
    	
        //get the MEProcess Revision which owned the form
        IMANComponentMEProcessRevision mepRev=null;
        IMANComponentItemRevision itemRev = null;
        // The conditional assignment resolves and caches the class on first use. If no process
        // revision references the form, itemRev stays null and every part field below stays empty.
        IMANComponent  mepRev_c =  CustomizeUtilities.getWhereReferencedComponent(form,(mepRevClass == null) ? mepRevClass = loadClass("com.velnerix.iman.kernel.IMANComponentMEProcessRevision"):mepRevClass, null);
        
        if(mepRev_c != null) {
        	mepRev = (IMANComponentMEProcessRevision)mepRev_c;
        
        	//get the Assign Item Revision
        	IMANComponent itemRev_c = CustomizeUtilities.getRelatedComponent(mepRev,(itemRevClass == null) ? itemRevClass = loadClass("com.velnerix.iman.kernel.IMANComponentItemRevision"):itemRevClass,null,"IMAN_METarget");
        
        	// The target revision comes from the "IMAN_METarget" relation; if none is found, the
        	// part fields are left blank.
        	if (itemRev_c != null) {
        		itemRev = (IMANComponentItemRevision)itemRev_c;
        	}
        }
        // Every part and quantity field is disabled, so the user cannot edit it and nothing in it
        // is saved.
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
        
        //get the weight
        if(itemRev != null) {
        	// Id and name are read from the owning Item, not from the revision itself.
        	itemId.setText(itemRev.getItem().getProperty("item_id"));
        	itemName.setText(itemRev.getItem().getProperty("object_name"));
        	
        	IMANComponentForm masterForm = null;
        	// Uses the first child under the "IMAN_master_form_rev" relation as the master form.
        	masterForm = (IMANComponentForm)itemRev.getChildren("IMAN_master_form_rev")[0].getComponent();
        	// Double.toString formats the value, so a weight of 3 is shown as "3.0" and a weight
        	// of 2.5 as "2.5".
        	String weight = Double.toString(CustomizeUtilities.getFormPropertyDoubleValue(masterForm,"lbj_zl"));
        	itemWeight.setText(weight);
        	
        	String materialMark_s = CustomizeUtilities.getFormPropertyStringValue(masterForm,"lbj_clph");
        	materialMark.setText(materialMark_s);
        	
        	String techCondition_s = CustomizeUtilities.getFormPropertyStringValue(masterForm,"lbj_jsyq");
        	techCondition.setText(techCondition_s);
        }
        
        //创建零件信息面板
        JPanel panel1 = new JPanel(new PropertyLayout(10,10,5,5,5,5));
        // In each row, a label sits in an odd column and the field it names sits in the next even
        // column.
        panel1.setBorder(new TitledBorder(new EtchedBorder(),"零件信息"));
        panel1.add("1.1.right.center.preferred.perferred",new JLabel(getDisplayName("item_id")));
        panel1.add("1.2.left.center.preferred.preferred",itemId);
        
        panel1.add("1.3.right.center.preferred.preferred",new JLabel(getDisplayName("object_name")));
        panel1.add("1.4.left.center.preferred.preferred",itemName);
        
        panel1.add("1.5.right.center.preferred.preferred",new JLabel(getDisplayName("NetWeight")));
        panel1.add("1.6.left.center.preferred.preferred",itemWeight);
        
        //添加数量部分
        JPanel panel2 = new JPanel(new PropertyLayout(5,5,5,5,5,5));
        panel2.setBorder(new TitledBorder(new EtchedBorder(),"零件数量"));
        panel2.add("1.1.right.center.preferred.preferred",new JLabel(getDisplayName("SingleQty")));
        panel2.add("1.2.left.center.preferred.preferred",singleQty);
        panel2.add("1.3.right.center.preferred.preferred",new JLabel(getDisplayName("SingleBackupQty")));
        panel2.add("1.4.left.center.preferred.preferred",singleBackupQty);
        panel2.add("1.5.right.center.preferred.preferred",new JLabel(getDisplayName("WholeBackupQty")));
        panel2.add("1.6.left.center.preferred.preferred",wholeBackupQty);
        panel2.add("1.7.right.center.preferred.preferred",new JLabel(getDisplayName("Total")));
        panel2.add("1.8.left.center.preferred.preferred",total);
        
        //添加材料部分
        JPanel panel3 = new JPanel(new PropertyLayout());
        panel3.setBorder(new TitledBorder(new EtchedBorder(),"材料"));
        IMANProperty matName_p = form.getFormIMANProperty("MatName");
        // Unlike the text fields, these renderers are bound to the form's own properties, so their
        // edits can be written back in saveRendering.
        DrameVikPropertyRendererComponent matName = new DrameVikPropertyRendererComponent(matName_p,false,true);
        IMANProperty matMark_p = form.getFormIMANProperty("MatMark");
        DrameVikPropertyRendererComponent matMark = new DrameVikPropertyRendererComponent(matMark_p,false,true);
        IMANProperty matStatus_p = form.getFormIMANProperty("MatStatus");
        DrameVikPropertyRendererComponent matStatus = new DrameVikPropertyRendererComponent(matStatus_p,false,true);
        IMANProperty matTech_p = form.getFormIMANProperty("MatTech");
        DrameVikPropertyRendererComponent matTech = new DrameVikPropertyRendererComponent(matTech_p,false,true);
        panel3.add("1.1.right.center.preferred.preferred",new JLabel(matName.getPropertyDisplayName()));
        panel3.add("1.2.left.center.preferred.preferred",matName.getPropertyRenderer());
        panel3.add("1.3.right.center.preferred.preferred",new JLabel(matMark.getPropertyDisplayName()));
        panel3.add("1.4.left.center.preferred.preferred",matMark.getPropertyRenderer());
        panel3.add("1.5.right.center.preferred.preferred",new JLabel(matStatus.getPropertyDisplayName()));
        panel3.add("1.6.left.center.preferred.preferred",matStatus.getPropertyRenderer());
        // MatTech goes on its own second row, below the three single-line material properties.
        panel3.add("2.1.right.center.preferred.preferred",new JLabel(matTech.getPropertyDisplayName()));
        panel3.add("2.2.left.center.preferred.preferred",matTech.getPropertyRenderer());
        
        // The order of adding sets the validation order: the first required renderer found blank
        // stops the whole save.
        propertyRendererComponents.add(matName);
        propertyRendererComponents.add(matMark);
        propertyRendererComponents.add(matStatus);
        propertyRendererComponents.add(matTech);
        

        //将材料部分放到最后的面板上
        JPanel panel = new JPanel(new BorderLayout());
        // The outer panel receives only panel3, and it is wrapped in a scroll pane below.
        panel.add("Center", panel3);

        setLayout(new BorderLayout());
        add("Center",new JScrollPane(panel));

    }

    /**
     * Saves all updated value from rendering to database
     */
    public void saveRendering()
    {
        if (form == null) return;
        try
        {
            // The form is locked before any value is written; the finally block unlocks it, even
            // when validation returns early.
            form.lock();

            Vector editableProperties = new Vector();
            for(int i = 0; i < propertyRendererComponents.size(); i++)
            {
                DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)propertyRendererComponents.get(i);
                // The value is read before the enabled and modifiable checks, so it is fetched for
                // every renderer.
                Object obj = rendererCom.getEditableValue(true);
                if(rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable())
                {
                    // Required values are tested with getEditableValue(false): null, or text that
                    // trims to empty such as "  ", posts a message and returns before
                    // setIMANProperties. Renderers earlier in the list may already have had
                    // saveValueData called by then.
                    if(rendererCom.isPropertyRequired())
                    {
                        Object object = rendererCom.getEditableValue(false);
                        if(object == null || object.toString().trim().length() < 1)
                        {
                            MessageBox.post((new StringBuffer()).append(rendererCom.getIMANProperty().getPropertyDisplayName()).append("不能为空").toString(), "消息", 1);
                            return;
                        }
                    }
                    // A null value skips saveValueData, but the property is still added to the
                    // list sent to the form.
                    if(obj != null) rendererCom.saveValueData(obj);
                    editableProperties.add(rendererCom.getIMANProperty());
                }
            }

            // Copies the Vector into the array type that setIMANProperties takes.
            IMANProperty saveProperties[] = new IMANProperty[editableProperties.size()];
            for(int k = 0; k < saveProperties.length; k++)
                saveProperties[k] = (IMANProperty)editableProperties.get(k);

            // Properties are set on the form first, then save persists them.
            form.setIMANProperties(saveProperties);
            form.save();
        }
        catch(Exception e)
        {
            // Any failure is printed and shown to the user; the finally block still runs the
            // unlock.
            e.printStackTrace();
            MessageBox.post(e);
        }
        finally
        {
            try
            {
                // A failed unlock is only printed, so saveRendering never throws.
                form.unlock();
            }
            catch(IMANException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
     */
    static Class loadClass(String name)    {
        // A missing class becomes a NoClassDefFoundError, which is unchecked, so callers need no
        // catch.
        try    {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException e) {
	   throw new NoClassDefFoundError(e.getMessage());
	}
    }


}
