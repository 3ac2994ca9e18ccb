/*
 * Builds a Swing form panel for an IMANComponentForm and writes edited values back to it. The
 * constructor keeps the form and calls loadRendering, which shows read-only identity fields from
 * the item revision that references the form, followed by six editable form properties. Each
 * editable property is wrapped in a DrameVikPropertyRendererComponent and kept in
 * propertyRendererComponents, in display order. saveRendering walks that list under a form lock,
 * checks required fields, and saves only the enabled and modifiable ones.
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

public class PlateMEPRevMaster extends AbstractRendering {

	private static final long serialVersionUID = 1L;
	private IMANComponentForm form;

	/**
	 * Filled by loadRendering and read by saveRendering, so saving does nothing useful until a
	 * load has run.
	 */
	private Vector propertyRendererComponents = new Vector();

	// 构造器
	public PlateMEPRevMaster(IMANComponent objComp) throws Exception {
		// If objComp is not a form, this.form stays null, no panel is built, and saveRendering
		// returns at once.
		super(objComp);
		// 如果该form能被转造
		if (IMANComponentForm.class.isInstance(objComp)) {
			// 转换
			this.form = ((IMANComponentForm) objComp);
			// 装配/加载这form
			loadRendering();
		} else {
			// 否则弹出提示信息
			MessageBox.post("Construct function failed to load rendering!",
					"Error", 3);
		}
	}

	/**
	 * Only the first referencing context is checked, so the result is null when there are no
	 * references or when the first one is not an item revision.
	 */
	private IMANComponentItemRevision getReferenceItemRevision()
			throws IMANException {
		// 给如选对象定义
		IMANComponentItemRevision itemRev = null;
		// 获取如选用法
		AIFComponentContext[] contexts = this.form.whereReferenced();
		// 如用法条数大于0
		if ((contexts.length > 0)
		// 并且第一个用法是如选版本
				&& ((contexts[0].getComponent() instanceof IMANComponentItemRevision))) {
			// 赋值板选版本值给如选的对象
			itemRev = ((IMANComponentItemRevision) contexts[0].getComponent());
		}

		return itemRev;
	}

	/**
	 * Builds the key from the form type, the property name and the suffix, e.g. type "X" and
	 * "item_id" give "X.item_id.DISPLAYNAME". The string "Null" is the default marking a missing
	 * key, so a registry entry whose value is literally "Null" also falls back to the raw name.
	 */
	private String getDisplayName(String name) {
		// 获取注册对象
		Registry registry = Registry.getRegistry(this);

		// 字符串保存取出的对象
		String keyname = this.form.getType() + "." + name + ".DISPLAYNAME";

		// 判断该注册对象是否存在，如果存在则获得中文名
		if ("Null".equals(registry.getString(keyname, "Null"))) {
			// 输出原名称
			return name;
		}
		// 否则输出中文名称
		return registry.getString(keyname);
	}

	public void loadRendering() throws IMANException {
		JPanel panel = new JPanel(new PropertyLayout(6, 6, 6, 6, 6, 6));
		panel.setBorder(new TitledBorder(new EtchedBorder()));

		// A null revision leaves the three identity labels below holding their blank placeholder
		// text.
		IMANComponentItemRevision itemRev = getReferenceItemRevision();

		JLabel itemId = new JLabel("       ");
		JLabel itemName = new JLabel("       ");
		JLabel itemRevision = new JLabel("       ");

		if (itemRev != null) {
			itemId.setText(itemRev.getProperty("item_id"));
			itemName.setText(itemRev.getProperty("object_name"));
			itemRevision.setText(itemRev.getProperty("item_revision_id"));
		}

		// The boolean arguments differ only for Factory and CR_No; their meaning is set by
		// DrameVikPropertyRendererComponent.
		IMANProperty offerUnit_p = this.form.getFormIMANProperty("OfferUnit");
		DrameVikPropertyRendererComponent offerUnit = new DrameVikPropertyRendererComponent(
				offerUnit_p, true, true);

		IMANProperty mep_Type_p = this.form.getFormIMANProperty("MEP_Type");
		DrameVikPropertyRendererComponent mep_Type = new DrameVikPropertyRendererComponent(
				mep_Type_p, true, true);
		
		IMANProperty factory_p = this.form.getFormIMANProperty("Factory");
		DrameVikPropertyRendererComponent factory = new DrameVikPropertyRendererComponent(
				factory_p, false, true);
		
		IMANProperty mainUnit_p = this.form.getFormIMANProperty("MainUnit");
		DrameVikPropertyRendererComponent mainUnit = new DrameVikPropertyRendererComponent(
				mainUnit_p, true, true);
		
		IMANProperty cr_No_p = this.form.getFormIMANProperty("CR_No");
		DrameVikPropertyRendererComponent cr_No = new DrameVikPropertyRendererComponent(
				cr_No_p, false, true);
		
		IMANProperty mep_kind_p = this.form.getFormIMANProperty("MEP_Kind");
		DrameVikPropertyRendererComponent mep_kind = new DrameVikPropertyRendererComponent(
				mep_kind_p, true, true);

		// Each row puts the label in cell .1 and its value in cell .2; rows 1 to 3 are read-only
		// revision fields, and rows 4 to 9 are the form properties.
		panel.add("1.1.right.center.preferred.preferred", new JLabel(
				getDisplayName("item_id")));
		panel.add("1.2.left.center.preferred.preferred", itemId);
		panel.add("2.1.right.center.preferred.preferred", new JLabel(
				getDisplayName("object_name")));
		panel.add("2.2.left.center.preferred.preferred", itemName);
		panel.add("3.1.right.center.preferred.preferred", new JLabel(
				getDisplayName("item_revision_id")));
		panel.add("3.2.left.center.preferred.preferred", itemRevision);
		panel.add("4.1.right.center.perferred.perferred", new JLabel(
				offerUnit.getPropertyDisplayName()));
		panel.add("4.2.left.center.perferred.perferred",
				offerUnit.getPropertyRenderer());
		panel.add("5.1.right.center.perferred.perferred", new JLabel(
				mep_Type.getPropertyDisplayName()));
		panel.add("5.2.left.center.perferred.perferred",
				mep_Type.getPropertyRenderer());
		panel.add("6.1.right.center.perferred.perferred", new JLabel(
				mep_kind.getPropertyDisplayName()));
		panel.add("6.2.left.center.perferred.perferred",
				mep_kind.getPropertyRenderer());
		panel.add("7.1.right.center.perferred.perferred", new JLabel(
				cr_No.getPropertyDisplayName()));
		panel.add("7.2.left.center.perferred.perferred",
				cr_No.getPropertyRenderer());
		
		panel.add("8.1.right.center.perferred.perferred", new JLabel(
				factory.getPropertyDisplayName()));
		panel.add("8.2.left.center.perferred.perferred",
				factory.getPropertyRenderer());
		panel.add("9.1.right.center.perferred.perferred", new JLabel(
				mainUnit.getPropertyDisplayName()));
		panel.add("9.2.left.center.perferred.perferred",
				mainUnit.getPropertyRenderer());

		// Only the six form properties are registered for saving; the revision identity labels are
		// display only.
		this.propertyRendererComponents.add(offerUnit);
		this.propertyRendererComponents.add(mep_Type);
		this.propertyRendererComponents.add(mep_kind);
		this.propertyRendererComponents.add(cr_No);
		this.propertyRendererComponents.add(factory);
		this.propertyRendererComponents.add(mainUnit);

		setLayout(new BorderLayout());
		add("Center", new JScrollPane(panel));
	}

	public void saveRendering() {
		if (this.form == null) return;
		try {
			// The form is locked before any values are written, and the finally block unlocks it
			// on every path, including the early return for an empty required field.
			this.form.lock();
			Vector editableProperties = new Vector();

			for (int i = 0; i < this.propertyRendererComponents.size(); i++) {
				DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent) this.propertyRendererComponents
						.get(i);
				// The value passed to saveValueData comes from the true variant, while the
				// required-field check reads the false variant.
				Object obj = rendererCom.getEditableValue(true);
				if ((rendererCom.isPropertyEnabled())
						&& (rendererCom.isPropertyModifiable())) {
					if (rendererCom.isPropertyRequired()) {
						Object object = rendererCom.getEditableValue(false);
						// A required value that is null or only whitespace stops the whole save
						// before setIMANProperties, so no property is stored, even ones already
						// passed.
						if ((object == null)
								|| (object.toString().trim().length() < 1)) {
							MessageBox
									.post(rendererCom.getIMANProperty()
											.getPropertyDisplayName()
											+ "不能为空", "消息", 1);
							return;
						}
					}
					// A null value skips saveValueData, yet the property is still added to the
					// list handed to setIMANProperties.
					if (obj != null) {
						rendererCom.saveValueData(obj);
					}
					editableProperties.add(rendererCom.getIMANProperty());
				}
			}
			IMANProperty[] saveProperties = new IMANProperty[editableProperties
					.size()];
			for (int k = 0; k < saveProperties.length; k++) {
				saveProperties[k] = ((IMANProperty) editableProperties.get(k));
			}
			// Pushes the collected properties onto the form, and save then persists them, so this
			// order must be kept.
			this.form.setIMANProperties(saveProperties);
			this.form.save();
		} catch (Exception e) {
			e.printStackTrace();
			MessageBox.post(e);
		} finally {
			try {
				this.form.unlock();
			} catch (IMANException imane) {
				imane.printStackTrace();
			}
		}
	}
}
