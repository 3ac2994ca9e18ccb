/*
 * Builds a Swing form panel that shows a heat-treatment form's material properties and saves them
 * back. The constructor checks that the component is a form, keeps it, and calls loadRendering.
 * That method walks from the form to the referencing ME process revision, then along IMAN_METarget
 * to an item revision, whose item id, name and master-form weight fill read-only fields. Five form
 * properties are wrapped in renderer components, laid out in a scroll pane and kept in a shared
 * vector. saveRendering locks the form, checks required values, writes them, saves, and always
 * unlocks.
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
import com.velnerix.util.iTextField;
import com.dramevik.iman.util.CustomizeUtilities;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * 热处理工序卡片定额及材料信息
 */
public class HeatTreatMEPMatRationForm extends AbstractRendering
{

    /**
     * Set only when the constructor's component is a form; saveRendering returns at once while it
     * is null.
     */
    private IMANComponentForm form;

    /**
     * Renderer components that saveRendering validates and writes, filled by loadRendering; their
     * insertion order is the order in which empty required values are checked and reported.
     */
    private Vector propertyRendererComponents =  new Vector();

	
    /**
     * 构造器
     * @param component IMANComponent
     * @throws Exception
     */
    public HeatTreatMEPMatRationForm(IMANComponent component) throws Exception
    {
        super(component);

        // The Class object is loaded on first use and cached in a static field; isInstance then
        // tests the runtime type of the given component.
        if ( (formClass == null ? (formClass = loadClass("com.velnerix.iman.kernel.IMANComponentForm")) : formClass).isInstance(component))
        {
            this.form = (IMANComponentForm) component;
            // Runs only after the cast, so loadRendering can rely on form being non-null.
            loadRendering();
        }
        else
        {
            // The form field stays null here, so no panel is built and a later save does nothing.
            MessageBox.post("Construct function failed to load rendering !",
                    "Error", 3);
        }
    }

    /**
     * 获取父零部件版本
     * @return IMANComponentItemRevision
     * @throws IMANException
     */
    private IMANComponentItemRevision getReferenceItemRevision()
            throws IMANException
    {
        IMANComponentItemRevision itemRev = null;

        // Only the first referencing context is examined; null is returned when there are none or
        // when the first is not an item revision.
        AIFComponentContext[] contexts = this.form.whereReferenced();
        if ( (contexts.length > 0)
                && (contexts[0].getComponent() instanceof IMANComponentItemRevision))
        {
            itemRev = (IMANComponentItemRevision) contexts[0].getComponent();
        }

        return itemRev;
    }

    /**
     * 显示属性代替内部名称
     * @param name 内部名称
     * @return String　显示属性代替内部名称
     */
    private String getDisplayName(String name)
    {
        Registry registry = Registry.getRegistry(this);
        // For a form of type T and the name item_id, the key is T.item_id.DISPLAYNAME.
        String keyname = this.form.getType() + "." + name + ".DISPLAYNAME";
        // The "Null" default doubles as a not-found marker, so a missing key falls back to the
        // internal name, and so does a key whose stored value is literally "Null".
        if ("Null".equals(registry.getString(keyname, "Null")))
        {
            return name;
        }
        return registry.getString(keyname);
    }
    
