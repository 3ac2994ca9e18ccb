/*
 * Shows a form's nine properties as labelled editors, fills them from parallel name and value
 * arrays, and writes edits back to the form. The constructor keeps the component only if it is an
 * IMANComponentForm, and only then builds the panel through loadRendering. loadRendering builds
 * one renderer per property and stores it in propertyRendererComponents. setValues and
 * saveRendering then walk that list in the same order. If the component is not a form, form stays
 * null: no panel is built and saveRendering returns without doing anything.
 */
package com.dramevik.iman.frock.from;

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
import com.dramevik.iman.form.DrameVikPropertyRendererComponent;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FrockModifyRevMaster extends AbstractRendering {
    /**
     * Stays null when the constructor was given something other than a form. saveRendering checks
     * for that null before it touches the form.
     */
    private IMANComponentForm form;

    /**
     * Holds DrameVikPropertyRendererComponent objects in the order loadRendering adds them. That
     * order decides which required field saveRendering reports first when several are empty.
     */
    private Vector propertyRendererComponents = new Vector();
    
    public FrockModifyRevMaster(IMANComponent component) throws Exception {
        super(component);

       // For a component that is not a form, the code posts an error box and skips loadRendering,
       // so the rendering has no content.
       if (IMANComponentForm.class.isInstance(component)) {
            form = (IMANComponentForm) component;
            loadRendering();
        } else {
           
            MessageBox.post("Construct function failed to load rendering !",
                    "错误", 3);
        }
    }
    
    /**
     * Returns the first object that references the form, but only when it is an item revision.
     * When there are no referencing contexts, or the first one is some other type, it returns
     * null.
     */
    private IMANComponentItemRevision getReferenceItemRevision()
            throws IMANException {
        IMANComponentItemRevision itemRev = null;
        AIFComponentContext[] contexts = form.whereReferenced();

        if ((contexts.length > 0)
                && contexts[0].getComponent() instanceof IMANComponentItemRevision) {
            itemRev = (IMANComponentItemRevision) contexts[0].getComponent();
        }

        return itemRev;
    }
    
    /**
     * Builds the registry key as form type + "." + name + ".DISPLAYNAME". For the name "ApplyNo"
     * the key is "<form type>.ApplyNo.DISPLAYNAME". The "Null" default detects a missing key, and
     * in that case the raw property name is returned.
     */
    private String getDisplayName(String name) {
        Registry registry = Registry.getRegistry(this);
        String keyname = new StringBuffer().append(form.getType()).append(".")
                .append(name).append(".DISPLAYNAME").toString();

        if ((registry.getString(keyname, "Null")).equals("Null")) {
            return name;
        }

        return registry.getString(keyname);
    }
    /**
     * Each property gets a renderer constructed with the flags true, true. Each one then takes a
     * panel row: for row N its label goes at constraint N.1 (right-aligned) and its editor at N.2
     * (left-aligned).
     */
    public void loadRendering() throws IMANException {
        JPanel panel = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));

        IMANProperty applyNo_p = form.getFormIMANProperty("ApplyNo");
        DrameVikPropertyRendererComponent applyNo = new DrameVikPropertyRendererComponent(applyNo_p,
                true, true);
        
        IMANProperty workShop_p = form.getFormIMANProperty("WorkShop");
        DrameVikPropertyRendererComponent workShop = new DrameVikPropertyRendererComponent(workShop_p,
                true, true);
        
        IMANProperty productNo_p = form.getFormIMANProperty("ProductNo");
        DrameVikPropertyRendererComponent productNo = new DrameVikPropertyRendererComponent(productNo_p,
                true, true);
        
        IMANProperty productType_p = form.getFormIMANProperty("ProductType");
        DrameVikPropertyRendererComponent productType = new DrameVikPropertyRendererComponent(productType_p,
                true, true);
        
        IMANProperty partNo_p = form.getFormIMANProperty("PartNo");
        DrameVikPropertyRendererComponent partNo = new DrameVikPropertyRendererComponent(partNo_p,
                true, true);
        
        IMANProperty oPNo_p = form.getFormIMANProperty("OPNo");
        DrameVikPropertyRendererComponent oPNo = new DrameVikPropertyRendererComponent(oPNo_p,
                true, true);
        
        IMANProperty frockDrawingID_p = form.getFormIMANProperty("FrockDrawingID");
        DrameVikPropertyRendererComponent frockDrawingID = new DrameVikPropertyRendererComponent(frockDrawingID_p,
                true, true);
        
        IMANProperty frockType_p = form.getFormIMANProperty("FrockType");
        DrameVikPropertyRendererComponent frockType = new DrameVikPropertyRendererComponent(frockType_p,
                true, true);
        
        IMANProperty modifyReason_p = form.getFormIMANProperty("ModifyReason");
        DrameVikPropertyRendererComponent modifyReason = new DrameVikPropertyRendererComponent(modifyReason_p,
                true, true);
        
      
        // Labels use the renderer's own display name, not getDisplayName, so the registry is not
        // read here.
        panel.add("1.1.right.center.preferred.preferred",
                new JLabel(applyNo.getPropertyDisplayName()));
        panel.add("1.2.left.center.preferred.preferred",
                applyNo.getPropertyRenderer());

        panel.add("2.1.right.center.preferred.preferred",
                new JLabel(workShop.getPropertyDisplayName()));
        panel.add("2.2.left.center.preferred.preferred",
                workShop.getPropertyRenderer());
        
        panel.add("3.1.right.center.preferred.preferred",
                new JLabel(productNo.getPropertyDisplayName()));
        panel.add("3.2.left.center.preferred.preferred",
                productNo.getPropertyRenderer());
        
        panel.add("4.1.right.center.preferred.preferred",
                new JLabel(productType.getPropertyDisplayName()));
        panel.add("4.2.left.center.preferred.preferred",
                productType.getPropertyRenderer());
        
        panel.add("5.1.right.center.preferred.preferred",
                new JLabel(partNo.getPropertyDisplayName()));
        panel.add("5.2.left.center.preferred.preferred",
                partNo.getPropertyRenderer());
        
        panel.add("6.1.right.center.preferred.preferred",
                new JLabel(oPNo.getPropertyDisplayName()));
        panel.add("6.2.left.center.preferred.preferred",
                oPNo.getPropertyRenderer());
        
        panel.add("7.1.right.center.preferred.preferred",
                new JLabel(frockDrawingID.getPropertyDisplayName()));
        panel.add("7.2.left.center.preferred.preferred",
                frockDrawingID.getPropertyRenderer());
        
        panel.add("8.1.right.center.preferred.preferred",
                new JLabel(frockType.getPropertyDisplayName()));
        panel.add("8.2.left.center.preferred.preferred",
                frockType.getPropertyRenderer());
        
        panel.add("9.1.right.center.preferred.preferred",
                new JLabel(modifyReason.getPropertyDisplayName()));
        panel.add("9.2.left.center.preferred.preferred",
                modifyReason.getPropertyRenderer());
        
        // These nine adds must match the properties built above. Any property left out here is
        // shown in the panel but never filled by setValues or saved.
        this.propertyRendererComponents.add(applyNo);
        this.propertyRendererComponents.add(workShop);
        this.propertyRendererComponents.add(productNo);
        this.propertyRendererComponents.add(productType);
        
        this.propertyRendererComponents.add(partNo);
        this.propertyRendererComponents.add(oPNo);
        this.propertyRendererComponents.add(frockDrawingID);
        this.propertyRendererComponents.add(frockType);
        this.propertyRendererComponents.add(modifyReason);
        
        // The panel is wrapped in a scroll pane so all nine rows stay reachable when the rendering
        // is shorter than the panel.
        this.setLayout(new BorderLayout());
        this.add("Center", new JScrollPane(panel));
    }
    
    /**
     * names[k] pairs with values[k]. If either array is null or their lengths differ, the method
     * returns and changes nothing. A null value or one that is blank after trimming leaves the
     * editor's current value in place. When a name appears twice, each non-blank match is applied
     * in array order, so the last one wins: names {"ApplyNo","ApplyNo"} with values {"A1","A2"}
     * leaves "A2".
     */
    public void setValues(String[] names,Object[] values){
    	if((names == null)||(values == null))return;
    	if(names.length != values.length)return;
    	 for (int i = 0; i < this.propertyRendererComponents.size(); i++) {
    		 DrameVikPropertyRendererComponent propertyRenderer = (DrameVikPropertyRendererComponent) this.propertyRendererComponents.get(i);
             String name = propertyRenderer.getIMANProperty()
                                          .getPropertyName();
             for(int k=0;k<names.length;k++){
            	 if((name.equals(names[k]))&&(values[k] != null)&&(values[k].toString().trim().length()>0)){
            		 propertyRenderer.setUIFValue(values[k]);
            	 }
             }
         }
    }

    /**
     * The form is locked before any renderer is read, and the finally block unlocks it on every
     * path, including the early return after a validation error.
     */
    public void saveRendering() {
        if (form == null) return;
        try {
            form.lock();

            DrameVikPropertyRendererComponent rendererCom;
            Object obj;
            boolean error = false;
            Vector editableProperties = new Vector();

            for (int i = 0; i < this.propertyRendererComponents.size(); i++) {
                rendererCom = (DrameVikPropertyRendererComponent) this.propertyRendererComponents.get(i);

                // getEditableValue(true) supplies the value to store, while
                // getEditableValue(false) is used only for the empty check on required fields.
                obj = rendererCom.getEditableValue(true);

                // Disabled or read-only properties are neither checked nor collected, so they are
                // left out of the array passed to setIMANProperties.
                if (rendererCom.isPropertyEnabled()
                        && rendererCom.isPropertyModifiable()) {
                    if (rendererCom.isPropertyRequired()) {
                        Object object = rendererCom.getEditableValue(false);
                        // A required value that is null or blank after trimming stops the loop at
                        // that renderer. Renderers earlier in the list have already received
                        // saveValueData, but the form is neither given the properties nor saved.
                        if(object==null||object.toString().trim().length()<1){
                        	error= true;
                        	MessageBox.post(rendererCom.getPropertyDisplayName()+" 不能为空", "消息", 1);
                        	break;
                        }
                    }

                    if (obj != null) {
                        rendererCom.saveValueData(obj);
                    }

                    editableProperties.add(rendererCom.getIMANProperty());
                }
            }
            // This return still runs the finally block, so the form is unlocked.
            if(error)return;
            // The collected properties are copied into a typed array because setIMANProperties
            // takes IMANProperty[]. An empty array is passed when no property was editable.
            IMANProperty[] saveProperties = new IMANProperty[editableProperties.size()];

            for (int k = 0; k < saveProperties.length; k++) {
                saveProperties[k] = (IMANProperty) editableProperties.get(k);
            }

            form.setIMANProperties(saveProperties);
            form.save();
        } catch (Exception e) {
            e.printStackTrace();
            MessageBox.post(e);
        } finally {
            try {
                form.unlock();
            } catch (IMANException e2) {
                e2.printStackTrace();
            }
        }
    }
}
