/*
 * Builds a read-only view of a form together with data pulled from the item revision it belongs
 * to, and writes back the form's editable properties. The constructor accepts only a form
 * component, then calls loadRendering. loadRendering finds a process revision that references the
 * form, follows its IMAN_METarget relation to an item revision, and fills disabled fields from the
 * item and its master form. Form properties are wrapped in DrameVikPropertyRendererComponent
 * objects and kept in propertyRendererComponents, the only state saveRendering reads when it
 * locks, updates, saves and unlocks the form. Class objects for the kernel types are looked up
 * once and cached in static fields.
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

public class ImmitMEPMatRationForm extends AbstractRendering 
{
	/**
	 * Stays null when the constructor is given a non-form component; saveRendering checks this and
	 * does nothing.
	 */
	private IMANComponentForm form = null;
	/**
	 * Filled by loadRendering in display order, and saveRendering walks it in the same order, so
	 * only components added here are ever validated and written. The item and master-form text
	 * fields are not in it and are never saved.
	 */
	private Vector propertyRendererComponents = new Vector();

	public ImmitMEPMatRationForm(IMANComponent component) throws Exception {
		super(component);
		// The Class is resolved on first use and cached in the static formClass, shared by all
		// instances; the isInstance test then rejects any component that is not a form.
		if ((formClass == null ? (formClass = classForName("com.velnerix.iman.kernel.IMANComponentForm")) : formClass)
		        .isInstance(component))
		{
			form = (IMANComponentForm) component;
			loadRendering();
		}
		else
		{
			// On rejection no rendering is built and form stays null.
			MessageBox.post("Construct function failed to load rendering !", "Error", 3);
		}
	}
	
	/**
	 * Looks up "<form type>.<name>.DISPLAYNAME" in this class's registry; with form type T and
	 * name item_id the key is T.item_id.DISPLAYNAME. The default "Null" marks a missing key, in
	 * which case the raw name is returned; a stored value equal to "Null" is treated the same way.
	 */
	private String getDisplayName(String name) {
		Registry registry = Registry.getRegistry(this);
		String keyname = new StringBuffer().append(form.getType()).append('.').append(name).append(".DISPLAYNAME").toString();
		if ("Null".equals(registry.getString(keyname, "Null"))) {
			return name;
		} else {
			return registry.getString(keyname);
		}
	}

	public void loadRendering() throws IMANException {
		IMANComponentMEProcessRevision mepRev = null;
		IMANComponentItemRevision itemRev = null;
		// Finds a process revision that references the form; null leaves both revisions null and
		// the item fields empty.
		IMANComponent mepComp = CustomizeUtilities.getWhereReferencedComponent(form, mepRevisionClass == null
						? (mepRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentMEProcessRevision"))
						: mepRevisionClass, null);
		if(mepComp!=null){
			mepRev = (IMANComponentMEProcessRevision)mepComp;
			// Follows the IMAN_METarget relation from the process revision to an item revision.
			IMANComponent itemComp = CustomizeUtilities.getRelatedComponent(mepRev, itemRevisionClass == null
							? (itemRevisionClass = classForName("com.velnerix.iman.kernel.IMANComponentItemRevision"))
							: itemRevisionClass, null, "IMAN_METarget");
			if(itemComp!=null){
				itemRev = (IMANComponentItemRevision)itemComp;
			}
		}

		// These text fields are display-only: every one is disabled and none is added to
		// propertyRendererComponents.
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
		
		iTextArea techCondition = new iTextArea(4, 30);
		techCondition.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
		
		singleQty.setEnabled(false);
		singleBackupQty.setEnabled(false);
		wholeBackupQty.setEnabled(false);
		total.setEnabled(false);
		materialName.setEnabled(false);
		materialMark.setEnabled(false);
		techCondition.setEnabled(false);
		
		
		if(itemRev!=null){
			// Id and name come from the item that owns the revision, not from the revision itself.
			itemId.setText(itemRev.getItem().getProperty("item_id"));

			itemName.setText(itemRev.getItem().getProperty("object_name"));

			// Requires at least one IMAN_master_form_rev child; only the first is read.
			IMANComponentForm masterForm = (IMANComponentForm) itemRev.getChildren("IMAN_master_form_rev")[0].getComponent();
			
			// The double read from lbj_zl is shown in Double.toString form, so 12.5 becomes "12.5"
			// and 3 becomes "3.0".
			String weight = Double.toString(CustomizeUtilities.getFormPropertyDoubleValue(masterForm,"lbj_zl"));
			itemWeight.setText(weight);
			
			String materialMark_s = CustomizeUtilities.getFormPropertyStringValue(masterForm,"lbj_clph");
			materialMark.setText(materialMark_s);
			
			String techCondition_s = CustomizeUtilities.getFormPropertyStringValue(masterForm,"lbj_jsyq");
			techCondition.setText(techCondition_s);
		}
		
		JPanel topPanel = new JPanel(new PropertyLayout());
		topPanel.setBorder(new TitledBorder(new EtchedBorder(), "零件信息"));
					{
						JPanel panel1 = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));
						panel1.add("1.1.right.center.preferred.perferred", new JLabel(getDisplayName("item_id")));
						panel1.add("1.2.left.center.preferred.preferred", itemId);
						panel1.add("1.3.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
						panel1.add("1.4.left.center.preferred.preferred", itemName);
						panel1.add("1.5.right.center.preferred.preferred", new JLabel(getDisplayName("NetWeight")));
						panel1.add("1.6.left.center.preferred.preferred", itemWeight);

						JPanel panel2 = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));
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
						
					}

		// WoolenWeight and Remark are created outside the material block but are laid out inside
		// panel3 and appended after the four material properties, so saveRendering visits them
		// last.
		IMANProperty woolWeight_p = form.getFormIMANProperty("WoolenWeight");
		DrameVikPropertyRendererComponent woolWeight = new DrameVikPropertyRendererComponent(woolWeight_p, false, true);

		IMANProperty remark_p = form.getFormIMANProperty("Remark");
		DrameVikPropertyRendererComponent remark = new DrameVikPropertyRendererComponent(remark_p, false, true);
		
		JPanel panel3 = new JPanel(new PropertyLayout());
		panel3.setBorder(new TitledBorder(new EtchedBorder(), "材料信息"));
					{

						IMANProperty matName_p = form.getFormIMANProperty("MatName");
						DrameVikPropertyRendererComponent matName = new DrameVikPropertyRendererComponent(matName_p, false, true);

						IMANProperty matMark_p = form.getFormIMANProperty("MatMark");
						DrameVikPropertyRendererComponent matMark = new DrameVikPropertyRendererComponent(matMark_p, false, true);

						IMANProperty matStatus_p = form.getFormIMANProperty("MatStatus");
						DrameVikPropertyRendererComponent matStatus = new DrameVikPropertyRendererComponent(matStatus_p, false, true);

						IMANProperty matTech_p = form.getFormIMANProperty("MatTech");
						DrameVikPropertyRendererComponent matTech = new DrameVikPropertyRendererComponent(matTech_p, false, true);
						
						// Label text comes from each renderer's own display name, unlike the item
						// fields above, which use getDisplayName.
						panel3.add("1.1.right.center.preferred.preferred", new JLabel(matName.getPropertyDisplayName()));
						panel3.add("1.2.left.center.preferred.preferred", matName.getPropertyRenderer());
						panel3.add("1.3.right.center.preferred.preferred", new JLabel(matMark.getPropertyDisplayName()));
						panel3.add("1.4.left.center.preferred.preferred", matMark.getPropertyRenderer());
						panel3.add("2.1.right.center.preferred.preferred", new JLabel(matStatus.getPropertyDisplayName()));
						panel3.add("2.2.left.center.preferred.preferred", matStatus.getPropertyRenderer());
						panel3.add("2.3.right.center.preferred.preferred", new JLabel(woolWeight.getPropertyDisplayName()));
						panel3.add("2.4.left.center.preferred.preferred", woolWeight.getPropertyRenderer());
						
						panel3.add("3.1.right.center.preferred.preferred", new JLabel(matTech.getPropertyDisplayName()));
						panel3.add("3.2.left.center.preferred.preferred", matTech.getPropertyRenderer());
						
						panel3.add("4.1.right.center.preferred.preferred", new JLabel(remark.getPropertyDisplayName()));
						panel3.add("4.2.left.center.preferred.preferred", remark.getPropertyRenderer());
						
						propertyRendererComponents.add(matName);
						propertyRendererComponents.add(matMark);
						propertyRendererComponents.add(matStatus);
						propertyRendererComponents.add(matTech);
					}
		propertyRendererComponents.add(woolWeight);
		propertyRendererComponents.add(remark);

		// Only panel3 goes into the wrapper panel, which is shown in a scroll pane filling this
		// rendering.
		JPanel panel = new JPanel(new BorderLayout());
		panel.add("Center", panel3);

		this.setLayout(new BorderLayout());
		this.add("Center", new JScrollPane(panel));
	}

	/**
	 * Writes back every enabled, modifiable renderer. Required ones must have a non-blank value,
	 * non-null edited values are passed to saveValueData, and the collected properties are then
	 * set on the form and saved. A blank required value posts a message naming the property and
	 * returns before setIMANProperties and save. Any exception is printed and shown, and the
	 * finally block unlocks the form on every path after the lock attempt.
	 */
	public void saveRendering() {
		if (form == null) return;
		try {
			form.lock();
			Vector editableProperties = new Vector();
			for (int i = 0; i < propertyRendererComponents.size(); i++) {
				DrameVikPropertyRendererComponent rendererCom = ((DrameVikPropertyRendererComponent) propertyRendererComponents.get(i));

				// The edited value is read for every component but used only for those that pass
				// the checks below.
				Object obj = rendererCom.getEditableValue(true);

				if (rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable()) {
					if (rendererCom.isPropertyRequired()) {
						// The required check uses getEditableValue(false) and treats null or
						// whitespace-only text as empty.
						Object object = rendererCom.getEditableValue(false);
						if (object == null || object.toString().trim().length() < 1) {
							MessageBox.post(new StringBuffer().append(rendererCom.getIMANProperty().getPropertyDisplayName()).append(
									"不能为空").toString(), "消息", 1);
							return;
						}
					}
					if (obj != null) {
						rendererCom.saveValueData(obj);
					}
					editableProperties.add(rendererCom.getIMANProperty());
				}

			}

			// Copies the collected properties, in list order, into the array that
			// form.setIMANProperties takes.
			IMANProperty saveProperties[] = new IMANProperty[editableProperties.size()];
			for (int k = 0; k < saveProperties.length; k++)
				saveProperties[k] = (IMANProperty) editableProperties.get(k);

			form.setIMANProperties(saveProperties);
			form.save();
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.post(e);
		} finally {
			try {
				form.unlock();
			} catch (IMANException imane) {
				imane.printStackTrace();
			}
		}
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, so callers need no checked-exception
	 * handling.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Lazily filled caches for the kernel classes; null means not yet resolved.
	 */
	private static Class itemRevisionClass = null;

	private static Class formClass = null;

	static Class mepRevisionClass = null;

}
