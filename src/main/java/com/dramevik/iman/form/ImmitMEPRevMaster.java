/*
 * Shows a form alongside the id, name and revision id of the item revision that references it, and
 * writes back eight form properties. The constructor accepts only a form component and calls
 * loadRendering. loadRendering takes the item revision from the first where-referenced context,
 * fills three labels, and wraps each form property in a DrameVikPropertyRendererComponent kept in
 * propertyRendererComponents. saveRendering reads only that list: it locks the form, validates and
 * collects enabled, modifiable properties, sets them on the form, saves and unlocks.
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

public class ImmitMEPRevMaster extends AbstractRendering 
{
	/**
	 * Null when the constructor gets a non-form component; saveRendering then returns at once.
	 */
	private IMANComponentForm form = null;
	/**
	 * Holds the eight renderers in panel order; saveRendering walks it in that order.
	 */
	private Vector propertyRendererComponents = new Vector();

	public ImmitMEPRevMaster(IMANComponent component) throws Exception {
		super(component);
		// Resolves and caches the form Class in the static formClass on first use, then rejects
		// non-form components.
		if ((formClass == null ? (formClass = classForName("com.velnerix.iman.kernel.IMANComponentForm")) : formClass)
		        .isInstance(component))
		{
			form = (IMANComponentForm) component;
			loadRendering();
		}
		else
		{
			MessageBox.post("Construct function failed to load rendering !", "Error", 3);
		}
	}
	/**
	 * Only the first where-referenced context is checked. With none, or when the first is not an
	 * item revision, null is returned and the labels stay blank.
	 */
	private IMANComponentItemRevision getReferenceItemRevision() throws IMANException{
		IMANComponentItemRevision  itemRev=null;
		AIFComponentContext[] contexts= form.whereReferenced();
		if(contexts.length>0&&contexts[0].getComponent()instanceof IMANComponentItemRevision)
		{
			itemRev=(IMANComponentItemRevision)contexts[0].getComponent();
	    }	
	 return itemRev;	
	}
	/**
	 * Builds the key "<form type>.<name>.DISPLAYNAME"; if the registry lacks it, signalled by the
	 * "Null" default, the raw property name is returned.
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
		IMANComponentItemRevision itemRev=getReferenceItemRevision();
		
		// Labels start as strings of spaces and keep them when no item revision is found.
		JLabel itemId = new JLabel("       ");
		JLabel itemName = new JLabel("       ");
		JLabel itemRevision = new JLabel("       ");
		
		if(itemRev!=null){
			// Values come from the revision's own properties, whereas the material form reads id
			// and name from the owning item.
			itemId.setText(itemRev.getProperty("item_id"));
			itemName.setText(itemRev.getProperty("object_name"));
			itemRevision.setText(itemRev.getProperty("item_revision_id"));
		}

		JPanel panel = new JPanel(new PropertyLayout());
		panel.setBorder(new TitledBorder(new EtchedBorder()));

		// One renderer per form property; OfferUnit, MEP_Type, MEP_Kind and MainUnit are built
		// with (true, true), the rest with (false, true).
		IMANProperty offerUnit_p = form.getFormIMANProperty("OfferUnit");
		DrameVikPropertyRendererComponent offerUnit = new DrameVikPropertyRendererComponent(offerUnit_p, true, true);

		IMANProperty MEP_Type_p = form.getFormIMANProperty("MEP_Type");
		DrameVikPropertyRendererComponent MEP_Type = new DrameVikPropertyRendererComponent(MEP_Type_p, true, true);
		
		IMANProperty MEP_Kind_p = form.getFormIMANProperty("MEP_Kind");
		DrameVikPropertyRendererComponent MEP_Kind = new DrameVikPropertyRendererComponent(MEP_Kind_p, true, true);
		
		IMANProperty CR_No_p = form.getFormIMANProperty("CR_No");
		DrameVikPropertyRendererComponent CR_No = new DrameVikPropertyRendererComponent(CR_No_p, false, true);

		IMANProperty factory_p = form.getFormIMANProperty("Factory");
		DrameVikPropertyRendererComponent factory = new DrameVikPropertyRendererComponent(factory_p, false, true);
		
		
		IMANProperty matMark_p = form.getFormIMANProperty("MatMark");
		DrameVikPropertyRendererComponent matMark = new DrameVikPropertyRendererComponent(matMark_p, false, true);
		
		IMANProperty partMatMark_p = form.getFormIMANProperty("PartMatMark");
		DrameVikPropertyRendererComponent partMatMark = new DrameVikPropertyRendererComponent(partMatMark_p, false, true);
		
		IMANProperty mainUnit_p = form.getFormIMANProperty("MainUnit");
		DrameVikPropertyRendererComponent mainUnit = new DrameVikPropertyRendererComponent(mainUnit_p, true, true);
		
		
		// The three item labels use getDisplayName, while form properties use each renderer's own
		// display name; a label and its field share the leading number of their constraint.
		panel.add("1.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_id")));
		panel.add("1.2.left.center.preferred.preferred", itemId);
		
		panel.add("2.1.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
		panel.add("2.2.left.center.preferred.preferred", itemName);
		
		panel.add("3.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_revision_id")));
		panel.add("3.2.left.center.preferred.preferred", itemRevision);
		
		panel.add("4.1.right.center.preferred.preferred", new JLabel(offerUnit.getPropertyDisplayName()));
		panel.add("4.2.left.center.preferred.preferred", offerUnit.getPropertyRenderer());
		
		panel.add("5.1.right.center.preferred.preferred", new JLabel(MEP_Type.getPropertyDisplayName()));
		panel.add("5.2.left.center.preferred.preferred", MEP_Type.getPropertyRenderer());
		
		panel.add("6.1.right.center.preferred.preferred", new JLabel(MEP_Kind.getPropertyDisplayName()));
		panel.add("6.2.left.center.preferred.preferred", MEP_Kind.getPropertyRenderer());
		
		panel.add("7.1.right.center.preferred.preferred", new JLabel(CR_No.getPropertyDisplayName()));
		panel.add("7.2.left.center.preferred.preferred", CR_No.getPropertyRenderer());

		panel.add("8.1.right.center.preferred.preferred", new JLabel(factory.getPropertyDisplayName()));
		panel.add("8.2.left.center.preferred.preferred", factory.getPropertyRenderer());
		
		panel.add("9.1.right.center.preferred.preferred", new JLabel(matMark.getPropertyDisplayName()));
		panel.add("9.2.left.center.preferred.preferred", matMark.getPropertyRenderer());
		
		panel.add("10.1.right.center.preferred.preferred", new JLabel(partMatMark.getPropertyDisplayName()));
		panel.add("10.2.left.center.preferred.preferred", partMatMark.getPropertyRenderer());
		
		panel.add("11.1.right.center.preferred.preferred", new JLabel(mainUnit.getPropertyDisplayName()));
		panel.add("11.2.left.center.preferred.preferred", mainUnit.getPropertyRenderer());
		
		// The order here fixes the order of validation and of the array passed to
		// setIMANProperties.
		propertyRendererComponents.add(offerUnit);
		propertyRendererComponents.add(MEP_Type);
		propertyRendererComponents.add(MEP_Kind);
		propertyRendererComponents.add(CR_No);
		propertyRendererComponents.add(factory);
		propertyRendererComponents.add(matMark);
		propertyRendererComponents.add(partMatMark);
		propertyRendererComponents.add(mainUnit);

		this.setLayout(new BorderLayout());
		this.add("Center", new JScrollPane(panel));
	}

	/**
	 * Same save path as the material form: lock, check required values, call saveValueData for
	 * non-null edits, set the collected properties, save, and unlock in finally. A blank required
	 * value posts a message naming the property and stops before anything is set on or saved to
	 * the form.
	 */
	public void saveRendering() {
		if (form == null) return;
		try {
			form.lock();
			Vector editableProperties = new Vector();
			for (int i = 0; i < propertyRendererComponents.size(); i++) {
				DrameVikPropertyRendererComponent rendererCom = ((DrameVikPropertyRendererComponent) propertyRendererComponents.get(i));

				// Read for every renderer, but used only when the property is enabled and
				// modifiable.
				Object obj = rendererCom.getEditableValue(true);

				if (rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable()) {
					if (rendererCom.isPropertyRequired()) {
						// getEditableValue(false) is used for the emptiness test; null or
						// whitespace-only text counts as empty.
						Object object = rendererCom.getEditableValue(false);
						if (object == null || object.toString().trim().length() < 1) {
							MessageBox.post(new StringBuffer().append(rendererCom.getIMANProperty().getPropertyDisplayName()).append("不能为空").toString(), "消息", 1);
							return;
						}
					}
					if (obj != null) {
						rendererCom.saveValueData(obj);
					}
					editableProperties.add(rendererCom.getIMANProperty());
				}

			}

			// The array is sized to exactly the number of properties that passed the checks, which
			// may be zero.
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
	 * Converts ClassNotFoundException into the unchecked NoClassDefFoundError.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Cache for the form Class; null until the first constructor call resolves it.
	 */
	static Class formClass  = null;

}
