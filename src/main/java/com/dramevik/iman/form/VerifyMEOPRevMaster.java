/*
 * Shows a process-step form as a scrolling panel of seven labelled property editors and saves the
 * edited values back to the form. The constructor accepts only an IMANComponentForm; it stores it
 * and builds the panel through loadRendering, which keeps each editor in
 * propertyRendererComponents. saveRendering iterates that Vector under the form's lock. It rejects
 * blank required values, writes the rest into the form and saves it. Because the Vector order
 * matches the layout rows, fields are validated top to bottom.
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
 * 工序表单属性的显示与保存
 * 
 */
public class VerifyMEOPRevMaster extends AbstractRendering
{

	private static final long serialVersionUID = 1L;

	/**
	 * Remains null when the constructor rejects a non-form component; saveRendering relies on that
	 * to do nothing.
	 */
	private IMANComponentForm form;

	private Vector propertyRendererComponents;

	public VerifyMEOPRevMaster(IMANComponent component) throws Exception
	{

		super(component);

		// Created before loadRendering, which adds the renderers to it.
		propertyRendererComponents = new Vector();

		// The class object for IMANComponentForm is looked up once through class$ and kept in the
		// static field for later instances.
		if(!(class$com$velnerix$iman$kernel$IMANComponentForm == null ? (class$com$velnerix$iman$kernel$IMANComponentForm = class$("com.velnerix.iman.kernel.IMANComponentForm")) : class$com$velnerix$iman$kernel$IMANComponentForm).isInstance(component))
		{
			MessageBox.post("Construct function failer to load rendering!", "Error", 3);

		}
		else
		{
			form = (IMANComponentForm) component;

			loadRendering();
		}

	}

