/*
 * Builds a Swing editor for a form object with two alternative pages: an application form ("申请单")
 * and an order form ("订货单"). A combo box at the top chooses which page is shown. loadRendering
 * creates one renderer component per property for each page and stores all of them in
 * properyRendererMap. fireSelectFormType then swaps the visible page and rebuilds
 * propertyRendererComponents with that page's renderers. saveRendering locks the form, checks
 * required fields, writes back only the renderers in that current list, and unlocks the form in a
 * finally block, so the page chosen last decides which properties are saved.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FrockFormRevMaster extends AbstractRendering
{
    /**
     * Set only when the constructor receives a form; otherwise it stays null and saveRendering
     * returns at once.
     */
    private IMANComponentForm form;
    private Vector propertyRendererComponents = new Vector();//记录当前页面的属性对象向量
    private JPanel panel1;//申请单
    private JPanel panel2;//订货单
    /**
     * Host panel whose only child is swapped between panel1 and panel2 by fireSelectFormType; it
     * must exist before the first call to that method in loadRendering.
     */
    private JPanel panel;
    private Map properyRendererMap = new Hashtable();//记录所有页面的属性对象
   
    public FrockFormRevMaster(IMANComponent component)throws Exception
    {
        super(component);
        // A non-form component gets an error dialog and no rendering is built.
        if (com.velnerix.iman.kernel.IMANComponentForm.class.isInstance(component))
        {
            form=(IMANComponentForm)component;
            loadRendering();
        }
        else
        {
            MessageBox.post("Construct function failed to load rendering !","错误",3);
        }
        
    }
    /**
     * Looks only at the first referencing context from whereReferenced; returns null when nothing
     * references the form or when that first referencer is not an item revision.
     */
    private IMANComponentItemRevision getReferenceItemRevision() throws IMANException
    {
        IMANComponentItemRevision itemRev=null;
        AIFComponentContext[] contexts=form.whereReferenced();
        if (contexts.length>0)
            if (contexts[0].getComponent() instanceof IMANComponentItemRevision)
                itemRev=(IMANComponentItemRevision)(contexts[0].getComponent());
        return itemRev;
    }
    /**
     * 格式化属性名称
     */
    private String getDisplayName(String name)
    {
        // Builds a key from the form type and property name, e.g. type "X" and name "PlanNo" give
        // "X.PlanNo.DISPLAYNAME". The literal "Null" is used as the default so a missing key can
        // be told apart, and the raw name is returned in that case.
        Registry registry=Registry.getRegistry(this);
        String keyname=form.getType()+"."+name+".DISPLAYNAME";
        if ("Null".equals(registry.getString(keyname,"Null")))
            return name;
        else
            return registry.getString(keyname);
    }
        
    public void loadRendering()throws IMANException
    {
        // Clearing the map lets loadRendering run again without keeping renderers from an earlier
        // build.
        if(null!=properyRendererMap)
        {
            properyRendererMap.clear();
        }else{
            properyRendererMap=new Hashtable();
        }
        
        //******************申请单
        panel1=new JPanel(new PropertyLayout(5,5,5,5,5,5));
        IMANProperty formType_p=form.getFormIMANProperty("FormType");
        final JComboBox formTypeCombox=new JComboBox();
        formTypeCombox.addItem("申请单");
        formTypeCombox.addItem("订货单");
        // Swing fires this listener for both the deselect and the select event of one change;
        // fireSelectFormType reads the combo's current selection each time, so both calls show the
        // same page.
        formTypeCombox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt)
            {
                fireSelectFormType(evt,"");
            }
        });
        // A property that cannot be modified also locks the combo, so the page cannot be switched
        // by the user.
        if (!formType_p.isModifiable())
            formTypeCombox.setEnabled(false);
        DrameVikPropertyRendererComponent formType=new DrameVikPropertyRendererComponent(formType_p,false,true);
        formType.setPropertyRenderer(formTypeCombox);
        IMANProperty applyNo_p=form.getFormIMANProperty("ApplyNo");
        DrameVikPropertyRendererComponent  applyNo=new DrameVikPropertyRendererComponent(applyNo_p,true,true);
        IMANProperty workShop_p=form.getFormIMANProperty("WorkShop");
        DrameVikPropertyRendererComponent workShop=new DrameVikPropertyRendererComponent(workShop_p,true,true);
        IMANProperty productNo_p=form.getFormIMANProperty("ProductNo");
        DrameVikPropertyRendererComponent productNo=new DrameVikPropertyRendererComponent(productNo_p,true,true);
        IMANProperty productType_p=form.getFormIMANProperty("ProductType");
        DrameVikPropertyRendererComponent productType=new DrameVikPropertyRendererComponent(productType_p,true,true);
        IMANProperty partNo_p=form.getFormIMANProperty("PartNo");
        DrameVikPropertyRendererComponent partNo=new DrameVikPropertyRendererComponent(partNo_p,true,true);
        IMANProperty jToolCount_p=form.getFormIMANProperty("JToolCount");
        DrameVikPropertyRendererComponent jToolCount=new DrameVikPropertyRendererComponent(jToolCount_p,true,true);
        IMANProperty dToolCount_p=form.getFormIMANProperty("DToolCount");
        DrameVikPropertyRendererComponent dToolCount=new DrameVikPropertyRendererComponent(dToolCount_p,true,true);
        IMANProperty lToolCount_p=form.getFormIMANProperty("LToolCount");
        DrameVikPropertyRendererComponent lToolCount=new DrameVikPropertyRendererComponent(lToolCount_p,true,true);
        IMANProperty planNo_p=form.getFormIMANProperty("PlanNo");
        DrameVikPropertyRendererComponent planNo=new DrameVikPropertyRendererComponent(planNo_p,true,true);
        IMANProperty toolType_p=form.getFormIMANProperty("ToolType");
        DrameVikPropertyRendererComponent toolType=new DrameVikPropertyRendererComponent(toolType_p,true,true);
        IMANProperty urgentDegree_p=form.getFormIMANProperty("UrgentDegree");
        DrameVikPropertyRendererComponent urgentDegree=new DrameVikPropertyRendererComponent(urgentDegree_p,false,true);
        
        // A second renderer set wraps the same properties for the order form page, because a Swing
        // component can sit in only one parent panel at a time. Both sets share one IMANProperty
        // per field, so a value written through either set reaches the same property.
        DrameVikPropertyRendererComponent applyNo1=new DrameVikPropertyRendererComponent(applyNo_p,true,true);
        DrameVikPropertyRendererComponent workShop1=new DrameVikPropertyRendererComponent(workShop_p,false,false);
        DrameVikPropertyRendererComponent productNo1=new DrameVikPropertyRendererComponent(productNo_p,false,false);
        DrameVikPropertyRendererComponent productType1=new DrameVikPropertyRendererComponent(productType_p,false,false);
        DrameVikPropertyRendererComponent partNo1=new DrameVikPropertyRendererComponent(partNo_p,false,false);
        DrameVikPropertyRendererComponent jToolCount1=new DrameVikPropertyRendererComponent(jToolCount_p,false,false);
        DrameVikPropertyRendererComponent dToolCount1=new DrameVikPropertyRendererComponent(dToolCount_p,false,false);
        DrameVikPropertyRendererComponent lToolCount1=new DrameVikPropertyRendererComponent(lToolCount_p,false,false);
        DrameVikPropertyRendererComponent planNo1=new DrameVikPropertyRendererComponent(planNo_p,false,false);
        DrameVikPropertyRendererComponent toolType1=new DrameVikPropertyRendererComponent(toolType_p,false,false);
        DrameVikPropertyRendererComponent urgentDegree1=new DrameVikPropertyRendererComponent(urgentDegree_p,false,false);
        
        // Map keys without the suffix name the application form renderers; keys ending in "1" name
        // the order form copies. fireSelectFormType looks them up by exactly these keys.
        properyRendererMap.put("FormType",formType);
        properyRendererMap.put("ApplyNo",applyNo);
        properyRendererMap.put("WorkShop",workShop);
        properyRendererMap.put("ProductNo",productNo);
        properyRendererMap.put("ProductType",productType);
        properyRendererMap.put("PartNo",partNo);
        properyRendererMap.put("JToolCount",jToolCount);
        properyRendererMap.put("DToolCount",dToolCount);
        properyRendererMap.put("LToolCount",lToolCount);
        properyRendererMap.put("PlanNo",planNo);
        properyRendererMap.put("ToolType",toolType);
        properyRendererMap.put("UrgentDegree",urgentDegree);
        
        properyRendererMap.put("ApplyNo1",applyNo1);
        properyRendererMap.put("WorkShop1",workShop1);
        properyRendererMap.put("ProductNo1",productNo1);
        properyRendererMap.put("ProductType1",productType1);
        properyRendererMap.put("PartNo1",partNo1);
        properyRendererMap.put("JToolCount1",jToolCount1);
        properyRendererMap.put("DToolCount1",dToolCount1);
        properyRendererMap.put("LToolCount1",lToolCount1);
        properyRendererMap.put("PlanNo1",planNo1);
        properyRendererMap.put("ToolType1",toolType1);
        properyRendererMap.put("UrgentDegree1",urgentDegree1);
    
        panel2=new JPanel(new PropertyLayout(5,5,5,5,5,5));
        
        // The type selector lives in its own top panel, outside the swapped area, so it stays
        // visible on both pages.
        JPanel topPanel=new JPanel(new PropertyLayout(8,8,5,5,5,5));
        topPanel.add("1.1.right.center.preferred.preferred",new JLabel(formType.getPropertyDisplayName()));
        topPanel.add("1.2.left.center.preferred.preferred",formType.getPropertyRenderer());
        // This entry is replaced when fireSelectFormType clears and refills the list further down.
        propertyRendererComponents.add(formType);
      //--------------------------------------------申请单界面
        
      panel1.add("1.1.right.center.preferred.preferred",new JLabel(applyNo.getPropertyDisplayName()));
      panel1.add("1.2.left.center.preferred.preferred",applyNo.getPropertyRenderer());
      panel1.add("2.1.right.center.preferred.preferred",new JLabel(workShop.getPropertyDisplayName()));
      panel1.add("2.2.left.center.preferred.preferred",workShop.getPropertyRenderer());
      panel1.add("3.1.right.center.preferred.preferred",new JLabel(productNo.getPropertyDisplayName()));
      panel1.add("3.2.left.center.preferred.preferred",productNo.getPropertyRenderer());
      panel1.add("4.1.right.center.preferred.preferred",new JLabel(productType.getPropertyDisplayName()));
      panel1.add("4.2.left.center.preferred.preferred",productType.getPropertyRenderer());
      panel1.add("5.1.right.center.preferred.preferred",new JLabel(partNo.getPropertyDisplayName()));
      panel1.add("5.2.left.center.preferred.preferred",partNo.getPropertyRenderer());  
        
      panel1.add("6.1.right.center.preferred.preferred",new JLabel(jToolCount.getPropertyDisplayName()));
      panel1.add("6.2.left.center.preferred.preferred",jToolCount.getPropertyRenderer());
      panel1.add("7.1.right.center.preferred.preferred",new JLabel(dToolCount.getPropertyDisplayName()));
      panel1.add("7.2.left.center.preferred.preferred",dToolCount.getPropertyRenderer());
      panel1.add("8.1.right.center.preferred.preferred",new JLabel(lToolCount.getPropertyDisplayName()));
      panel1.add("8.2.left.center.preferred.preferred",lToolCount.getPropertyRenderer());
      
        
      // Row 9 comes right after the three count rows; the application page has no plan number or
      // tool type rows.
      panel1.add("9.1.right.center.preferred.preferred",new JLabel(urgentDegree_p.getPropertyDisplayName()));
      panel1.add("9.2.left.center.preferred.preferred",urgentDegree.getPropertyRenderer());
