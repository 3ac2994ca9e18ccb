/*
 * Renders a form as a single panel of label/value rows and writes edits back to it. Rows 1 to 3
 * show the id, name and revision id of the item revision found as the form's first
 * where-referenced entry. Rows 4 to 11 show eight form properties through
 * DrameVikPropertyRendererComponent renderers. Those renderers are stored in
 * propertyRendererComponents, which links loadRendering to saveRendering. Saving validates and
 * writes the enabled, modifiable ones in list order between form.lock and form.unlock. A non-form
 * component leaves form null, so saving returns at once.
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

public class LatexMEPRevMaster extends AbstractRendering
{
    private static final long serialVersionUID = 1L;
    /**
     * Stays null when the constructor rejects the component, which makes saveRendering a no-op.
     */
    private IMANComponentForm form;
    /**
     * Renderers in the order saveRendering validates and writes them; the three header labels are
     * not included and are never saved.
     */
    private Vector propertyRendererComponents = new Vector();
    public LatexMEPRevMaster(IMANComponent component) throws Exception
    {
    	super(component);
        // On a non-form component an error box is posted and loadRendering never runs.
        if (!((formClass!=null)?formClass:(formClass=classForName("com.velnerix.iman.kernel.IMANComponentForm"))).isInstance(component))
        {
            MessageBox.post("Construct function failed to load rendering!", "Error", 3);
            return;
        }
        form = (IMANComponentForm)component;
        loadRendering();
    }
    
    /**
     * Checks only acc[0]. It returns null when there are no where-referenced entries, or when the
     * first entry is not an IMANComponentItemRevision, even if a later entry is.
     */
    private IMANComponentItemRevision getReferenceItemRevision() throws IMANException
    {
        IMANComponentItemRevision itemRev = null;
        AIFComponentContext acc[] = form.whereReferenced();
        if(acc.length > 0 && (acc[0].getComponent() instanceof IMANComponentItemRevision))
        {
            itemRev = (IMANComponentItemRevision)acc[0].getComponent();
        }
        return itemRev;
    }
    
    /**
     * For form type T and name "item_revision_id", the key is "T.item_revision_id.DISPLAYNAME"; an
     * absent key, or a stored value of "Null", falls back to the name itself.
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
    
    

    public void loadRendering() throws IMANException
    {
    	// Every row goes on this one panel, with labels at position 1 and values at position 2 of
    	// rows 1 through 11.
    	JPanel panel = new JPanel(new PropertyLayout(6, 6, 6, 6, 6, 6));
        panel.setBorder(new TitledBorder(new EtchedBorder()));

        IMANComponentItemRevision itemRev = getReferenceItemRevision();

        // The seven-space placeholder keeps these labels non-empty when no item revision is found,
        // in which case they are never updated.
        JLabel itemId 			 = new JLabel("       ");
        JLabel itemName 		 = new JLabel("       ");
        JLabel itemRevision 	 = new JLabel("       ");
        if(itemRev!=null)
        {
        	// All three values are read from the revision itself, not from its item.
        	itemId.setText(itemRev.getProperty("item_id"));
        	itemName.setText(itemRev.getProperty("object_name"));
        	itemRevision.setText(itemRev.getProperty("item_revision_id"));
        }
                                       
        
        IMANProperty offerUnit_p = form.getFormIMANProperty("OfferUnit");
        DrameVikPropertyRendererComponent offerUnit = new DrameVikPropertyRendererComponent(offerUnit_p,true,true);
        
        IMANProperty mep_Type_p = form.getFormIMANProperty("MEP_Type");
        DrameVikPropertyRendererComponent mep_Type = new DrameVikPropertyRendererComponent(mep_Type_p,true,true);
        
        IMANProperty factory_p = form.getFormIMANProperty("Factory");
        // Factory and CR_No are built with false as the second argument; the other six renderers
        // pass true.
        DrameVikPropertyRendererComponent factory = new DrameVikPropertyRendererComponent(factory_p,false,true);
        
        IMANProperty matMark_p = form.getFormIMANProperty("MatMark");
        DrameVikPropertyRendererComponent matMark = new DrameVikPropertyRendererComponent(matMark_p,true,true);
        
        IMANProperty partMatMark_p = form.getFormIMANProperty("PartMatMark");
        DrameVikPropertyRendererComponent partMatMark = new DrameVikPropertyRendererComponent(partMatMark_p,true,true);
        
        IMANProperty mainUnit_p = form.getFormIMANProperty("MainUnit");
        DrameVikPropertyRendererComponent mainUnit = new DrameVikPropertyRendererComponent(mainUnit_p,true,true);
        
        IMANProperty cr_No_p = form.getFormIMANProperty("CR_No");
        DrameVikPropertyRendererComponent cr_No = new DrameVikPropertyRendererComponent(cr_No_p,false,true);
        
        IMANProperty mep_kind_p = form.getFormIMANProperty("MEP_Kind");
        DrameVikPropertyRendererComponent mep_kind = new DrameVikPropertyRendererComponent(mep_kind_p, true, true);

        panel.add("1.1.right.center.preferred.preferred",  new JLabel(this.getDisplayName("item_id")));
        panel.add("1.2.left.center.preferred.preferred",   itemId);        
        panel.add("2.1.right.center.preferred.preferred",  new JLabel(this.getDisplayName("object_name")));
        panel.add("2.2.left.center.preferred.preferred",   itemName);
        panel.add("3.1.right.center.preferred.preferred",  new JLabel(this.getDisplayName("item_revision_id")));
        panel.add("3.2.left.center.preferred.preferred",   itemRevision);
        
        /* 调用自定义渲染stylesheet */
        panel.add("4.1.right.center.perferred.perferred",  new JLabel(offerUnit.getPropertyDisplayName()));
        panel.add("4.2.left.center.perferred.perferred",   offerUnit.getPropertyRenderer());        
        panel.add("5.1.right.center.perferred.perferred",  new JLabel(mep_Type.getPropertyDisplayName()));
        panel.add("5.2.left.center.perferred.perferred",   mep_Type.getPropertyRenderer());
        /* 将文件编号属性独立了出来，放到第六行 */
        panel.add("6.1.right.center.perferred.perferred",  new JLabel(mep_kind.getPropertyDisplayName()));
        panel.add("6.2.left.center.perferred.perferred",   mep_kind.getPropertyRenderer());

        panel.add("7.1.right.center.perferred.perferred",  new JLabel(cr_No.getPropertyDisplayName()));
        panel.add("7.2.left.center.perferred.perferred",   cr_No.getPropertyRenderer());
        panel.add("8.1.right.center.perferred.perferred",  new JLabel(factory.getPropertyDisplayName()));
        panel.add("8.2.left.center.perferred.perferred",   factory.getPropertyRenderer());
        panel.add("9.1.right.center.perferred.perferred",  new JLabel(matMark.getPropertyDisplayName()));
        panel.add("9.2.left.center.perferred.perferred",   matMark.getPropertyRenderer());    
        panel.add("10.1.right.center.perferred.perferred", new JLabel(partMatMark.getPropertyDisplayName()));
        panel.add("10.2.left.center.perferred.perferred",  partMatMark.getPropertyRenderer());  
        panel.add("11.1.right.center.perferred.perferred", new JLabel(mainUnit.getPropertyDisplayName()));
        panel.add("11.2.left.center.perferred.perferred",  mainUnit.getPropertyRenderer());   
        // Added in the same top-to-bottom order as screen rows 4 to 11. A failed required check
        // therefore names the topmost empty required field among the enabled, modifiable ones.
        propertyRendererComponents.add(offerUnit);
        propertyRendererComponents.add(mep_Type);
        propertyRendererComponents.add(mep_kind);
        propertyRendererComponents.add(cr_No);
        propertyRendererComponents.add(factory);
        propertyRendererComponents.add(matMark);
        propertyRendererComponents.add(partMatMark);
        propertyRendererComponents.add(mainUnit);

        
        setLayout(new BorderLayout());
        add("Center",new JScrollPane(panel));
    }

    /**
     * Locks the form and checks each enabled, modifiable renderer's required value. It pushes
     * edited values into the renderers, then hands the collected properties to setIMANProperties
     * before saving.
     */
    public void saveRendering()
    {
        // Covers the case where the constructor rejected a non-form component.
        if (form == null)
        {
            return;
        }
        try 
        {
            form.lock();
            Vector editableProperties = new Vector();
            for(int i=0;i<propertyRendererComponents.size();i++)
            {
                DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)propertyRendererComponents.get(i);
                Object obj = rendererCom.getEditableValue(true);
                // Properties that are disabled or not modifiable are neither validated nor
                // written.
                if( rendererCom.isPropertyEnabled()&& rendererCom.isPropertyModifiable())
                {
                	if( rendererCom.isPropertyRequired())
                	{
                		Object object = rendererCom.getEditableValue(false);
                		// Whitespace-only input counts as empty. The return abandons the save
                		// before setIMANProperties, while the finally block still unlocks the
                		// form.
                		if(object==null||object.toString().trim().length() < 1)
                		{
                			MessageBox.post(rendererCom.getIMANProperty().getPropertyDisplayName()+"不能为空", "消息",1);
               			    return;
                		}
                	}
                	// A null edited value skips saveValueData, but the property is still
                	// collected.
                	if(obj!=null)
                	{
                		rendererCom.saveValueData(obj);
                	}
                	editableProperties.add(rendererCom.getIMANProperty());
                }
            }
            // The array keeps list order; if nothing qualified, it is empty and the form is still
            // saved.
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
            // Any failure is printed and shown in a message box instead of reaching the caller.
            e.printStackTrace();
            MessageBox.post(e);
        } 
        finally
        {
            try 
            {
                // Runs on every exit path, including the early return; an unlock failure is only
                // printed.
                form.unlock();
            } 
            catch (IMANException imane) 
            {
                imane.printStackTrace();
            }
        }

    }
    
    /**
     * Filled on first use by the constructor's check and reused afterwards.
     */
    static Class formClass;
    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError with the same message.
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
