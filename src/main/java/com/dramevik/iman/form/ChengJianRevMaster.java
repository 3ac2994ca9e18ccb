/*
 * Builds a scrollable two-column panel that shows seventeen fixed properties of a form, one row
 * each, and writes edited values back to that form. The constructor runs loadRendering only when
 * the component is a form. loadRendering wraps each property in a
 * DrameVikPropertyRendererComponent and keeps them, in row order, in propertyRendererComponents.
 * saveRendering reads that list back to check required values, store edits, then lock, set, save
 * and unlock the form. The two private helpers are not called by the other methods shown here.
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

public class ChengJianRevMaster extends AbstractRendering {

	/**
	 * Stays null when the constructor gets a component that is not a form; saveRendering checks
	 * for that null before touching it.
	 */
	private IMANComponentForm form;

	/**
	 * Filled only by loadRendering, in the same order as the panel rows, so saveRendering
	 * validates and saves properties in on-screen order.
	 */
	private Vector propertyRendererComponents = new Vector();

	public ChengJianRevMaster(IMANComponent _component) throws Exception {
		super(_component);
		// A non-form component skips loadRendering, so no renderers are built and the panel stays
		// empty.
		if (IMANComponentForm.class.isInstance(_component)) {
			form = (IMANComponentForm) _component;
			loadRendering();
		}
		else {
			MessageBox.post("Construct function failed to load rendering !", "错误", 3);
		}
	}

	/**
	 * Looks only at the first object that references the form and returns null when nothing
	 * references it or that first object is not an item revision.
	 */
	private IMANComponentItemRevision getReferenceItemRevision() throws IMANException {
		IMANComponentItemRevision itemRev = null;
		AIFComponentContext[] contexts = form.whereReferenced();
		if (contexts.length > 0) {
			if (contexts[0].getComponent() instanceof IMANComponentItemRevision) {
				itemRev = (IMANComponentItemRevision) contexts[0].getComponent();
			}
		}
		return itemRev;
	}

	/**
	 * Looks up a registry entry keyed by form type and property name, and returns the name itself
	 * when that entry is missing.
	 */
	private String getDisplayName(String name) {
		Registry registry = Registry.getRegistry(this);
		// For a form of type T and name cj_id the key is T.cj_id.DISPLAYNAME.
		String keyname = (new StringBuffer()).append(form.getType()).append(".").append(name).append(".DISPLAYNAME").toString();
		// "Null" is passed as the default value, so a missing key and an entry whose text is
		// literally Null both fall back to the raw property name.
		if ("Null".equals(registry.getString(keyname, "Null"))) {
			return name;
		}
		else {
			return registry.getString(keyname);
		}
	}

	/**
	 * Each property lookup and renderer construction can throw IMANException, which leaves the
	 * panel unbuilt and propagates out of the constructor.
	 */
	public void loadRendering() throws IMANException {
		JPanel panel = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));

		IMANProperty cjId_p = form.getFormIMANProperty("cj_id");
		DrameVikPropertyRendererComponent cjId = new DrameVikPropertyRendererComponent(cjId_p, false, true);
		IMANProperty cjXh_p = form.getFormIMANProperty("cj_xh");
		DrameVikPropertyRendererComponent cjXh = new DrameVikPropertyRendererComponent(cjXh_p, false, true);
		IMANProperty cjGg_p = form.getFormIMANProperty("cj_gg");
		DrameVikPropertyRendererComponent cjGg = new DrameVikPropertyRendererComponent(cjGg_p, false, true);
		IMANProperty cjSccj_p = form.getFormIMANProperty("cj_sccj");
		DrameVikPropertyRendererComponent cjSccj = new DrameVikPropertyRendererComponent(cjSccj_p, false, true);
		IMANProperty cjSx_p = form.getFormIMANProperty("cj_sx");
		DrameVikPropertyRendererComponent cjSx = new DrameVikPropertyRendererComponent(cjSx_p, false, true);
		IMANProperty cjWldm_p = form.getFormIMANProperty("cj_wldm");
		DrameVikPropertyRendererComponent cjWldm = new DrameVikPropertyRendererComponent(cjWldm_p, false, true);
		IMANProperty cjHgz_p = form.getFormIMANProperty("cj_hgz");
		DrameVikPropertyRendererComponent cjHgz = new DrameVikPropertyRendererComponent(cjHgz_p, false, true);
		IMANProperty cjZl_p = form.getFormIMANProperty("cj_zl");
		DrameVikPropertyRendererComponent cjZl = new DrameVikPropertyRendererComponent(cjZl_p, false, true);
		IMANProperty cjZldw_p = form.getFormIMANProperty("cj_zldw");
		DrameVikPropertyRendererComponent cjZldw = new DrameVikPropertyRendererComponent(cjZldw_p, false, true);
		IMANProperty cjDjcb_p = form.getFormIMANProperty("cj_djcb");
		DrameVikPropertyRendererComponent cjDjcb = new DrameVikPropertyRendererComponent(cjDjcb_p, false, true);
		IMANProperty cjBmcl_p = form.getFormIMANProperty("cj_bmcl");
		DrameVikPropertyRendererComponent cjBmcl = new DrameVikPropertyRendererComponent(cjBmcl_p, false, true);
		IMANProperty cjJkj_p = form.getFormIMANProperty("cj_jkj");
		DrameVikPropertyRendererComponent cjJkj = new DrameVikPropertyRendererComponent(cjJkj_p, false, true);
		IMANProperty cjWxfz_p = form.getFormIMANProperty("cj_wxfz");
		DrameVikPropertyRendererComponent cjWxfz = new DrameVikPropertyRendererComponent(cjWxfz_p, false, true);
		IMANProperty cjZldj_p = form.getFormIMANProperty("cj_zldj");
		DrameVikPropertyRendererComponent cjZldj = new DrameVikPropertyRendererComponent(cjZldj_p, false, true);
		IMANProperty cjKkxsp_p = form.getFormIMANProperty("cj_kkxsp");
		DrameVikPropertyRendererComponent cjKkxsp = new DrameVikPropertyRendererComponent(cjKkxsp_p, false, true);
		IMANProperty cjDyxh_p = form.getFormIMANProperty("cj_dyxh");
		DrameVikPropertyRendererComponent cjDyxh = new DrameVikPropertyRendererComponent(cjDyxh_p, false, true);
		IMANProperty cjDqcs_p = form.getFormIMANProperty("cj_dqcs");
		DrameVikPropertyRendererComponent cjDqcs = new DrameVikPropertyRendererComponent(cjDqcs_p, false, true);

		// In each constraint string the first number is the row, matching the property's position,
		// and the second number puts the label in column 1 and the renderer in column 2.
		panel.add("1.1.right.center.preferred.preferred", new JLabel(cjId.getPropertyDisplayName()));
		panel.add("1.2.left.center.preferred.preferred", cjId.getPropertyRenderer());
		panel.add("2.1.right.center.preferred.preferred", new JLabel(cjXh.getPropertyDisplayName()));
		panel.add("2.2.left.center.preferred.preferred", cjXh.getPropertyRenderer());
		panel.add("3.1.right.center.preferred.preferred", new JLabel(cjGg.getPropertyDisplayName()));
		panel.add("3.2.left.center.preferred.preferred", cjGg.getPropertyRenderer());
		panel.add("4.1.right.center.preferred.preferred", new JLabel(cjSccj.getPropertyDisplayName()));
		panel.add("4.2.left.center.preferred.preferred", cjSccj.getPropertyRenderer());
		panel.add("5.1.right.center.preferred.preferred", new JLabel(cjSx.getPropertyDisplayName()));
		panel.add("5.2.left.center.preferred.preferred", cjSx.getPropertyRenderer());
		panel.add("6.1.right.center.preferred.preferred", new JLabel(cjWldm.getPropertyDisplayName()));
		panel.add("6.2.left.center.preferred.preferred", cjWldm.getPropertyRenderer());
		panel.add("7.1.right.center.preferred.preferred", new JLabel(cjHgz.getPropertyDisplayName()));
		panel.add("7.2.left.center.preferred.preferred", cjHgz.getPropertyRenderer());
		panel.add("8.1.right.center.preferred.preferred", new JLabel(cjZl.getPropertyDisplayName()));
		panel.add("8.2.left.center.preferred.preferred", cjZl.getPropertyRenderer());
		panel.add("9.1.right.center.preferred.preferred", new JLabel(cjZldw.getPropertyDisplayName()));
		panel.add("9.2.left.center.preferred.preferred", cjZldw.getPropertyRenderer());
		panel.add("10.1.right.center.preferred.preferred", new JLabel(cjDjcb.getPropertyDisplayName()));
		panel.add("10.2.left.center.preferred.preferred", cjDjcb.getPropertyRenderer());
		panel.add("11.1.right.center.preferred.preferred", new JLabel(cjBmcl.getPropertyDisplayName()));
		panel.add("11.2.left.center.preferred.preferred", cjBmcl.getPropertyRenderer());
		panel.add("12.1.right.center.preferred.preferred", new JLabel(cjJkj.getPropertyDisplayName()));
		panel.add("12.2.left.center.preferred.preferred", cjJkj.getPropertyRenderer());
		panel.add("13.1.right.center.preferred.preferred", new JLabel(cjWxfz.getPropertyDisplayName()));
		panel.add("13.2.left.center.preferred.preferred", cjWxfz.getPropertyRenderer());
		panel.add("14.1.right.center.preferred.preferred", new JLabel(cjZldj.getPropertyDisplayName()));
		panel.add("14.2.left.center.preferred.preferred", cjZldj.getPropertyRenderer());
		panel.add("15.1.right.center.preferred.preferred", new JLabel(cjKkxsp.getPropertyDisplayName()));
		panel.add("15.2.left.center.preferred.preferred", cjKkxsp.getPropertyRenderer());
		panel.add("16.1.right.center.preferred.preferred", new JLabel(cjDyxh.getPropertyDisplayName()));
		panel.add("16.2.left.center.preferred.preferred", cjDyxh.getPropertyRenderer());
		panel.add("17.1.right.center.preferred.preferred", new JLabel(cjDqcs.getPropertyDisplayName()));
		panel.add("17.2.left.center.preferred.preferred", cjDqcs.getPropertyRenderer());

		// This order decides which empty required property is reported first during saveRendering.
		propertyRendererComponents.add(cjId);
		propertyRendererComponents.add(cjXh);
		propertyRendererComponents.add(cjGg);
		propertyRendererComponents.add(cjSccj);
		propertyRendererComponents.add(cjSx);
		propertyRendererComponents.add(cjWldm);
		propertyRendererComponents.add(cjHgz);
		propertyRendererComponents.add(cjZl);
		propertyRendererComponents.add(cjZldw);
		propertyRendererComponents.add(cjDjcb);
		propertyRendererComponents.add(cjBmcl);
		propertyRendererComponents.add(cjJkj);
		propertyRendererComponents.add(cjWxfz);
		propertyRendererComponents.add(cjZldj);
		propertyRendererComponents.add(cjKkxsp);
		propertyRendererComponents.add(cjDyxh);
		propertyRendererComponents.add(cjDqcs);

		// The grid panel is wrapped in a scroll pane and placed at the centre, so all seventeen
		// rows stay reachable when the view is short.
		setLayout(new BorderLayout());
		add("Center", new JScrollPane(panel));
	}

	/**
	 * Returns at once with nothing saved when the constructor got a non-form component.
	 */
	public void saveRendering() {
		if (form == null) return;
		try {
			// The form is locked before any value is read, and the finally block unlocks it on
			// every exit from the try, including the early return for an empty required property.
			form.lock();
			Vector editableProperties = new Vector();
			for (int i = 0; i < propertyRendererComponents.size(); i++) {
				DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent) propertyRendererComponents.get(i);
				// The value is read before the enabled and modifiable checks, but it is only used
				// for renderers that pass both.
				Object obj = rendererCom.getEditableValue(true);
				// Disabled or non-modifiable renderers are left out of the save list entirely, so
				// their properties are not passed to setIMANProperties.
				if (rendererCom.isPropertyEnabled()) {
					if (rendererCom.isPropertyModifiable()) {
						// 必填属性为空时提示并停止保存
						if (rendererCom.isPropertyRequired()) {
							// The required check reads the value with false rather than true,
							// separately from obj above.
							Object object = rendererCom.getEditableValue(false);
							// A value that is only whitespace counts as empty, for example "  "
							// trims to length 0.
							if (object == null
									|| object.toString().trim().length() < 1) {
								MessageBox.post(rendererCom.getPropertyDisplayName()
										+ " 不能为空", "消息", 1);
								// Stopping here skips setIMANProperties and save, even though
								// saveValueData has already run for earlier rows. If rows 2 and 8
								// are both required and empty, only the row-2 message appears.
								return;
							}
						}

						// A null value is not written, but the property is still added to the save
						// list below.
						if (obj != null) {
							rendererCom.saveValueData(obj);
						}
						editableProperties.add(rendererCom.getIMANProperty());
					}
				}
			}
			// 保存数据至表单
			IMANProperty saveProperties[] = new IMANProperty[editableProperties.size()];
			for (int k = 0; k < saveProperties.length; k++) {
				saveProperties[k] = (IMANProperty) editableProperties.get(k);
			}
			form.setIMANProperties(saveProperties);
			// 提交表单
			form.save();

		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.post(e);
		} finally {
			try {
				System.out.println("form unlock");
				// An unlock failure is only printed, so it cannot hide an exception that was
				// already reported from the try block.
				form.unlock();
			} catch (IMANException imane2) {
				imane2.printStackTrace();
			}
		}
	}
}
