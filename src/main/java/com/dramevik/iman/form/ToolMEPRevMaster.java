/*
 * Shows a form as a scrolling Swing panel and writes edited values back to the form. The top rows
 * show the item id, name and revision id of the item revision that references the form; below them
 * are label and editor pairs for ten form properties. The constructor accepts only an
 * IMANComponentForm, stores it in form and calls loadRendering. loadRendering creates one renderer
 * per property and records each in propertyRendererComponents. saveRendering then walks that
 * Vector while the form is locked: it checks required fields, pushes the values into the form and
 * saves it.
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
 * 辅助工艺信息与基本信息一起显示
 * 
 */
public class ToolMEPRevMaster extends AbstractRendering
{

	/**
	 * Set only when the constructor receives a form; otherwise it stays null, and saveRendering
	 * returns at once.
	 */
	private IMANComponentForm form;

	/**
	 * Filled by loadRendering and read by saveRendering. Its order, not the panel layout, decides
	 * which blank required field is reported first.
	 */
	private Vector propertyRendererComponents;

	public ToolMEPRevMaster(IMANComponent component) throws Exception
	{

		super(component);

		// Must exist before loadRendering runs, because loadRendering appends to it.
		propertyRendererComponents = new Vector();

		// class$ resolves IMANComponentForm by name the first time and caches it in the static
		// field; isInstance then tests the component.
		if(!(class$com$velnerix$iman$kernel$IMANComponentForm == null ? (class$com$velnerix$iman$kernel$IMANComponentForm = class$("com.velnerix.iman.kernel.IMANComponentForm")) : class$com$velnerix$iman$kernel$IMANComponentForm).isInstance(component))
		{
			// When this branch runs, form stays null and loadRendering is never called, so the
			// panel has no content.
			MessageBox.post("Construct function failed to load rendering !", "Error", 3);

		}
		else
		{
			form = (IMANComponentForm) component;

			loadRendering();
		}
	}

	/**
	 * Looks only at the first whereReferenced entry. It returns null when there are no entries or
	 * when the first entry is not an item revision, even if a later entry is one.
	 */
	private IMANComponentItemRevision getReferenceItemRevision() throws IMANException
	{
		IMANComponentItemRevision revision = null;
		AIFComponentContext contexts[] = form.whereReferenced();

		if(contexts.length > 0)
		{
			if(contexts[0].getComponent() instanceof IMANComponentItemRevision)
			{
				revision = (IMANComponentItemRevision) contexts[0].getComponent();

			}
		}

		return revision;
	}

	/**
	 * Builds the key from the form type, the attribute name and ".DISPLAYNAME". For a form of type
	 * T and "item_id", the key is "T.item_id.DISPLAYNAME". If the registry has no entry and the
	 * default "Null" comes back, the raw attribute name is shown.
	 */
	private String getDisplayName(String attributeName)
	{
		Registry registry = Registry.getRegistry(this);
		String keyname = (new StringBuffer()).append(form.getType()).append(".").append(attributeName).append(".DISPLAYNAME").toString();
		if("Null".equals(registry.getString(keyname, "Null")))
		{
			return attributeName;
		}
		else
		{
			return registry.getString(keyname);
		}
	}

