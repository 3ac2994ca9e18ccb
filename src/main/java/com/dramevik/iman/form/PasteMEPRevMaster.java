/*
 * Shows the identification of the item revision that references this form as plain labels, next to
 * six editable form properties, and saves those properties back. The constructor accepts only a
 * form and then calls loadRendering. loadRendering takes the first where-referenced item revision,
 * fills three labels from it, and creates renderers for OfferUnit, MEP_Type, Factory, MainUnit,
 * CR_No and MEP_Kind. The renderers are kept in propertyRendererComponents, which saveRendering
 * walks while the form is locked to check required values, write edits and store the properties.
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

public class PasteMEPRevMaster extends AbstractRendering
{
  private IMANComponentForm             form;
  /**
   * Filled in the order the renderers are registered (MainUnit before Factory), which differs from
   * their row order on screen. saveRendering follows this list order, so the first empty required
   * field it reports follows it too.
   */
  private Vector  propertyRendererComponents = new Vector();

  public PasteMEPRevMaster(IMANComponent arg0) throws Exception
  {
    super(arg0);
    if (IMANComponentForm.class.isInstance(arg0))
    {
      form = (IMANComponentForm)arg0;
      loadRendering();
    }
    else
      MessageBox.post("Construct function failed to load rendering !", "Error", 3);
  }

  /**
   * Looks only at the first where-referenced context; if there is none, or it is not an item
   * revision, the result is null.
   */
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
    // For name "object_name" the key is "<form type>.object_name.DISPLAYNAME". The "Null" default
    // marks a missing entry, so a stored value of exactly "Null" is treated the same way.
    String keyname = form.getType() + "." + name + ".DISPLAYNAME";
    if ("Null".equals(registry.getString(keyname, "Null")))
      return name;
    return registry.getString(keyname);
  }

  public void loadRendering() throws IMANException
  {
    IMANComponentItemRevision itemRev = getReferenceItemRevision();

    // Each label starts as a run of spaces, so it keeps some width when no item revision is found
    // and its text is never set.
    JLabel itemId = new JLabel("       ");
    JLabel itemName = new JLabel("       ");
    JLabel itemRevision = new JLabel("       ");

    if (itemRev != null) {
      itemId.setText(itemRev.getProperty("item_id"));
      itemName.setText(itemRev.getProperty("object_name"));
      itemRevision.setText(itemRev.getProperty("item_revision_id"));
    }

    // Rows are placed by the first number in each constraint, so rows 6 through 9 below end up in
    // numeric order although they are added as 8, 9, 7, 6.
    JPanel panel = new JPanel(new PropertyLayout(8, 8, 5, 5, 10, 5));
    panel.setBorder(new TitledBorder(new EtchedBorder()));

    IMANProperty chengzhidanwei_p = form.getFormIMANProperty("OfferUnit");

    DrameVikPropertyRendererComponent chengzhidanwei = new DrameVikPropertyRendererComponent(chengzhidanwei_p, true, true);

    IMANProperty gongyileixing_p = form.getFormIMANProperty("MEP_Type");

    DrameVikPropertyRendererComponent gongyileixing = new DrameVikPropertyRendererComponent(gongyileixing_p, true, true);
    IMANProperty suoshuchang_p = form.getFormIMANProperty("Factory");
    DrameVikPropertyRendererComponent suoshuchang = new DrameVikPropertyRendererComponent(suoshuchang_p, false, true);

    IMANProperty zhuzhidanwei_p = form.getFormIMANProperty("MainUnit");

    DrameVikPropertyRendererComponent zhuzhidanwei = new DrameVikPropertyRendererComponent(zhuzhidanwei_p, true, true);

    IMANProperty genggaidanhao_p = form.getFormIMANProperty("CR_No");

    DrameVikPropertyRendererComponent genggaidanhao = new DrameVikPropertyRendererComponent(genggaidanhao_p, false, true);

    IMANProperty gongyixingzhi_p = form.getFormIMANProperty("MEP_Kind");

    DrameVikPropertyRendererComponent gongyixingzhi = new DrameVikPropertyRendererComponent(gongyixingzhi_p, true, true);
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
    panel.add("8.1.right.center.preferred.preferred", new JLabel(suoshuchang.getPropertyDisplayName()));
    panel.add("8.2.left.center.preferred.preferred", suoshuchang.getPropertyRenderer());
    panel.add("9.1.right.center.preferred.preferred", new JLabel(zhuzhidanwei.getPropertyDisplayName()));
    panel.add("9.2.left.center.preferred.preferred", zhuzhidanwei.getPropertyRenderer());
    panel.add("7.1.right.center.preferred.preferred", new JLabel(genggaidanhao.getPropertyDisplayName()));
    panel.add("7.2.left.center.preferred.preferred", genggaidanhao.getPropertyRenderer());

    panel.add("6.1.right.center.preferred.preferred", new JLabel(gongyixingzhi.getPropertyDisplayName()));
    panel.add("6.2.left.center.preferred.preferred", gongyixingzhi.getPropertyRenderer());

    propertyRendererComponents.add(chengzhidanwei);
    propertyRendererComponents.add(gongyileixing);
    propertyRendererComponents.add(zhuzhidanwei);
    propertyRendererComponents.add(suoshuchang);
    propertyRendererComponents.add(genggaidanhao);
    propertyRendererComponents.add(gongyixingzhi);

    setLayout(new BorderLayout());
    add("Center", new JScrollPane(panel));
  }

  public void saveRendering()
  {
    // A constructor argument that was not a form leaves form null, which makes this method do
    // nothing.
    if (form == null) return;
    try {
      form.lock();

      Vector editableProperties = new Vector();
      for (int i = 0; i < propertyRendererComponents.size(); i++) {
        DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)propertyRendererComponents.get(i);

        // Taken up front for every renderer; disabled or read-only renderers are then skipped
        // without using this value.
        Object obj = rendererCom.getEditableValue(true);

        if (rendererCom.isPropertyEnabled()) {
          if (rendererCom.isPropertyModifiable()) {
            if (rendererCom.isPropertyRequired()) {
              Object object = rendererCom.getEditableValue(false);

              // Whitespace-only text such as " " counts as empty. The user is told which property
              // is missing and the method returns; finally still unlocks the form, and no
              // properties are set or saved.
              if ((object == null) || (object
                .toString().trim().length() < 1)) {
                MessageBox.post(rendererCom.getIMANProperty().getPropertyDisplayName() + " \u4e0d\u80fd\u4e3a\u7a7a", "\u6d88\u606f", 1);
                return;
              }
            }

            // Only a non-null value is pushed into the renderer's property, yet the property joins
            // the save list either way.
            if (obj != null) { rendererCom.saveValueData(obj);
            }

            editableProperties.add(rendererCom.getIMANProperty());
          }
        }
      }
      IMANProperty[] saveProperties = new IMANProperty[editableProperties.size()];
      for (int k = 0; k < saveProperties.length; k++) {
        saveProperties[k] = ((IMANProperty)editableProperties.get(k));
      }

      // The array holds only the enabled, modifiable properties, in list order, and is handed to
      // the form before save is called.
      form.setIMANProperties(saveProperties);
      form.save();
    }
    catch (Exception e) {
      e.printStackTrace();
      // Errors from locking, validation or saving all end up here and are both printed and shown
      // in a message box.
      MessageBox.post(e);
    } finally {
      try {
        // Unlocking is attempted on every exit path, including the early return above; a failure
        // to unlock is only printed.
        form.unlock();
      }
      catch (IMANException imane) {
        imane.printStackTrace();
      }
    }
  }
}
