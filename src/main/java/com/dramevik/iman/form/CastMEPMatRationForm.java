/*
 * Builds and saves a Swing editor for a casting material-ration form. The constructor accepts only
 * form components and then calls loadRendering. loadRendering finds the process revision that
 * references the form and that revision's target item revision, prefills display-only part fields
 * from them, and wraps each form property in a renderer component. It then lays the panels out and
 * attaches key listeners that recompute derived weights as the user types. Every renderer is
 * collected in propertyRendererComponents, which saveRendering walks under a form lock to check
 * and write back enabled, modifiable properties. isOwningUser and matorEditable run once at load
 * time and supply flags passed to the renderers.
 */
package com.dramevik.iman.form;

import com.velnerix.iman.common.lov.LOVUIComponent;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentListOfValues;
import com.velnerix.iman.kernel.IMANComponentListOfValuesType;
import com.velnerix.iman.kernel.IMANComponentMEProcessRevision;
import com.velnerix.iman.kernel.IMANComponentUser;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.stylesheet.AbstractRendering;
import com.velnerix.util.FilterDocument;
import com.velnerix.util.MessageBox;
import com.velnerix.util.PropertyLayout;
import com.velnerix.util.Registry;
import com.velnerix.util.iTextArea;
import com.velnerix.util.iTextField;
import com.dramevik.iman.util.CustomizeUtilities;
import com.dramevik.iman.util.NumericCalculator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * 铸件物料定额数据表单
 */
public class CastMEPMatRationForm extends AbstractRendering {
	/**
	 * Set only when the constructor receives a form; saveRendering treats null here as a reason to
	 * return without doing anything.
	 */
	private IMANComponentForm form;
	/**
	 * Holds the renderers loadRendering creates, in creation order; saveRendering iterates only
	 * this list, so a renderer not added here is never checked or saved.
	 */
	private Vector propertyRendererComponents = new Vector();
	
	//以下几个变量需要动态修改
	iTextField metalWeightComponent;
	/**
	 * Read-only fields whose text the key listeners overwrite; each is installed with
	 * setPropertyRenderer as the renderer of MetalWeight, AlloyUseRation or UnbackWeight, so those
	 * properties display the computed values.
	 */
	iTextField singleWeightComponent;
	iTextField unbackWeightComponent;
	
	//以下对象供按键监听计算使用
	DrameVikPropertyRendererComponent jz;
	/**
	 * Kept as fields rather than locals because the key listeners read the net weight (jz),
	 * percentage (zjsplzl) and melt factor (lhxs) after loadRendering has returned.
	 */
	DrameVikPropertyRendererComponent zjsplzl;
	DrameVikPropertyRendererComponent lhxs;
	
	/**
	 * Anything but a form gets an error dialog instead of a layout; form then stays null, so a
	 * later saveRendering does nothing.
	 */
	public CastMEPMatRationForm(IMANComponent component) throws Exception {
		super(component);
		if (com.velnerix.iman.kernel.IMANComponentForm.class.isInstance(component)) {
			form = (IMANComponentForm) component;
			this.loadRendering();	
		} else {
			MessageBox.post("Construct function failed to load rendering !",
							"Error", 3);
		}
	}
	
	/**
	 * Looks up "<form type>.<propName>.DISPLAYNAME" in the registry, e.g. "SingleQty" on a form of
	 * type T gives key "T.SingleQty.DISPLAYNAME"; the literal "Null" is passed as default so a
	 * missing key can be detected, and then the raw property name is shown.
	 */
	private String getDisplayName(String propName)  {
        Registry registry = Registry.getRegistry(this);
        String key = form.getType() + "." + propName + ".DISPLAYNAME";
        if ("Null".equals(registry.getString(key, "Null")))
            return propName;
        else
            return registry.getString(key);
    }

