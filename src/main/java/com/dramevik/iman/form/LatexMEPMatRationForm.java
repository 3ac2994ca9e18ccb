/*
 * Renders a form as a Swing panel and writes edits back to it. On load, it walks from the form to
 * an IMANComponentMEProcessRevision that references it, and from there to the item revision
 * related through "IMAN_METarget". It shows values from that item revision in disabled fields. It
 * also wraps six form properties in DrameVikPropertyRendererComponent renderers, which it shows in
 * a titled material panel. The renderers are kept in propertyRendererComponents, the state shared
 * with saveRendering. saveRendering reads them back in list order between form.lock and
 * form.unlock and writes only the enabled, modifiable ones. If the constructor's component is not
 * an IMANComponentForm, loading is skipped and form stays null, so saving does nothing.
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

public class LatexMEPMatRationForm extends AbstractRendering
{
    /**
     * Set only after the isInstance check passes; saveRendering relies on it being null to tell
     * that nothing was loaded.
     */
    private IMANComponentForm form;
    /**
     * Holds the renderers built by loadRendering in the order saveRendering validates and writes
     * them; a property shown on screen but not added here is never saved.
     */
    private Vector propertyRendererComponents = new Vector();
    
    public LatexMEPMatRationForm(IMANComponent component) throws Exception
    {
    	super(component);
        // The Class object is resolved once through classForName and cached in formClass. For a
        // non-form component an error box is posted and the constructor returns before
        // loadRendering, leaving an empty rendering.
        if(!((formClass!=null)?formClass:(formClass=classForName("com.velnerix.iman.kernel.IMANComponentForm"))).isInstance(component))
        {
            MessageBox.post("Construct function failed to load rendering !", "Error", 3);
            return;
        }
        
        form = (IMANComponentForm)component;
        
        loadRendering();
    }
    
    
    /**
     * Passes "Null" as the default so a missing key can be detected. For form type T and name
     * "item_id", the key is "T.item_id.DISPLAYNAME"; when it is absent, or its stored value is
     * literally "Null", the raw name "item_id" is returned.
     */
    private String getDisplayName(String name)
    {
        Registry registry = Registry.getRegistry(this);
        String keyname = form.getType() + "." + name + ".DISPLAYNAME";
        if("Null".equals(registry.getString(keyname, "Null")))
        {
            return name;
        }
        else
        {
            return registry.getString(keyname);
        }
    }
    
    

    /**
     * Each call appends six more renderers to propertyRendererComponents and adds another scroll
     * pane, so here it runs only from the constructor.
     */
    public void loadRendering() throws IMANException
    {  
        IMANComponentMEProcessRevision mepRev = null;
        IMANComponentItemRevision itemRev = null;
        
        // Asks CustomizeUtilities for a referencing component of type
        // IMANComponentMEProcessRevision. When none comes back, mepRev and itemRev both stay null
        // and every part field below stays empty.
        IMANComponent mepComp = com.dramevik.iman.util.CustomizeUtilities.getWhereReferencedComponent(
                form, (mepRevisionClass!=null)?mepRevisionClass:(mepRevisionClass=classForName("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")), null);
        if(mepComp!=null)
        {
            mepRev = (IMANComponentMEProcessRevision)mepComp;

            // Follows the "IMAN_METarget" relation from the process revision to an item revision;
            // a null result again leaves the part fields blank.
            IMANComponent itemComp = com.dramevik.iman.util.CustomizeUtilities.getRelatedComponent(
                    mepRev, (itemRevisionClass!=null)?itemRevisionClass:(itemRevisionClass=classForName("com.velnerix.iman.kernel.IMANComponentItemRevision")), null, "IMAN_METarget");
            if(itemComp!=null)
            {
                itemRev = (IMANComponentItemRevision)itemComp;
            }
        }
        
        //零件信息
        iTextField itemId 			 = new iTextField(10);
        // The part and material fields are display-only: none of them is added to
        // propertyRendererComponents, so edits to them could never be saved anyway.
        itemId.setEnabled(false);
        iTextField itemName 		 = new iTextField(10);
        itemName.setEnabled(false);
        iTextField itemWeight		 = new iTextField(10);
        itemWeight.setEnabled(false);
        iTextField singleQty         = new iTextField(10);
        iTextField singleBackupQty   = new iTextField(10);
        iTextField wholeBackupQty    = new iTextField(10);
        iTextField total             = new iTextField(10);
        
        //材料信息
        iTextField materialName      = new iTextField(10);
        iTextField materialMark       = new iTextField(10);
        iTextArea  techCondition     = new iTextArea(4,30);
        techCondition.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
        
        singleQty.setEnabled(false);
        singleBackupQty.setEnabled(false);
        wholeBackupQty.setEnabled(false);
        total.setEnabled(false);
        materialName.setEnabled(false);
        materialMark.setEnabled(false);
        techCondition.setEnabled(false);
        
        // Filled only when both lookups succeeded. Id and name come from the item, while weight,
        // material mark and technical condition come from the revision's master form.
        if(itemRev!=null)
        {
        	itemId.setText(itemRev.getItem().getProperty("item_id"));
        	itemName.setText(itemRev.getItem().getProperty("object_name"));
        	// Takes the first child under "IMAN_master_form_rev" and casts it to a form; the
        	// revision must have at least one such child for this line to succeed.
        	IMANComponentForm masterForm = (IMANComponentForm)itemRev.getChildren("IMAN_master_form_rev")[0].getComponent();
        	
        	// The double is shown through Double.toString, so 12.5 displays as "12.5" and a whole
        	// value of 3 as "3.0".
        	String weight = Double.toString(CustomizeUtilities.getFormPropertyDoubleValue(masterForm, "lbj_zl"));
        	itemWeight.setText(weight);
        	
        	String materialMark_s = CustomizeUtilities.getFormPropertyStringValue(masterForm, "lbj_clph");
        	materialMark.setText(materialMark_s);
        	
        	String techCondition_s = CustomizeUtilities.getFormPropertyStringValue(masterForm, "lbj_jsyq");
        	techCondition.setText(techCondition_s);
        }
        
        JPanel topPanel = new JPanel(new PropertyLayout());
        topPanel.setBorder(new TitledBorder(new EtchedBorder(),"零件信息"));
        
        JPanel panel1 = new JPanel(new PropertyLayout(5,5,5,5,5,5));
        // In these constraint strings each label sits at an odd position with its field at the
        // next even position on the same row; label text comes from getDisplayName.
        panel1.add("1.1.right.center.preferred.perferred", new JLabel(getDisplayName("item_id")));
        panel1.add("1.2.left.center.preferred.preferred", itemId);
        panel1.add("1.3.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
        panel1.add("1.4.left.center.preferred.preferred", itemName);
        panel1.add("1.5.right.center.preferred.preferred", new JLabel(getDisplayName("NetWeight")));
        panel1.add("1.6.left.center.preferred.preferred", itemWeight);
        
        JPanel panel2 = new JPanel(new PropertyLayout(5,5,5,5,5,5));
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
        
        IMANProperty woolWeight_p = form.getFormIMANProperty("WoolenWeight");
        // WoolenWeight is the one renderer here built with true as its second argument; the other
        // five pass false.
        DrameVikPropertyRendererComponent woolWeight = new DrameVikPropertyRendererComponent(woolWeight_p,true,true);
        
        IMANProperty remark_p = form.getFormIMANProperty("Remark");
        DrameVikPropertyRendererComponent remark = new DrameVikPropertyRendererComponent(remark_p,false,true);
        
        JPanel panel3 = new JPanel(new PropertyLayout());
        panel3.setBorder(new TitledBorder(new EtchedBorder(),"材料信息"));
        
        IMANProperty matName_p = form.getFormIMANProperty("MatName");
        DrameVikPropertyRendererComponent matName = new DrameVikPropertyRendererComponent(matName_p,false,true);
        
        IMANProperty matMark_p = form.getFormIMANProperty("MatMark");
        DrameVikPropertyRendererComponent matMark = new DrameVikPropertyRendererComponent(matMark_p,false,true);
        
        IMANProperty matStatus_p = form.getFormIMANProperty("MatStatus");
        DrameVikPropertyRendererComponent matStatus = new DrameVikPropertyRendererComponent(matStatus_p,false,true);
        
        IMANProperty matTech_p = form.getFormIMANProperty("MatTech");
        DrameVikPropertyRendererComponent matTech = new DrameVikPropertyRendererComponent(matTech_p,false,true);
        
        // Rows: name and mark on row 1, status and woolen weight on row 2, technical condition on
        // row 3, remark on row 4, each label left of its renderer.
        panel3.add("1.1.right.center.preferred.preferred", new JLabel(matName.getPropertyDisplayName()));
        panel3.add("1.2.left.center.preferred.preferred", matName.getPropertyRenderer());
        panel3.add("1.3.right.center.preferred.preferred",new JLabel(matMark.getPropertyDisplayName()));
        panel3.add("1.4.left.center.preferred.preferred", matMark.getPropertyRenderer());
        panel3.add("2.1.right.center.preferred.preferred", new JLabel(matStatus.getPropertyDisplayName()));
        panel3.add("2.2.left.center.preferred.preferred", matStatus.getPropertyRenderer());
        panel3.add("2.3.right.center.preferred.preferred", new JLabel(woolWeight.getPropertyDisplayName()));
        panel3.add("2.4.left.center.preferred.preferred", woolWeight.getPropertyRenderer());
        panel3.add("3.1.right.center.preferred.preferred", new JLabel(matTech.getPropertyDisplayName()));
        panel3.add("3.2.left.center.preferred.preferred", matTech.getPropertyRenderer());
        panel3.add("4.1.right.center.preferred.preferred", new JLabel(remark.getPropertyDisplayName()));
        panel3.add("4.2.left.center.preferred.preferred", remark.getPropertyRenderer());
        
        // The save order follows this list, not the screen: WoolenWeight comes after MatTech here
        // although it is shown on row 2. When several required values are empty, the message names
        // whichever comes first in this list.
        propertyRendererComponents.add(matName);
        propertyRendererComponents.add(matMark);
        propertyRendererComponents.add(matStatus);
        propertyRendererComponents.add(matTech);

        propertyRendererComponents.add(woolWeight);
        propertyRendererComponents.add(remark);
        
        // Wrapping the material panel lets the scroll pane scroll it when the rendering area is
        // smaller than the panel.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add("Center",panel3);
        
        setLayout(new BorderLayout());
        add("Center",new JScrollPane(panel));
    }

    /**
     * Locks the form and visits each renderer in list order. For enabled, modifiable ones it
     * checks required values, pushes the edited value into the renderer and collects the property;
     * it then passes the collected properties to setIMANProperties and saves the form.
     */
    public void saveRendering()
    {
        // Covers the case where the constructor rejected a non-form component.
        if (form == null) return;
        try 
        {
            form.lock();
            
            Vector editableProperties = new Vector();
            for(int i=0;i<propertyRendererComponents.size();i++)
            {
                DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)propertyRendererComponents.get(i);
                
                Object obj = null;
                obj = rendererCom.getEditableValue(true);
                
                // Disabled or unmodifiable properties are skipped entirely: not validated, not
                // written and not passed to setIMANProperties.
                if( rendererCom.isPropertyEnabled()&& rendererCom.isPropertyModifiable())
                {
                	if( rendererCom.isPropertyRequired())
                	{
                		Object object = rendererCom.getEditableValue(false);
                		// Null, empty or whitespace-only values count as missing, since "  " trims
                		// to length 0. The message shows the display name followed by "不能为空", and
                		// the return means setIMANProperties and save are never reached. The
                		// finally block still unlocks the form.
                		if(object==null||object.toString().trim().length() < 1)
                		{
                			MessageBox.post(rendererCom.getIMANProperty().getPropertyDisplayName()+"不能为空", "消息",1);
               			    return;
                		}
                	}
                	// A null edited value skips saveValueData, but the property is still collected
                	// below.
                	if(obj!=null)
                	{
                		rendererCom.saveValueData(obj);
                	}
                	
                	editableProperties.add(rendererCom.getIMANProperty());
                }
            }
            
            // Copies the collected properties in the same order; if none qualified, the array is
            // empty and the form is still set and saved.
            IMANProperty saveProperties[] = new IMANProperty[editableProperties.size()];
            for(int k=0;k<saveProperties.length;k++)
            {
                saveProperties[k] = (IMANProperty)editableProperties.get(k);
            }
    
    
             form.setIMANProperties(saveProperties);
             form.save();
        } 
        catch (Exception e) 
        {
            // Exceptions from lock, validation or save are printed and shown in a message box
            // rather than thrown to the caller.
            e.printStackTrace();
            MessageBox.post(e);
        } 
        finally
        {
            try 
            {
                // Runs on every exit, including the early return after a failed required check; an
                // unlock failure is only printed.
                form.unlock();
            } 
            catch (IMANException imane) 
            {
                imane.printStackTrace();
            }
        }
    }
    /**
     * Each of these is filled on first use by the conditional lookups in the constructor and
     * loadRendering, then reused by later instances.
     */
    static Class formClass;
    static Class mepRevisionClass;
	static Class itemRevisionClass;
	
	/**
	 * Rethrows ClassNotFoundException as NoClassDefFoundError with the same message, so callers
	 * need no checked-exception handling.
	 */
	static Class classForName(String s)
    {
        Class class_;
        try
        {
            class_ = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class_;
    }
}
