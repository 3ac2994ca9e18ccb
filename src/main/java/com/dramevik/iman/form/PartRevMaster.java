/*
 * Builds a Swing panel that shows nineteen properties of a form component as label and editor rows
 * inside a scroll pane, and writes edited values back to that component. The constructor checks
 * that the component is a form, keeps it, and calls loadRendering. loadRendering fetches each
 * named property, wraps it in a DrameVikPropertyRendererComponent, lays out its label and
 * renderer, and records the wrapper in a list. saveRendering later walks that list in the same
 * order, checks required values, pushes modified values into the properties, and saves the form
 * under a lock released in a finally block. If the component is not a form, nothing is laid out
 * and saving does nothing.
 */
package com.dramevik.iman.form;

import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.stylesheet.AbstractRendering;
import com.velnerix.util.MessageBox;
import com.velnerix.util.PropertyLayout;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PartRevMaster
    extends AbstractRendering
{
    /**
     * The form being rendered. It is set only when the constructor's component is a form, so null
     * means nothing was loaded and saveRendering returns at once.
     */
    private IMANComponentForm form;
    /**
     * Raw Vector of DrameVikPropertyRendererComponent wrappers, filled by loadRendering in the
     * same order as the panel rows; saveRendering reads it back in that order.
     */
    private Vector propertyRendererComponents = new Vector();



    public PartRevMaster(IMANComponent imanComponent)  throws Exception {
      super(imanComponent);
      // The form class is resolved by name once and cached in the static field, which all
      // instances share.
      if (imanComponentFormClass == null)
        imanComponentFormClass = loadClass("com.velnerix.iman.kernel.IMANComponentForm");
      // isInstance returns false for null, so a null component also takes the else branch.
      if (imanComponentFormClass.isInstance(imanComponent))
      {
        this.form = (IMANComponentForm)imanComponent;
        loadRendering();
      }
      else
      {
        // No exception is thrown here, so the object is still built, but it is empty and form
        // stays null.
        com.velnerix.util.MessageBox.post(
            "Construct function failed to load rendering !", "错误", 3);
      }
    }

    /**
     * Load the rendering panel.
     */

    public void loadRendering() throws IMANException {
        JPanel jPanel = new JPanel( new PropertyLayout( 5, 5, 5, 5, 5, 5 ) );


        // Each property is looked up by its name on the form, and any IMANException raised while
        // building propagates out of loadRendering and so out of the constructor.
        IMANProperty lbjId_p   = form.getFormIMANProperty("lbj_id");
        DrameVikPropertyRendererComponent lbjId = new DrameVikPropertyRendererComponent( lbjId_p, false, true );

        IMANProperty lbjXh_p   = form.getFormIMANProperty("lbj_xh");
        // Only lbj_xh passes true as the second constructor argument; every other property passes
        // false, true.
        DrameVikPropertyRendererComponent lbjXh = new DrameVikPropertyRendererComponent( lbjXh_p, true, true );

        IMANProperty lbjFm_p   = form.getFormIMANProperty("lbj_fm");
        DrameVikPropertyRendererComponent lbjFm = new DrameVikPropertyRendererComponent( lbjFm_p, false, true );

        IMANProperty lbjTxbs_p = form.getFormIMANProperty("lbj_txbs");
        DrameVikPropertyRendererComponent lbjTxbs = new DrameVikPropertyRendererComponent( lbjTxbs_p, false, true );

        IMANProperty lbjWldm_p = form.getFormIMANProperty("lbj_wldm");
        DrameVikPropertyRendererComponent lbjWldm = new DrameVikPropertyRendererComponent( lbjWldm_p, false, true );

        IMANProperty lbjZl_p   = form.getFormIMANProperty("lbj_zl");
        DrameVikPropertyRendererComponent lbjZl = new DrameVikPropertyRendererComponent( lbjZl_p, false, true );

        IMANProperty lbjZldw_p = form.getFormIMANProperty("lbj_zldw");
        DrameVikPropertyRendererComponent lbjZldw = new DrameVikPropertyRendererComponent( lbjZldw_p, false, true );

        IMANProperty lbjJsyq_p = form.getFormIMANProperty("lbj_jsyq");
        DrameVikPropertyRendererComponent lbjJsyq = new DrameVikPropertyRendererComponent( lbjJsyq_p, false, true );

        IMANProperty lbjLjfl_p = form.getFormIMANProperty("lbj_ljfl");
        DrameVikPropertyRendererComponent lbjLjfl = new DrameVikPropertyRendererComponent( lbjLjfl_p, false, true );

        IMANProperty lbjCl_p   = form.getFormIMANProperty("lbj_cl");
        DrameVikPropertyRendererComponent lbjCl = new DrameVikPropertyRendererComponent( lbjCl_p, false, true );

        IMANProperty lbjClph_p = form.getFormIMANProperty("lbj_clph");
        DrameVikPropertyRendererComponent lbjClph = new DrameVikPropertyRendererComponent( lbjClph_p, false, true );

        IMANProperty lbjGg_p   = form.getFormIMANProperty("lbj_gg");
        DrameVikPropertyRendererComponent lbjGg = new DrameVikPropertyRendererComponent( lbjGg_p, false, true );

        IMANProperty lbjClbz_p = form.getFormIMANProperty("lbj_clbz");
        DrameVikPropertyRendererComponent lbjClbz = new DrameVikPropertyRendererComponent( lbjClbz_p, false, true );

        IMANProperty lbjClzt_p = form.getFormIMANProperty("lbj_clzt");
        DrameVikPropertyRendererComponent lbjClzt = new DrameVikPropertyRendererComponent( lbjClzt_p, false, true );

        IMANProperty lbjPzjstj_p = form.getFormIMANProperty("lbj_pzjstj");
        DrameVikPropertyRendererComponent lbjPzjstj = new DrameVikPropertyRendererComponent( lbjPzjstj_p, false, true );

        IMANProperty lbjMpxmzl_p = form.getFormIMANProperty("lbj_mpxmzl");
        DrameVikPropertyRendererComponent lbjMpxmzl = new DrameVikPropertyRendererComponent( lbjMpxmzl_p, false, true );

        IMANProperty lbjGgdh_p = form.getFormIMANProperty("lbj_ggdh");
        DrameVikPropertyRendererComponent lbjGgdh = new DrameVikPropertyRendererComponent( lbjGgdh_p, false, true );

        IMANProperty lbjWxcc_p = form.getFormIMANProperty("lbj_wxcc");
        DrameVikPropertyRendererComponent lbjWxcc = new DrameVikPropertyRendererComponent( lbjWxcc_p, false, true );

        IMANProperty lbjBz_p = form.getFormIMANProperty("lbj_bz");
        DrameVikPropertyRendererComponent lbjBz = new DrameVikPropertyRendererComponent( lbjBz_p, false, true );

        // Constraint strings follow a row.column pattern: row N holds the display-name label in
        // column 1, right-aligned, and the renderer in column 2, left-aligned, for rows 1 to 19 in
        // the order the properties were fetched above.
        jPanel.add( "1.1.right.center.preferred.preferred", new JLabel( lbjId.getPropertyDisplayName() ) );
        jPanel.add( "1.2.left.center.preferred.preferred", lbjId.getPropertyRenderer() );
        jPanel.add( "2.1.right.center.preferred.preferred", new JLabel( lbjXh.getPropertyDisplayName() ) );
        jPanel.add( "2.2.left.center.preferred.preferred", lbjXh.getPropertyRenderer() );
        jPanel.add( "3.1.right.center.preferred.preferred", new JLabel( lbjFm.getPropertyDisplayName() ) );
        jPanel.add( "3.2.left.center.preferred.preferred", lbjFm.getPropertyRenderer() );
        jPanel.add( "4.1.right.center.preferred.preferred", new JLabel( lbjTxbs.getPropertyDisplayName() ) );
        jPanel.add( "4.2.left.center.preferred.preferred", lbjTxbs.getPropertyRenderer() );
        jPanel.add( "5.1.right.center.preferred.preferred", new JLabel( lbjWldm.getPropertyDisplayName() ) );
        jPanel.add( "5.2.left.center.preferred.preferred", lbjWldm.getPropertyRenderer() );
        jPanel.add( "6.1.right.center.preferred.preferred", new JLabel( lbjZl.getPropertyDisplayName() ) );
        jPanel.add( "6.2.left.center.preferred.preferred", lbjZl.getPropertyRenderer() );
        jPanel.add( "7.1.right.center.preferred.preferred", new JLabel( lbjZldw.getPropertyDisplayName() ) );
        jPanel.add( "7.2.left.center.preferred.preferred", lbjZldw.getPropertyRenderer() );
        jPanel.add( "8.1.right.center.preferred.preferred", new JLabel( lbjJsyq.getPropertyDisplayName() ) );
        jPanel.add( "8.2.left.center.preferred.preferred", lbjJsyq.getPropertyRenderer() );
        jPanel.add( "9.1.right.center.preferred.preferred", new JLabel( lbjLjfl.getPropertyDisplayName() ) );
        jPanel.add( "9.2.left.center.preferred.preferred", lbjLjfl.getPropertyRenderer() );
        jPanel.add( "10.1.right.center.preferred.preferred", new JLabel( lbjCl.getPropertyDisplayName() ) );
        jPanel.add( "10.2.left.center.preferred.preferred", lbjCl.getPropertyRenderer() );
        jPanel.add( "11.1.right.center.preferred.preferred", new JLabel( lbjClph.getPropertyDisplayName() ) );
        jPanel.add( "11.2.left.center.preferred.preferred", lbjClph.getPropertyRenderer() );
        jPanel.add( "12.1.right.center.preferred.preferred", new JLabel( lbjGg.getPropertyDisplayName() ) );
        jPanel.add( "12.2.left.center.preferred.preferred", lbjGg.getPropertyRenderer() );
        jPanel.add( "13.1.right.center.preferred.preferred", new JLabel( lbjClbz.getPropertyDisplayName() ) );
        jPanel.add( "13.2.left.center.preferred.preferred", lbjClbz.getPropertyRenderer() );
        jPanel.add( "14.1.right.center.preferred.preferred", new JLabel( lbjClzt.getPropertyDisplayName() ) );
        jPanel.add( "14.2.left.center.preferred.preferred", lbjClzt.getPropertyRenderer() );
        jPanel.add( "15.1.right.center.preferred.preferred", new JLabel( lbjPzjstj.getPropertyDisplayName() ) );
        jPanel.add( "15.2.left.center.preferred.preferred", lbjPzjstj.getPropertyRenderer() );
        jPanel.add( "16.1.right.center.preferred.preferred", new JLabel( lbjMpxmzl.getPropertyDisplayName() ) );
        jPanel.add( "16.2.left.center.preferred.preferred", lbjMpxmzl.getPropertyRenderer() );
        jPanel.add( "17.1.right.center.preferred.preferred", new JLabel( lbjGgdh.getPropertyDisplayName() ) );
        jPanel.add( "17.2.left.center.preferred.preferred", lbjGgdh.getPropertyRenderer() );
        jPanel.add( "18.1.right.center.preferred.preferred", new JLabel( lbjWxcc.getPropertyDisplayName() ) );
        jPanel.add( "18.2.left.center.preferred.preferred", lbjWxcc.getPropertyRenderer() );
        jPanel.add( "19.1.right.center.preferred.preferred", new JLabel( lbjBz.getPropertyDisplayName() ) );
        jPanel.add( "19.2.left.center.preferred.preferred", lbjBz.getPropertyRenderer() );

        // Added in row order, so saveRendering visits rows top to bottom. A new property needs
        // both a panel row and an entry here, or it will show but never be saved.
        propertyRendererComponents.add(lbjId);
        propertyRendererComponents.add(lbjXh);
        propertyRendererComponents.add(lbjFm);
        propertyRendererComponents.add(lbjTxbs);
        propertyRendererComponents.add(lbjWldm);
        propertyRendererComponents.add(lbjZl);
        propertyRendererComponents.add(lbjZldw);
        propertyRendererComponents.add(lbjJsyq);
        propertyRendererComponents.add(lbjLjfl);
        propertyRendererComponents.add(lbjCl);
        propertyRendererComponents.add(lbjClph);
        propertyRendererComponents.add(lbjGg);
        propertyRendererComponents.add(lbjClbz);
        propertyRendererComponents.add(lbjClzt);
        propertyRendererComponents.add(lbjPzjstj);
        propertyRendererComponents.add(lbjMpxmzl);
        propertyRendererComponents.add(lbjGgdh);
        propertyRendererComponents.add(lbjWxcc);
        propertyRendererComponents.add(lbjBz);
        // The grid sits in a JScrollPane at the BorderLayout center, so all 19 rows stay reachable
        // when the view is shorter than the panel.
        setLayout( new BorderLayout() );
        add( "Center", new JScrollPane( jPanel ) );

    }

    /**
     * 数据持久化保存
     */

    public void saveRendering() {
      // Covers the case where the constructor was given a component that is not a form.
      if (form == null)
        return;
      try
      {
        // The lock is taken before any value changes, and the finally block releases it even when
        // a required check returns early or an exception is caught.
        form.lock();

        Vector propertiesToSave = new Vector();
        for (int i = 0; i < propertyRendererComponents.size(); ++i)
        {
          DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)propertyRendererComponents.elementAt(i);
          // Fetched for every wrapper but used only for those that are enabled and modifiable.
          Object modifiedValue = rendererCom.getEditableValue(true);
          // Disabled or read-only properties are skipped entirely and never reach
          // setIMANProperties.
          if ((rendererCom.isPropertyEnabled()) && (rendererCom.isPropertyModifiable()))
          {
            if (rendererCom.isPropertyRequired())
            {
              Object value = rendererCom.getEditableValue(false);
              // Whitespace-only counts as empty, because "  " trims to length 0. If rows 3 and 9
              // are both required and empty, only row 3's name is reported and the method returns
              // before setIMANProperties and save. Rows 1 and 2 have already been through
              // saveValueData by then.
              if ((value == null) || (value.toString().trim().length() < 1)) {
                MessageBox.post(rendererCom.getPropertyDisplayName() + " 不能为空", "消息", 1);
                return;
              }
            }

            // A null modified value skips saveValueData, but the property is still added to the
            // save list below.
            if (modifiedValue != null) {
              rendererCom.saveValueData(modifiedValue);
            }
            propertiesToSave.add(rendererCom.getIMANProperty());
          }
        }

        // Copies the raw Vector into a typed array because setIMANProperties takes an array.
        IMANProperty[] saveProperties = new IMANProperty[propertiesToSave.size()];
        for (int k = 0; k < saveProperties.length; ++k) {
          saveProperties[k] = ((IMANProperty)propertiesToSave.elementAt(k));
        }
        // Properties are set on the form first, then save persists it. An exception from either
        // call is printed and shown in a message box.
        form.setIMANProperties(saveProperties);
        form.save();
      } catch (Exception e) {
        e.printStackTrace();
        MessageBox.post(e);
      } finally {
        try {
          // An unlock failure is only printed, so it does not replace the outcome of the save.
          form.unlock();
        } catch (IMANException tce) {
          tce.printStackTrace();
        }
      }

    }

    /**
     * Cached form class, null until the first constructor call loads it.
     */
    static Class imanComponentFormClass;
    
    

    /**
     * Loads a class by its fully qualified name and turns ClassNotFoundException into
     * NoClassDefFoundError, an Error, so callers need no catch clause.
     */
    static Class loadClass(String paramString)
      {
        try {
          return Class.forName(paramString);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
    }

}
