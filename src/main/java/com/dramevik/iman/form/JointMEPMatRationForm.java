/*
 * Builds a form view in which read-only fields show a target part and four material properties of
 * the form can be edited and saved back. The constructor accepts only a form component and then
 * calls loadRendering. loadRendering goes from the form to the process revision that references
 * it, then through the IMAN_METarget relation to the target item revision, and fills disabled
 * fields from that item and its master form. Each material property is wrapped in a renderer
 * component that is both laid out and added to propertyRendererComponents. saveRendering later
 * walks that list under a form lock to check, store and persist the values.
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

public class JointMEPMatRationForm extends AbstractRendering {

	/**
	 * Set only when the constructor receives a form; it stays null otherwise, which makes
	 * saveRendering return at once.
	 */
	private IMANComponentForm form;
	
	/**需要保存的属性集合*/
	private Vector propertyRendererComponents = new Vector();
	
	/**
	 * Only a form component gets a rendered UI; any other component leaves form null, posts an
	 * error box and builds nothing.
	 */
	public JointMEPMatRationForm(IMANComponent component) throws Exception {
        super(component);
        if (component instanceof IMANComponentForm) {
            this.form = (IMANComponentForm) component;
            loadRendering();
        } else
            MessageBox.post("Construct function failed to load rendering !", "Error", 3);
    }
	
	/**
     * 取得当前表单的引用对象
     * 比如当前表单的引用对象为某一“零件版本”，则该函数的返回结果就是此“零件版本”  
     * @return 返回结果就是此“零件版本”
     * @throws IMANException
     */
    private IMANComponentItemRevision getReferenceItemRevision()throws IMANException {
        IMANComponentItemRevision itemRev = null;
        // Only the first referencing context is checked, so null comes back when nothing
        // references the form or when that first context is not an item revision.
        AIFComponentContext[] contexts = form.whereReferenced();
        if (contexts.length > 0
			&& contexts[0].getComponent() instanceof IMANComponentItemRevision) {
        	itemRev = (IMANComponentItemRevision) contexts[0].getComponent();
        }
        return itemRev;
    }
    
    /**
	 * 取得相应字段的顯示名
	 * 
	 * @param name
	 *            字段名
	 * @return
	 */
	private String getDisplayName(String name) {
		Registry registry = Registry.getRegistry(this);
		// The key joins form type, field name and a DISPLAYNAME suffix; for example, type Foo and
		// name item_id give Foo.item_id.DISPLAYNAME.
		String keyname = form.getType() + "." + name + ".DISPLAYNAME";
		// The literal Null is the default returned for a missing key, so a missing entry falls
		// back to the raw field name.
		if ("Null".equals(registry.getString(keyname, "Null")))
			return name;

		return registry.getString(keyname);
	}
    
    
    /**
     * Each call adds its four renderers to propertyRendererComponents again, and the constructor
     * already makes one call after form is set.
     */
    public void loadRendering() throws IMANException {
    	/**保存referenced component的mep版本*/
    	IMANComponentMEProcessRevision mepRev = null;
    	/**保存mepRev的item版本*/
    	IMANComponentItemRevision itemRev = null;
        /** 得到引用当前表单的工艺版本 */
    	IMANComponent mepComp  =
    		CustomizeUtilities.getWhereReferencedComponent(
    			form,
                (mepRevisionClass == null
                ? (mepRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentMEProcessRevision"))
                : mepRevisionClass), null);
    	
        // When the helper finds no referencing process revision, itemRev stays null and the part
        // fields stay blank.
        if (mepComp != null) {
            mepRev = (IMANComponentMEProcessRevision) mepComp;
            
            /** 得到工艺版本的目标零件版本 */
        	IMANComponent itemComp =
    			CustomizeUtilities.getRelatedComponent(mepRev, (
    	                itemRevisionClass == null
	                ? (itemRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentItemRevision"))
	                : itemRevisionClass), null, "IMAN_METarget");
        	
            // The target part comes from the IMAN_METarget relation of the process revision;
            // without one the part fields stay empty.
            if (itemComp != null){
            	itemRev = (IMANComponentItemRevision) itemComp;
            }
        }
        
        /*
         * gui fields
         */ 
        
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
        
        //这些字段在表单的界面中不用修改
        singleQty.setEnabled(false);
        singleBackupQty.setEnabled(false);
        wholeBackupQty.setEnabled(false);
        total.setEnabled(false);
        materialName.setEnabled(false);
        materialMark.setEnabled(false);
        techCondition.setEnabled(false);
        
        // Id and name are read from the item behind the revision, while weight, material mark and
        // technical condition come from the revision's master form.
        if(itemRev!=null){
        	itemId.setText(itemRev.getItem().getProperty("item_id"));
        	itemName.setText(itemRev.getItem().getProperty("object_name"));
        	
        	// Takes the first IMAN_master_form_rev child, so at least one must exist; an empty
        	// array throws here and aborts loadRendering.
        	IMANComponentForm masterForm = (IMANComponentForm) itemRev
				.getChildren("IMAN_master_form_rev")[0].getComponent();
        	
        	// The weight is shown through Double.toString, so 12.5 appears as 12.5 and a whole 3
        	// as 3.0.
        	String weight = Double.toString(CustomizeUtilities.getFormPropertyDoubleValue(masterForm, "lbj_zl"));
        	itemWeight.setText(weight);
        	
        	String materialMark_s = CustomizeUtilities.getFormPropertyStringValue(masterForm,"lbj_clph");
        	materialMark.setText(materialMark_s);
        	
        	String techCondition_s = CustomizeUtilities.getFormPropertyStringValue(masterForm,"lbj_jsyq");
        	techCondition.setText(techCondition_s);
        }
        
        JPanel panel1 = new JPanel (new PropertyLayout(10,10, 5,5, 5,5));
        panel1.setBorder(new TitledBorder(new EtchedBorder(), "零件信息"));
        
        // Labels and fields alternate along row 1: odd columns hold right-aligned labels, even
        // columns hold the matching fields.
        panel1.add("1.1.right.center.preferred.perferred", new JLabel(getDisplayName("item_id")));
		panel1.add("1.2.left.center.preferred.preferred", itemId);
		
		panel1.add("1.3.right.center.preferred.preferred", new JLabel(
				getDisplayName("object_name")));
		panel1.add("1.4.left.center.preferred.preferred", itemName);
		
		panel1.add("1.5.right.center.preferred.preferred", new JLabel(
				getDisplayName("NetWeight")));
		panel1.add("1.6.left.center.preferred.preferred", itemWeight);
		
		JPanel panel2 = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));
		panel2.setBorder(new TitledBorder(new EtchedBorder(), "零件数量"));

		panel2.add("1.1.right.center.preferred.preferred", new JLabel(
				getDisplayName("SingleQty")));
		panel2.add("1.2.left.center.preferred.preferred", singleQty);

		panel2.add("1.3.right.center.preferred.preferred", new JLabel(
				getDisplayName("SingleBackupQty")));
		panel2.add("1.4.left.center.preferred.preferred", singleBackupQty);

		panel2.add("1.5.right.center.preferred.preferred", new JLabel(
				getDisplayName("WholeBackupQty")));
		panel2.add("1.6.left.center.preferred.preferred", wholeBackupQty);

		panel2.add("1.7.right.center.preferred.preferred", new JLabel(
				getDisplayName("Total")));
		panel2.add("1.8.left.center.preferred.preferred", total);
		
		JPanel panel3 = new JPanel(new PropertyLayout());
		panel3.setBorder(new TitledBorder(new EtchedBorder(), "材料"));
		
		// Unlike the part fields, these four values are bound to the form's own properties, and
		// they are the only entries saveRendering later processes.
		IMANProperty matName_p =form.getFormIMANProperty("MatName");
		DrameVikPropertyRendererComponent matName=new  DrameVikPropertyRendererComponent(matName_p,false,true);
		
		IMANProperty matMark_p =form.getFormIMANProperty("MatMark");
		DrameVikPropertyRendererComponent matMark=new  DrameVikPropertyRendererComponent(matMark_p,false,true);
		
		IMANProperty matStatus_p =form.getFormIMANProperty("MatStatus");
		DrameVikPropertyRendererComponent matStatus=new  DrameVikPropertyRendererComponent(matStatus_p,false,true);
		
		IMANProperty matTech_p =form.getFormIMANProperty("MatTech");
		DrameVikPropertyRendererComponent matTech=new  DrameVikPropertyRendererComponent(matTech_p,false,true);
		
		panel3.add("1.1.right.center.preferred.preferred", new JLabel(matName.getPropertyDisplayName()));
		panel3.add("1.2.left.center.preferred.preferred", matName.getPropertyRenderer());

		panel3.add("1.3.right.center.preferred.preferred", new JLabel(matMark.getPropertyDisplayName()));
		panel3.add("1.4.left.center.preferred.preferred", matMark.getPropertyRenderer());

		panel3.add("1.5.right.center.preferred.preferred", new JLabel(matStatus.getPropertyDisplayName()));
		panel3.add("1.6.left.center.preferred.preferred", matStatus.getPropertyRenderer());
		
		panel3.add("2.1.right.center.preferred.preferred", new JLabel(matTech.getPropertyDisplayName()));
		panel3.add("2.2.left.center.preferred.preferred", matTech.getPropertyRenderer());
		
		// saveRendering checks entries in this registration order, so the first empty required
		// field in this order is the one reported.
		propertyRendererComponents.add(matName);
		propertyRendererComponents.add(matMark);
		propertyRendererComponents.add(matStatus);
		propertyRendererComponents.add(matTech);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add("Center", panel3);

		// The scroll pane is added in the centre of a BorderLayout, so it fills the whole
		// rendering area.
		setLayout(new BorderLayout());
		add("Center", new JScrollPane(panel));
    }
    
    /**
     * 保存表单数据
     */
    public void saveRendering(){
    	// Nothing is saved when the constructor was given a non-form component.
    	if (form == null) return;
    	// The lock is taken inside try so that the finally block unlocks on every exit, including
    	// the early return after a failed required-field check.
    	try {
    		//在保存前做加锁操作
    		form.lock();
    		
    		// Holds only the properties that pass the enabled-and-modifiable check; the others are
    		// neither stored nor passed to the form.
    		Vector<IMANProperty> editableProperties = new Vector<IMANProperty>();
    		for(int i=0;i<propertyRendererComponents.size();i++){
    			DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)propertyRendererComponents.get(i);
    			// This value is read with true before the editability check, and it is the one
    			// that gets stored; the required check below reads again with false.
    			Object obj =rendererCom.getEditableValue(true);
    			if(rendererCom.isPropertyEnabled()&&rendererCom.isPropertyModifiable())//判断属性是否可编辑
    			{
    				if(rendererCom.isPropertyRequired())//必输项检查
    				{
    					Object object = rendererCom.getEditableValue(false);//获取editbox信息
    					// A value counts as empty when it is null or when its text is only
    					// whitespace; for example, three spaces trim to length 0.
    					if(object==null || ((object.toString()).trim()).length()<1)
    					{
    						MessageBox.post(rendererCom.getIMANProperty().getPropertyDisplayName()+"不能为空","消息",1);

    						// Returning here skips setIMANProperties and save for every property,
    						// including values already stored in earlier iterations, but finally
    						// still unlocks.
    						return;
    					}	
    				}
    				// A null value is not stored, but the property is still added to the list
    				// passed to the form.
    				if(obj!=null)//值为空时不保存
            			rendererCom.saveValueData(obj);//保存属性到模型.
    				editableProperties.add(rendererCom.getIMANProperty());
            	}
            }
    		//将需要保存的属性放入数组
    		IMANProperty[] saveProperties = new IMANProperty [editableProperties.size()];
    		// Copies the list into an array in the same order as registration.
    		for(int k = 0;k<saveProperties.length;k++){
    			saveProperties[k]= editableProperties.get(k);
    		}
    		// The collected properties are handed to the form first and then persisted by save.
    		form.setIMANProperties(saveProperties);
    		form.save();//保存模型
    	} catch (Exception ae){
    		// Any failure is printed and shown to the user instead of being passed up, since
    		// saveRendering declares no exceptions.
    		ae.printStackTrace();
    		MessageBox.post(ae);
    	} finally{
    		//保存后执行解锁操作
			try {
				// An unlock failure is only printed, so it never replaces an error already
				// reported.
				form.unlock();
			} catch (IMANException e) {
				e.printStackTrace();
			}
    	}
    }
    
	/*
	 * Class variables
	 */
	static Class mepRevisionClass;
	/**
	 * Shared by all instances and null until loadRendering first needs the class; later calls
	 * reuse the cached Class.
	 */
	static Class itemRevisionClass;
	
	/**
	 * Wraps Class.forName and turns the checked ClassNotFoundException into a
	 * NoClassDefFoundError, so callers need no throws clause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}

	}

}
