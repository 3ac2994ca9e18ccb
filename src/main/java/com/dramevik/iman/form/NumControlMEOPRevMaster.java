/*
 * Builds a Swing panel that shows eight properties of a form and writes edits back to it. The
 * constructor checks that the component is a form, keeps it, and calls loadRendering.
 * loadRendering fetches each named form property, wraps it in a DrameVikPropertyRendererComponent,
 * lays out label and editor pairs, and records every wrapper in propertyRendererComponents. Before
 * display, an empty OpidRev is filled from the item revision that references the form.
 * saveRendering later walks the recorded wrappers in the order they were added, checks required
 * values, writes the edited values, and saves the form between a lock and an unlock.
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

public class NumControlMEOPRevMaster extends AbstractRendering {
	/**
	 * Stays null when the constructor is given a component that is not a form; saveRendering
	 * checks this before touching it.
	 */
	private IMANComponentForm form;
	// keep track of property renderer components
	private Vector propertyRendererComponents = new Vector();

	
	public  NumControlMEOPRevMaster(IMANComponent icom) throws Exception {
		super(icom);
		
		
		Class formClass;
		// The Class object for IMANComponentForm is resolved by name on the first construction and
		// cached in the static field, so later instances skip the lookup.
		if (class$com$velnerix$iman$kernel$IMANComponentForm == null) {
			class$com$velnerix$iman$kernel$IMANComponentForm = formClass = class$("com.velnerix.iman.kernel.IMANComponentForm");
		} else
			formClass = class$com$velnerix$iman$kernel$IMANComponentForm;
		// For a non-form component no panel is built and form stays null, leaving an empty
		// rendering whose saveRendering does nothing.
		if (formClass.isInstance(icom)){
			
			this.form = (IMANComponentForm) icom;
			loadRendering();
			
		} else
			MessageBox.post("Construct function failed to load rendering !",
					"Error", 3);
			
		
		
	}
	 /**
	  * Returns the component in the first whereReferenced entry when it is an item revision.
	  * Returns null when there are no referrers or the first one is some other type, even if a
	  * later entry is a revision.
	  */
	 private IMANComponentItemRevision getReferenceItemRevision() throws IMANException {
	        IMANComponentItemRevision itemRev = null;
	        AIFComponentContext aifccontexts[] = form.whereReferenced();

	        if (aifccontexts.length > 0 && (aifccontexts[0].getComponent()instanceof IMANComponentItemRevision))
	        {
	        	itemRev = (IMANComponentItemRevision)aifccontexts[0].getComponent();
	        }
	        return itemRev;
	    }
	private String getDisplayName(String propName) {
        Registry registry = Registry.getRegistry(this);
        String formType = form.getType();
        String keyname = new StringBuffer().append(formType).append(".").append(propName).append(
                ".DISPLAYNAME").toString();
        if ("Null".equals(registry.getString(keyname, "Null"))) {
            return propName;
        } else {
            return registry.getString(keyname);
        }
    }
	public void loadRendering() throws IMANException {
		// first setup up display panel that uses PropertyLayout for its
		// layout manager
		JPanel panel = new JPanel(new PropertyLayout(8, 8, 5, 5, 10, 5));
		panel.setBorder(new TitledBorder(new EtchedBorder()));
		// now use the individual DrameVikPropertyRendererComponent's to display
		// the property values
		
		IMANProperty gongxuhao_p = form.getFormIMANProperty("OpNo");
		DrameVikPropertyRendererComponent gongxuhao = new DrameVikPropertyRendererComponent(gongxuhao_p, true, true);		
				
		
		IMANProperty opRid_p = form.getFormIMANProperty("OpidRev");
		String opRidValue=opRid_p.getStringValue();
		// fill an empty OpidRev with "item_id/item_revision_id" of the referencing revision
		if(opRidValue==null||opRidValue.trim().length()<1){
			IMANComponentItemRevision revision=this.getReferenceItemRevision();
			if(revision!=null){
				String id=revision.getItem().getProperty("item_id");
				String revid=revision.getProperty("item_revision_id");
				// For item_id A100 and item_revision_id B the stored value becomes A100/B; with no
				// referencing revision the property stays empty.
				opRid_p.setStringValue(id+"/"+revid);
			}
		}
		
		// The renderer is built after the value is set, so it shows the filled-in OpidRev. Because
		// opRid is tracked like the others, saveRendering can write that value back.
		DrameVikPropertyRendererComponent opRid = new DrameVikPropertyRendererComponent(opRid_p, false, false);
		
		
		
		
		IMANProperty chengzhidanwei_p = form.getFormIMANProperty("OfferUnit");			
		DrameVikPropertyRendererComponent chengzhidanwei = new DrameVikPropertyRendererComponent(chengzhidanwei_p, false, true);		
				
		IMANProperty gongyifangfa_p = form.getFormIMANProperty("MEP_Method");			
		DrameVikPropertyRendererComponent gongyifangfa = new DrameVikPropertyRendererComponent(gongyifangfa_p, false, true);		
			
		IMANProperty shifouguanjiangongxu_p = form.getFormIMANProperty("IsKeyOp0");			
		DrameVikPropertyRendererComponent shifouguanjiangongxu = new DrameVikPropertyRendererComponent(shifouguanjiangongxu_p, false, true);			
		
		
		IMANProperty kongzhixiangmu_p = form.getFormIMANProperty("ControlProj");			
		DrameVikPropertyRendererComponent kongzhixiangmu = new DrameVikPropertyRendererComponent(kongzhixiangmu_p, false, true);		
				
		IMANProperty yingdu_p = form.getFormIMANProperty("Hardness");			
		DrameVikPropertyRendererComponent yingdu = new DrameVikPropertyRendererComponent(yingdu_p, false, true);
		
		IMANProperty beizhu_p = form.getFormIMANProperty("Remark");			
		DrameVikPropertyRendererComponent beizhu = new DrameVikPropertyRendererComponent(beizhu_p, false, true);

		// Each constraint string puts a label built from the renderer's display name in column 1
		// and the editor in column 2, with rows 1 to 8 following the order of the properties
		// above.
		panel.add("1.1.right.center.preferred.preferred", new JLabel(gongxuhao
				.getPropertyDisplayName()));
		panel.add("1.2.left.center.preferred.preferred", gongxuhao
				.getPropertyRenderer());
		panel.add("2.1.right.center.preferred.preferred", new JLabel(opRid
				.getPropertyDisplayName()));

		panel.add("2.2.left.center.preferred.preferred", opRid
				.getPropertyRenderer());
		panel.add("3.1.right.center.preferred.preferred", new JLabel(chengzhidanwei
				.getPropertyDisplayName()));

		panel.add("3.2.left.center.preferred.preferred", chengzhidanwei
				.getPropertyRenderer());
		panel.add("4.1.right.center.preferred.preferred", new JLabel(gongyifangfa
				.getPropertyDisplayName()));

		panel.add("4.2.left.center.preferred.preferred", gongyifangfa
				.getPropertyRenderer());
		panel.add("5.1.right.center.preferred.preferred", new JLabel(shifouguanjiangongxu
				.getPropertyDisplayName()));

		panel.add("5.2.left.center.preferred.preferred", shifouguanjiangongxu
				.getPropertyRenderer());
		panel.add("6.1.right.center.preferred.preferred", new JLabel(kongzhixiangmu
				.getPropertyDisplayName()));

		panel.add("6.2.left.center.preferred.preferred", kongzhixiangmu
				.getPropertyRenderer());
		panel.add("7.1.right.center.preferred.preferred", new JLabel(yingdu
				.getPropertyDisplayName()));

		panel.add("7.2.left.center.preferred.preferred", yingdu
				.getPropertyRenderer());		
		panel.add("8.1.right.center.preferred.preferred", new JLabel(beizhu
				.getPropertyDisplayName()));

		panel.add("8.2.left.center.preferred.preferred", beizhu
				.getPropertyRenderer());
		// keep track of all property renderer components
		propertyRendererComponents.add(gongxuhao);
		propertyRendererComponents.add(opRid);
		propertyRendererComponents.add(chengzhidanwei);
		propertyRendererComponents.add(gongyifangfa);
		propertyRendererComponents.add(shifouguanjiangongxu);
		propertyRendererComponents.add(kongzhixiangmu);
		propertyRendererComponents.add(yingdu);
		propertyRendererComponents.add(beizhu);
		// BorderLayout replaces the rendering's layout so the scroll pane added as Center fills
		// the whole area.
		this.setLayout(new BorderLayout());
		// place the property panel into a scroll pane for easier viewing
		this.add("Center", new JScrollPane(panel));
	}

	public void saveRendering() {
		// Returning here, before the try, means no lock or unlock is attempted for a rendering
		// that never received a form.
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
				
				// The value to save is read before the enabled and modifiable checks. The required
				// check below reads a separate value with false, and only this first value decides
				// what saveValueData receives.
				Object obj = rendererCom.getEditableValue(true);
				
				// property must be modifiable and enabled before saving
				if (rendererCom.isPropertyEnabled()
						&& rendererCom.isPropertyModifiable()) {
					// An empty or blank required value posts a message naming the property and
					// returns. The finally block still unlocks the form, but nothing is pushed
					// with setIMANProperties or saved, although earlier renderers in the loop have
					// already run saveValueData.
					if (rendererCom.isPropertyRequired()) {
						Object objRequired = rendererCom.getEditableValue(false);
						if (objRequired == null
								|| objRequired.toString().trim().length() < 1) {
							MessageBox
									.post(rendererCom.getIMANProperty()
											.getPropertyDisplayName()
											+ "不能为空",
											"消息", 1);
							return;
						}
					}
					
					// A null value is not written, yet the property is still added to the list
					// sent to setIMANProperties below.
					if (obj != null) {
						
						rendererCom.saveValueData(obj);
					}
					// keep track of all save-able properties
					propChanged.add(rendererCom.getIMANProperty());
				}
			}
			
			
			// The Vector is copied into a typed array for setIMANProperties. The array is empty
			// when no renderer was both enabled and modifiable.
			IMANProperty[] aifpropChanged = new IMANProperty[propChanged
					.size()];
			for (int i = 0; i < aifpropChanged.length; i++) {
				aifpropChanged[i] = (IMANProperty) (propChanged.get(i));
			}
			form.setIMANProperties(aifpropChanged);
			// save form data
			form.save();
		}
		// display error message if exception occurs and dump stack trace
		catch (Exception exception) {
			// Any failure in locking, writing values or saving the form is reported in a dialog
			// and is not rethrown to the caller.
			exception.printStackTrace();
			MessageBox.post(exception);
		}
		// unlock form
		finally {
			// Unlocking runs after every path through the try, including the required-value return
			// and caught exceptions; a failed unlock is only printed.
			try {
				System.out.println("form unlock");				
				form.unlock();
			} catch (IMANException err) {
				err.printStackTrace();
			}
		}
	}

	/**
	 * Looks up a class by name, turning ClassNotFoundException into NoClassDefFoundError so the
	 * unchecked error can surface from the constructor.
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