    /**
     * 加载表单数据
     * @throws IMANException
     */
    public void loadRendering() throws IMANException
    {    
      
    	IMANComponentMEProcessRevision mepRev = null;
    	 
    	IMANComponentItemRevision itemRev = null;

    	// Finds the ME process revision that references this form; its Class is cached lazily like
    	// formClass.
    	IMANComponent mepComp = CustomizeUtilities.getWhereReferencedComponent(form, (mepRevisionClass==null ? 
				   (mepRevisionClass = HeatTreatMEPMatRationForm.loadClass("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")): mepRevisionClass), 
                   null);
    	if(mepComp != null)
    	{
    		mepRev = (IMANComponentMEProcessRevision)mepComp;
    		// Follows the IMAN_METarget relation from the process revision to an item revision; if
    		// either lookup yields null, the part fields stay blank.
    		IMANComponent itemComp = CustomizeUtilities.getRelatedComponent(mepRev,(itemRevisionClass==null ? 
				   (itemRevisionClass = HeatTreatMEPMatRationForm.loadClass("com.velnerix.iman.kernel.IMANComponentItemRevision")): itemRevisionClass),
                   null, "IMAN_METarget");
          
        	if(itemComp != null)
        	{
        		itemRev = (IMANComponentItemRevision)itemComp;
        	}
    	}

    	// These fields are disabled and are not added to propertyRendererComponents, so they only
    	// display data and are never saved.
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
		singleQty.setEnabled(false);
		singleBackupQty.setEnabled(false);
		wholeBackupQty.setEnabled(false);
		total.setEnabled(false);
		materialName.setEnabled(false);
		
    	if(itemRev != null)
    	{
    		// Id and name come from the owning item, not from the revision.
    		itemId.setText(itemRev.getItem().getProperty("item_id"));
    		itemName.setText(itemRev.getItem().getProperty("object_name"));
    		// Index 0 needs the revision to have at least one IMAN_master_form_rev child;
    		// otherwise the resulting exception leaves loadRendering and the constructor.
    		IMANComponentForm masterForm = ((IMANComponentForm) itemRev.getChildren("IMAN_master_form_rev")[0].getComponent()); 
    		// Double.toString gives text such as "2.5", or "3.0" for a whole-number weight of 3.
    		String weight = Double.toString(CustomizeUtilities.getFormPropertyDoubleValue(masterForm, "lbj_zl"));
    		itemWeight.setText(weight);
    	}
    		
        
        JPanel topPanel = new JPanel(new PropertyLayout());
        topPanel.setBorder(new TitledBorder(new EtchedBorder(),
                "零件信息"));
        JPanel panel1 = new JPanel(new PropertyLayout(5,5,5,5,5,5));
        // PropertyLayout constraints start with row and column, so each label sits in an odd
        // column and its field in the next even one.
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
        
 
        IMANProperty firmDegreeProp = form.getFormIMANProperty("FirmDegree");
        // Each renderer is bound to one named form property; getPropertyDisplayName and
        // getPropertyRenderer then supply its label and editor.
        DrameVikPropertyRendererComponent  firmDegree = new DrameVikPropertyRendererComponent(firmDegreeProp, false, true);
        
        IMANProperty seepPlyProp = form.getFormIMANProperty("SeepPly");
        DrameVikPropertyRendererComponent  seepPly = new DrameVikPropertyRendererComponent(seepPlyProp, false, true);
        
        IMANProperty remarkProp = form.getFormIMANProperty("Remark");
        DrameVikPropertyRendererComponent  remark = new DrameVikPropertyRendererComponent(remarkProp, false, true);

        //材料信息
        JPanel panel3 = new JPanel(new PropertyLayout());
        panel3.setBorder(new TitledBorder(new EtchedBorder(),
                "材料信息"));
        
        IMANProperty matMarkProp = form.getFormIMANProperty("MatMark");
        DrameVikPropertyRendererComponent  matMark = new DrameVikPropertyRendererComponent(matMarkProp, false, true);
        
        IMANProperty matTechProp = form.getFormIMANProperty("MatTech");
        DrameVikPropertyRendererComponent  matTech = new DrameVikPropertyRendererComponent(matTechProp, false, true);    
        // Labels here use each renderer's own display name rather than the registry lookup in
        // getDisplayName.
        panel3.add("1.1.right.center.preferred.preferred", new JLabel(matMark.getPropertyDisplayName()));
        panel3.add("1.2.left.center.preferred.preferred", matMark.getPropertyRenderer());
        panel3.add("1.3.right.center.preferred.preferred", new JLabel(firmDegree.getPropertyDisplayName()));
        panel3.add("1.4.left.center.preferred.preferred", firmDegree.getPropertyRenderer());
        panel3.add("1.5.right.center.preferred.preferred", new JLabel(seepPly.getPropertyDisplayName()));
        panel3.add("1.6.left.center.preferred.preferred", seepPly.getPropertyRenderer());
        
        panel3.add("2.1.right.center.preferred.preferred", new JLabel(matTech.getPropertyDisplayName()));
        panel3.add("2.2.left.center.preferred.preferred", matTech.getPropertyRenderer());
        
        panel3.add("3.1.right.center.preferred.preferred", new JLabel(remark.getPropertyDisplayName()));
        panel3.add("3.2.left.center.preferred.preferred", remark.getPropertyRenderer());
        
        // Adding in this order makes the required-value check run MatMark, SeepPly, Remark,
        // MatTech, then FirmDegree.
        propertyRendererComponents.add(matMark);
        propertyRendererComponents.add(seepPly);
        propertyRendererComponents.add(remark);
        propertyRendererComponents.add(matTech);
        propertyRendererComponents.add(firmDegree);
        
		JPanel panel = new JPanel(new BorderLayout());
		// The outer scroll pane holds this wrapper panel, with the material panel in its centre.
		panel.add("Center", panel3);
		
		this.setLayout(new BorderLayout());
		this.add("Center", new JScrollPane(panel));

    }