	/**
	 * 回去参数，创建UI组件，并排版
	 */
	public void loadRendering() throws IMANException {
		IMANComponentMEProcessRevision processRev = null;
		IMANComponentItemRevision itemRev = null;
		IMANComponent itemComp = null;
		
		// Both checks run once here and their results are fixed into the renderers built below, so
		// a change of owner or group shows only after the rendering is rebuilt.
		boolean isOwner = this.isOwningUser();
		boolean isMatorEditable = this.matorEditable();
		
		//铸造途程
		IMANComponent component = CustomizeUtilities.getWhereReferencedComponent(form, IMANComponentMEProcessRevision.class, null);  
		// The process revision may be absent, and so may its item revision linked by
		// "IMAN_METarget"; in either case itemRev stays null and the part fields stay empty.
		if (component != null) {
			processRev = (IMANComponentMEProcessRevision) component;
			
			itemComp = (IMANComponent) CustomizeUtilities.getRelatedComponent(
					processRev,
					IMANComponentItemRevision.class,
					null,
					"IMAN_METarget");
			if(itemComp!=null) itemRev = (IMANComponentItemRevision) itemComp;
		}
		//end
		
		iTextField itemId = new iTextField(10);
		// Part fields are display-only: they are filled from the item, never from this form, and
		// are not registered for saving.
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
		
		//如果有加工途程，则是零部件
		if(itemRev != null && itemRev.getItem().getType().equals("零部件")){
			//将需要的属性值填上
			itemId.setText(itemRev.getItem().getProperty("item_id"));
			itemName.setText(itemRev.getItem().getProperty("object_name"));
			//每个产品只关联一个表单 
			IMANComponentForm masterForm = (IMANComponentForm)itemRev.getChildren("IMAN_master_form_rev")[0].getComponent();
			
			// Values lbj_zl, lbj_clph and lbj_jsyq come from the first IMAN_master_form_rev child
			// of the item revision; the weight is a double shown via Double.toString, so 12
			// appears as "12.0".
			String weight = Double.toString(CustomizeUtilities.getFormPropertyDoubleValue(masterForm, "lbj_zl"));
			itemWeight.setText(weight);
			
			String materialMark_s = CustomizeUtilities.getFormPropertyStringValue(masterForm, "lbj_clph");
			materialMark.setText(materialMark_s);
			
			String techCondition_s = CustomizeUtilities.getFormPropertyStringValue(masterForm, "lbj_jsyq");
			techCondition.setText(techCondition_s);
		}
		
		JPanel productPanel = new JPanel(new PropertyLayout(10,10,5,5,5,5));
		productPanel.setBorder(new TitledBorder (new EtchedBorder(), "零件信息" ));
		// Labels come from getDisplayName, so registry entries can rename them without code
		// changes.
		productPanel.add("1.1.right.center.preferred.perferred",new JLabel(this.getDisplayName("item_id")));
		productPanel.add("1.2.left.center.preferred.preferred",itemId);
		productPanel.add("1.3.right.center.preferred.preferred",new JLabel(this.getDisplayName("object_name")));
		productPanel.add("1.4.left.center.preferred.preferred",itemName);
		//end
		
		JPanel materialNumberPanel = new JPanel(new PropertyLayout(5,5,5,5,5,5));
		materialNumberPanel.setBorder(new TitledBorder (new EtchedBorder(), "零件数量" ));
		materialNumberPanel.add("1.1.right.center.preferred.preferred",new JLabel(this.getDisplayName("SingleQty")));
		materialNumberPanel.add("1.2.left.center.preferred.preferred",singleQty);
		materialNumberPanel.add("1.3.right.center.preferred.preferred",new JLabel(this.getDisplayName("SingleBackupQty")));
		materialNumberPanel.add("1.4.left.center.preferred.preferred",singleBackupQty);
		materialNumberPanel.add("1.5.right.center.preferred.preferred",new JLabel(this.getDisplayName("WholeBackupQty")));
		materialNumberPanel.add("1.6.left.center.preferred.preferred",wholeBackupQty);
		materialNumberPanel.add("1.7.right.center.preferred.preferred",new JLabel(this.getDisplayName("Total")));
		materialNumberPanel.add("1.8.left.center.preferred.preferred",total);
		//end
		
		JPanel materialPanel = new JPanel(new PropertyLayout(5,5,5,5,5,5));
		materialPanel.setBorder(new TitledBorder (new EtchedBorder(), "材料" ));
		// Material name, mark and technology renderers take isOwner as their third argument,
		// whereas most weight and ration renderers below take the group result from matorEditable.
		IMANProperty matName_p = form.getFormIMANProperty("MatName");
		DrameVikPropertyRendererComponent matName = new DrameVikPropertyRendererComponent(matName_p,false,isOwner);
		
		IMANProperty matMark_p = form.getFormIMANProperty("MatMark");
		DrameVikPropertyRendererComponent matMark = new DrameVikPropertyRendererComponent(matMark_p,false,isOwner);
		
		IMANProperty matTech_p = form.getFormIMANProperty("MatTech");
		DrameVikPropertyRendererComponent matTech = new DrameVikPropertyRendererComponent(matTech_p,false,isOwner);
		
		IMANProperty mz_p = form.getFormIMANProperty("Cast_GW");
		DrameVikPropertyRendererComponent mz = new DrameVikPropertyRendererComponent(mz_p,true,isOwner);
		
		IMANProperty jz_p = form.getFormIMANProperty("Cast_NW");
		jz = new DrameVikPropertyRendererComponent(jz_p,true,isOwner);
		
		materialPanel.add("1.1.right.center.preferred.preferred",new JLabel(matName.getPropertyDisplayName()));
		materialPanel.add("1.2.left.center.preferred.preferred",matName.getPropertyRenderer());
		materialPanel.add("1.3.right.center.preferred.preferred",new JLabel(matMark.getPropertyDisplayName()));
		materialPanel.add("1.4.left.center.preferred.preferred",matMark.getPropertyRenderer());
		
		materialPanel.add("2.1.right.center.preferred.preferred",new JLabel(matTech.getPropertyDisplayName()));
		materialPanel.add("2.2.left.center.preferred.preferred",matTech.getPropertyRenderer());
		
		materialPanel.add("3.1.left.center.preferred.preferred",new JLabel(mz.getPropertyDisplayName()));
		materialPanel.add("3.2.right.center.preferred.preferred",mz.getPropertyRenderer());
		materialPanel.add("3.3.left.center.preferred.preferred",new JLabel(jz.getPropertyDisplayName()));
		materialPanel.add("3.4.right.center.preferred.preferred",jz.getPropertyRenderer());
		
		// Registration order is the order saveRendering checks in, so the first blank required
		// field in this order is the one reported.
		propertyRendererComponents.add(matName);
		propertyRendererComponents.add(matMark);
		propertyRendererComponents.add(matTech);
		propertyRendererComponents.add(mz);
		propertyRendererComponents.add(jz);
		
		JPanel castWeightPanel = new JPanel(new PropertyLayout());
		JPanel left = new JPanel(new PropertyLayout(8,8,5,5,10,5));
		castWeightPanel.setBorder(new TitledBorder (new EtchedBorder(), "铸件重量(kg)" ));
		
		IMANProperty partNW_p = form.getFormIMANProperty("Part_NW");
		DrameVikPropertyRendererComponent partNW = new DrameVikPropertyRendererComponent(partNW_p,false,isMatorEditable);
		propertyRendererComponents.add(partNW);
		left.add("1.1.left.center.preferred.preferred",new JLabel(partNW.getPropertyDisplayName()));
		left.add("1.2.right.center.preferred.preferred",partNW.getPropertyRenderer());
		
		// MeltNum always gets true as the third argument, independent of ownership or group.
		IMANProperty lhxs_p = form.getFormIMANProperty("MeltNum");
		lhxs = new DrameVikPropertyRendererComponent(lhxs_p,false,true);
		//熔化系数没有值时默认填1.1
		JComponent tj = lhxs.getPropertyRenderer();
		float Value = lhxs.getIMANProperty().getFloatValue();
		// Blankness is judged on the stored UIF value; when it is empty or whitespace, "1.1" goes
		// only into the widget, whether a text field or an LOV component, so the property itself
		// changes only when the form is saved.
		String inStoreValue = lhxs.getIMANProperty().getUIFValue();
		if(inStoreValue==null || inStoreValue.trim().length() < 1){
			if(tj instanceof iTextField) ((iTextField)tj).setText("1.1");
			else if(tj instanceof LOVUIComponent) ((LOVUIComponent)tj).setText("1.1");
		}
		
		IMANProperty jsplzl_p = form.getFormIMANProperty("MetalWeight");
		// The MetalWeight renderer is replaced by a non-editable, transparent text field seeded
		// with the stored string; the gross-weight listener later writes the metal weight into it.
		metalWeightComponent = new iTextField(10);
		metalWeightComponent.setText(jsplzl_p.getStringValue());
		metalWeightComponent.setEditable(false);
		metalWeightComponent.setOpaque(false);
		DrameVikPropertyRendererComponent jsplzl = new DrameVikPropertyRendererComponent(jsplzl_p,false,isMatorEditable);
		jsplzl.setPropertyRenderer(metalWeightComponent);
		
		IMANProperty cj_p = form.getFormIMANProperty("Workshop");
		iTextField cj_i = new iTextField(10);
		// Workshop always shows the fixed text "7Z" in a non-editable field, whatever the stored
		// value; its renderer gets false for both flags.
		cj_i.setText("7Z");
		cj_i.setEditable(false);
		DrameVikPropertyRendererComponent cj = new DrameVikPropertyRendererComponent(cj_p,false,false);
		cj.setPropertyRenderer(cj_i);
		
		propertyRendererComponents.add(lhxs);
		propertyRendererComponents.add(jsplzl);
		propertyRendererComponents.add(cj);
		
		left.add("2.1.left.center.preferred.preferred",new JLabel(lhxs_p.getPropertyDisplayName()));
		left.add("2.2.right.center.preferred.preferred",lhxs.getPropertyRenderer());
		
		left.add("2.3.left.center.preferred.preferred",new JLabel(jsplzl_p.getPropertyDisplayName()));
		left.add("2.4.right.center.preferred.preferred",jsplzl.getPropertyRenderer());
		left.add("2.5.left.center.preferred.preferred",new JLabel(cj_p.getPropertyDisplayName()));
		left.add("2.6.right.center.preferred.preferred",cj.getPropertyRenderer());
		
		//第二部分
		IMANProperty zjsplzl_p = form.getFormIMANProperty("UnbackScale");
		// UnbackScale is entered as a percentage; the gross-weight listener divides it by 100
		// before use.
		zjsplzl = new DrameVikPropertyRendererComponent(zjsplzl_p,true,true);
		
		IMANProperty zl_p = form.getFormIMANProperty("UnbackWeight");
		// UnbackWeight is shown read-only like MetalWeight and is written by the gross-weight
		// listener.
		unbackWeightComponent = new iTextField(10);
		unbackWeightComponent.setText(zl_p.getStringValue());
		unbackWeightComponent.setEditable(false);
		unbackWeightComponent.setOpaque(false);
		DrameVikPropertyRendererComponent zl = new DrameVikPropertyRendererComponent(zl_p,false,isMatorEditable);
		zl.setPropertyRenderer(unbackWeightComponent);

		
		propertyRendererComponents.add(zjsplzl);
		propertyRendererComponents.add(zl);
		
		JPanel right = new JPanel(new FlowLayout(FlowLayout.LEFT));
		right.add(new JLabel(zjsplzl_p.getPropertyDisplayName()));
		right.add(zjsplzl.getPropertyRenderer());
		right.add(new JLabel(zl_p.getPropertyDisplayName()));
		right.add(zl.getPropertyRenderer());
		
		castWeightPanel.add("1.1.left.right.preferred.preferred",left);
		castWeightPanel.add("2.1.left.right.preferred.preferred",right);
		//end
		
		JPanel consumePanel = new JPanel(new PropertyLayout(8,8,5,5,10,5));
		consumePanel.setBorder(new TitledBorder (new EtchedBorder(), "合金消耗定额" ));
		
		IMANProperty yglj_p = form.getFormIMANProperty("AlloyUseRation");
		singleWeightComponent = new iTextField(10);
		// Seeded with Float.toString of the stored float, so an unset 0 shows "0.0", unlike
		// MetalWeight and UnbackWeight which show the stored string.
		singleWeightComponent.setText(Float.toString(yglj_p.getFloatValue()));
		singleWeightComponent.setEditable(false);
		singleWeightComponent.setOpaque(false);
		DrameVikPropertyRendererComponent yglj = new DrameVikPropertyRendererComponent(yglj_p,false,isMatorEditable);
		yglj.setPropertyRenderer(singleWeightComponent);
				
		IMANProperty dbjdtcl_p = form.getFormIMANProperty("Alloy_SW");
		DrameVikPropertyRendererComponent dbjdtcl = new DrameVikPropertyRendererComponent(dbjdtcl_p,false,isMatorEditable);
		
		IMANProperty bz_p = form.getFormIMANProperty("Remark");
		// The descriptor's maximum string length bounds both the FilterDocument and the 5-row,
		// 80-column text area; the document is also given the session's server encoding name.
		int i = bz_p.getDescriptor().getMaxStringLength();
		String s = bz_p.getUIFValue();
		FilterDocument filterdocument = new FilterDocument(i, IMANSession.getServerEncodingName(this.component.getIMANSession()));
		iTextArea bz_i = new iTextArea(filterdocument, s, 5, 80, i, false, null);
		DrameVikPropertyRendererComponent bz = new DrameVikPropertyRendererComponent(bz_p,false,isMatorEditable);
		bz.setPropertyRenderer(bz_i);

		propertyRendererComponents.add(yglj);
		propertyRendererComponents.add(dbjdtcl);
		propertyRendererComponents.add(bz);
		
		JPanel topConsumePanel = new JPanel(new PropertyLayout(0,0,0,0,0,0));
		
		topConsumePanel.add("1.1.left.center.preferred.preferred",new JLabel(yglj_p.getPropertyDisplayName()));
		topConsumePanel.add("1.2.right.center.preferred.preferred",yglj.getPropertyRenderer());
		topConsumePanel.add("1.3.left.center.preferred.preferred",new JLabel(dbjdtcl_p.getPropertyDisplayName()));
		topConsumePanel.add("1.4.right.center.preferred.preferred",dbjdtcl.getPropertyRenderer());
		
		JPanel bottomConsunmePanel = new JPanel(new FlowLayout());
		bottomConsunmePanel.add(new JLabel(bz_p.getPropertyDisplayName()));
		bottomConsunmePanel.add(bz.getPropertyRenderer());
		
		consumePanel.add("1.1.left.center.preferred.preferred",topConsumePanel);
		consumePanel.add("2.1.left.center.preferred.preferred",bottomConsunmePanel);
		
		// Material, cast weight and consumption panels are stacked north, center and south inside
		// a scroll pane filling this rendering.
		JPanel floorPanel = new JPanel(new BorderLayout());
		floorPanel.add(BorderLayout.NORTH,materialPanel);
		floorPanel.add(BorderLayout.CENTER,castWeightPanel);
		floorPanel.add(BorderLayout.SOUTH,consumePanel);
		
		this.setLayout(new BorderLayout());
		this.add(BorderLayout.CENTER,new JScrollPane(floorPanel));
		
		// The listener is attached only when the gross-weight renderer is an iTextField; with any
		// other widget no recalculation happens.
		if(mz.getPropertyRenderer() instanceof iTextField){
			iTextField mzTextField = (iTextField)mz.getPropertyRenderer();
			mzTextField.addKeyListener(new KeyAdapter(){
				public void keyReleased(KeyEvent evt){
					String weightValue = ((iTextField)evt.getSource()).getText();
					// Blank input returns silently, leaving earlier computed values in place.
					if(weightValue.trim().length() < 1) return;
					
					Object obj1 = lhxs.getEditableValue(false);
					// The melt factor must be non-blank, otherwise a message is posted and nothing
					// is recomputed.
					if(obj1 != null && obj1.toString().trim().length() >= 1){
						float sum1 = 0;
						try {
							float f1 = Float.parseFloat(weightValue);
							float f2 = Float.parseFloat((String)obj1);
							
							// Example: gross weight "10" and melt factor "1.1" pass 10 and 1.1 to
							// NumericCalculator.mul, whose result is shown as the metal weight.
							sum1 = NumericCalculator.mul(f1,f2);
							metalWeightComponent.setText(Float.toString(sum1));
							
						} catch (NumberFormatException nfe) {
							nfe.printStackTrace();
						}
						
						Object obj = zjsplzl.getEditableValue(false);
						if(obj != null && obj.toString().trim().length() >= 1){
							String pecValue = (String)zjsplzl.getEditableValue(false);
							
							float pec = 1;
							try{
								// A percentage of "20" gives 0.2; a non-number posts a message and
								// stops after the metal weight has already been updated.
								pec = Float.parseFloat(pecValue)/100;
							}catch(NumberFormatException nfe){
								MessageBox.post("无效的占金属配料百分比数", "消息",
										1);
								return;
							}
							
							System.out.println("Float Scale: " + pec);
							
							float sum2 = 0;
							// The unbacked weight is NumericCalculator.mul of the metal weight and
							// the fraction, e.g. mul(sum1, 0.2).
							sum2 = NumericCalculator.mul(sum1,pec);
							
							unbackWeightComponent.setText(Float.toString(sum2));
							
							float sum3 = 0;
							sum3 = sum2;
							// The net weight is added only when non-blank, so with a blank net
							// weight the alloy ration equals the unbacked weight.
							String jzValue = (String)jz.getEditableValue(false);
							if(jzValue.trim().length() > 0){
								float f2 = Float.parseFloat(jzValue);
								sum3 = NumericCalculator.add(sum3,f2);
							}
							
							singleWeightComponent.setText(Float.toString(sum3));
						}else{
							MessageBox.post("占金属配料百分比不能为空", "消息",
									1);
							return;
						}
					}else{
						MessageBox.post("熔化系统不能为空", "消息",
								1);
						return;
					}
				}
			});
		}
		
		if(jz.getPropertyRenderer() instanceof iTextField){
			iTextField jzTextField = (iTextField)jz.getPropertyRenderer(); 
			jzTextField.addKeyListener(new KeyAdapter(){
				// Keeps the alloy ration in step when the net weight changes: net weight plus the
				// current unbacked-weight text, with blank taken as 0, e.g. "8" and "2.2" give
				// add(8, 2.2); a parse failure is printed and no field changes.
				public void keyReleased(KeyEvent evt){
					//重量进行修改，合金的消耗定额也要修改
					String weightValue = ((iTextField)evt.getSource()).getText();
					if(weightValue.trim().length() < 1) return;
					
					try {
						float f1 = Float.parseFloat(weightValue);
						float f2 = 0f;
						String unbackweightValue = unbackWeightComponent.getText();
						if(unbackweightValue.trim().length() > 0) f2 = Float.parseFloat(unbackweightValue);
						
						singleWeightComponent.setText(Float.toString(NumericCalculator.add(f1, f2)));
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					}
				}
			});
		}
	}

