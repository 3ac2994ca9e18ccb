/*
 * Builds the editing view for a pipe material-ration form and writes edited values back to it. The
 * constructor checks that the component is a form, keeps it in form and calls loadRendering.
 * loadRendering looks for the process revision that references the form and that revision's target
 * item revision, fills read-only text fields from the item and its master form, and wraps eight
 * form properties in renderer components kept in propertyRendererComponents. saveRendering walks
 * that vector, checks required values, pushes the edited values into the properties and saves the
 * form while it is locked. Class objects used for type checks are loaded by name on first use and
 * cached in static fields.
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
 * 管子材料定额
 *
 */

public class PipeMEPMatRationForm extends AbstractRendering{
    /**
     * Stays null when the constructor gets a component that is not a form; saveRendering then
     * returns at once.
     */
    private IMANComponentForm form ;
    /**
     * Renderer components in the order loadRendering registers them; saveRendering checks and
     * saves them in this order, so a missing required value is reported for the first such
     * property in this order.
     */
    private Vector propertyRendererComponents = new Vector();
    public PipeMEPMatRationForm( IMANComponent imanComponent )
    									throws Exception{			    
     	super(imanComponent);
     	// The form Class is loaded by name once and cached in the static field, then isInstance
     	// tests the component; because loadRendering runs here, the whole UI is built during
     	// construction.
     	if( (imanComponentFormClass == null ? (imanComponentFormClass = loadClass("com.velnerix.iman.kernel.IMANComponentForm")) : imanComponentFormClass).isInstance(imanComponent) ){
     		form = (IMANComponentForm) imanComponent;
     		loadRendering();
     	} else {
     		// On a type mismatch no layout is built and form stays null.
     		MessageBox.post("Construct function failed to load rendering !", "Error", 3);
     	}
    }
    /**
     * 获得引用该Form的第一个版本对象
     * @return
     * @throws IMANException
     */
    private IMANComponentItemRevision getReferenceItemRevision()
    											throws IMANException{
    	// Looks only at the first entry of whereReferenced: an empty result, or a first entry that
    	// is not an item revision, gives null even when a later entry is one.
    	IMANComponentItemRevision itemRev = null;
        AIFComponentContext[] referenceForms = form.whereReferenced();
        if( referenceForms.length > 0 ){
        	if(referenceForms[0].getComponent() instanceof IMANComponentItemRevision)
        		itemRev = (IMANComponentItemRevision) referenceForms[0].getComponent(); 
        }
    	return itemRev;
    }
    /**
     * 根据注册表获得属性的显示名称，未配置时返回属性名
     * @param name
     * @return
     */
    private String getDisplayName(String name){
    	// The key is form type, property name and ".DISPLAYNAME" joined with dots, e.g. type
    	// PipeForm and name item_id give "PipeForm.item_id.DISPLAYNAME"; the "Null" default marks
    	// a missing key, so a configured value that is literally "Null" also falls back to the raw
    	// name.
    	Registry registry = Registry.getRegistry(this);
    	String keyname = new StringBuffer()
    			.append(form.getType())
    			.append(".")
    			.append(name)
    			.append(".DISPLAYNAME")
    			.toString();
    	if("Null".equals( registry.getString(keyname,"Null") ))
    		return name;
    	return registry.getString(keyname);	
    }
    /**
     * 加载 渲染数据
     * @throws IMANException
     */
    public void loadRendering() throws IMANException{
    	// Both stay null when no referencing process revision or no target item is found, and the
    	// item fields are then left empty.
    	IMANComponentMEProcessRevision mepRev = null;
    	IMANComponentItemRevision itemRev = null;
    	// 获得引用该Form的工序版本
    	IMANComponent mepComp = CustomizeUtilities.getWhereReferencedComponent( 
										form,
										meProcessRevisionClass == null ? (meProcessRevisionClass = loadClass("com.velnerix.iman.kernel.IMANComponentMEProcessRevision")) : meProcessRevisionClass,
										null );
    	// 判断是否找到引用该Form的工序版本
    	if( null != mepComp ){
    		// The result is cast to the process revision type, which is the class passed in as the
    		// search filter above.
    		mepRev = (IMANComponentMEProcessRevision) mepComp;
    		// 根据mepRev获得mepRev上的IMAN_METarget关系上的itemRev
    		IMANComponent itemComp = CustomizeUtilities.getRelatedComponent(
											mepRev, 
											itemRevisionClass == null ? (itemRevisionClass = loadClass("com.velnerix.iman.kernel.IMANComponentItemRevision")) : itemRevisionClass,
											null, 
											"IMAN_METarget");
    		// The target item is searched on the process revision through the "IMAN_METarget"
    		// relation, filtered by the item revision class.
    		if( null != itemComp ){
    			itemRev = (IMANComponentItemRevision) itemComp;
    		}
    	}
    	// 获得界面所需控件
     	iTextField itemId = new iTextField(10);
    	// These fields are display-only; they are not in propertyRendererComponents, so
    	// saveRendering never writes them back.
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
    	techCondition.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
    	singleQty.setEnabled(false);
    	singleBackupQty.setEnabled(false);
    	wholeBackupQty.setEnabled(false);
    	total.setEnabled(false);
    	materialName.setEnabled(false);
    	materialMark.setEnabled(false);
    	techCondition.setEnabled(false);
    	// 初始化控件值
    	if( null != itemRev ){
    		// Id and name are read from the item, not from the revision.
    		itemId.setText( itemRev.getItem().getProperty("item_id") );
    		itemName.setText( itemRev.getItem().getProperty("object_name") );
    		// The first child under the "IMAN_master_form_rev" relation is taken as the master
    		// form holding weight, material mark and technical condition.
    		IMANComponentForm masterForm = 
    					(IMANComponentForm) itemRev.getChildren("IMAN_master_form_rev")[0].getComponent();
    		// Double.toString formats the weight, so 12.5 shows "12.5" and a whole 12 shows
    		// "12.0".
    		String weight = Double.toString(
    					CustomizeUtilities.getFormPropertyDoubleValue(masterForm, "lbj_zl"));
    		itemWeight.setText(weight);
    		
    		String materialMark_s = 
    			CustomizeUtilities.getFormPropertyStringValue(masterForm, "lbj_clph");
    		materialMark.setText(materialMark_s);
    		String techCondition_s = 
    			CustomizeUtilities.getFormPropertyStringValue(masterForm, "lbj_jsyq");
    		techCondition.setText(techCondition_s);
    	}
    	// 零件信息
    	JPanel panel1 = new JPanel(new PropertyLayout(10, 10, 5, 5, 5, 5));
    	
    	panel1.setBorder(
    			(new TitledBorder(
    					(new EtchedBorder()), "零件信息"))
    					);
    	panel1.add("1.1.right.center.preferred.perferred", 
    					new JLabel( getDisplayName("item_id") ));
    	panel1.add("1.2.left.center.preferred.preferred", itemId);
    	panel1.add("1.3.right.center.preferred.preferred", 
    					new JLabel( getDisplayName("object_name") ));
    	panel1.add("1.4.left.center.preferred.preferred", itemName);
    	panel1.add("1.5.right.center.preferred.preferred", 
    					new JLabel( getDisplayName("NetWeight") ));
    	panel1.add("1.6.left.center.preferred.preferred", itemWeight);
    	// 零件数量
    	JPanel panel2 = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));
    	
    	panel2.setBorder(
    			(new TitledBorder(
    					(new EtchedBorder()), "零件数量"))
    					);
    	panel2.add("1.1.right.center.preferred.preferred", 
    					new JLabel( getDisplayName("SingleQty") ));
    	panel2.add("1.2.left.center.preferred.preferred", singleQty);
    	panel2.add("1.3.right.center.preferred.preferred", 
    					new JLabel( getDisplayName("SingleBackupQty") ));
    	panel2.add("1.4.left.center.preferred.preferred", singleBackupQty);
    	panel2.add("1.5.right.center.preferred.preferred", 
    					new JLabel( getDisplayName("WholeBackupQty") ));
    	panel2.add("1.6.left.center.preferred.preferred", wholeBackupQty);
    	panel2.add("1.7.right.center.preferred.preferred", 
    					new JLabel( getDisplayName("Total") ));
    	panel2.add("1.8.left.center.preferred.preferred", total);
    	// 材料
    	JPanel panel3 = new JPanel(new PropertyLayout());
    	panel3.setBorder(
    			(new TitledBorder(
    					(new EtchedBorder()), "材料"))
    					);
    	// Each renderer wraps one form property with the flags false, true; its label text comes
    	// from getPropertyDisplayName, not from the registry lookup in getDisplayName.
    	IMANProperty matName_p = form.getFormIMANProperty("MatName");
    	DrameVikPropertyRendererComponent matName = 
    			new DrameVikPropertyRendererComponent( matName_p, false, true ); 
    	IMANProperty matMark_p = form.getFormIMANProperty("MatMark");
    	DrameVikPropertyRendererComponent matMark = 
    			new DrameVikPropertyRendererComponent( matMark_p, false, true );
    	IMANProperty matStatus_p = form.getFormIMANProperty("MatStatus");
    	DrameVikPropertyRendererComponent matStatus = 
    			new DrameVikPropertyRendererComponent( matStatus_p, false, true );
    	IMANProperty matTech_p = form.getFormIMANProperty("MatTech");
    	DrameVikPropertyRendererComponent matTech = 
    			new DrameVikPropertyRendererComponent( matTech_p, false, true );
    			
    	// Each label sits in the column just before its value on the same row; MatTech starts a
    	// second row.
    	panel3.add("1.1.right.center.preferred.preferred", 
    						new JLabel(matName.getPropertyDisplayName()));
    	panel3.add("1.2.left.center.preferred.preferred", matName.getPropertyRenderer());
    	panel3.add("1.3.right.center.preferred.preferred", 
    						new JLabel(matMark.getPropertyDisplayName()));
    	panel3.add("1.4.left.center.preferred.preferred", matMark.getPropertyRenderer());
    	panel3.add("1.5.right.center.preferred.preferred", 
    						new JLabel(matStatus.getPropertyDisplayName()));
    	panel3.add("1.6.left.center.preferred.preferred", matStatus.getPropertyRenderer());
    	panel3.add("2.1.right.center.preferred.preferred", 
    						new JLabel(matTech.getPropertyDisplayName()));
    	panel3.add("2.2.left.center.preferred.preferred", matTech.getPropertyRenderer());
    	// Adding to the vector is what makes a property take part in saveRendering; a renderer
    	// laid out but not added here would never be saved.
    	propertyRendererComponents.add(matName);
    	propertyRendererComponents.add(matMark);
    	propertyRendererComponents.add(matStatus);
    	propertyRendererComponents.add(matTech);
    	// 材料定额
    	JPanel panel4 = new JPanel(new PropertyLayout());
    	panel4.setBorder(
    			(new TitledBorder(
    					(new EtchedBorder()), "材料定额"))
    					);
    	IMANProperty guanziguige_p = form.getFormIMANProperty("PipeSpec");
    	DrameVikPropertyRendererComponent guanziguige = 
    			new DrameVikPropertyRendererComponent( guanziguige_p, false, true ); 
    	IMANProperty caiquguanzishuliang_p = form.getFormIMANProperty("PipeQty");
    	DrameVikPropertyRendererComponent caiquguanzishuliang = 
    			new DrameVikPropertyRendererComponent( caiquguanzishuliang_p, false, true ); 
    	IMANProperty guanchang_p = form.getFormIMANProperty("PipeLength");
    	DrameVikPropertyRendererComponent guanchang = 
    			new DrameVikPropertyRendererComponent( guanchang_p, false, true ); 
    	IMANProperty beizhu_p = form.getFormIMANProperty("Remark");
    	DrameVikPropertyRendererComponent beizhu = 
    			new DrameVikPropertyRendererComponent( beizhu_p, false, true ); 
    	
    	panel4.add("1.1.right.center.preferred.preferred", 
    										new JLabel(guanziguige.getPropertyDisplayName()));
    	panel4.add("1.2.left.center.preferred.preferred", guanziguige.getPropertyRenderer());
    	panel4.add("1.3.right.center.preferred.preferred", 
    										new JLabel(caiquguanzishuliang.getPropertyDisplayName()));
    	panel4.add("1.4.left.center.preferred.preferred", caiquguanzishuliang.getPropertyRenderer());
    	panel4.add("2.1.right.center.preferred.preferred", 
    										new JLabel(guanchang.getPropertyDisplayName()));
    	panel4.add("2.2.left.center.preferred.preferred", guanchang.getPropertyRenderer());
    	panel4.add("3.1.right.center.preferred.preferred", 
    										new JLabel(beizhu.getPropertyDisplayName()));
    	panel4.add("3.2.left.center.preferred.preferred", beizhu.getPropertyRenderer());
    	
    	// Added in a different order from the layout, so Remark is checked and saved before
    	// PipeLength.
    	propertyRendererComponents.add(guanziguige);
    	propertyRendererComponents.add(caiquguanzishuliang);
    	propertyRendererComponents.add(beizhu);
    	propertyRendererComponents.add(guanchang);
    	// 主界面
    	JPanel panel = new JPanel(new BorderLayout());
    	new JPanel(new BorderLayout());
    	// The material panel goes on top and the ration panel fills the rest of the main panel.
    	panel.add("North", panel3);
    	panel.add("Center", panel4);
     	setLayout( new BorderLayout() );
    	// The JScrollPane lets the content scroll when the rendering area is smaller than the
    	// panels.
    	add("Center",new JScrollPane(panel));
    }
    /**
     * 保存数据事件方法
     */
    public void saveRendering(){
    	// Nothing to save when the constructor rejected the component.
    	if (form == null) return;
    	try {
    		// The finally block unlocks on every exit, including the early return for a missing
    		// required value and any exception.
    		form.lock();
    		
    		Vector editableProperties = new Vector();
			for( int i = 0; i < propertyRendererComponents.size(); i ++ ){
				DrameVikPropertyRendererComponent rendererCom = 
									(DrameVikPropertyRendererComponent) propertyRendererComponents.get(i);
				// The value fetched with true is the one saved; the value fetched with false is
				// used only for the empty check.
				Object obj = rendererCom.getEditableValue(true);
				// 判断属性的对象是否是可编辑的，是否是只读的
				if( (rendererCom.isPropertyEnabled()) && (rendererCom.isPropertyModifiable())){
					// 判断属性的对象不能为空
					if( (rendererCom.isPropertyRequired()) ){
						Object object = rendererCom.getEditableValue(false);
						// Whitespace-only input counts as empty, e.g. "  " trims to length 0.
						if( null == object || 
											object.toString().trim().length() < 1 ){
							// The message is the property's display name followed by "不能为空"; the
							// return skips setIMANProperties and save, although saveValueData has
							// already run for earlier properties in the loop.
							MessageBox.post(
										new StringBuffer()
												.append(rendererCom.getIMANProperty().getPropertyDisplayName())
												.append("不能为空")
												.toString(),
										"消息", 1);
							return;
						}
					}
					
					// A null edit value skips saveValueData, but the property is still passed to
					// setIMANProperties.
					if( null != obj){
						// 保存值
						rendererCom.saveValueData(obj);						
					}
					editableProperties.add(rendererCom.getIMANProperty());
				}
			}
			
			// setIMANProperties takes an array, so the Vector is copied element by element in
			// order.
			IMANProperty[] saveProperties = new IMANProperty[editableProperties.size()];
			for(int k = 0;k<saveProperties.length;k++)
				saveProperties[k] = (IMANProperty)editableProperties.get(k);
			
			// Properties are set on the form before save persists them.
			form.setIMANProperties(saveProperties);
			form.save();
		} catch (Exception e) {
			// Failures are printed and shown to the user instead of being thrown, so the caller
			// cannot tell that a save failed.
			e.printStackTrace();
			MessageBox.post(e);
		}finally{
			try {
				// A failed unlock is only printed.
				form.unlock();
			} catch (IMANException imane){
				imane.printStackTrace();
			}
		}
    }
    
    
    
    /**
     * ClassNotFoundException is turned into NoClassDefFoundError, an Error, so a missing class is
     * neither declared nor caught by catch (Exception).
     */
    private static Class loadClass( String s )
    {
        try {
            return Class.forName( s );
        }
        catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
    
    /**
     * Static caches shared by every instance, filled by the lazy checks above on first use.
     */
    static Class imanComponentFormClass;
    
    static Class meProcessRevisionClass;
    
    static Class itemRevisionClass;
    
}