    /**
     * 更新表单数据
     *
     */
    public void saveRendering()
    {
        if (this.form == null) return;
        try
        {
            // The lock is taken before any value is written; the finally block releases it on
            // every exit, including the early return for an empty required value.
            this.form.lock();
            Vector editableProperties = new Vector();
            for (int i = 0; i < this.propertyRendererComponents.size(); i++)
            {
                DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)this.propertyRendererComponents.get(i);

                // The value with argument true is what gets saved, while the value with false is
                // used only for the emptiness test below.
                Object obj = rendererCom.getEditableValue(true);
                if (rendererCom.isPropertyEnabled())
                {
                    if (rendererCom.isPropertyModifiable())
                    {
                        if (rendererCom.isPropertyRequired())
                        {
                            Object object = rendererCom.getEditableValue(false);
                            // Whitespace-only input counts as empty, since "  " trims to length 0.
                            if ( (object == null) || (object.toString().trim().length() < 1))
                            {
                                MessageBox.post(rendererCom.getIMANProperty().
                                        getPropertyDisplayName() + "不能为空",
                                        "消息", 1);
                                // Returning here skips setIMANProperties and form.save, so nothing
                                // from this attempt is saved to the form, although finally still
                                // unlocks.
                                return;
                            }
                        }
                        // A null value is not written, but the property is still added to the list
                        // passed to setIMANProperties.
                        if (obj != null)
                        {
                            rendererCom.saveValueData(obj);
                        }
                        editableProperties.add(rendererCom.getIMANProperty());
                    }
                }
            }

            // The vector is copied into a typed array because setIMANProperties takes an array.
            IMANProperty[] saveProperties = new IMANProperty[editableProperties.size()];
            for (int k = 0; k < saveProperties.length; k++)
            {
                saveProperties[k] = (IMANProperty) editableProperties.get(k);
            }
            // Properties are handed to the form first and then persisted with save; neither runs
            // if validation stopped earlier.
            this.form.setIMANProperties(saveProperties);
            this.form.save();
        }
        catch (Exception e)
        {
	        // Failures from lock, validation calls or save are printed and shown in a message box
	        // instead of being thrown to the caller.
	        e.printStackTrace();
	        MessageBox.post(e);
        }
	    finally
	    {
	        try
	        {
	            this.form.unlock();
	        }
	        catch (IMANException e1)
	        {
	            e1.printStackTrace();
	        }
	    }
    }

    /**
     * These Class caches are static and shared by every instance; each starts null and is filled
     * by loadClass on first need.
     */
    static Class formClass;
    static Class mepRevisionClass;
    static Class itemRevisionClass;

    /**
     * 加载类
     * @param className
     * @return Class
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class is rethrown as NoClassDefFoundError, which is an Error, so catch
            // blocks that handle only Exception do not intercept it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
