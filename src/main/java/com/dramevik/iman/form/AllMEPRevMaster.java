/*
 * Renders a form as an eight-row property panel and writes the edited values back to it. The
 * constructor accepts only form components. It then calls loadRendering, which fills three
 * read-only labels from the item revision that references the form. loadRendering also builds
 * editable renderers for five form properties and keeps them in propertyRendererComponents. When
 * an MEProcess revision references the form, the part-number field is prefilled with the item_id
 * of that revision's IMAN_METarget item revision. saveRendering later walks the same renderer
 * list, checks required fields, and saves the form between lock and unlock.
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
import com.velnerix.util.iTextField;
import com.dramevik.iman.util.CustomizeUtilities;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class AllMEPRevMaster extends AbstractRendering {
	private IMANComponentForm form;
	/**
	 * Holds the five editable renderers in panel order. It is filled only by loadRendering, and
	 * saveRendering checks and saves the renderers in this same order.
	 */
	private Vector propertyRendererComponents = new Vector();
    /**
     * These Class objects are resolved by loadClass on first use and then reused by every
     * instance, since the fields are static.
     */
    static Class formClass;
    static Class mepRevisionClass;
    static Class itemRevisionClass;
	public AllMEPRevMaster(IMANComponent component) throws java.lang.Exception {
		super(component);
		//加载组件
		if ((formClass == null ? formClass = loadClass("com.velnerix.iman.kernel.IMANComponentForm") : formClass).isInstance(component)) {
			form = (IMANComponentForm) component;
			loadRendering();
		} else {
			MessageBox.post("Construct function failed to load rendering !",
					"Error", 3);
		}
	}
	
    /**
     * Get Item Revsion Component reference of this Form
     *
     * @return IMANComponentItemRevision
     * @throws IMANException
     * @directed
     */
    private IMANComponentItemRevision getReferenceItemRevision() throws IMANException {
        // Only the first where-referenced context is examined. When there are no contexts, or the
        // first is not an item revision, null is returned and the header labels keep their blank
        // placeholders.
        IMANComponentItemRevision itemRev = null;
        AIFComponentContext[] contexts = form.whereReferenced();
        if (contexts.length>0 && contexts[0].getComponent() instanceof IMANComponentItemRevision){
            itemRev = (IMANComponentItemRevision)contexts[0].getComponent();
        }
        return itemRev;
    }
    
	/**
	 * Get the Property's Display name from the giving Property name
	 * 
	 * @param String
	 *            name
	 * @return String
	 * @directed
	 */
	private String getDisplayName(String name) {
		Registry registry = Registry.getRegistry(this);
		String keyname = form.getType() + "." + name + ".DISPLAYNAME";
		// The key joins the form type, the property name and DISPLAYNAME with dots; type X and
		// name item_id give X.item_id.DISPLAYNAME. The default "Null" marks a missing key, so the
		// raw name is shown. A stored value of exactly Null also falls back to the name.
		if ("Null".equals(registry.getString(keyname, "Null"))) {
			return name;
		} else {
			return registry.getString(keyname);
		}
	}
	
	/**
	 * Load load Rendering Componenets
	 * 
	 * @throws IMANException
	 * @directed
	 */
	public void loadRendering() throws IMANException {


		IMANComponentItemRevision itemRev = getReferenceItemRevision();
		// The blank placeholders keep the label rows sized when no referencing item revision
		// exists.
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

		IMANProperty gongyiguichengbianzhijieduan_p = form
				.getFormIMANProperty("WorkPhase");
		DrameVikPropertyRendererComponent gongyiguichengbianzhijieduan = new DrameVikPropertyRendererComponent(
				gongyiguichengbianzhijieduan_p, true, true);
		IMANProperty linjianpeijiandaihao_p = form.getFormIMANProperty("PartNo");
		DrameVikPropertyRendererComponent linjianpeijiandaihao = new DrameVikPropertyRendererComponent(
				linjianpeijiandaihao_p, true, true);
		IMANComponent mepCom = getMEProcessRevision();
		// The prefill runs only when the process revision and its target part both exist and the
		// renderer is an iTextField. Otherwise the stored PartNo value is shown. A prefilled value
		// is what saveRendering later reads and writes.
		if(mepCom !=null){
			IMANComponent itemComp = getMETargetPart(mepCom);
			if(itemComp != null){
                JComponent component = linjianpeijiandaihao.getPropertyRenderer();
                if(component instanceof iTextField){
                    ((iTextField)component).setText(itemComp.getProperty("item_id"));
                }
			}
		}
		IMANProperty bianzhidanwei_p = form.getFormIMANProperty("OfferUnit");
		DrameVikPropertyRendererComponent bianzhidanwei = new DrameVikPropertyRendererComponent(
				bianzhidanwei_p, true, true);
		IMANProperty shifoushoujianjianding_p = form
				.getFormIMANProperty("IsFirIdentify");
		DrameVikPropertyRendererComponent shifoushoujianjianding = new DrameVikPropertyRendererComponent(
				shifoushoujianjianding_p, false, true);
		IMANProperty beizhu_p = form.getFormIMANProperty("Remark");
		DrameVikPropertyRendererComponent beizhu = new DrameVikPropertyRendererComponent(
				beizhu_p, false, true);
		// Each row pairs a label at position .1 with its value at position .2. Rows 1 to 3 show
		// item revision data and rows 4 to 8 show the editable form properties.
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
				gongyiguichengbianzhijieduan.getPropertyDisplayName()));
		panel.add("4.2.left.center.preferred.preferred",
				gongyiguichengbianzhijieduan.getPropertyRenderer());
		panel.add("5.1.right.center.preferred.preferred", new JLabel(
				linjianpeijiandaihao.getPropertyDisplayName()));
		panel.add("5.2.left.center.preferred.preferred",
				linjianpeijiandaihao.getPropertyRenderer());
		panel.add("6.1.right.center.preferred.preferred", new JLabel(
				bianzhidanwei.getPropertyDisplayName()));
		panel.add("6.2.left.center.preferred.preferred",
				bianzhidanwei.getPropertyRenderer());
		panel.add("7.1.right.center.preferred.preferred", new JLabel(
				shifoushoujianjianding.getPropertyDisplayName()));
		panel.add("7.2.left.center.preferred.preferred",
				shifoushoujianjianding.getPropertyRenderer());
		panel.add("8.1.right.center.preferred.preferred", new JLabel(beizhu
				.getPropertyDisplayName()));
		panel.add("8.2.left.center.preferred.preferred", beizhu
				.getPropertyRenderer());
		
		// Only these five renderers take part in saving; the three header labels are display-only.
		propertyRendererComponents.add(gongyiguichengbianzhijieduan);
		propertyRendererComponents.add(linjianpeijiandaihao);
		propertyRendererComponents.add(bianzhidanwei);
		propertyRendererComponents.add(shifoushoujianjianding);
		propertyRendererComponents.add(beizhu);
		// The panel is wrapped in a scroll pane so that all eight rows stay reachable when the
		// rendering area is small.
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, new JScrollPane(panel));
	}
    
    public IMANComponent getMEProcessRevision() throws IMANException
    {
        // Delegates the search to CustomizeUtilities with the MEProcess revision class and the
        // type string shown. loadRendering treats a null result as meaning there is no process
        // revision.
        IMANComponent mepRev = CustomizeUtilities.getWhereReferencedComponent(
                form, (mepRevisionClass == null ? mepRevisionClass = loadClass("com.velnerix.iman.kernel.IMANComponentMEProcessRevision") : mepRevisionClass) , "总工艺 Revision");
        return mepRev;
    }

    public IMANComponent getMETargetPart(IMANComponent mepRev)
    {
        // Looks for an item revision related to mepRev through the IMAN_METarget relation.
        // loadRendering uses its item_id only when the result is not null.
        IMANComponent targetComponent = CustomizeUtilities.getRelatedComponent(mepRev, (itemRevisionClass == null ? itemRevisionClass = loadClass("com.velnerix.iman.kernel.IMANComponentItemRevision") : itemRevisionClass),null, "IMAN_METarget");
        return targetComponent;
    }
    
	/**
	 * Save Rendering Componenet
	 * 
	 * @throws java.lang.Exception
	 * @directed
	 */
	public void saveRendering() {
		// form is null only when the constructor rejected the component.
		if (form == null) return;
		// 在这里实现(Overwrite)保存Form的值
        try {
            // The finally block releases the lock on every path, including the early return for an
            // empty required field.
            form.lock();
            Vector editableProperties = new Vector();
            //遍历组件
            for (int i = 0; i < propertyRendererComponents.size(); i++) {
            	DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent) propertyRendererComponents
                        .get(i);
                // The value is read before the enabled and modifiable checks, but it is only used
                // for renderers that pass them.
                Object value = rendererCom.getEditableValue(true);
                if (rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable()) {
                	if (rendererCom.isPropertyRequired()) {
                        Object requiredValue = rendererCom.getEditableValue(false);
                        // A null value, or one that is blank after trimming, fails the check. The
                        // message names the property, and the return skips setIMANProperties and
                        // save, so nothing from this pass reaches the form.
                        if (requiredValue == null || requiredValue.toString().trim().length() < 1){
                        	MessageBox.post(rendererCom.getIMANProperty()
                                    .getPropertyDisplayName()+ " 不能为空", "消息", 1);
                            return;
                        }
                    }
                    // A null editable value leaves the property's data untouched, but the property
                    // is still included in the save.
                    if (value != null) {
                    	rendererCom.saveValueData(value);
                    }
                    editableProperties.add(rendererCom.getIMANProperty());
                }
            }

            // Copies the collected properties into an array, in renderer order, for
            // setIMANProperties.
            IMANProperty[] saveProperties = new IMANProperty[editableProperties.size()];
            for (int j = 0; j < saveProperties.length; j++) {
                saveProperties[j] = (IMANProperty) editableProperties.get(j);
            }
            form.setIMANProperties(saveProperties);
            form.save();
        } catch (Exception e) {
            // Any failure in locking, transferring values or saving is printed and shown to the
            // user rather than rethrown.
            e.printStackTrace();
            MessageBox.post(e);
        } finally{
            try {
                // An unlock failure is only printed, so it does not replace the outcome already
                // shown.
                form.unlock();
            } catch (Exception imane) {
                imane.printStackTrace();
            }
        }
	}
	
	  static Class loadClass(String className)
	    {
	        try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				// A missing class surfaces as NoClassDefFoundError, an unchecked error, so the
				// lazy lookups need no ClassNotFoundException handling.
				throw new NoClassDefFoundError(e.getMessage());
			}
	    }
}
