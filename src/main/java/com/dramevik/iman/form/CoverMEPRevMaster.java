/*
 * Shows the ME process revision master form as one scrollable panel. It has three read-only labels
 * for the referencing item revision's id, name and revision id, then six form properties that are
 * edited through renderer components. The constructor accepts only a form component and builds the
 * panel at once with loadRendering. The six renderers are kept in propertyRendererComponents,
 * which saveRendering reads to check required values and write changes. Saving locks the form,
 * writes the modified properties, and unlocks it in a finally block.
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

/**
 * Rendering for the ME process revision master form.
 *
 */
public class CoverMEPRevMaster extends AbstractRendering
{
	private static final long serialVersionUID = 1L;
    private IMANComponentForm form = null;
    /**
     * Renderers are added in the same order as their display rows (4 to 9), so validation goes
     * from top to bottom.
     */
    private Vector propertyRendererComponents= new Vector();
    /**
     * Shared by all instances and resolved only the first time a constructor runs.
     */
    static  Class formClass;

	
    public CoverMEPRevMaster(IMANComponent component1) throws Exception {
    	super(component1);
        if (formClass == null)
        {
        	formClass = loadClass("com.velnerix.iman.kernel.IMANComponentForm");
        }
        // A non-form component posts an error and leaves form null, which turns saveRendering into
        // a no-op.
        if (formClass.isInstance(component1))
        {
        	this.form = (IMANComponentForm)component1;
            loadRendering();
        } else
            MessageBox.post("Construct function failed to load rendering!", "Error", 3);
    }
    /**
     * Return IMANComponentItemRevision where this form is referenced.
     */
    private IMANComponentItemRevision getReferenceItemRevision()throws IMANException
    {
        // Only the first where-referenced entry counts; if it is not an item revision, null is
        // returned.
        IMANComponentItemRevision itemRev = null;
        AIFComponentContext acs[] = form.whereReferenced();
        if (acs.length > 0 )
            if (acs[0].getComponent() instanceof IMANComponentItemRevision)
                itemRev = (IMANComponentItemRevision)acs[0].getComponent();
        return itemRev;
    }
    
    private String getDisplayName(String propertyName)
    {
        // Looks up "<form type>.<property>.DISPLAYNAME"; the "Null" default signals a missing key,
        // and the raw name is used instead.
        Registry registry = Registry.getRegistry(this);
        StringBuffer keyname = new StringBuffer();
        keyname.append(form.getType()).append(".").append(propertyName).append(".DISPLAYNAME");
        if ("Null".equals(registry.getString(keyname.toString(), "Null")))
            return propertyName;
        else
            return registry.getString(keyname.toString());
    }

