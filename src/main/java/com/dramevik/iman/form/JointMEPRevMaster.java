/*
 * Renders a process-revision master form. Three labels show the id, name and revision of the item
 * revision that references the form, and six form properties are wrapped in renderer components
 * for editing. The constructor accepts only a form and then calls loadRendering, which lays out
 * rows 1 to 9 and records the six renderers in propertyRendererComponents. saveRendering walks
 * that list under a form lock, stops on an empty required value, stores the other values and
 * persists the form.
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

public class JointMEPRevMaster extends AbstractRendering {

	/**
	 * Set only when the constructor receives a form; if it stays null, saveRendering does nothing.
	 */
	private IMANComponentForm form;
	
	/**需要保存的属性集合*/
	private Vector propertyRendererComponents = new Vector();
	
	/**
	 * Only a form component gets a rendered UI; any other component posts an error box and leaves
	 * the view empty.
	 */
	public JointMEPRevMaster(IMANComponent component) throws Exception {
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
        // Only the first referencing context is checked; no references, or a first context that is
        // not an item revision, yields null.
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
		// name object_name give Foo.object_name.DISPLAYNAME.
		String keyname = form.getType() + "." + name + ".DISPLAYNAME";
		// The literal Null is the default for a missing key, so a missing entry falls back to the
		// raw field name.
		if ("Null".equals(registry.getString(keyname, "Null")))
			return name;

		return registry.getString(keyname);
	}
    
    
    /**
     * Called from the constructor; each call adds six more renderers to
     * propertyRendererComponents.
     */
    public void loadRendering() throws IMANException {
    	/**保存referenced component的零件版本*/
    	IMANComponentItemRevision itemRev =getReferenceItemRevision();
    	
        // Each label starts as seven spaces and keeps that text when no referencing item revision
        // is found.
        JLabel itemId = new JLabel("       ");
        JLabel itemName = new JLabel("       ");
        JLabel itemRevision= new JLabel("       ");
        if(itemRev!=null){
        	// All three values are read from the revision itself, unlike the material form, which
        	// reads id and name from the parent item.
        	itemId.setText(itemRev.getProperty("item_id"));
        	itemName.setText(itemRev.getProperty("object_name"));
        	itemRevision.setText(itemRev.getProperty("item_revision_id"));
        }
        
        JPanel panel = new JPanel(new PropertyLayout(8,8, 5,5, 10,5));
        panel.setBorder(new TitledBorder(new EtchedBorder()));
        
							//成制单位[chengzhidanwei]
		IMANProperty chengzhidanwei_p =form.getFormIMANProperty("OfferUnit");
		DrameVikPropertyRendererComponent chengzhidanwei=new  DrameVikPropertyRendererComponent(chengzhidanwei_p,true,true);
		
							//工艺类型[gongyileixing]
		IMANProperty gongyileixing_p =form.getFormIMANProperty("MEP_Type");
		DrameVikPropertyRendererComponent gongyileixing=new DrameVikPropertyRendererComponent(gongyileixing_p,true,true);
		
							//所属厂[suoshuchang]
		IMANProperty suoshuchang_p =form.getFormIMANProperty("Factory");
		// Factory and CR_No are built with false as the first flag, while the other four
		// properties use true.
		DrameVikPropertyRendererComponent suoshuchang=new DrameVikPropertyRendererComponent(suoshuchang_p,false,true);
		
							//主制部门[zhuzhidanwei]
		IMANProperty zhuzhidanwei_p =form.getFormIMANProperty("MainUnit");
		DrameVikPropertyRendererComponent zhuzhidanwei=new DrameVikPropertyRendererComponent(zhuzhidanwei_p,true,true);
		
							//更改单号[genggaidanhao]
		IMANProperty genggaidanhao_p =form.getFormIMANProperty("CR_No");
		DrameVikPropertyRendererComponent genggaidanhao=new DrameVikPropertyRendererComponent(genggaidanhao_p,false,true);
		
							//工艺性质[gongyixingzhi]
		IMANProperty gongyixingzhi_p =form.getFormIMANProperty("MEP_Kind");
		DrameVikPropertyRendererComponent gongyixingzhi=new DrameVikPropertyRendererComponent(gongyixingzhi_p,true,true);
		
		
		//第一行： <零件代号> <代号文本框> 
        panel.add("1.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_id")));
		panel.add("1.2.left.center.preferred.preferred", itemId);
        //第二行： <描述文本框>
        panel.add("2.1.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
		panel.add("2.2.left.center.preferred.preferred", itemName);
        //第三行： <版本文本框>
		panel.add("3.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_revision_id")));
		panel.add("3.2.left.center.preferred.preferred", itemRevision);
		
		//第四行： <成制单位> <成制单位文本框> 
        panel.add("4.1.right.center.preferred.preferred", new JLabel(chengzhidanwei.getPropertyDisplayName()));
		panel.add("4.2.left.center.preferred.preferred", chengzhidanwei.getPropertyRenderer());
        //第五行： <工艺类型> <工艺类型文本框>
        panel.add("5.1.right.center.preferred.preferred", new JLabel(gongyileixing.getPropertyDisplayName()));
		panel.add("5.2.left.center.preferred.preferred", gongyileixing.getPropertyRenderer());
		
		//第八行： <所属厂> <所属厂文本框> 
        panel.add("8.1.right.center.preferred.preferred", new JLabel(suoshuchang.getPropertyDisplayName()));
		panel.add("8.2.left.center.preferred.preferred", suoshuchang.getPropertyRenderer());
        //第九行： <主制部门> <主制部门文本框>
        panel.add("9.1.right.center.preferred.preferred", new JLabel(zhuzhidanwei.getPropertyDisplayName()));
		panel.add("9.2.left.center.preferred.preferred", zhuzhidanwei.getPropertyRenderer());
		
		//第七行： <更改单号> <更改单号文本框>
        panel.add("7.1.right.center.preferred.preferred", new JLabel(genggaidanhao.getPropertyDisplayName()));
		panel.add("7.2.left.center.preferred.preferred", genggaidanhao.getPropertyRenderer());
		
		//第六行： <工艺性质> <工艺性质文本框>
        panel.add("6.1.right.center.preferred.preferred", new JLabel(gongyixingzhi.getPropertyDisplayName()));
		panel.add("6.2.left.center.preferred.preferred", gongyixingzhi.getPropertyRenderer());
		
        //将处理后的需要保存的属性集合放入到propertyRendererComponents中
		propertyRendererComponents.add(chengzhidanwei);//成制单位
		propertyRendererComponents.add(gongyileixing);//工艺类型
		propertyRendererComponents.add(zhuzhidanwei);//主制部门
		propertyRendererComponents.add(suoshuchang);//所属厂	
		propertyRendererComponents.add(genggaidanhao);//更改单号	
		propertyRendererComponents.add(gongyixingzhi);//工艺性质	

		setLayout(new BorderLayout());
		add("Center", new JScrollPane(panel));
    }
    
    /**
     * 保存表单数据
     */
    public void saveRendering(){
    	// Nothing is saved when the constructor was given a non-form component.
    	if (form == null) return;
    	// The lock is taken inside try so the finally block unlocks even after the early return
    	// for a missing required value.
    	try {
    		//在保存前做加锁操作
    		form.lock();
    		
    		Vector<IMANProperty> editableProperties = new Vector<IMANProperty>();
    		for(int i=0;i<propertyRendererComponents.size();i++){
    			DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)propertyRendererComponents.get(i);
    			// Read with true before the editability check; this is the value that gets stored,
    			// while the required check reads again with false.
    			Object obj =rendererCom.getEditableValue(true);
    			if(rendererCom.isPropertyEnabled()&&rendererCom.isPropertyModifiable())//判断属性是否可编辑
    			{
    				if(rendererCom.isPropertyRequired())//必输项检查
    				{
    					Object object = rendererCom.getEditableValue(false);//获取editbox信息
    					// Null or whitespace-only text counts as empty; for example, "  " trims to
    					// length 0 and stops the save.
    					if(object==null || ((object.toString()).trim()).length()<1)
    					{
    						MessageBox.post(rendererCom.getIMANProperty().getPropertyDisplayName()+"不能为空","消息",1);

    						// Returning skips setIMANProperties and save for all six properties,
    						// even those already stored in this pass, but finally still unlocks.
    						return;
    					}	
    				}
    				// A null value is not stored, but its property is still passed to the form
    				// below.
    				if(obj!=null)//值为空时不保存
            			rendererCom.saveValueData(obj);//保存属性到模型.
    				editableProperties.add(rendererCom.getIMANProperty());
            	}
            }
    		//将需要保存的属性放入数组
    		IMANProperty[] saveProperties = new IMANProperty [editableProperties.size()];
    		for(int k = 0;k<saveProperties.length;k++){
    			saveProperties[k]= editableProperties.get(k);
    		}
    		// The form receives the editable properties first and then save persists them.
    		form.setIMANProperties(saveProperties);
    		form.save();//保存模型
    	} catch (Exception ae){
    		// Errors are printed and shown to the user rather than passed up, since saveRendering
    		// declares no exceptions.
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

}
