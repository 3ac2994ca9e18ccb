/*
 * Builds a Swing panel for a form. It shows the id, name and revision id of the item revision that
 * references the form as plain labels, followed by four editable form properties. The constructor
 * verifies the component is a form and calls loadRendering, which collects the four
 * DrameVikPropertyRendererComponent wrappers in propertyRendererComponents. saveRendering locks
 * the form, validates required values and writes edited ones from those wrappers only, then saves
 * and unlocks.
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

public class PartMachMEPRevMaster extends AbstractRendering {

	/**
	 * Null when construction received a non-form component; saveRendering then returns at once.
	 */
	private IMANComponentForm form;

	// keep track of property renderer components

	private Vector propertyRendererComponents = new Vector();

	public PartMachMEPRevMaster(IMANComponent icom) throws Exception {
		super(icom);
		Class formClass;
		// Resolves IMANComponentForm on first construction and reuses the cached Class for later
		// instances.
		if (class$com$velnerix$iman$kernel$IMANComponentForm == null) {
			class$com$velnerix$iman$kernel$IMANComponentForm = formClass = class$("com.velnerix.iman.kernel.IMANComponentForm");
		} else
			formClass = class$com$velnerix$iman$kernel$IMANComponentForm;
		if (formClass.isInstance(icom)) {

			this.form = (IMANComponentForm) icom;
			loadRendering();

		} else
			MessageBox.post("Construct function failed to load rendering !",
					"Error", 3);
	}

	/**
	 * Only the first referrer is examined. No referrers, or a first referrer that is not an item
	 * revision, yields null.
	 */
	private IMANComponentItemRevision getReferenceItemRevision()
			throws IMANException {
		IMANComponentItemRevision itemRev = null;
		AIFComponentContext aifccontexts[] = form.whereReferenced();

		if (aifccontexts.length > 0
				&& (aifccontexts[0].getComponent() instanceof IMANComponentItemRevision)) {
			itemRev = (IMANComponentItemRevision) aifccontexts[0]
					.getComponent();
		}
		return itemRev;
	}

	/**
	 * Looks up formType.propName.DISPLAYNAME in the registry; for example, type T and item_id give
	 * T.item_id.DISPLAYNAME. The default Null makes a missing key fall back to the raw property
	 * name, as does a key whose value is literally Null.
	 */
	private String getDisplayName(String propName) {
		Registry registry = Registry.getRegistry(this);
		String formType = form.getType();
		String keyname = new StringBuffer().append(formType).append(".")
				.append(propName).append(".DISPLAYNAME").toString();
		if ("Null".equals(registry.getString(keyname, "Null")))
			return propName;
		else
			return registry.getString(keyname);
	}

	public void loadRendering() throws IMANException {
		JLabel itemId;
		JLabel itemName;
		JLabel itemRevision;

		IMANComponentItemRevision itemRev = getReferenceItemRevision();
		itemId = new JLabel("       ");

		itemName = new JLabel("       ");

		itemRevision = new JLabel("       ");

		// When no item revision references the form, the three labels keep their blank text.
		if (itemRev != null) {
			itemId.setText(itemRev.getProperty("item_id"));
			itemName.setText(itemRev.getProperty("object_name"));
			itemRevision.setText(itemRev.getProperty("item_revision_id"));
		}
		JPanel panel = new JPanel(new PropertyLayout(8, 8, 5, 5, 10, 5));
		panel.setBorder(new TitledBorder(new EtchedBorder()));

		IMANProperty zhuzhidanwei_p = form.getFormIMANProperty("MainUnit");
		DrameVikPropertyRendererComponent zhuzhidanwei = new DrameVikPropertyRendererComponent(
				zhuzhidanwei_p, false, true);

		IMANProperty gongyileixing_p = form.getFormIMANProperty("MEP_Type");
		DrameVikPropertyRendererComponent gongyileixing = new DrameVikPropertyRendererComponent(
				gongyileixing_p, true, true);

		IMANProperty genggaidanhao_p = form.getFormIMANProperty("CR_No");
		DrameVikPropertyRendererComponent genggaidanhao = new DrameVikPropertyRendererComponent(
				genggaidanhao_p, false, true);

		IMANProperty gongyixingzhi_p = form.getFormIMANProperty("MEP_Kind");
		DrameVikPropertyRendererComponent gongyixingzhi = new DrameVikPropertyRendererComponent(
				gongyixingzhi_p, true, true);

		// Rows 1 to 3 pair registry display names with the item labels. Rows 4 to 7 pair each
		// renderer's display name with its editor, with column 1 for labels and column 2 for
		// values.
		panel.add("1.1.right.center.preferred.preferred", new JLabel(
				getDisplayName("item_id")));
		panel.add("1.2.left.center.preferred.preferred", itemId);
		panel.add("2.1.right.center.preferred.preferred", new JLabel(
				getDisplayName("object_name")));

		panel.add("2.2.left.center.preferred.preferred", itemName);
		panel.add("3.1.right.center.preferred.preferred", new JLabel(
				getDisplayName("item_revision_id")));

		panel.add("3.2.left.center.preferred.preferred", itemRevision);
		panel.add("4.1.right.center.preferred.preferred", new JLabel(
				zhuzhidanwei.getPropertyDisplayName()));

		panel.add("4.2.left.center.preferred.preferred", zhuzhidanwei
				.getPropertyRenderer());
		panel.add("5.1.right.center.preferred.preferred", new JLabel(
				gongyileixing.getPropertyDisplayName()));

		panel.add("5.2.left.center.preferred.preferred", gongyileixing
				.getPropertyRenderer());
		// genggaidanhao is given row 7 and gongyixingzhi row 6 even though they are added in the
		// opposite order. The save order below follows the vector, not the rows.
		panel.add("7.1.right.center.preferred.preferred", new JLabel(
				genggaidanhao.getPropertyDisplayName()));

		panel.add("7.2.left.center.preferred.preferred", genggaidanhao
				.getPropertyRenderer());

		panel.add("6.1.right.center.preferred.preferred", new JLabel(
				gongyixingzhi.getPropertyDisplayName()));

		panel.add("6.2.left.center.preferred.preferred", gongyixingzhi
				.getPropertyRenderer());
		// keep track of all property renderer components
		propertyRendererComponents.add(zhuzhidanwei);
		propertyRendererComponents.add(gongyileixing);
		propertyRendererComponents.add(genggaidanhao);
		propertyRendererComponents.add(gongyixingzhi);
		// BorderLayout lets the Center scroll pane take the full rendering area.
		this.setLayout(new BorderLayout());
		// place the property panel into a scroll pane for easier viewing
		this.add("Center", new JScrollPane(panel));
	}

	public void saveRendering() {
		// A rendering built without a form has nothing to lock or save.
		if (form == null) return;
		try {
			// first lock the form
			form.lock();
			// we need an DrameVikPropertyRendererComponent object and the property
			// itself
			// so that we can determine whether the property is enabled for
			// editing
			Vector propChanged = new Vector();
			for (int i = 0; i < propertyRendererComponents.size(); ++i) {
				DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent) propertyRendererComponents
						.get(i);
				// The value passed to saveValueData comes from getEditableValue(true), while the
				// emptiness test uses getEditableValue(false).
				Object obj = rendererCom.getEditableValue(true);
				// property must be modifiable and enabled before saving
				if (rendererCom.isPropertyEnabled()
						&& rendererCom.isPropertyModifiable()) {
					// An empty required property aborts the save after a message. Earlier wrappers
					// may already have run saveValueData, but setIMANProperties and save are
					// skipped while finally still unlocks.
					if (rendererCom.isPropertyRequired()) {
						Object objRequired = rendererCom
								.getEditableValue(false);
						if (objRequired == null
								|| objRequired.toString().trim().length() < 1) {
							MessageBox.post(rendererCom.getIMANProperty()
									.getPropertyDisplayName()
									+ "不能为空", "消息",
									1);
							return;
						}
					}
					if (obj != null) {
						rendererCom.saveValueData(obj);
					}
					// keep track of all save-able properties
					propChanged.add(rendererCom.getIMANProperty());
				}
			}
			// Every enabled and modifiable property is listed, including those whose value was
			// null and not written.
			IMANProperty aifpropChanged[] = new IMANProperty[propChanged
					.size()];
			for (int i = 0; i < aifpropChanged.length; i++)
				aifpropChanged[i] = (IMANProperty) propChanged.get(i);

			form.setIMANProperties(aifpropChanged);
			// save form data
			form.save();
		}
		// display error message if exception occurs and dump stack trace
		catch (Exception exception) {
			// Errors are shown in a dialog and swallowed, so saveRendering returns normally to its
			// caller.
			exception.printStackTrace();
			MessageBox.post(exception);
		}
		// unlock form
		finally {
			try {
				// Reached on success, on the required-value return and after a caught exception;
				// an unlock failure is only printed.
				form.unlock();
			} catch (IMANException err) {
				err.printStackTrace();
			}
		}
	}

	/**
	 * Resolves a class by name and converts a missing class into NoClassDefFoundError.
	 */
	static Class class$(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	// static variables
	static Class class$com$velnerix$iman$kernel$IMANComponentForm;

}
