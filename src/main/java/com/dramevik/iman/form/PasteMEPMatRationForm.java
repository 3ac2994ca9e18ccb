/*
 * Builds a mostly read-only Swing view of a form and writes its editable material properties back
 * on save. The constructor keeps the component only when it is a form, then calls loadRendering.
 * loadRendering walks from the form to a process revision that references it, and on to that
 * revision's target item revision. It reads identification and master-form values into disabled
 * fields. It also creates renderers for MatName, MatMark, MatStatus and MatTech, shows them in a
 * scroll pane and stores them in propertyRendererComponents, which saveRendering later reads under
 * form.lock and form.unlock.
 */
package com.dramevik.iman.form;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentMEProcessRevision;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.stylesheet.AbstractRendering;
import com.velnerix.util.MessageBox;
import com.velnerix.util.PropertyLayout;
import com.velnerix.util.Registry;
import com.velnerix.util.iTextArea;
import com.velnerix.util.iTextField;
import com.dramevik.iman.util.CustomizeUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PasteMEPMatRationForm extends AbstractRendering
{
  /**
   * Set only when the constructor's argument is a form; otherwise it stays null and saveRendering
   * returns without doing anything.
   */
  private IMANComponentForm             form;
  /**
   * Holds the renderers added by loadRendering; saveRendering iterates it in the same order to
   * validate values and collect properties.
   */
  private Vector  propertyRendererComponents = new Vector();

  public PasteMEPMatRationForm(IMANComponent arg0) throws Exception
  {
    super(arg0);
    // A non-form argument skips loadRendering, so no fields are built and the renderer list stays
    // empty; the user only sees the error box.
    if (IMANComponentForm.class.isInstance(arg0))
    {
      form = (IMANComponentForm)arg0;
      loadRendering();
    }
    else
      MessageBox.post("Construct function failed to load rendering !", "Error", 3);
  }

  private IMANComponentItemRevision getReferenceItemRevision() throws IMANException {
    IMANComponentItemRevision itemRev = null;
    AIFComponentContext[] contexts = form.whereReferenced();

    if ((contexts.length > 0) && 
      ((contexts[0].getComponent() instanceof IMANComponentItemRevision))) {
      itemRev = (IMANComponentItemRevision)contexts[0].getComponent();
    }

    return itemRev;
  }

  // Looks up "<formType>.<name>.DISPLAYNAME" in the registry, falling back to the raw name
  private String getDisplayName(String name)
  {
    Registry registry = Registry.getRegistry(this);
    // For form type T and name "item_id" the key is "T.item_id.DISPLAYNAME". "Null" serves as the
    // default to detect a missing key, so a stored value of exactly "Null" also yields the raw
    // name.
    String keyname = form.getType() + "." + name + ".DISPLAYNAME";
    if ("Null".equals(registry.getString(keyname, "Null")))
      return name;
    return registry.getString(keyname);
  }

  public void loadRendering()
    throws IMANException
  {
    IMANComponentMEProcessRevision mepRev = null;
    IMANComponentItemRevision itemRev = null;

    // Either lookup may find nothing; itemRev then stays null and the item fields below are left
    // blank instead of failing.
    IMANComponent mepComp = CustomizeUtilities.getWhereReferencedComponent(form, IMANComponentMEProcessRevision.class, null);

    if (mepComp != null)
    {
      mepRev = (IMANComponentMEProcessRevision)mepComp;
      // Follows the "IMAN_METarget" relation from the process revision to the item revision it
      // targets.
      IMANComponent itemComp = CustomizeUtilities.getRelatedComponent(mepRev, IMANComponentItemRevision.class, null, "IMAN_METarget");

      if (itemComp != null)
      {
        itemRev = (IMANComponentItemRevision)itemComp;
      }
    }

    // These fields only display data, so each one is disabled right after it is created.
    iTextField itemId = new iTextField(10);
    itemId.setEnabled(false);
    iTextField itemName = new iTextField(10);
    itemName.setEnabled(false);
    iTextField itemWeight = new iTextField(10);
    itemWeight.setEnabled(false);
    iTextField singleQty = new iTextField(10);
    iTextField singleBackupQty = new iTextField(10);
    iTextField wholeBackupQty = new iTextField(10);
    iTextField total = new iTextField(10);
    iTextField materialName = new iTextField(10);
    iTextField materialMark = new iTextField(10);
    iTextArea techCondition = new iTextArea(4, 30);
    techCondition.setBorder(BorderFactory.createLineBorder(Color.gray, 1));

    singleQty.setEnabled(false);
    singleBackupQty.setEnabled(false);
    wholeBackupQty.setEnabled(false);
    total.setEnabled(false);
    materialName.setEnabled(false);
    materialMark.setEnabled(false);
    techCondition.setEnabled(false);

    if (itemRev != null) {
      itemId.setText(itemRev.getItem().getProperty("item_id"));
      itemName.setText(itemRev.getItem().getProperty("object_name"));

      // Takes the first child under "IMAN_master_form_rev" as the master form; the [0] index
      // expects at least one such child, otherwise the resulting exception propagates out of
      // loadRendering.
      IMANComponentForm masterForm = (IMANComponentForm)itemRev.getChildren("IMAN_master_form_rev")[0].getComponent();

      // Double.toString formats the numeric weight, so 2.5 becomes "2.5" and 3 becomes "3.0".
      String weight = Double.toString(CustomizeUtilities.getFormPropertyDoubleValue(masterForm, "lbj_zl"));

      itemWeight.setText(weight);
      String materialMark_s = CustomizeUtilities.getFormPropertyStringValue(masterForm, "lbj_clph");

      materialMark.setText(materialMark_s);
      String techCondition_s = CustomizeUtilities.getFormPropertyStringValue(masterForm, "lbj_jsyq");

      techCondition.setText(techCondition_s);
    }

    // In each constraint string the leading numbers pick the cell and the words set alignment and
    // sizing: labels sit right-aligned in odd columns, and their fields sit left-aligned in the
    // even column after them.
    JPanel panel1 = new JPanel(new PropertyLayout(10, 10, 5, 5, 5, 5));
    panel1.setBorder(new TitledBorder(new EtchedBorder(), "\u96f6\u4ef6\u4fe1\u606f"));
    panel1.add("1.1.right.center.preferred.perferred", new JLabel(getDisplayName("item_id")));
    panel1.add("1.2.left.center.preferred.preferred", itemId);
    panel1.add("1.3.right.center.preferred.preferred", new JLabel(getDisplayName("object_name")));
    panel1.add("1.4.left.center.preferred.preferred", itemName);
    panel1.add("1.5.right.center.preferred.preferred", new JLabel(getDisplayName("NetWeight")));
    panel1.add("1.6.left.center.preferred.preferred", itemWeight);

    JPanel panel2 = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));
    panel2.setBorder(new TitledBorder(new EtchedBorder(), "\u96f6\u4ef6\u6570\u91cf"));
    panel2.add("1.1.right.center.preferred.preferred", new JLabel(getDisplayName("SingleQty")));
    panel2.add("1.2.left.center.preferred.preferred", singleQty);
    panel2.add("1.3.right.center.preferred.preferred", new JLabel(getDisplayName("SingleBackupQty")));
    panel2.add("1.4.left.center.preferred.preferred", singleBackupQty);
    panel2.add("1.5.right.center.preferred.preferred", new JLabel(getDisplayName("WholeBackupQty")));
    panel2.add("1.6.left.center.preferred.preferred", wholeBackupQty);
    panel2.add("1.7.right.center.preferred.preferred", new JLabel(getDisplayName("Total")));
    panel2.add("1.8.left.center.preferred.preferred", total);

    JPanel panel3 = new JPanel(new PropertyLayout());
    panel3.setBorder(new TitledBorder(new EtchedBorder(), "\u6750\u6599"));
    // Each form property gets a renderer built from its IMANProperty; the label text comes from
    // the renderer's own display name rather than from getDisplayName.
    IMANProperty matName_p = form.getFormIMANProperty("MatName");

    DrameVikPropertyRendererComponent matName = new DrameVikPropertyRendererComponent(matName_p, false, true);
    
    IMANProperty matMark_p = form.getFormIMANProperty("MatMark");

    DrameVikPropertyRendererComponent matMark = new DrameVikPropertyRendererComponent(matMark_p, false, true);
    IMANProperty matStatus_p = form.getFormIMANProperty("MatStatus");

    DrameVikPropertyRendererComponent matStatus = new DrameVikPropertyRendererComponent(matStatus_p, false, true);

    IMANProperty matTech_p = form.getFormIMANProperty("MatTech");

    DrameVikPropertyRendererComponent matTech = new DrameVikPropertyRendererComponent(matTech_p, false, true);
    panel3.add("1.1.right.center.preferred.preferred", new JLabel(matName.getPropertyDisplayName()));
    panel3.add("1.2.left.center.preferred.preferred", matName.getPropertyRenderer());
    panel3.add("1.3.right.center.preferred.preferred", new JLabel(matMark.getPropertyDisplayName()));
    panel3.add("1.4.left.center.preferred.preferred", matMark.getPropertyRenderer());

    panel3.add("1.5.right.center.preferred.preferred", new JLabel(matStatus.getPropertyDisplayName()));
    panel3.add("1.6.left.center.preferred.preferred", matStatus.getPropertyRenderer());
    panel3.add("2.1.right.center.preferred.preferred", new JLabel(matTech.getPropertyDisplayName()));
    panel3.add("2.2.left.center.preferred.preferred", matTech.getPropertyRenderer());

    // Only these four renderers are registered, so they are the only values saveRendering can
    // validate or write.
    propertyRendererComponents.add(matName);
    propertyRendererComponents.add(matMark);
    propertyRendererComponents.add(matStatus);
    propertyRendererComponents.add(matTech);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add("Center", panel3);

    // The whole content is wrapped in a scroll pane placed in the center of this rendering.
    setLayout(new BorderLayout());
    add("Center", new JScrollPane(panel));
  }

  /**
   * Returns at once when the constructor never set form. Otherwise the form is locked first and
   * unlocked in finally on every path, including the early return for a missing required value and
   * any exception.
   */
  public void saveRendering() { if (form == null) return; try
    {
      form.lock();

      Vector editableProperties = new Vector();
      for (int i = 0; i < propertyRendererComponents.size(); i++) {
        DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)propertyRendererComponents.get(i);

        // Read for every renderer, including ones skipped below; the value written back comes from
        // this call, while the required check uses getEditableValue(false).
        Object obj = rendererCom.getEditableValue(true);

        if (rendererCom.isPropertyEnabled()) {
          if (rendererCom.isPropertyModifiable())
          {
            if (rendererCom.isPropertyRequired()) {
              Object object = rendererCom.getEditableValue(false);

              // A null or whitespace-only value such as "  " trims to length 0 and stops the save.
              // A message names the property and the method returns before setIMANProperties and
              // form.save are reached.
              if ((object == null) || (object
                .toString().trim().length() < 1)) {
                MessageBox.post(rendererCom.getIMANProperty().getPropertyDisplayName() + "\u4e0d\u80fd\u4e3a\u7a7a", "\u6d88\u606f", 1);
                return;
              }
            }

            // A null value skips saveValueData, but the property is still added to the list passed
            // to setIMANProperties.
            if (obj != null) { rendererCom.saveValueData(obj);
            }

            editableProperties.add(rendererCom.getIMANProperty());
          }
        }
      }
      // Copies the collected properties into an array in list order; if no renderer was enabled
      // and modifiable, the array is empty and is still passed on.
      IMANProperty[] saveProperties = new IMANProperty[editableProperties.size()];
      for (int k = 0; k < saveProperties.length; k++) {
        saveProperties[k] = ((IMANProperty)editableProperties.get(k));
      }

      form.setIMANProperties(saveProperties);
      form.save();
    }
    catch (Exception e) {
      e.printStackTrace();
      // Any failure during locking, validation or saving is printed and shown to the user in a
      // message box.
      MessageBox.post(e);
    } finally {
      try {
        // Unlocking runs on every path; a failure here is only printed, not shown to the user.
        form.unlock();
      }
      catch (IMANException imane) {
        imane.printStackTrace();
      }
    }
  }
}