	public void loadRendering() throws IMANException
	{

		// May be null; the three labels then keep their blank placeholder text.
		IMANComponentItemRevision rev = getReferenceItemRevision();

		JLabel itemIdLabel = new JLabel("       "); //$NON-NLS-1$
		JLabel itemNameLabel = new JLabel("       "); //$NON-NLS-1$
		JLabel itemRevisionLabel = new JLabel("       "); //$NON-NLS-1$

		if(rev != null)
		{
			itemIdLabel.setText(rev.getProperty("item_id")); //$NON-NLS-1$
			itemNameLabel.setText(rev.getProperty("object_name")); //$NON-NLS-1$
			itemRevisionLabel.setText(rev.getProperty("item_revision_id")); //$NON-NLS-1$
		}

		JPanel panel = new JPanel(new PropertyLayout(8, 8, 5, 5, 10, 5));
		panel.setBorder(new TitledBorder(new EtchedBorder()));

		// 承制单位:OfferUnit
		IMANProperty iman_chengzhidanwei = form.getFormIMANProperty("OfferUnit");

		// GZ_DrawNo, MatMark and MEP_Kind pass true as the first flag; the other seven properties
		// pass false. All ten pass true as the second flag.
		DrameVikPropertyRendererComponent dramevik_chengzhidanwei = new DrameVikPropertyRendererComponent(iman_chengzhidanwei, false, true);

		// 工装图号:GZ_DrawNo
		IMANProperty iman_gongzhuangtuhao = form.getFormIMANProperty("GZ_DrawNo");

		DrameVikPropertyRendererComponent dramevik_gongzhuangtuhao = new DrameVikPropertyRendererComponent(iman_gongzhuangtuhao, true, true);

		// 材料牌号:MatMark
		IMANProperty iman_cailiaopaihao = form.getFormIMANProperty("MatMark");

		DrameVikPropertyRendererComponent dramevik_cailiaopaihao = new DrameVikPropertyRendererComponent(iman_cailiaopaihao, true, true);

		// 技术条件:TechCondition
		IMANProperty iman_jishutiaojian = form.getFormIMANProperty("TechCondition");

		DrameVikPropertyRendererComponent dramevik_jishutiaojian = new DrameVikPropertyRendererComponent(iman_jishutiaojian, false, true);

		// 材料硬度:MatFirmDegree
		IMANProperty iman_cailiaoyingdu = form.getFormIMANProperty("MatFirmDegree");

		DrameVikPropertyRendererComponent dramevik_cailiaoyingdu = new DrameVikPropertyRendererComponent(iman_cailiaoyingdu, false, true);

		// 主制单位:MainUnit
		IMANProperty iman_zhuzhidanwei = form.getFormIMANProperty("MainUnit");

		DrameVikPropertyRendererComponent dramevik_zhuzhidanwei = new DrameVikPropertyRendererComponent(iman_zhuzhidanwei, false, true);

		// 代用材料:ReplacedMat
		IMANProperty iman_daiyongcailiao = form.getFormIMANProperty("ReplacedMat");

		DrameVikPropertyRendererComponent dramevik_daiyongcailiao = new DrameVikPropertyRendererComponent(iman_daiyongcailiao, false, true);

		// 热处理:HeatTreat
		IMANProperty iman_rechuli = form.getFormIMANProperty("HeatTreat");

		DrameVikPropertyRendererComponent dramevik_rechuli = new DrameVikPropertyRendererComponent(iman_rechuli, false, true);

		// 更改单号:CR_No
		IMANProperty iman_genggaidanhao = form.getFormIMANProperty("CR_No");

		DrameVikPropertyRendererComponent dramevik_genggaidanhao = new DrameVikPropertyRendererComponent(iman_genggaidanhao, false, true);

		// 工艺性质:MEP_Kind
		IMANProperty iman_gongyixingzhi = form.getFormIMANProperty("MEP_Kind");

		DrameVikPropertyRendererComponent dramevik_gongyixingzhi = new DrameVikPropertyRendererComponent(iman_gongyixingzhi, true, true);

		// The leading number of each constraint string is shared by a label and its value; the
		// label takes the right-aligned .1 slot and the value takes the left-aligned .2 slot.
		panel.add("1.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_id")));
		panel.add("1.2.left.center.preferred.preferred", itemIdLabel);

		panel.add("2.1.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
		panel.add("2.2.left.center.preferred.preferred", itemNameLabel);

		panel.add("3.1.right.center.preferred.preferred", new JLabel(getDisplayName("item_revision_id")));
		panel.add("3.2.left.center.preferred.preferred", itemRevisionLabel);

		panel.add("4.1.right.center.preferred.preferred", new JLabel(dramevik_chengzhidanwei.getPropertyDisplayName()));
		panel.add("4.2.left.center.preferred.preferred", dramevik_chengzhidanwei.getPropertyRenderer());

		panel.add("7.1.right.center.preferred.preferred", new JLabel(dramevik_gongzhuangtuhao.getPropertyDisplayName()));
		panel.add("7.2.left.center.preferred.preferred", dramevik_gongzhuangtuhao.getPropertyRenderer());

		panel.add("8.1.right.center.preferred.preferred", new JLabel(dramevik_cailiaopaihao.getPropertyDisplayName()));
		panel.add("8.2.left.center.preferred.preferred", dramevik_cailiaopaihao.getPropertyRenderer());

		panel.add("9.1.right.center.preferred.preferred", new JLabel(dramevik_jishutiaojian.getPropertyDisplayName()));
		panel.add("9.2.left.center.preferred.preferred", dramevik_jishutiaojian.getPropertyRenderer());

		panel.add("10.1.right.center.preferred.preferred", new JLabel(dramevik_cailiaoyingdu.getPropertyDisplayName()));
		panel.add("10.2.left.center.preferred.preferred", dramevik_cailiaoyingdu.getPropertyRenderer());

		panel.add("11.1.right.center.preferred.preferred", new JLabel(dramevik_daiyongcailiao.getPropertyDisplayName()));
		panel.add("11.2.left.center.preferred.preferred", dramevik_daiyongcailiao.getPropertyRenderer());

		panel.add("12.1.right.center.preferred.perferred", new JLabel(dramevik_rechuli.getPropertyDisplayName()));
		panel.add("12.2.left.center.preferred.preferred", dramevik_rechuli.getPropertyRenderer());

		panel.add("13.1.right.center.preferred.preferred", new JLabel(dramevik_zhuzhidanwei.getPropertyDisplayName()));
		panel.add("13.2.left.center.preferred.preferred", dramevik_zhuzhidanwei.getPropertyRenderer());

		// Rows 6 and 5 are added last, but their constraint strings still name them 6 and 5, so
		// they are not appended after row 13.
		panel.add("6.1.right.center.preferred.preferred", new JLabel(dramevik_genggaidanhao.getPropertyDisplayName()));
		panel.add("6.2.left.center.preferred.preferred", dramevik_genggaidanhao.getPropertyRenderer());

		panel.add("5.1.right.center.preferred.preferred", new JLabel(dramevik_gongyixingzhi.getPropertyDisplayName()));
		panel.add("5.2.left.center.preferred.preferred", dramevik_gongyixingzhi.getPropertyRenderer());

		// Only these ten renderers take part in saving; the three item labels at the top are
		// display-only.
		propertyRendererComponents.add(dramevik_chengzhidanwei);
		propertyRendererComponents.add(dramevik_gongzhuangtuhao);
		propertyRendererComponents.add(dramevik_cailiaopaihao);
		propertyRendererComponents.add(dramevik_zhuzhidanwei);
		propertyRendererComponents.add(dramevik_daiyongcailiao);
		propertyRendererComponents.add(dramevik_jishutiaojian);
		propertyRendererComponents.add(dramevik_cailiaoyingdu);
		propertyRendererComponents.add(dramevik_rechuli);
		propertyRendererComponents.add(dramevik_genggaidanhao);
		propertyRendererComponents.add(dramevik_gongyixingzhi);

		setLayout(new BorderLayout());
		add("Center", new JScrollPane(panel));
	}

	/**
	 * Runs in this order: lock, validate and collect, setIMANProperties, save, then unlock in
	 * finally. It returns early if no form was ever accepted.
	 */
	public void saveRendering()
	{
		if (form == null) return;

		try
		{

			// Taken before any value is written. The finally block releases it on every path out
			// of the try, including the early returns for blank required fields.
			form.lock();

			Vector allNewValues = new Vector();

			for(int i = 0; i < propertyRendererComponents.size(); i++)
			{

				DrameVikPropertyRendererComponent renderer = (DrameVikPropertyRendererComponent) propertyRendererComponents.get(i);

				// Read for every renderer, including those skipped just below.
				Object newValue = renderer.getEditableValue(true);

				// Disabled or unmodifiable properties are neither written nor placed in the array
				// passed to the form.
				if(!renderer.isPropertyEnabled() || !renderer.isPropertyModifiable())
					continue;

				if(renderer.isPropertyRequired())
				{

					// A value fails when it is null or when it trims to nothing. For example, "
					// " trims to length 0 and stops the save.
					Object Obj = renderer.getEditableValue(false);

					if(Obj == null)
					{
						MessageBox.post((new StringBuffer()).append(renderer.getIMANProperty().getPropertyDisplayName()).append("不能为空").toString(), "消息", 1);
						// Renderers earlier in the Vector have already had saveValueData called,
						// but setIMANProperties and save are never reached, so the form on the
						// server is left unchanged.
						return;
					}
					if(Obj.toString().trim().length() < 1)
					{
						MessageBox.post((new StringBuffer()).append(renderer.getIMANProperty().getPropertyDisplayName()).append("不能为空").toString(), "消息", 1);
						return;
					}
				}

				// A null value skips saveValueData, but the property is still added to the list
				// below.
				if(newValue != null)
					renderer.saveValueData(newValue);

				allNewValues.add(renderer.getIMANProperty());
			}

			IMANProperty allNewValuesArray[] = new IMANProperty[allNewValues.size()];
			for(int i = 0; i < allNewValuesArray.length; i++)
				allNewValuesArray[i] = (IMANProperty) allNewValues.get(i);

			// Hands every collected property to the form in one call before the single save.
			form.setIMANProperties(allNewValuesArray);

			form.save();

		}
		catch(Exception exception)
		{
			// Any failure from lock, a renderer or save is printed and shown to the user; the
			// finally block still unlocks.
			exception.printStackTrace();
			MessageBox.post(exception);
		}
		finally
		{
			try
			{
				// A failed unlock is only printed, so the user sees no message for it.
				form.unlock();
			}
			catch(IMANException exception)
			{
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Converts the checked ClassNotFoundException into a NoClassDefFoundError, so the
	 * constructor's type check needs no catch clause.
	 */
	static Class class$(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Null until the first constructor call fills it through class$; later instances reuse it.
	 */
	static Class class$com$velnerix$iman$kernel$IMANComponentForm;
}
