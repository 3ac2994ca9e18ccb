/*
 * Shows a form's seven fixed properties as a two-column label/editor grid in a scroll pane and
 * writes edited values back to the form. The constructor builds the grid only when the component
 * is a form, keeping it in `form` for later. `loadRendering` fills `propertyRendererComponents` in
 * row order. `saveRendering` walks that list to check required fields, apply values and save the
 * form under a lock.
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

public class GeneralMEOPRevMaster extends AbstractRendering
{

	private static final long	serialVersionUID				= 1L;
	private IMANComponentForm	form;
	/**
	 * Filled by `loadRendering` with one renderer per grid row, in row order; `saveRendering`
	 * reads it back in that order.
	 */
	private Vector				propertyRendererComponents	= new Vector();
	
	public GeneralMEOPRevMaster(IMANComponent component) throws Exception{
	    super(component);
		// `IMANComponentForm_Type` is set by the static initializer before any instance exists.
		// When the check fails, `form` stays null, no grid is built, and `saveRendering` later
		// returns at once.
		if (IMANComponentForm_Type.isInstance(component))
		{
			form = (IMANComponentForm) component;
			loadRendering();					
		}else{
		
			MessageBox.post("Construct function failer to load rendering!", "Error", 3);
			
		}	
	}	
	
	/**
	 * 获取引用此表单的版本（itemRev）
	 * 
	 * @return IMANComponentItemRevision
	 * @throws IMANException
	 */
	private IMANComponentItemRevision getReferenceItemRevision() throws IMANException
	{
		IMANComponentItemRevision itemRev = null;
		// Only the first referencing context is examined. The result is null when nothing
		// references the form or the first referrer is not an item revision.
		AIFComponentContext[] contexts = form.whereReferenced();
		
		if (contexts.length > 0)
		{			
			if (contexts[0].getComponent() instanceof IMANComponentItemRevision)
			{
				itemRev = (IMANComponentItemRevision)contexts[0].getComponent();
			}
		}
		return itemRev;
	}
	
	private String getDisplayName(String name)
	{
		Registry registry = Registry.getRegistry(this);
		// The key is the form type, the property name and `.DISPLAYNAME`, joined with dots. The
		// literal `"Null"` acts as the not-found default, so a missing entry returns the raw name.
		// An entry whose value is itself `"Null"` does the same.
		String keyname = form.getType() + "." + name + ".DISPLAYNAME";
		if ("Null".equals(registry.getString(keyname, "Null")))
			return name;
		else
			return registry.getString(keyname);
	}
	
	public void loadRendering() throws IMANException
	{		
		JPanel panel = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));
		panel.setBorder(new TitledBorder(new EtchedBorder()));

		IMANComponentItemRevision itemRev = getReferenceItemRevision();		
		// The labels default to two spaces and are only overwritten when a referencing revision
		// exists. The item id comes from the revision's item, not from the revision itself.
		JLabel itemId = new JLabel("  ");
		JLabel itemName = new JLabel("  ");
		JLabel itemRevision = new JLabel("  ");
		if (itemRev != null)
		{
			itemId.setText(itemRev.getItem().getProperty("item_id"));
			itemName.setText(itemRev.getProperty("object_name"));
			itemRevision.setText(itemRev.getProperty("item_revision_id"));
		}
						
		IMANProperty opNo_p=form.getFormIMANProperty("OpNo");
		// The first boolean argument is true only for `OpNo`; all seven properties pass true as
		// the second.
		DrameVikPropertyRendererComponent opNo = new DrameVikPropertyRendererComponent(opNo_p, true, true);	
		IMANProperty offerUnit_p=form.getFormIMANProperty("OfferUnit");
		DrameVikPropertyRendererComponent offerUnit = new DrameVikPropertyRendererComponent(offerUnit_p, false, true);
		IMANProperty mep_Method_p=form.getFormIMANProperty("MEP_Method");
		DrameVikPropertyRendererComponent mep_Method = new DrameVikPropertyRendererComponent(mep_Method_p, false, true);
		IMANProperty isKeyOp_p=form.getFormIMANProperty("IsKeyOp0");
		DrameVikPropertyRendererComponent isKeyOp = new DrameVikPropertyRendererComponent(isKeyOp_p, false, true);
		IMANProperty controlProj_p=form.getFormIMANProperty("ControlProj");	
		DrameVikPropertyRendererComponent controlProj = new DrameVikPropertyRendererComponent(controlProj_p, false, true);
		IMANProperty yingdu_p=form.getFormIMANProperty("Hardness");
		DrameVikPropertyRendererComponent yingdu = new DrameVikPropertyRendererComponent(yingdu_p, false, true);
		IMANProperty remark_p=form.getFormIMANProperty("Remark");
		DrameVikPropertyRendererComponent remark = new DrameVikPropertyRendererComponent(remark_p, false, true);	
		
		// Each constraint string starts with row then column: the display-name label sits
		// right-aligned in column 1, and the editor sits left-aligned in column 2 of the same row.
		panel.add("1.1.right.center.preferred.preferred",new JLabel(opNo.getPropertyDisplayName()));
		panel.add("1.2.left.center.preferred.preferred",opNo.getPropertyRenderer());
		panel.add("2.1.right.center.preferred.preferred",new JLabel(offerUnit.getPropertyDisplayName()));
		panel.add("2.2.left.center.preferred.preferred",offerUnit.getPropertyRenderer());
		panel.add("3.1.right.center.preferred.preferred",new JLabel(mep_Method.getPropertyDisplayName()));
		panel.add("3.2.left.center.preferred.preferred",mep_Method.getPropertyRenderer());
		panel.add("4.1.right.center.preferred.preferred",new JLabel(isKeyOp.getPropertyDisplayName()));
		panel.add("4.2.left.center.preferred.preferred",isKeyOp.getPropertyRenderer());
		panel.add("5.1.right.center.preferred.preferred",new JLabel(controlProj.getPropertyDisplayName()));
		panel.add("5.2.left.center.preferred.preferred",controlProj.getPropertyRenderer());
		panel.add("6.1.right.center.preferred.preferred",new JLabel(yingdu.getPropertyDisplayName()));
		panel.add("6.2.left.center.preferred.preferred",yingdu.getPropertyRenderer());
		panel.add("7.1.right.center.preferred.preferred",new JLabel(remark.getPropertyDisplayName()));
		panel.add("7.2.left.center.preferred.preferred",remark.getPropertyRenderer());
		propertyRendererComponents.add(opNo);
		propertyRendererComponents.add(offerUnit);
		propertyRendererComponents.add(mep_Method);
		propertyRendererComponents.add(isKeyOp);
		propertyRendererComponents.add(controlProj);
		propertyRendererComponents.add(yingdu);
		propertyRendererComponents.add(remark);
        this.setLayout(new BorderLayout());
        this.add("Center", new JScrollPane(panel));     
}	

	public void saveRendering()
	{
		if (form == null) return;
		try
		{
			// The lock is released in the `finally` block on every exit path: the early return for
			// an empty required field, an exception, or normal completion. It is released even
			// when `lock` itself throws.
			form.lock();

			int i = 0;
			Vector editableProperties = new Vector();

			DrameVikPropertyRendererComponent rendererCom;
			for (i = 0; i < propertyRendererComponents.size(); i++)
			{
				rendererCom = (DrameVikPropertyRendererComponent) propertyRendererComponents.get(i);
				// The value is read with `true` before the enabled/modifiable check, while the
				// required check reads it again with `false`.
				Object obj = rendererCom.getEditableValue(true);
				if (rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable())
				{
					if (rendererCom.isPropertyRequired())
					{
						Object object = rendererCom.getEditableValue(false);
						// A null value or one that is blank after trimming stops the whole save:
						// nothing collected so far is written, and the message names the
						// property's display name.
						if (object == null || object.toString().trim().length() < 1)
						{
							MessageBox.post(rendererCom.getIMANProperty().getPropertyDisplayName() + "不能为空", "消息", 1);
							return;
						}
					}

					if (obj != null)
						rendererCom.saveValueData(obj);

					// Only properties that are both enabled and modifiable reach the batch. If
					// none qualify, an empty array is passed and the form is still saved.
					editableProperties.add(rendererCom.getIMANProperty());
				}
			}

			// write all changed properties at once
			IMANProperty[] saveProperties = new IMANProperty[editableProperties.size()];
			for (i = 0; i < saveProperties.length; i++)
			{
				saveProperties[i] = (IMANProperty) editableProperties.get(i);
			}

			// All collected properties are written in one call before `save` persists the form.
			form.setIMANProperties(saveProperties);
			form.save();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			MessageBox.post(ex);
		}
		finally
		{
			try
			{
				form.unlock();
			}
			catch (IMANException e)
			{
				e.printStackTrace();
			}
		}
	}		
	static Class IMANComponentForm_Type;
	static Class loadClass(String className)
	  {
	    try
	    {
	      // Converting `ClassNotFoundException` into `NoClassDefFoundError` makes a missing form
	      // class fail this class's static initialization instead of leaving
	      // `IMANComponentForm_Type` null.
	      return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	      throw new NoClassDefFoundError(e.getMessage());
	    }
	  }
	  static
	  {
	    IMANComponentForm_Type =  loadClass("com.velnerix.iman.kernel.IMANComponentForm");
	  }
}
