/*
 * Builds a Swing panel that shows and edits one form component, then writes the edited values
 * back. The constructor checks that the component is a form, keeps it in the form field and calls
 * loadRendering. loadRendering shows the id, name and revision id of the first item revision that
 * references the form. It then adds label and renderer rows for thirteen form properties and
 * records each renderer in propertyRendererComponents. saveRendering later walks that list under a
 * form lock, rejects empty required fields, pushes values into the properties and saves the form,
 * so it depends on loadRendering having filled the list.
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

public class FaceTreatMEPRevMaster extends AbstractRendering
{
	/**
	 * Set only when the constructor receives a form. It stays null otherwise, and saveRendering
	 * checks for that before doing anything.
	 */
	private IMANComponentForm form;

	/**
	 * Holds the renderers added by loadRendering, in the order saveRendering validates and saves
	 * them. It is a raw Vector, and every element is cast back to
	 * DrameVikPropertyRendererComponent.
	 */
	private Vector propertyRendererComponents = new Vector();

	public FaceTreatMEPRevMaster(IMANComponent cmp) throws Exception
	{
		super(cmp);
		// Resolves the form Class on first use and caches it in the static field, then tests cmp
		// against it with isInstance.
		if ((imanComponentFormClass == null ? (imanComponentFormClass = classForName("com.velnerix.iman.kernel.IMANComponentForm")) : imanComponentFormClass).isInstance(cmp)) {

			form = (IMANComponentForm) cmp;
			// Loading runs inside the constructor, so the panel exists before the object is
			// returned, and an IMANException from loading propagates out of the constructor.
			loadRendering();
		} else {
			// Nothing is thrown here: the object is still created, but form stays null and no
			// panel is built.
			MessageBox.post("Construct function failed to load rendering !", "Error", 3);
		}

	}

	/**
	 * Uses only the first where-referenced context. It returns null when nothing references the
	 * form, or when that first component is not an item revision, even if a later one is.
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
		// For form type "T" and name "item_id", the key is "T.item_id.DISPLAYNAME".
		String keyname = (new StringBuilder()).append(form.getType()).append(".").append(name).append(".DISPLAYNAME").toString();
		// "Null" is passed as the default so that a missing key can be detected. A stored value
		// that is literally "Null" also falls back to the raw name.
		if ("Null".equals(r.getString(keyname, "Null"))) {
			return name;
		} else {
			// A second lookup of the same key, reached only when the first lookup found a value.
			return r.getString(keyname);
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the call
	 * can sit inside the constructor's condition expression.
	 */
	static Class classForName(String x0)
	{
		try {
			return Class.forName(x0);
		}
		catch (ClassNotFoundException x1) {
			throw new NoClassDefFoundError(x1.getMessage());
		}
	}

	@Override
	public void loadRendering() throws IMANException
	{
		IMANComponentItemRevision itemRev = getReferenceItemRevision();
		// These blank placeholders stay on screen when no referencing item revision is found.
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

		// A renderer is built for each form property name. Only the first boolean varies between
		// properties here: OfferUnit, FaceSatus, TechCondition, DealDemand and CR_No get false,
		// and the rest get true.
		IMANProperty chengzhidanwei_p = form.getFormIMANProperty("OfferUnit");
		DrameVikPropertyRendererComponent chengzhidanwei = new DrameVikPropertyRendererComponent(chengzhidanwei_p, false, true);

		IMANProperty gongyileixing_p = form.getFormIMANProperty("MEP_Type");
		DrameVikPropertyRendererComponent gongyileixing = new DrameVikPropertyRendererComponent(gongyileixing_p, true, true);

		IMANProperty gongxuhao_p = form.getFormIMANProperty("OpNo");
		DrameVikPropertyRendererComponent gongxuhao = new DrameVikPropertyRendererComponent(gongxuhao_p, true, true);

		IMANProperty gongxumingcheng_p = form.getFormIMANProperty("OpName");
		DrameVikPropertyRendererComponent gongxumingcheng = new DrameVikPropertyRendererComponent(gongxumingcheng_p, true, true);

		IMANProperty cailiaopaihao_p = form.getFormIMANProperty("MatMark");
		DrameVikPropertyRendererComponent cailiaopaihao = new DrameVikPropertyRendererComponent(cailiaopaihao_p, true, true);

		IMANProperty zhuzhi_gongyiguicheng_daihao_p = form.getFormIMANProperty("Main_MEP_ID");
		DrameVikPropertyRendererComponent zhuzhi_gongyiguicheng_daihao = new DrameVikPropertyRendererComponent(zhuzhi_gongyiguicheng_daihao_p, true, true);

		IMANProperty zhuzhidanwei_p = form.getFormIMANProperty("MainUnit");
		DrameVikPropertyRendererComponent zhuzhidanwei = new DrameVikPropertyRendererComponent(zhuzhidanwei_p, true, true);

		IMANProperty biaomianzhuangtai_p = form.getFormIMANProperty("FaceSatus");
		DrameVikPropertyRendererComponent biaomianzhuangtai = new DrameVikPropertyRendererComponent(biaomianzhuangtai_p, false, true);

		IMANProperty jishutiaojian_p = form.getFormIMANProperty("TechCondition");
		DrameVikPropertyRendererComponent jishutiaojian = new DrameVikPropertyRendererComponent(jishutiaojian_p, false, true);

		IMANProperty guanjianjian_p = form.getFormIMANProperty("IsKeyPart");
		DrameVikPropertyRendererComponent guanjianjian = new DrameVikPropertyRendererComponent(guanjianjian_p, true, true);

		IMANProperty chuliyaoqiu_p = form.getFormIMANProperty("DealDemand");
		DrameVikPropertyRendererComponent chuliyaoqiu = new DrameVikPropertyRendererComponent(chuliyaoqiu_p, false, true);

		IMANProperty genggaidanhao_p = form.getFormIMANProperty("CR_No");
		DrameVikPropertyRendererComponent genggaidanhao = new DrameVikPropertyRendererComponent(genggaidanhao_p, false, true);

		IMANProperty gongyixingzhi_p = form.getFormIMANProperty("MEP_Kind");
		DrameVikPropertyRendererComponent gongyixingzhi = new DrameVikPropertyRendererComponent(gongyixingzhi_p, true, true);

		// Each row pairs a right-aligned label in column 1 with a left-aligned value in column 2
		// under the same leading number. Rows 1 to 3 use registry display names, and the rest use
		// each renderer's own display name.
		panel.add("1.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_id")));
		panel.add("1.2.left.center.preferred.preferred", itemId);
		panel.add("2.1.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
		panel.add("2.2.left.center.preferred.preferred", itemName);
		panel.add("3.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_revision_id")));
		panel.add("3.2.left.center.preferred.preferred", itemRevision);
		panel.add("4.1.right.center.preferred.preferred", new JLabel(chengzhidanwei.getPropertyDisplayName()));
		panel.add("4.2.left.center.preferred.preferred", chengzhidanwei.getPropertyRenderer());
		panel.add("5.1.right.center.preferred.preferred", new JLabel(gongyileixing.getPropertyDisplayName()));
		panel.add("5.2.left.center.preferred.preferred", gongyileixing.getPropertyRenderer());

		// The constraint strings, not the order of the calls, carry the row numbers. The numbers
		// jump from 5 to 8 here, 15 is added before 14, and rows 7 and 6 are added last.
		panel.add("8.1.right.center.preferred.preferred", new JLabel(gongxuhao.getPropertyDisplayName()));
		panel.add("8.2.left.center.preferred.preferred", gongxuhao.getPropertyRenderer());
		panel.add("9.1.right.center.preferred.preferred", new JLabel(gongxumingcheng.getPropertyDisplayName()));
		panel.add("9.2.left.center.preferred.preferred", gongxumingcheng.getPropertyRenderer());
		panel.add("10.1.right.center.preferred.preferred", new JLabel(cailiaopaihao.getPropertyDisplayName()));
		panel.add("10.2.left.center.preferred.preferred", cailiaopaihao.getPropertyRenderer());
		panel.add("11.1.right.center.preferred.preferred", new JLabel(zhuzhi_gongyiguicheng_daihao.getPropertyDisplayName()));
		panel.add("11.2.left.center.preferred.preferred", zhuzhi_gongyiguicheng_daihao.getPropertyRenderer());
		panel.add("12.1.right.center.preferred.preferred", new JLabel(zhuzhidanwei.getPropertyDisplayName()));
		panel.add("12.2.left.center.preferred.preferred", zhuzhidanwei.getPropertyRenderer());
		panel.add("13.1.right.center.preferred.preferred", new JLabel(biaomianzhuangtai.getPropertyDisplayName()));
		panel.add("13.2.left.center.preferred.preferred", biaomianzhuangtai.getPropertyRenderer());
		panel.add("15.1.right.center.preferred.preferred", new JLabel(jishutiaojian.getPropertyDisplayName()));
		panel.add("15.2.left.center.preferred.preferred", jishutiaojian.getPropertyRenderer());
		panel.add("14.1.right.center.preferred.preferred", new JLabel(guanjianjian.getPropertyDisplayName()));
		panel.add("14.2.left.center.preferred.preferred", guanjianjian.getPropertyRenderer());
		panel.add("16.1.right.center.preferred.preferred", new JLabel(chuliyaoqiu.getPropertyDisplayName()));
		panel.add("16.2.left.center.preferred.preferred", chuliyaoqiu.getPropertyRenderer());
		panel.add("7.1.right.center.preferred.preferred", new JLabel(genggaidanhao.getPropertyDisplayName()));
		panel.add("7.2.left.center.preferred.preferred", genggaidanhao.getPropertyRenderer());
		panel.add("6.1.right.center.preferred.preferred", new JLabel(gongyixingzhi.getPropertyDisplayName()));
		panel.add("6.2.left.center.preferred.preferred", gongyixingzhi.getPropertyRenderer());

		// This list order sets the save order and decides which empty required field is reported
		// first. It differs from the on-screen order: for example, CR_No in row 7 comes after
		// IsKeyPart in row 14.
		propertyRendererComponents.add(chengzhidanwei);
		propertyRendererComponents.add(gongyileixing);
		propertyRendererComponents.add(gongxuhao);
		propertyRendererComponents.add(gongxumingcheng);
		propertyRendererComponents.add(cailiaopaihao);
		propertyRendererComponents.add(zhuzhi_gongyiguicheng_daihao);
		propertyRendererComponents.add(zhuzhidanwei);
		propertyRendererComponents.add(biaomianzhuangtai);
		propertyRendererComponents.add(jishutiaojian);
		propertyRendererComponents.add(guanjianjian);
		propertyRendererComponents.add(chuliyaoqiu);
		propertyRendererComponents.add(genggaidanhao);
		propertyRendererComponents.add(gongyixingzhi);

		setLayout(new BorderLayout());
		// The scroll pane keeps every row reachable when the rendering area is shorter than the
		// grid.
		add(BorderLayout.CENTER, new JScrollPane(panel));
	}

	@Override
	public void saveRendering()
	{
		// Covers the case where the constructor got a component that is not a form and never
		// loaded a rendering.
		if (form == null) return;
		try {
			// The lock is taken before any value is written. The finally block releases it on
			// every exit, including the early return for an empty required field and any
			// exception.
			form.lock();
			Vector editableProperties = new Vector();
			int i = 0;
			// An index loop over the list that ends at the break once i reaches the size. An empty
			// list still leads to saving with an empty property array.
			do {
				if (i >= propertyRendererComponents.size()) {
					break;
				}
				DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent) propertyRendererComponents.get(i);
				// Read before the enabled and modifiable test, so it is fetched even for renderers
				// that are then skipped.
				Object obj = rendererCom.getEditableValue(true);
				// Renderers that are disabled or not modifiable are neither validated nor included
				// in the array passed to the form.
				if (rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable()) {
					if (rendererCom.isPropertyRequired()) {
						Object object = rendererCom.getEditableValue(false);
						// Null or all-whitespace counts as empty; for example, "  " trims to
						// length 0.
						if (object == null || object.toString().trim().length() < 1) {
							// The message is the property's display name followed by a fixed text.
							MessageBox.post((new StringBuilder()).append(rendererCom.getIMANProperty().getPropertyDisplayName()).append("\u4e0d\u80FD\u4E3A\u7A7A").toString(), "\u6D88\u606F", 1);
							// Returns before setIMANProperties and save are called. Renderers
							// earlier in the list have already had saveValueData called on them.
							return;
						}
					}
					// A null value skips saveValueData, but the property is still added to the
					// array below.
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

			// The properties are handed over and the form saved only after every renderer in the
			// list has passed the required check.
			form.setIMANProperties(saveProperties);
			form.save();
		}
		catch (Exception e) {
			// Any failure, including from lock or save, is printed and shown in a dialog instead
			// of thrown, so callers never receive it.
			e.printStackTrace();
			MessageBox.post(e);
		}
		finally
		{
			try
			{
				// An unlock failure is only printed, so it does not replace a dialog already
				// shown.
				form.unlock();
			}
			catch (IMANException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Caches the form Class, filled on first construction and shared by every instance.
	 */
	static Class imanComponentFormClass;

}