	/**
	 * Checks only the first component that references the form. A revision listed second or later
	 * is ignored, and the result is null.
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
	 * Returns the registry value for "<form type>.<attribute>.DISPLAYNAME". When the lookup yields
	 * the default "Null", it returns the attribute name itself.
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

		IMANComponentItemRevision rev = getReferenceItemRevision();

		JLabel itemIdLabel = new JLabel("   "); //$NON-NLS-1$
		JLabel itemNameLabel = new JLabel("   "); //$NON-NLS-1$
		JLabel itemRevisionLabel = new JLabel("   "); //$NON-NLS-1$

		if(rev != null)
		{
			// The item id is read from the revision's item, while the name and revision id are
			// read from the revision itself.
			itemIdLabel.setText(rev.getItem().getProperty("item_id")); //$NON-NLS-1$
			itemNameLabel.setText(rev.getProperty("object_name")); //$NON-NLS-1$
			itemRevisionLabel.setText(rev.getProperty("item_revision_id")); //$NON-NLS-1$
		}

		JPanel panel = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));
		panel.setBorder(new TitledBorder(new EtchedBorder()));

		// 工序号:OpNo
		IMANProperty iman_opNo = form.getFormIMANProperty("OpNo");
		// OpNo is the only property here whose renderer gets true as the first flag; all seven
		// pass true as the second.
		DrameVikPropertyRendererComponent dramevik_opNo = new DrameVikPropertyRendererComponent(iman_opNo, true, true);

		// 承制单位:OfferUnit
		IMANProperty iman_offerUnit = form.getFormIMANProperty("OfferUnit");
		DrameVikPropertyRendererComponent dramevik_offerUnit = new DrameVikPropertyRendererComponent(iman_offerUnit, false, true);

		// 工艺方法:MEP_Method
		IMANProperty iman_MEP_Method = form.getFormIMANProperty("MEP_Method");
		DrameVikPropertyRendererComponent dramevik_MEP_Method = new DrameVikPropertyRendererComponent(iman_MEP_Method, false, true);

		// 关键工序:IsKeyOp0
		IMANProperty iman_IsKeyOp = form.getFormIMANProperty("IsKeyOp0");
		DrameVikPropertyRendererComponent dramevik_IsKeyOp = new DrameVikPropertyRendererComponent(iman_IsKeyOp, false, true);

		// 控制点项目:ControlProj
		IMANProperty iman_ControlProj = form.getFormIMANProperty("ControlProj");
		DrameVikPropertyRendererComponent dramevik_ControlProj = new DrameVikPropertyRendererComponent(iman_ControlProj, false, true);

		// 硬度:Hardness
		IMANProperty iman_Hardness = form.getFormIMANProperty("Hardness");
		DrameVikPropertyRendererComponent dramevik_Hardness = new DrameVikPropertyRendererComponent(iman_Hardness, false, true);

		// 备注:Remark
		IMANProperty iman_Remark = form.getFormIMANProperty("Remark");
		DrameVikPropertyRendererComponent dramevik_Remark = new DrameVikPropertyRendererComponent(iman_Remark, false, true);

		// Rows 1 to 7 are added in the same order as the Vector below, so validation messages
		// follow the on-screen order.
		panel.add("1.1.right.center.preferred.preferred", new JLabel(dramevik_opNo.getPropertyDisplayName()));
		panel.add("1.2.left.center.preferred.preferred", dramevik_opNo.getPropertyRenderer());

		panel.add("2.1.right.center.preferred.preferred", new JLabel(dramevik_offerUnit.getPropertyDisplayName()));
		panel.add("2.2.left.center.preferred.preferred", dramevik_offerUnit.getPropertyRenderer());

		panel.add("3.1.right.center.preferred.preferred", new JLabel(dramevik_MEP_Method.getPropertyDisplayName()));
		panel.add("3.2.left.center.preferred.preferred", dramevik_MEP_Method.getPropertyRenderer());

		panel.add("4.1.right.center.preferred.preferred", new JLabel(dramevik_IsKeyOp.getPropertyDisplayName()));
		panel.add("4.2.left.center.preferred.preferred", dramevik_IsKeyOp.getPropertyRenderer());

		panel.add("5.1.right.center.preferred.preferred", new JLabel(dramevik_ControlProj.getPropertyDisplayName()));
		panel.add("5.2.left.center.preferred.preferred", dramevik_ControlProj.getPropertyRenderer());

		panel.add("6.1.right.center.preferred.preferred", new JLabel(dramevik_Hardness.getPropertyDisplayName()));
		panel.add("6.2.left.center.preferred.preferred", dramevik_Hardness.getPropertyRenderer());

		panel.add("7.1.right.center.preferred.preferred", new JLabel(dramevik_Remark.getPropertyDisplayName()));
		panel.add("7.2.left.center.preferred.preferred", dramevik_Remark.getPropertyRenderer());

		propertyRendererComponents.add(dramevik_opNo);
		propertyRendererComponents.add(dramevik_offerUnit);
		propertyRendererComponents.add(dramevik_MEP_Method);
		propertyRendererComponents.add(dramevik_IsKeyOp);
		propertyRendererComponents.add(dramevik_ControlProj);
		propertyRendererComponents.add(dramevik_Hardness);
		propertyRendererComponents.add(dramevik_Remark);

		setLayout(new BorderLayout());
		add("Center", new JScrollPane(panel));
	}

	/**
	 * If the form was rejected in the constructor, nothing is locked or saved.
	 */
	public void saveRendering()
	{
		if (form == null) return;

		try
		{

			// The finally block releases the lock on every exit, including the early returns for
			// blank required fields.
			form.lock();

			Vector allNewValues = new Vector();

			for(int i = 0; i < propertyRendererComponents.size(); i++)
			{

				DrameVikPropertyRendererComponent renderer = (DrameVikPropertyRendererComponent) propertyRendererComponents.get(i);

				// Fetched even for renderers that the next check skips.
				Object newValue = renderer.getEditableValue(true);

				// Skipped renderers are left out of the array given to setIMANProperties.
				if(!renderer.isPropertyEnabled() || !renderer.isPropertyModifiable())
					continue;

				if(renderer.isPropertyRequired())
				{

					// Null, or text that is empty after trimming, counts as missing.
					Object Obj = renderer.getEditableValue(false);

					if(Obj == null)
					{
						MessageBox.post((new StringBuffer()).append(renderer.getIMANProperty().getPropertyDisplayName()).append("不能为空").toString(), "消息", 1);
						// Leaving here skips setIMANProperties and save, so values already passed
						// to saveValueData earlier in this loop are not saved to the form.
						return;
					}
					if(Obj.toString().trim().length() < 1)
					{
						MessageBox.post((new StringBuffer()).append(renderer.getIMANProperty().getPropertyDisplayName()).append("不能为空").toString(), "消息", 1);
						return;
					}
				}

				// A property with a null value is still collected and sent to the form.
				if(newValue != null)
					renderer.saveValueData(newValue);

				allNewValues.add(renderer.getIMANProperty());
			}

			IMANProperty allNewValuesArray[] = new IMANProperty[allNewValues.size()];
			for(int i = 0; i < allNewValuesArray.length; i++)
				allNewValuesArray[i] = (IMANProperty) allNewValues.get(i);

			// The collected properties are set on the form together, then one save follows.
			form.setIMANProperties(allNewValuesArray);

			form.save();

		}
		catch(Exception exception)
		{
			// Errors are printed and also posted in a message box; the unlock below still runs.
			exception.printStackTrace();
			MessageBox.post(exception);
		}
		finally
		{
			try
			{
				// An unlock failure is only printed.
				form.unlock();
			}
			catch(IMANException exception)
			{
				exception.printStackTrace();
			}
		}
	}

	/**
	 * A missing class surfaces as NoClassDefFoundError, an unchecked error.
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
	 * Filled lazily by the constructor's type check and shared by all instances.
	 */
	static Class class$com$velnerix$iman$kernel$IMANComponentForm;
}
