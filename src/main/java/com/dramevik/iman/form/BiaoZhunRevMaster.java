/*
 * Shows a form component as a scrolling Swing panel of seventeen label/editor rows, one per named
 * form property, and writes edited values back to the form. The constructor checks that the
 * component is a form, keeps it, and calls loadRendering. loadRendering builds the rows and
 * records each row's renderer in a shared list. saveRendering walks that list in the same order to
 * check required fields, store values and push the editable properties to the form, all between a
 * lock and an unlock. saveRendering therefore needs loadRendering to have filled the list first.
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

public class BiaoZhunRevMaster extends AbstractRendering
{
    /**
     * Stays null when the constructor is given a component that is not a form; saveRendering
     * returns at once in that case.
     */
    private IMANComponentForm form;
    /**
     * Renderer components in row order, filled by loadRendering and read by saveRendering; holds
     * DrameVikPropertyRendererComponent instances only.
     */
    private Vector propertyRendererComponents = new Vector();

    public BiaoZhunRevMaster(IMANComponent component)
        throws Exception
    {
        super(component);

        // A non-form component gets an error message and an early return, so form stays null, no
        // rows are built and the rendering stays empty.
        if (!IMANComponentForm.class.isInstance(component))
        {
            MessageBox.post("Construct function failed to load rendering !", "错误", 3);
            return;
        }
        this.form = ((IMANComponentForm)component);
        this.loadRendering();
    }

    /**
     * Looks only at the first where-referenced context: it returns null if there are no contexts
     * or if the first one is not an item revision, even when a later one is.
     */
    private IMANComponentItemRevision getReferenceItemRevision()
        throws IMANException
    {
        IMANComponentItemRevision itemRev = null;
        AIFComponentContext[] contexts = this.form.whereReferenced();
        if ((contexts.length > 0) && ((contexts[0].getComponent() instanceof IMANComponentItemRevision)))
        {
            itemRev = (IMANComponentItemRevision)contexts[0].getComponent();
        }
        return itemRev;
    }

    /**
     * Builds the registry key as form type, property name and "DISPLAYNAME" joined by dots; for
     * type "T" and name "bz_id" the key is "T.bz_id.DISPLAYNAME".
     */
    private String getDisplayName(String name)
    {
        Registry registry = Registry.getRegistry(this);
        String keyname = this.form.getType() + "." + name + ".DISPLAYNAME";
        // "Null" is passed as the default, so a missing key returns "Null" and the raw name is
        // used instead. A key whose stored value is literally "Null" also falls back to the raw
        // name.
        if ("Null".equals(registry.getString(keyname, "Null")))
        {
            return name;
        }
        return registry.getString(keyname);
    }

    public void loadRendering()
        throws IMANException
    {
        JPanel panel = new JPanel(new PropertyLayout(5, 5, 5, 5, 5, 5));

        // Each property is fetched by its internal name and wrapped in a renderer component. Only
        // bz_xh passes true as the first flag; every other field passes false, true.
        IMANProperty bzId_p = this.form.getFormIMANProperty("bz_id");
        DrameVikPropertyRendererComponent bzId = new DrameVikPropertyRendererComponent(bzId_p, false, true);
        
        IMANProperty bzXh_p = this.form.getFormIMANProperty("bz_xh");
        DrameVikPropertyRendererComponent bzXh = new DrameVikPropertyRendererComponent(bzXh_p, true, true);

        IMANProperty bzGg_p = this.form.getFormIMANProperty("bz_gg");
        DrameVikPropertyRendererComponent bzGg = new DrameVikPropertyRendererComponent(bzGg_p, false, true);
        
        IMANProperty bzSccj_p = this.form.getFormIMANProperty("bz_sccj");
        DrameVikPropertyRendererComponent bzSccj = new DrameVikPropertyRendererComponent(bzSccj_p, false, true);
        
        IMANProperty bzSx_p = this.form.getFormIMANProperty("bz_sx");
        DrameVikPropertyRendererComponent bzSx = new DrameVikPropertyRendererComponent(bzSx_p, false, true);
        
        IMANProperty bzWldm_p = this.form.getFormIMANProperty("bz_wldm");
        DrameVikPropertyRendererComponent bzWldm = new DrameVikPropertyRendererComponent(bzWldm_p, false, true);
        
        IMANProperty bzHgz_p = this.form.getFormIMANProperty("bz_hgz");
        DrameVikPropertyRendererComponent bzHgz = new DrameVikPropertyRendererComponent(bzHgz_p, false, true);
        
        IMANProperty bzZl_p = this.form.getFormIMANProperty("bz_zl");
        DrameVikPropertyRendererComponent bzZl = new DrameVikPropertyRendererComponent(bzZl_p, false, true);
        
        IMANProperty bzZldw_p = this.form.getFormIMANProperty("bz_zldw");
        DrameVikPropertyRendererComponent bzZldw = new DrameVikPropertyRendererComponent(bzZldw_p, false, true);
        
        IMANProperty bzDjcb_p = this.form.getFormIMANProperty("bz_djcb");
        DrameVikPropertyRendererComponent bzDjcb = new DrameVikPropertyRendererComponent(bzDjcb_p, false, true);
        
        IMANProperty bzBmcl_p = this.form.getFormIMANProperty("bz_bmcl");
        DrameVikPropertyRendererComponent bzBmcl = new DrameVikPropertyRendererComponent(bzBmcl_p, false, true);
        
        IMANProperty bzJkj_p = this.form.getFormIMANProperty("bz_jkj");
        DrameVikPropertyRendererComponent bzJkj = new DrameVikPropertyRendererComponent(bzJkj_p, false, true);
        
        IMANProperty bzWxfz_p = this.form.getFormIMANProperty("bz_wxfz");
        DrameVikPropertyRendererComponent bzWxfz = new DrameVikPropertyRendererComponent(bzWxfz_p, false, true);
        
        IMANProperty bzZldj_p = this.form.getFormIMANProperty("bz_zldj");
        DrameVikPropertyRendererComponent bzZldj = new DrameVikPropertyRendererComponent(bzZldj_p, false, true);
        
        IMANProperty bzKkxsp_p = this.form.getFormIMANProperty("bz_kkxsp");
        DrameVikPropertyRendererComponent bzKkxsp = new DrameVikPropertyRendererComponent(bzKkxsp_p, false, true);

        IMANProperty bzDyxh_p = this.form.getFormIMANProperty("bz_dyxh");
        DrameVikPropertyRendererComponent bzDyxh = new DrameVikPropertyRendererComponent(bzDyxh_p, false, true);
        
        IMANProperty bzDqcs_p = this.form.getFormIMANProperty("bz_dqcs");
        DrameVikPropertyRendererComponent bzDqcs = new DrameVikPropertyRendererComponent(bzDqcs_p, false, true);

        // Each field takes one row number, counting 1 to 17 in creation order. Sub-position 1
        // holds a label built from the renderer's display name and sub-position 2 holds the
        // renderer's editor.
        panel.add("1.1.right.center.preferred.preferred", new JLabel(bzId.getPropertyDisplayName()));
        panel.add("1.2.left.center.preferred.preferred", bzId.getPropertyRenderer());
        panel.add("2.1.right.center.preferred.preferred", new JLabel(bzXh.getPropertyDisplayName()));
        panel.add("2.2.left.center.preferred.preferred", bzXh.getPropertyRenderer());
        panel.add("3.1.right.center.preferred.preferred", new JLabel(bzGg.getPropertyDisplayName()));
        panel.add("3.2.left.center.preferred.preferred", bzGg.getPropertyRenderer());
        panel.add("4.1.right.center.preferred.preferred", new JLabel(bzSccj.getPropertyDisplayName()));
        panel.add("4.2.left.center.preferred.preferred", bzSccj.getPropertyRenderer());
        panel.add("5.1.right.center.preferred.preferred", new JLabel(bzSx.getPropertyDisplayName()));
        panel.add("5.2.left.center.preferred.preferred", bzSx.getPropertyRenderer());
        panel.add("6.1.right.center.preferred.preferred", new JLabel(bzWldm.getPropertyDisplayName()));
        panel.add("6.2.left.center.preferred.preferred", bzWldm.getPropertyRenderer());
        
        panel.add("7.1.right.center.preferred.preferred", new JLabel(bzHgz.getPropertyDisplayName()));
        panel.add("7.2.left.center.preferred.preferred", bzHgz.getPropertyRenderer());
        
        panel.add("8.1.right.center.preferred.preferred", new JLabel(bzZl.getPropertyDisplayName()));
        panel.add("8.2.left.center.preferred.preferred", bzZl.getPropertyRenderer());
        
        panel.add("9.1.right.center.preferred.preferred", new JLabel(bzZldw.getPropertyDisplayName()));
        panel.add("9.2.left.center.preferred.preferred", bzZldw.getPropertyRenderer());
        
        panel.add("10.1.right.center.preferred.preferred", new JLabel(bzDjcb.getPropertyDisplayName()));
        panel.add("10.2.left.center.preferred.preferred", bzDjcb.getPropertyRenderer());
        
        panel.add("11.1.right.center.preferred.preferred", new JLabel(bzBmcl.getPropertyDisplayName()));
        panel.add("11.2.left.center.preferred.preferred", bzBmcl.getPropertyRenderer());
        
        panel.add("12.1.right.center.preferred.preferred", new JLabel(bzJkj.getPropertyDisplayName()));
        panel.add("12.2.left.center.preferred.preferred", bzJkj.getPropertyRenderer());
        
        panel.add("13.1.right.center.preferred.preferred", new JLabel(bzWxfz.getPropertyDisplayName()));
        panel.add("13.2.left.center.preferred.preferred", bzWxfz.getPropertyRenderer());
        
        panel.add("14.1.right.center.preferred.preferred", new JLabel(bzZldj.getPropertyDisplayName()));
        panel.add("14.2.left.center.preferred.preferred", bzZldj.getPropertyRenderer());
        
        panel.add("15.1.right.center.preferred.preferred", new JLabel(bzKkxsp.getPropertyDisplayName()));
        panel.add("15.2.left.center.preferred.preferred", bzKkxsp.getPropertyRenderer());
        
        panel.add("16.1.right.center.preferred.preferred", new JLabel(bzDyxh.getPropertyDisplayName()));
        panel.add("16.2.left.center.preferred.preferred", bzDyxh.getPropertyRenderer());
        
        panel.add("17.1.right.center.preferred.preferred", new JLabel(bzDqcs.getPropertyDisplayName()));
        panel.add("17.2.left.center.preferred.preferred", bzDqcs.getPropertyRenderer());
        
        // The list order matches the row order, so saveRendering checks fields top to bottom and
        // reports the first empty required field in that order.
        this.propertyRendererComponents.add(bzId);
        this.propertyRendererComponents.add(bzXh);
        this.propertyRendererComponents.add(bzGg);
        this.propertyRendererComponents.add(bzSccj);
        this.propertyRendererComponents.add(bzSx);
        this.propertyRendererComponents.add(bzWldm);
        this.propertyRendererComponents.add(bzHgz);
        this.propertyRendererComponents.add(bzZl);
        this.propertyRendererComponents.add(bzZldw);
        this.propertyRendererComponents.add(bzDjcb);
        this.propertyRendererComponents.add(bzBmcl);
        this.propertyRendererComponents.add(bzJkj);
        this.propertyRendererComponents.add(bzWxfz);
        this.propertyRendererComponents.add(bzZldj);
        this.propertyRendererComponents.add(bzKkxsp);
        this.propertyRendererComponents.add(bzDyxh);
        this.propertyRendererComponents.add(bzDqcs);

        // The whole grid sits in a scroll pane in the centre, so all seventeen rows stay reachable
        // when the view is shorter than the panel.
        setLayout(new BorderLayout());
        add("Center", new JScrollPane(panel));
    }

    public void saveRendering()
    {
        // Guards the case where the constructor rejected a non-form component and left form unset.
        if (this.form == null) return;
        try
        {
            // The form is locked before any value is written. The finally block unlocks it on
            // every path, including the early return for a missing required value and any
            // exception.
            this.form.lock();
            DrameVikPropertyRendererComponent rendererCom;
            Vector editableProperties = new Vector();
            for (int i = 0; i < this.propertyRendererComponents.size(); i++)
            {
                rendererCom = (DrameVikPropertyRendererComponent)this.propertyRendererComponents.get(i);
                // The value is read with true before the enabled/modifiable check, so it is read
                // for every row. For rows the next check skips, the value is simply discarded.
                Object obj = rendererCom.getEditableValue(true);
                // Disabled or non-modifiable rows are neither saved nor included in the property
                // array sent to the form.
                if ((!rendererCom.isPropertyEnabled()) || (!rendererCom.isPropertyModifiable()))
                    continue;
                if (rendererCom.isPropertyRequired())
                {
                    Object object = rendererCom.getEditableValue(false);
                    // Null or whitespace-only input counts as empty: "  " trims to length 0, so
                    // the message is posted and the method returns. setIMANProperties and save are
                    // then skipped, but saveValueData has already run for earlier rows.
                    if ((object == null) || (object.toString().trim().length() < 1))
                    {
                        MessageBox.post(rendererCom.getPropertyDisplayName() + " 不能为空", "消息", 1);
                        return;
                    }
                }
                // A null value skips saveValueData, but the row's property is still added below
                // and sent to the form.
                if (obj != null)
                {
                    rendererCom.saveValueData(obj);
                }
                editableProperties.add(rendererCom.getIMANProperty());
            }

            // Copies the collected properties into an array in row order for setIMANProperties;
            // the array is empty if no row was enabled and modifiable.
            IMANProperty[] sp = new IMANProperty[editableProperties.size()];
            for (int k = 0; k < sp.length; k++)
            {
                sp[k] = ((IMANProperty)editableProperties.get(k));
            }
            // Properties are set on the form before save is called. An exception from either call
            // is printed and shown in a message box instead of being passed to the caller.
            this.form.setIMANProperties(sp);
            form.save();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MessageBox.post(e);
        }finally{
        	// The unlock sits in its own try so that an unlock failure is only printed and does
        	// not hide the outcome of the save.
        	try{
        		System.out.println("form unlock");
        		this.form.unlock();
        	}catch(IMANException imane){
        		imane.printStackTrace();
        	}
        }
    }
}