	public void saveRendering() {
		if (form == null) return;
		try {
			// The form is locked before any write; the finally block unlocks it on every path,
			// including the early return for a blank required field.
			form.lock();
			Vector editableProperties = new Vector();
			DrameVikPropertyRendererComponent rendererCom = null;
			Object obj = null;

			for (int i = 0; i < propertyRendererComponents.size(); ++i) {
				rendererCom = (DrameVikPropertyRendererComponent) propertyRendererComponents	.get(i);
				// The value to save is read with true up front, while the required check below
				// reads separately with false.
				obj = rendererCom.getEditableValue(true);

				//可编的属性值也能够保存
				if (rendererCom.isPropertyEnabled()	&& rendererCom.isPropertyModifiable()) {
					//check
					if(rendererCom.isPropertyRequired()){
						// The check covers only enabled, modifiable renderers; the first blank one
						// aborts, so form.save is not reached, though saveValueData may already
						// have run for earlier renderers.
						Object object = rendererCom.getEditableValue(false);
						if(object == null || object.toString().trim().length() < 1){
							MessageBox.post(rendererCom.getIMANProperty().getPropertyDisplayName()+"不能为空", "消息", 1);
							return;
						}
					}
					
					// A null value skips saveValueData, but the property is still passed to
					// setIMANProperties.
					if (obj != null)
						rendererCom.saveValueData(obj);
					editableProperties.add(rendererCom.getIMANProperty());
				}
			}

			// Copies the collected properties into an array in registration order for
			// setIMANProperties.
			IMANProperty[] saveProperties = new IMANProperty[editableProperties
					.size()];
			for (int k = 0; k < saveProperties.length; ++k) {
				saveProperties[k] = (IMANProperty) editableProperties.get(k);
			}
			form.setIMANProperties(saveProperties);
			form.save();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is printed and shown in a dialog, and the unlock in finally still
			// runs.
			MessageBox.post(e);
		}finally{
			try{
				form.unlock();
			}catch(IMANException imane){
				imane.printStackTrace();
			}
		}
	}
	
