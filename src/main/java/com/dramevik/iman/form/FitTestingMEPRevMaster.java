/*
 * Renders one form component as a Swing panel and saves edits back to it. The constructor accepts
 * only a form, stores it and loads the rendering. The panel shows id, name and revision id from
 * the first referencing item revision, plus rows for MainUnit, MEP_Type, CR_No and MEP_Kind. Their
 * renderers go into propertyRendererComponents, which saveRendering walks under a form lock to
 * reject empty required fields, apply values and save.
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

public class FitTestingMEPRevMaster extends AbstractRendering
{

	public FitTestingMEPRevMaster(IMANComponent cmp) throws Exception
	{
		super(cmp);
		// Resolves the form Class once into the static cache, then tests cmp with isInstance.
		if ((imanComponentFormClass == null ? (imanComponentFormClass = classForName("com.velnerix.iman.kernel.IMANComponentForm")) : imanComponentFormClass).isInstance(cmp)) {

			form = (IMANComponentForm) cmp;
			loadRendering();
		} else {
			// The object is still built, but form stays null, so saveRendering later returns at
			// once.
			MessageBox.post("Construct function failed to load rendering !", "Error", 3);
		}

	}

	/**
	 * Looks only at the first where-referenced context and returns null unless it is an item
	 * revision.
	 */
	private IMANComponentItemRevision getReferenceItemRevision() throws IMANException
	{
		IMANComponentItemRevision itemRev = null;
		AIFComponentContext contexts[] = form.whereReferenced();
		if (contexts.length > 0 && (contexts[0].getComponent() instanceof IMANComponentItemRevision)) {
			itemRev = (IMANComponentItemRevision) contexts[0].getComponent();
		}
		return itemRev;
	}

	private String getDisplayName(String name)
	{
		Registry r = Registry.getRegistry(this);
		// The key has the form "<form type>.<name>.DISPLAYNAME". The "Null" default marks a
		// missing key, after which the raw name is shown.
		String keyname = (new StringBuilder()).append(form.getType()).append(".").append(name).append(".DISPLAYNAME").toString();
		if ("Null".equals(r.getString(keyname, "Null"))) {
			return name;
		} else {
			return r.getString(keyname);
		}
	}

	static Class classForName(String x0)
	{
		try {
			return Class.forName(x0);
		}
		catch (ClassNotFoundException x1) {
			// Rethrows as an unchecked error so that the static cache can be filled inside an
			// expression.
			throw new NoClassDefFoundError(x1.getMessage());
		}
	}

	@Override
	public void loadRendering() throws IMANException
	{
		IMANComponentItemRevision itemRev = getReferenceItemRevision();
		// Blank placeholders remain when no referencing item revision exists.
		JLabel itemId = new JLabel("       ");
		JLabel itemName = new JLabel("       ");
		JLabel itemRevision = new JLabel("       ");
		if (itemRev != null) {
			itemId.setText(itemRev.getProperty("item_id"));
			itemName.setText(itemRev.getProperty("object_name"));
			itemRevision.setText(itemRev.getProperty("item_revision_id"));
		}

		JPanel panel = new JPanel(new PropertyLayout(8, 8, 5, 5, 10, 5));
		panel.setBorder(new TitledBorder(new EtchedBorder()));

		IMANProperty zhuzhidanwei_p = form.getFormIMANProperty("MainUnit");
		// MainUnit and CR_No get false as the first flag, and MEP_Type and MEP_Kind get true.
		DrameVikPropertyRendererComponent zhuzhidanwei = new DrameVikPropertyRendererComponent(zhuzhidanwei_p, false, true);

		IMANProperty gongyileixing_p = form.getFormIMANProperty("MEP_Type");
		DrameVikPropertyRendererComponent gongyileixing = new DrameVikPropertyRendererComponent(gongyileixing_p, true, true);

		IMANProperty genggaidanhao_p = form.getFormIMANProperty("CR_No");
		DrameVikPropertyRendererComponent genggaidanhao = new DrameVikPropertyRendererComponent(genggaidanhao_p, false, true);

		IMANProperty gongyixingzhi_p = form.getFormIMANProperty("MEP_Kind");
		DrameVikPropertyRendererComponent gongyixingzhi = new DrameVikPropertyRendererComponent(gongyixingzhi_p, true, true);

		panel.add("1.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_id")));
		panel.add("1.2.left.center.preferred.preferred", itemId);
		panel.add("2.1.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
		panel.add("2.2.left.center.preferred.preferred", itemName);
		panel.add("3.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_revision_id")));
		panel.add("3.2.left.center.preferred.preferred", itemRevision);
		panel.add("4.1.right.center.preferred.preferred", new JLabel(zhuzhidanwei.getPropertyDisplayName()));
		panel.add("4.2.left.center.preferred.preferred", zhuzhidanwei.getPropertyRenderer());
		panel.add("5.1.right.center.preferred.preferred", new JLabel(gongyileixing.getPropertyDisplayName()));
		panel.add("5.2.left.center.preferred.preferred", gongyileixing.getPropertyRenderer());
		// Row numbers come from the constraint strings, so adding row 7 before row 6 still shows
		// row 6 above it.
		panel.add("7.1.right.center.preferred.preferred", new JLabel(genggaidanhao.getPropertyDisplayName()));
		panel.add("7.2.left.center.preferred.preferred", genggaidanhao.getPropertyRenderer());
		panel.add("6.1.right.center.preferred.preferred", new JLabel(gongyixingzhi.getPropertyDisplayName()));
		panel.add("6.2.left.center.preferred.preferred", gongyixingzhi.getPropertyRenderer());

		// This list order is the order of validation and saving, and it differs from the on-screen
		// row order for CR_No and MEP_Kind.
		propertyRendererComponents.add(zhuzhidanwei);
		propertyRendererComponents.add(gongyileixing);
		propertyRendererComponents.add(genggaidanhao);
		propertyRendererComponents.add(gongyixingzhi);

		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, new JScrollPane(panel));
	}

	@Override
	public void saveRendering()
	{
		if (form == null) return;
		try {
			// The finally block unlocks on every path out of the try, including the early return
			// below.
			form.lock();
			Vector editableProperties = new Vector();
			int i = 0;
			do {
				if (i >= propertyRendererComponents.size()) {
					break;
				}
				DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent) propertyRendererComponents.get(i);
				Object obj = rendererCom.getEditableValue(true);
				// Skipped renderers are left out of the property array entirely.
				if (rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable()) {
					if (rendererCom.isPropertyRequired()) {
						Object object = rendererCom.getEditableValue(false);
						// A null value or one that is only whitespace counts as empty.
						if (object == null || object.toString().trim().length() < 1) {
							MessageBox.post((new StringBuilder()).append(rendererCom.getIMANProperty().getPropertyDisplayName()).append("\u4e0d\u80FD\u4E3A\u7A7A").toString(), "\u6D88\u606F", 1);
							// Stops before setIMANProperties and save, though saveValueData may
							// already have run for earlier renderers.
							return;
						}
					}
					// A null value skips saveValueData, but the property is still passed to the
					// form.
					if (obj != null) {
						rendererCom.saveValueData(obj);
					}
					editableProperties.add(rendererCom.getIMANProperty());
				}
				i++;
			}
			 while (true);
			IMANProperty saveProperties[] = new IMANProperty[editableProperties.size()];
			for (int k = 0; k < saveProperties.length; k++) {
				saveProperties[k] = (IMANProperty) editableProperties.get(k);
			}

			form.setIMANProperties(saveProperties);
			form.save();
		}
		catch (Exception e) {
			// Errors are shown to the user and not rethrown.
			e.printStackTrace();
			MessageBox.post(e);
		}
		finally
		{
			try
			{
				form.unlock();
			}
			catch (IMANException e)
			{
				// An unlock failure is only printed.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null when the constructor's component was not a form.
	 */
	private IMANComponentForm form;

	/**
	 * Renderers collected by loadRendering for saveRendering to iterate over.
	 */
	private Vector propertyRendererComponents = new Vector();

	/**
	 * Form Class cache, shared by every instance and filled on first use.
	 */
	static Class imanComponentFormClass;

}