    public void loadRendering() throws IMANException
    {
    	// PropertyLayout with gaps of 6 on every side; each row pairs a right-aligned label with
    	// its value.
    	JPanel panel = new JPanel(new PropertyLayout(6, 6, 6, 6, 6, 6));
        panel.setBorder(new TitledBorder(new EtchedBorder()));
        
        
        //get Item information
        IMANComponentItemRevision itemRev = getReferenceItemRevision();
        // The labels start as spaces, so they keep some width when no item revision is found.
        JLabel itemId = new JLabel("       ");
        JLabel itemName = new JLabel("       ");
        JLabel itemRevision = new JLabel("       ");
        if (itemRev != null) {
            // All three values are read from the revision, so item_id is the revision's property,
            // not the Item's.
            itemId.setText(itemRev.getProperty("item_id"));
            itemName.setText(itemRev.getProperty("object_name"));
            itemRevision.setText(itemRev.getProperty("item_revision_id"));
        }
       
        
        IMANProperty offerUnit_p = form.getFormIMANProperty("OfferUnit");
        // The two boolean flags differ between properties (true,true here, false,true for Factory
        // and CR_No), so the renderers are built with different settings.
        DrameVikPropertyRendererComponent offerUnit = new DrameVikPropertyRendererComponent(offerUnit_p,true,true);
        
        IMANProperty mep_Type_p = form.getFormIMANProperty("MEP_Type");
        DrameVikPropertyRendererComponent mep_Type = new DrameVikPropertyRendererComponent(mep_Type_p,true,true);
        
        IMANProperty factory_p = form.getFormIMANProperty("Factory");
        DrameVikPropertyRendererComponent factory = new DrameVikPropertyRendererComponent(factory_p,false,true);
        
        IMANProperty mainUnit_p = form.getFormIMANProperty("MainUnit");
        DrameVikPropertyRendererComponent mainUnit = new DrameVikPropertyRendererComponent(mainUnit_p,true,true);
        
        IMANProperty cr_No_p = form.getFormIMANProperty("CR_No");
        DrameVikPropertyRendererComponent cr_No = new DrameVikPropertyRendererComponent(cr_No_p,false,true);
       
        IMANProperty mep_kind_p = form.getFormIMANProperty("MEP_Kind");
        DrameVikPropertyRendererComponent mep_kind = new DrameVikPropertyRendererComponent(mep_kind_p,true,true);
        
        
        
        //add Item information
        panel.add("1.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_id")));
        // Rows 1 to 3 hold the read-only item labels, which are not in propertyRendererComponents
        // and are never saved.
        panel.add("1.2.left.center.preferred.preferred", itemId);
        panel.add("2.1.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
        panel.add("2.2.left.center.preferred.preferred", itemName);
        panel.add("3.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_revision_id")));
        panel.add("3.2.left.center.preferred.preferred", itemRevision);
        // Rows 4 to 9 hold the renderer-backed properties in the order OfferUnit, MEP_Type,
        // MEP_Kind, CR_No, Factory, MainUnit.
        panel.add("4.1.right.center.perferred.perferred", new JLabel(offerUnit.getPropertyDisplayName()));
        panel.add("4.2.left.center.perferred.perferred",  offerUnit.getPropertyRenderer());
        
        panel.add("5.1.right.center.perferred.perferred", new JLabel(mep_Type.getPropertyDisplayName()));
        panel.add("5.2.left.center.perferred.perferred",  mep_Type.getPropertyRenderer());

        panel.add("6.1.right.center.perferred.perferred", new JLabel(mep_kind.getPropertyDisplayName()));
        panel.add("6.2.left.center.perferred.perferred",  mep_kind.getPropertyRenderer());
 
        panel.add("7.1.right.center.perferred.perferred", new JLabel(cr_No.getPropertyDisplayName()));
        panel.add("7.2.left.center.perferred.perferred",  cr_No.getPropertyRenderer());

        panel.add("8.1.right.center.perferred.perferred", new JLabel(factory.getPropertyDisplayName()));
        panel.add("8.2.left.center.perferred.perferred",  factory.getPropertyRenderer());
 
        panel.add("9.1.right.center.perferred.perferred", new JLabel(mainUnit.getPropertyDisplayName()));
        panel.add("9.2.left.center.perferred.perferred",  mainUnit.getPropertyRenderer());
 
        propertyRendererComponents.add(offerUnit);
        propertyRendererComponents.add(mep_Type);
        propertyRendererComponents.add(mep_kind);
        propertyRendererComponents.add(cr_No);
        propertyRendererComponents.add(factory);
        propertyRendererComponents.add(mainUnit);
      
        
        // The panel goes inside a scroll pane, so a short window can still reach rows 4 to 9.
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
            // Locking comes first; if it throws, the catch reports the error and the finally block
            // still tries to unlock.
            form.lock();
            
            Vector editableProperties = new Vector();
            for(int i = 0; i < propertyRendererComponents.size(); i++)
            {
                DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)propertyRendererComponents.get(i);
                // Each renderer's value is fetched before checking whether the renderer is enabled
                // and modifiable.
                Object obj = rendererCom.getEditableValue(true);
                if(rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable())
                {
                    if(rendererCom.isPropertyRequired())
                    {
                        Object object = rendererCom.getEditableValue(false);
                        // A required value that is null or only whitespace aborts the save before
                        // anything reaches the form object.
                        if(object == null || object.toString().trim().length() < 1)
                        {
                            MessageBox.post((new StringBuffer()).append(rendererCom.getIMANProperty().getPropertyDisplayName()).append(" can not be blank").toString(), "Message", 1);
                            return;
                        }
                    }
                    // The property is added to the save list even when its value is null and
                    // saveValueData is skipped.
                    if(obj != null) rendererCom.saveValueData(obj);
                    editableProperties.add(rendererCom.getIMANProperty());
                }
            }
            
            IMANProperty saveProperties[] = new IMANProperty[editableProperties.size()];
            for(int k = 0; k < saveProperties.length; k++)
                saveProperties[k] = (IMANProperty)editableProperties.get(k);
            
            // Only enabled, modifiable properties are passed in, and save then persists them.
            form.setIMANProperties(saveProperties);
            form.save();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            MessageBox.post(e);
        }
        finally
        {
            try
            {
            	// Prints a console trace before each unlock attempt, whether the save succeeded,
            	// failed or returned early.
            	System.out.println("form unlock");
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
        // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
        // keeps the same message.
        try    {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException e) {
	   throw new NoClassDefFoundError(e.getMessage());
	}
    }

   

	
}