	/**
	 * Compares the user_id of the session user with that of the form's owning_user; true only on
	 * an exact string match.
	 */
	public boolean isOwningUser() throws IMANException{
		IMANSession session = form.getIMANSession();
		IMANComponentUser owner = (IMANComponentUser)form.getIMANProperty("owning_user").getReferenceValue();
		
		String currentUser = session.getUser().getProperty("user_id");
		System.out.println("Current User: " + currentUser);
		String owningUser = owner.getProperty("user_id");
		System.out.println("Owner User: " + owningUser);
		
		if(currentUser.equals(owningUser)) return true;
		return false;
	}
	
	/**
	 * Grants the weight-field flag when the session group's name appears in the list of values
	 * "材料定额身份"; if that list is not defined, a message is posted and the result is false.
	 */
	public boolean matorEditable(){
		IMANSession session = form.getIMANSession();
		IMANComponentListOfValues lov = 
			IMANComponentListOfValuesType.findLOVByName(
					session,
					"材料定额身份");
		if (lov == null)
		{
			MessageBox.post(session.getCurrentApplication().getDesktop(), 
							"未定义值列表'材料定额身份'",
							"消息", 
							1);
			return false;
		}
		try{
			String groupName = session.getGroup().getProperty("name");
			// The group name is cut at its first dot, e.g. "abc.def" becomes "abc"; a name
			// starting with a dot (index 0) is kept whole.
			int d = groupName.indexOf(".");
			if(d > 0) groupName = groupName.substring(0,d);
			
			Object[] object = lov.getListOfValues().getListOfValues();
			
			// Needs an exact match against a list value; an IMANException while reading the group
			// or list is printed and yields false.
			for (int i = 0; i < object.length; ++i)
				if(groupName.equals((String)object[i])) return true;
			return false;
		}catch(IMANException imane){
			imane.printStackTrace();
			return false;
		}
	}
}