//---------------------------------------------表单类型是订货单
      panel2.add("1.1.right.center.preferred.preferred",new JLabel(applyNo.getPropertyDisplayName()));
      panel2.add("1.2.left.center.preferred.preferred",applyNo1.getPropertyRenderer());
      panel2.add("2.1.right.center.preferred.preferred",new JLabel(planNo.getPropertyDisplayName()));
      panel2.add("2.2.left.center.preferred.preferred",planNo.getPropertyRenderer());
      panel2.add("3.1.right.center.preferred.preferred",new JLabel(toolType.getPropertyDisplayName()));
      panel2.add("3.2.left.center.preferred.preferred",toolType.getPropertyRenderer());
        
      // Row 4 holds only two labels of dash characters that separate the order-specific rows above
      // from the shared fields below.
      panel2.add("4.1.right.center.preferred.preferred",new JLabel("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014"));
      panel2.add("4.2.left.center.preferred.preferred",new JLabel("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014"));
      
      panel2.add("5.1.right.center.preferred.preferred",new JLabel(workShop.getPropertyDisplayName()));
      panel2.add("5.2.left.center.preferred.preferred",workShop1.getPropertyRenderer());
      panel2.add("6.1.right.center.preferred.preferred",new JLabel(productNo.getPropertyDisplayName()));
      panel2.add("6.2.left.center.preferred.preferred",productNo1.getPropertyRenderer());
      panel2.add("7.1.right.center.preferred.preferred",new JLabel(productType.getPropertyDisplayName()));
      panel2.add("7.2.left.center.preferred.preferred",productType1.getPropertyRenderer());
      panel2.add("8.1.right.center.preferred.preferred",new JLabel(partNo.getPropertyDisplayName()));
      panel2.add("8.2.left.center.preferred.preferred",partNo1.getPropertyRenderer());
        
      panel2.add("9.1.right.center.preferred.preferred",new JLabel(jToolCount.getPropertyDisplayName()));
      panel2.add("9.2.left.center.preferred.preferred",jToolCount1.getPropertyRenderer());
      panel2.add("10.1.right.center.preferred.preferred",new JLabel(dToolCount.getPropertyDisplayName()));
      panel2.add("10.2.left.center.preferred.preferred",dToolCount1.getPropertyRenderer());
      panel2.add("11.1.right.center.preferred.preferred",new JLabel(lToolCount.getPropertyDisplayName()));
      panel2.add("11.2.left.center.preferred.preferred",lToolCount1.getPropertyRenderer());

      panel2.add("12.1.right.center.preferred.preferred",new JLabel(urgentDegree_p.getPropertyDisplayName()));
      panel2.add("12.2.left.center.preferred.preferred",urgentDegree1.getPropertyRenderer());
        // Must be created before the initial fireSelectFormType call below, which fills this
        // panel.
        panel=new JPanel(new PropertyLayout(5,5,5,5,5,5));
        
        // Any stored value other than the order form text, including null, opens the application
        // page. setSelectedItem may also trigger the listener; the explicit call makes sure the
        // page and list are set either way.
        String formTypeValue=formType_p.getStringValue();
        if(null!=formTypeValue&&formTypeValue.equals("订货单"))
        {
            formTypeCombox.setSelectedItem("订货单");
            fireSelectFormType(null,"订货单");
        }else{
            formTypeCombox.setSelectedItem("申请单");
            fireSelectFormType(null,"申请单");
        }
         
        // The whole form sits in a scroll pane so long pages can scroll inside the host.
        setLayout(new BorderLayout());
        JPanel formPanel=new JPanel(new BorderLayout());
        formPanel.add("North",topPanel);
        formPanel.add("Center",panel);
        add("Center",new JScrollPane(formPanel));
    }
    /**
     * selectType is used only when no event is given; with an event from the combo box, its
     * selected item wins. Each call rebuilds the list that saveRendering walks.
     */
    public void fireSelectFormType(ItemEvent evt,String selectType)
    {
        String type=selectType;
        if(evt!=null)
        {
            Object obj=evt.getSource();
            if(obj instanceof JComboBox)
            {
                type=((JComboBox)obj).getSelectedItem().toString();
            }
        }
       
        // If type matches neither page name, the list stays empty and the panel is left unchanged,
        // so a later save writes no properties.
        propertyRendererComponents.clear();
        if(type.equals("申请单"))
        {
            // FormType is listed on both pages so the chosen type is always saved with the other
            // fields.
            propertyRendererComponents.add(properyRendererMap.get("FormType"));
            propertyRendererComponents.add(properyRendererMap.get("ApplyNo"));
            propertyRendererComponents.add(properyRendererMap.get("WorkShop"));
            propertyRendererComponents.add(properyRendererMap.get("ProductNo"));
            propertyRendererComponents.add(properyRendererMap.get("ProductType"));
            propertyRendererComponents.add(properyRendererMap.get("PartNo"));
            propertyRendererComponents.add(properyRendererMap.get("JToolCount"));
            propertyRendererComponents.add(properyRendererMap.get("DToolCount"));
            propertyRendererComponents.add(properyRendererMap.get("LToolCount"));
            propertyRendererComponents.add(properyRendererMap.get("UrgentDegree"));
            
            // removeAll followed by a fresh BorderLayout, validate and updateUI makes the newly
            // added page appear at once.
            panel.removeAll();
            panel.setLayout(new BorderLayout());
            panel.add("Center",panel1);
            panel.validate();
            panel.updateUI();
        }else if(type.equals("订货单")){
            propertyRendererComponents.add(properyRendererMap.get("FormType"));
            // The "1" copies are listed here because they are the components shown on the order
            // form page, and saveRendering reads values from the components in this list.
            propertyRendererComponents.add(properyRendererMap.get("ApplyNo1"));
            propertyRendererComponents.add(properyRendererMap.get("PlanNo"));
            propertyRendererComponents.add(properyRendererMap.get("ToolType"));
            propertyRendererComponents.add(properyRendererMap.get("WorkShop1"));
            propertyRendererComponents.add(properyRendererMap.get("ProductNo1"));
            propertyRendererComponents.add(properyRendererMap.get("ProductType1"));
            propertyRendererComponents.add(properyRendererMap.get("PartNo1"));
            propertyRendererComponents.add(properyRendererMap.get("JToolCount1"));
            propertyRendererComponents.add(properyRendererMap.get("DToolCount1"));
            propertyRendererComponents.add(properyRendererMap.get("LToolCount1"));
            propertyRendererComponents.add(properyRendererMap.get("UrgentDegree1"));
        
            panel.removeAll();
            panel.setLayout(new BorderLayout());
            panel.add("Center",panel2);
            panel.validate();
            panel.updateUI();
        }
    }
    /**
     * Sets values by property name rather than by map key. For example names {"WorkShop"} and
     * values {"A"} reach both the "WorkShop" and "WorkShop1" renderers, since both wrap the
     * WorkShop property.
     */
    public void setValues(String[]names,Object[]values)
    {
        // Null or mismatched arrays are ignored silently, with no change to any renderer.
        if(null==names||null==values)
        {
            return;
        }
        if(names.length!=values.length)
        {
            return;
        }
        // Keys are copied to an array first; Hashtable gives no fixed order, so renderers are
        // visited in no set order.
        Object[] keys=properyRendererMap.keySet().toArray();
        for(int i=0;i<keys.length;i++)
        {
            DrameVikPropertyRendererComponent propertyRenderer=(DrameVikPropertyRendererComponent)properyRendererMap.get(keys[i]);
            String name=propertyRenderer.getIMANProperty().getPropertyName();
            for(int k=0;k<names.length;k++)
            {
                if(name.equals(names[k]))
                {
                   // Null, empty and whitespace-only values are skipped, so they never clear a
                   // field that already has a value.
                   if(null!=values[k]&&values[k].toString().trim().length()>0)
                   {
                       propertyRenderer.setUIFValue(values[k]); 
                   }
                    
                }
            }
        }
    }
    /**
     * Only the renderers of the currently selected page are checked and saved; the other page's
     * components are ignored even if edited.
     */
    public void saveRendering()
    {
        if (form == null) return;
        try
        {
            // The form is locked before any value is written, and the finally block unlocks it on
            // every path, including the early return for a blank required field and any exception.
            form.lock();
            Vector editableProperties=new Vector();
            DrameVikPropertyRendererComponent rendererCom;
            Object obj;
            for (int i=0;i<propertyRendererComponents.size();i++)
            {
                rendererCom=(DrameVikPropertyRendererComponent)propertyRendererComponents.get(i);
                // The value to save is read once here. The required-field check below reads it
                // again with false, and that second value alone decides whether the field counts
                // as blank.
                obj=rendererCom.getEditableValue(true);
                IMANProperty p=rendererCom.getIMANProperty();
                // Properties that are read-only here or not modifiable are neither checked nor
                // saved, even when required.
                if (rendererCom.isPropertyEnabled() && p.isModifiable())
                {
                    if (rendererCom.isPropertyRequired())
                    {
                        Object object=rendererCom.getEditableValue(false);
                        if (null==object||object.toString().trim().length()<1)
                        {
                            // The first blank required field stops the whole save: nothing is sent
                            // to the form, and only that field's name is reported.
                            MessageBox.post(rendererCom.getPropertyDisplayName()+" 不能为空","消息",1);
                            return ;
                        }
                    }
                    // A null value is not written through the renderer, but the property is still
                    // passed to setIMANProperties below.
                    if (null!=obj)
                        rendererCom.saveValueData(obj);
                    editableProperties.add(rendererCom.getIMANProperty());
                }
            }
            // The Vector is copied into a typed array because setIMANProperties takes an
            // IMANProperty array.
            IMANProperty[] saveProperties=new IMANProperty[editableProperties.size()];
            for (int k=0;k<saveProperties.length;k++)
            {
                saveProperties[k]=(IMANProperty)editableProperties.get(k);
            }
            // The changed properties are set on the form before save is called.
            form.setIMANProperties(saveProperties);
            form.save();
        }
        catch (Exception e)
        {
            // Any failure is printed and shown to the user rather than rethrown, so callers cannot
            // tell that the save failed.
            e.printStackTrace();
            MessageBox.post(e);
        }
        finally
        {
            try{
                // Unlock errors are only printed, so they do not hide an exception that was
                // already reported.
                form.unlock();
            }catch(IMANException imane)
            {
                imane.printStackTrace();
            }
        }
    }
    
}
