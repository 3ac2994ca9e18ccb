/*
 * Renders a master form as a single panel: the id, name and revision id of the item revision that
 * references the form appear as labels, and six form properties appear below them as renderer
 * components. The constructor accepts only a form, stores it and builds the UI through
 * loadRendering. saveRendering locks the form, rejects an empty required value, pushes edited
 * values into their properties, sets and saves them, and unlocks in a finally block.
 * getDisplayName supplies registry labels for the three item fields.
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
 * 工序版本主表单渲染
 *
 */
public class PipeMEPRevMaster extends AbstractRendering{
    /**
     * Null when the constructor is given a non-form component, which makes saveRendering return at
     * once.
     */
    private IMANComponentForm form ;
    /**
     * The six renderers registered in loadRendering, in the order saveRendering checks and saves
     * them.
     */
    private Vector propertyRendererComponents = new Vector();
    public PipeMEPRevMaster( IMANComponent imanComponent )
    									throws Exception{			    
     	super(imanComponent);
     	// The form Class is loaded once and cached in the static field before isInstance tests the
     	// component.
     	if( (imanComponentFormClass == null ? (imanComponentFormClass = loadClass("com.velnerix.iman.kernel.IMANComponentForm")) : imanComponentFormClass).isInstance(imanComponent) ){
     		form = (IMANComponentForm) imanComponent;
     		loadRendering();
     	} else {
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
    	// Only the first entry of whereReferenced counts; if it is not an item revision the result
    	// is null even when a later entry is one.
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
    	// The key is form type, name and ".DISPLAYNAME" joined with dots; a missing key, or a
    	// value of exactly "Null", returns the raw name.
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
    	// 获得引用该Form的版本对象
    	IMANComponentItemRevision itemRev = getReferenceItemRevision();
    	// The labels start as seven spaces, so their cells keep some width when no referencing
    	// revision is found.
    	JLabel itemId = new JLabel("       ");
    	JLabel itemName = new JLabel("       ");
    	JLabel itemRevision = new JLabel("       ");
    	if( null != itemRev ){
    		// All three values are read from the revision itself.
    		itemId.setText( itemRev.getProperty("item_id") );
    		itemName.setText( itemRev.getProperty("object_name") );
    		itemRevision.setText( itemRev.getProperty("item_revision_id") );
    	}
    	JPanel panel = new JPanel(new PropertyLayout(8, 8, 5, 5, 10, 5));
    	panel.setBorder(
    			(new TitledBorder((new EtchedBorder())))
    					);
    	// OfferUnit, MEP_Type, MainUnit and MEP_Kind get true as the second flag; Factory and
    	// CR_No get false.
    	IMANProperty chengzhidanwei_p = form.getFormIMANProperty("OfferUnit");
    	DrameVikPropertyRendererComponent chengzhidanwei = 
    			new DrameVikPropertyRendererComponent( chengzhidanwei_p, true, true ); 
    	IMANProperty gongyileixing_p = form.getFormIMANProperty("MEP_Type");
    	DrameVikPropertyRendererComponent gongyileixing = 
    			new DrameVikPropertyRendererComponent( gongyileixing_p, true, true );
    	IMANProperty suoshuchang_p = form.getFormIMANProperty("Factory");
    	DrameVikPropertyRendererComponent suoshuchang = 
    			new DrameVikPropertyRendererComponent( suoshuchang_p, false, true );
    	IMANProperty zhuzhidanwei_p = form.getFormIMANProperty("MainUnit");
    	DrameVikPropertyRendererComponent zhuzhidanwei = 
    			new DrameVikPropertyRendererComponent( zhuzhidanwei_p, true, true );
    	IMANProperty genggaidanhao_p = form.getFormIMANProperty("CR_No");
    	DrameVikPropertyRendererComponent genggaidanhao = 
    			new DrameVikPropertyRendererComponent( genggaidanhao_p, false, true );
    	IMANProperty gongyixingzhi_p = form.getFormIMANProperty("MEP_Kind");
    	DrameVikPropertyRendererComponent gongyixingzhi = 
    			new DrameVikPropertyRendererComponent( gongyixingzhi_p, true, true );
    			
    	// Rows 1 to 3 hold the item labels; the property rows are ordered by their row numbers (4
    	// OfferUnit, 5 MEP_Type, 6 MEP_Kind, 7 CR_No, 8 Factory, 9 MainUnit), not by the order of
    	// the add calls.
    	panel.add("1.1.right.center.preferred.preferred", 
    					new JLabel( getDisplayName("item_id") ));
    	panel.add("1.2.left.center.preferred.preferred", itemId);
    	panel.add("2.1.right.center.preferred.preferred", 
    					new JLabel( getDisplayName("object_name") ));
    	panel.add("2.2.left.center.preferred.preferred", itemName);
    	panel.add("3.1.right.center.preferred.preferred", 
    					new JLabel( getDisplayName("item_revision_id") ));
    	panel.add("3.2.left.center.preferred.preferred", itemRevision);
    	panel.add("4.1.right.center.preferred.preferred", 
    						new JLabel(chengzhidanwei.getPropertyDisplayName()));
    						
    	panel.add("4.2.left.center.preferred.preferred", chengzhidanwei.getPropertyRenderer());
    	panel.add("5.1.right.center.preferred.preferred", 
    						new JLabel(gongyileixing.getPropertyDisplayName()));
    	panel.add("5.2.left.center.preferred.preferred", gongyileixing.getPropertyRenderer());
    	panel.add("8.1.right.center.preferred.preferred", 
    						new JLabel(suoshuchang.getPropertyDisplayName()));
    	panel.add("8.2.left.center.preferred.preferred", suoshuchang.getPropertyRenderer());
    	panel.add("9.1.right.center.preferred.preferred", 
    						new JLabel(zhuzhidanwei.getPropertyDisplayName()));
    	panel.add("9.2.left.center.preferred.preferred", zhuzhidanwei.getPropertyRenderer());
    	panel.add("7.1.right.center.preferred.preferred", 
    						new JLabel(genggaidanhao.getPropertyDisplayName()));
    	panel.add("7.2.left.center.preferred.preferred", genggaidanhao.getPropertyRenderer());
    	panel.add("6.1.right.center.preferred.preferred", 
    						new JLabel(gongyixingzhi.getPropertyDisplayName()));
    	panel.add("6.2.left.center.preferred.preferred", gongyixingzhi.getPropertyRenderer());
    	
    	// The save order is OfferUnit, MEP_Type, MainUnit, Factory, CR_No, MEP_Kind, so an empty
    	// required value is reported for the first one in this order.
    	propertyRendererComponents.add(chengzhidanwei);
    	propertyRendererComponents.add(gongyileixing);
    	propertyRendererComponents.add(zhuzhidanwei);
    	propertyRendererComponents.add(suoshuchang);
    	propertyRendererComponents.add(genggaidanhao);
    	propertyRendererComponents.add(gongyixingzhi);
    	
     	setLayout( new BorderLayout() );
    	add("Center",new JScrollPane(panel));
    }
    /**
     * 保存数据事件方法
     */
    public void saveRendering(){
    	// Nothing to save when construction rejected the component.
    	if (form == null) return;
    	try {
    		// The finally block releases this lock on every exit, including the early return and
    		// any exception.
    		form.lock();
    		
    		Vector editableProperties = new Vector();
			for( int i = 0; i < propertyRendererComponents.size(); i ++ ){
				DrameVikPropertyRendererComponent rendererCom = 
									(DrameVikPropertyRendererComponent) propertyRendererComponents.get(i);
				// This value is saved; the one fetched with false below is used only for the empty
				// check, and disabled or unmodifiable properties are skipped entirely.
				Object obj = rendererCom.getEditableValue(true);
				// 判断属性的对象是否是可编辑的，是否是只读的
				if( (rendererCom.isPropertyEnabled()) && (rendererCom.isPropertyModifiable())){
					// 判断属性的对象不能为空
					if( (rendererCom.isPropertyRequired()) ){
						Object object = rendererCom.getEditableValue(false);
						// Null or whitespace-only input, such as "  ", counts as missing.
						if( null == object || 
											object.toString().trim().length() < 1 ){
							// Returns before setIMANProperties and save, though saveValueData has
							// already run for earlier renderers in the loop.
							MessageBox.post(
										new StringBuffer()
												.append(rendererCom.getIMANProperty().getPropertyDisplayName())
												.append("不能为空")
												.toString(),
										"消息", 1);
							return;
						}
					}
					// A null edit value skips saveValueData, but the property is still passed on
					// to setIMANProperties.
					if( null != obj){
						// 保存值
						rendererCom.saveValueData(obj);						
					}
					editableProperties.add(rendererCom.getIMANProperty());
				}
			}
			
			// The collected properties are copied into an array in loop order for
			// setIMANProperties.
			IMANProperty[] saveProperties = new IMANProperty[editableProperties.size()];
			for(int k = 0;k<saveProperties.length;k++)
				saveProperties[k] = (IMANProperty)editableProperties.get(k);
			
			form.setIMANProperties(saveProperties);
			form.save(); 
		} catch (Exception e) {
			e.printStackTrace();
			// Errors are shown to the user instead of being thrown.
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
     * Turns ClassNotFoundException into NoClassDefFoundError, which catch (Exception) blocks do
     * not catch.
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
     * Static cache shared by every instance, set on first construction.
     */
    static Class imanComponentFormClass;
}
