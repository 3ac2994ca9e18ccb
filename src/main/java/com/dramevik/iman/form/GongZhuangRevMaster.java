/*
 * Renders an IMAN form as a Swing editor and writes the user's edits back to it. The constructor
 * accepts only a form component and then builds the whole UI in loadRendering. loadRendering wraps
 * each form property in a DrameVikPropertyRendererComponent and collects every wrapper in
 * propertyRendererComponents. That shared list links the UI to the other public methods: setValues
 * pushes values into matching wrappers by property name, and saveRendering walks the list to
 * validate, collect and save the editable properties under a form lock. A combo box chooses which
 * of two property panels fills the middle of the layout, while the wrappers of both panels stay in
 * the list.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The rendering is this component itself: the end of loadRendering sets its layout and adds the
 * scroll pane to it.
 */
public class GongZhuangRevMaster
    extends AbstractRendering
{
    /**
     * The rendered form; it stays null when the constructor receives any other component, which
     * turns saveRendering into a no-op.
     */
    private IMANComponentForm form;
    /**
     * Holds all twenty property wrappers created in loadRendering, in insertion order; setValues
     * and saveRendering iterate it, so a wrapper that is not added here is neither settable nor
     * saved.
     */
    private Vector propertyRendererComponents = new Vector();
    /**
     * Drawing-type selector, also installed as the renderer of the DrawType wrapper.
     */
    private JComboBox selectDrawType;
    /**
     * Middle container whose Center holds either panel2 or panel3, swapped by the combo listener.
     */
    private JPanel matPanel;
    /**
     * Panel shown when the first combo item is selected.
     */
    private JPanel panel2;
    /**
     * Panel shown when the second combo item is selected.
     */
    private JPanel panel3;

    public GongZhuangRevMaster(IMANComponent component)
        throws Exception
    {
        super(component);
        // The Class lookup runs once and is cached in the static formClass; isInstance then
        // accepts the form type or any subclass of it.
        if((formClass==null ? (formClass = classForName("com.velnerix.iman.kernel.IMANComponentForm")) : formClass).isInstance(component))
        {
            form = (IMANComponentForm)component;
            loadRendering();
        } else
        {
            // Only an error box is shown; form stays null and no UI is built, so the rendering
            // stays empty.
            MessageBox.post("Construct function failed to load rendering !", "Error", 3);
        }
    }

    /**
     * Returns the item revision that refers to this form, or null. Only the first whereReferenced
     * context is inspected, so the result is null when there are no contexts or the first one is
     * another component type, even if a later context is a revision.
     */
    private IMANComponentItemRevision getReferenceItemRevision()
        throws IMANException
    {
        IMANComponentItemRevision itemRev = null;
        AIFComponentContext[] contexts = form.whereReferenced();
        if(contexts.length > 0 && (contexts[0].getComponent() instanceof IMANComponentItemRevision))
            itemRev = (IMANComponentItemRevision)contexts[0].getComponent();
        return itemRev;
    }

    /**
     * Looks up a label in the Registry under formType.name.DISPLAYNAME; for example, type T with
     * name Qty gives the key T.Qty.DISPLAYNAME. The literal Null is passed as the default so a
     * missing key can be detected, and in that case the raw name is returned.
     */
    private String getDisplayName(String name)
    {
        Registry registry = Registry.getRegistry(this);
        String keyname = (new StringBuffer()).append(form.getType()).append(".").append(name).append(".DISPLAYNAME").toString();
        if("Null".equals(registry.getString(keyname, "Null")))
            return name;
        else
            return registry.getString(keyname);
    }

    /**
     * Builds four blocks and stacks them in a scroll pane: topPanel with the drawing-type combo,
     * panel4 with TypeID and SequenceNo, matPanel holding panel2 or panel3, and panel1 with the
     * change and remark fields. Each property is fetched by its internal name through
     * getFormIMANProperty, and its label comes from the wrapper's getPropertyDisplayName.
     */
    public void loadRendering()
        throws IMANException
    {
        IMANComponentItemRevision itemRev = getReferenceItemRevision();
        JLabel itemId = new JLabel("       ");
        JLabel itemName = new JLabel("       ");
        if(itemRev != null)
        {
            itemId.setText(itemRev.getProperty("item_id"));
            itemName.setText(itemRev.getProperty("object_name"));
        }

        JPanel topPanel = new JPanel(new PropertyLayout(8, 8, 5, 5, 5, 5));

        selectDrawType = new JComboBox();
        // The items are added before the listener is registered. Adding the first item to an empty
        // combo selects it and fires an item event, which would otherwise reach the listener while
        // matPanel is still null.
        selectDrawType.addItem("总图");
        selectDrawType.addItem("分图");
        // Swap the middle panel according to the selected drawing type
        selectDrawType.addItemListener(new ItemListener(){
            // Runs for both the deselect and the select event of a single change; each run reads
            // the current selection, so the second run only repeats the same swap.
            public void itemStateChanged(ItemEvent evt)
            {
                String type = (String)GongZhuangRevMaster.this.selectDrawType.getSelectedItem();
                if(type.equals("总图"))
                {
                    GongZhuangRevMaster.this.matPanel.removeAll();
                    // A fresh BorderLayout is set after removeAll, and validate then lays out the
                    // newly added child.
                    GongZhuangRevMaster.this.matPanel.setLayout(new BorderLayout());
                    GongZhuangRevMaster.this.matPanel.add("Center", panel2);
                    GongZhuangRevMaster.this.matPanel.validate();
                    GongZhuangRevMaster.this.matPanel.updateUI();
                } else
                if(type.equals("分图"))
                {
                    GongZhuangRevMaster.this.matPanel.removeAll();
                    GongZhuangRevMaster.this.matPanel.setLayout(new BorderLayout());
                    GongZhuangRevMaster.this.matPanel.add("Center", panel3);
                    GongZhuangRevMaster.this.matPanel.validate();
                    GongZhuangRevMaster.this.matPanel.updateUI();
                }
            }
        });

        // The DrawType wrapper's own renderer is not placed in the layout; instead the combo is
        // installed as its renderer and put in topPanel.
        IMANProperty drawType_p = form.getFormIMANProperty("DrawType");
        DrameVikPropertyRendererComponent drawType = new DrameVikPropertyRendererComponent(drawType_p, false, true);
        drawType.setPropertyRenderer(selectDrawType);
        topPanel.add("1.1.right.center.preferred.preferred", new JLabel("图纸类型"));
        topPanel.add("1.2.left.center.preferred.preferred", selectDrawType);
        propertyRendererComponents.add(drawType);

        JPanel panel4 = new JPanel(new PropertyLayout(4, 4, 0, 0, 0, 0));
        panel4.setBorder(new TitledBorder(new EtchedBorder()));
        IMANProperty gzflID_p = form.getFormIMANProperty("TypeID");
        DrameVikPropertyRendererComponent gzflID = new DrameVikPropertyRendererComponent(gzflID_p, false, true);
        IMANProperty sequenceNo_p = form.getFormIMANProperty("SequenceNo");
        DrameVikPropertyRendererComponent sequenceNo = new DrameVikPropertyRendererComponent(sequenceNo_p, false, true);

        panel4.add("1.1.right.center.preferred.preferred", new JLabel(gzflID.getPropertyDisplayName()));
        panel4.add("1.2.left.center.preferred.preferred", gzflID.getPropertyRenderer());
        panel4.add("1.3.right.center.preferred.preferred", new JLabel(sequenceNo.getPropertyDisplayName()));
        panel4.add("1.4.left.center.preferred.preferred", sequenceNo.getPropertyRenderer());
        // Wrappers enter the list in an order that differs from their visual order, and setValues
        // and saveRendering follow the list order.
        propertyRendererComponents.add(sequenceNo);
        propertyRendererComponents.add(gzflID);

        // Created here, after the listener was registered but before any programmatic selection,
        // so the listener never finds it null.
        matPanel = new JPanel(new BorderLayout());
        panel2 = new JPanel(new PropertyLayout(4, 4, 0, 0, 0, 0));
        panel2.setBorder(new TitledBorder(new EtchedBorder()));

        IMANProperty dingdan_hao_p = form.getFormIMANProperty("OrderNo");
        DrameVikPropertyRendererComponent dingdan_hao = new DrameVikPropertyRendererComponent(dingdan_hao_p, false, true);
        IMANProperty chanpin_xinhao_p = form.getFormIMANProperty("ProductType");
        DrameVikPropertyRendererComponent chanpin_xinhao = new DrameVikPropertyRendererComponent(chanpin_xinhao_p, false, true);
        IMANProperty linzujianhao_p = form.getFormIMANProperty("PartNo");
        DrameVikPropertyRendererComponent linzujianhao = new DrameVikPropertyRendererComponent(linzujianhao_p, false, true);
        IMANProperty gongxuhao_p = form.getFormIMANProperty("OpNo");
        DrameVikPropertyRendererComponent gongxuhao = new DrameVikPropertyRendererComponent(gongxuhao_p, false, true);
        IMANProperty jichuang_xinghao_p = form.getFormIMANProperty("MachineModel");
        DrameVikPropertyRendererComponent jichuang_xinghao = new DrameVikPropertyRendererComponent(jichuang_xinghao_p, false, true);
        IMANProperty chejian_p = form.getFormIMANProperty("Workshop");
        DrameVikPropertyRendererComponent chejian = new DrameVikPropertyRendererComponent(chejian_p, false, true);
        IMANProperty measureRequired_p = form.getFormIMANProperty("MeasureRequired");
        DrameVikPropertyRendererComponent measureRequired = new DrameVikPropertyRendererComponent(measureRequired_p, false, true);

        panel2.add("1.1.right.center.preferred.preferred", new JLabel(dingdan_hao.getPropertyDisplayName()));
        panel2.add("1.2.left.center.preferred.preferred", dingdan_hao.getPropertyRenderer());
        panel2.add("2.1.right.center.preferred.preferred", new JLabel(chanpin_xinhao.getPropertyDisplayName()));
        panel2.add("2.2.left.center.preferred.preferred", chanpin_xinhao.getPropertyRenderer());
        panel2.add("3.1.right.center.preferred.preferred", new JLabel(linzujianhao.getPropertyDisplayName()));
        panel2.add("3.2.left.center.preferred.preferred", linzujianhao.getPropertyRenderer());
        panel2.add("4.1.right.center.preferred.preferred", new JLabel(gongxuhao.getPropertyDisplayName()));
        panel2.add("4.2.left.center.preferred.preferred", gongxuhao.getPropertyRenderer());
        panel2.add("5.1.right.center.preferred.preferred", new JLabel(jichuang_xinghao.getPropertyDisplayName()));
        panel2.add("5.2.left.center.preferred.preferred", jichuang_xinghao.getPropertyRenderer());
        panel2.add("6.1.right.center.preferred.preferred", new JLabel(chejian.getPropertyDisplayName()));
        panel2.add("6.2.left.center.preferred.preferred", chejian.getPropertyRenderer());
        panel2.add("7.1.right.center.preferred.preferred", new JLabel(measureRequired.getPropertyDisplayName()));
        panel2.add("7.2.left.center.preferred.preferred", measureRequired.getPropertyRenderer());

        propertyRendererComponents.add(chejian);
        propertyRendererComponents.add(dingdan_hao);
        propertyRendererComponents.add(chanpin_xinhao);
        propertyRendererComponents.add(linzujianhao);
        propertyRendererComponents.add(gongxuhao);
        propertyRendererComponents.add(jichuang_xinghao);
        propertyRendererComponents.add(measureRequired);

        panel3 = new JPanel(new PropertyLayout(4, 4, 0, 0, 0, 0));
        panel3.setBorder(new TitledBorder(new EtchedBorder()));

        IMANProperty drawNo_p = form.getFormIMANProperty("DrawSeqNo1");
        DrameVikPropertyRendererComponent drawNo = new DrameVikPropertyRendererComponent(drawNo_p, false, true);
        IMANProperty shuliang_p = form.getFormIMANProperty("Qty");
        DrameVikPropertyRendererComponent shuliang = new DrameVikPropertyRendererComponent(shuliang_p, false, true);
        IMANProperty cailiao_p = form.getFormIMANProperty("Material");
        DrameVikPropertyRendererComponent cailiao = new DrameVikPropertyRendererComponent(cailiao_p, false, true);
        IMANProperty spec_p = form.getFormIMANProperty("Spec");
        DrameVikPropertyRendererComponent spec = new DrameVikPropertyRendererComponent(spec_p, false, true);
        IMANProperty rechuli_p = form.getFormIMANProperty("HeatTreat");
        DrameVikPropertyRendererComponent rechuli = new DrameVikPropertyRendererComponent(rechuli_p, false, true);

        panel3.add("1.1.right.center.preferred.preferred", new JLabel(drawNo.getPropertyDisplayName()));
        panel3.add("1.2.left.center.preferred.preferred", drawNo.getPropertyRenderer());
        panel3.add("2.1.right.center.preferred.preferred", new JLabel(shuliang.getPropertyDisplayName()));
        panel3.add("2.2.left.center.preferred.preferred", shuliang.getPropertyRenderer());
        panel3.add("3.1.right.center.preferred.preferred", new JLabel(cailiao.getPropertyDisplayName()));
        panel3.add("3.2.left.center.preferred.preferred", cailiao.getPropertyRenderer());
        panel3.add("4.1.right.center.preferred.preferred", new JLabel(spec.getPropertyDisplayName()));
        panel3.add("4.2.left.center.preferred.preferred", spec.getPropertyRenderer());
        panel3.add("5.1.right.center.preferred.preferred", new JLabel(rechuli.getPropertyDisplayName()));
        panel3.add("5.2.left.center.preferred.preferred", rechuli.getPropertyRenderer());

        propertyRendererComponents.add(shuliang);
        propertyRendererComponents.add(cailiao);
        propertyRendererComponents.add(rechuli);
        propertyRendererComponents.add(drawNo);
        propertyRendererComponents.add(spec);

        JPanel panel1 = new JPanel(new PropertyLayout(8, 8, 0, 0, 0, 0));
        panel1.setBorder(new TitledBorder(new EtchedBorder()));
        IMANProperty gongzhuang_feilei_p = form.getFormIMANProperty("GZ_Type");
        // Only GZ_Type passes true as the second constructor argument; every other wrapper passes
        // false.
        DrameVikPropertyRendererComponent gongzhuang_feilei = new DrameVikPropertyRendererComponent(gongzhuang_feilei_p, true, true);
        IMANProperty genggai_danhao_p = form.getFormIMANProperty("CR_No");
        DrameVikPropertyRendererComponent genggai_danhao = new DrameVikPropertyRendererComponent(genggai_danhao_p, false, true);
        IMANProperty genggai_yuanyin_p = form.getFormIMANProperty("ChangeReason");
        DrameVikPropertyRendererComponent genggai_yuanyin = new DrameVikPropertyRendererComponent(genggai_yuanyin_p, false, true);
        IMANProperty genggai_chuli_yijian_p = form.getFormIMANProperty("ChangeComment");
        DrameVikPropertyRendererComponent genggai_chuli_yijian = new DrameVikPropertyRendererComponent(genggai_chuli_yijian_p, false, true);
        IMANProperty beizhu_p = form.getFormIMANProperty("Remark");
        DrameVikPropertyRendererComponent beizhu = new DrameVikPropertyRendererComponent(beizhu_p, false, true);

        // A read-only DrawType disables the combo, so the user cannot switch panels, but the
        // middle panel still follows the stored value.
        if(!drawType_p.isModifiable())
            selectDrawType.setEnabled(false);
        String s = drawType_p.getStringValue();
        // Any non-blank value other than the first item selects the second panel, while null,
        // empty or whitespace values fall back to the first; for example, "  " trims to length 0.
        // Selecting the second item fires the listener, which already puts panel3 in Center, and
        // the add below re-adds the same child. The first item is already selected by addItem, so
        // selecting it fires no event and the add below is what shows panel2.
        if (s != null && s.trim().length() >= 1 && !s.equals("总图")) {
          selectDrawType.setSelectedItem("分图");
          matPanel.add("Center", panel3);
        } else {
          selectDrawType.setSelectedItem("总图");
          matPanel.add("Center", panel2);
        }
        panel1.add("1.1.right.center.preferred.preferred", new JLabel(gongzhuang_feilei.getPropertyDisplayName()));
        panel1.add("1.2.left.center.preferred.preferred", gongzhuang_feilei.getPropertyRenderer());
        panel1.add("2.1.right.center.preferred.preferred", new JLabel(genggai_danhao.getPropertyDisplayName()));
        panel1.add("2.2.left.center.preferred.preferred", genggai_danhao.getPropertyRenderer());
        panel1.add("3.1.right.center.preferred.preferred", new JLabel(genggai_yuanyin.getPropertyDisplayName()));
        panel1.add("3.2.left.center.preferred.preferred", genggai_yuanyin.getPropertyRenderer());
        panel1.add("4.1.right.center.preferred.preferred", new JLabel(genggai_chuli_yijian.getPropertyDisplayName()));
        panel1.add("4.2.left.center.preferred.preferred", genggai_chuli_yijian.getPropertyRenderer());
        panel1.add("5.1.right.center.preferred.preferred", new JLabel(beizhu.getPropertyDisplayName()));
        panel1.add("5.2.left.center.preferred.preferred", beizhu.getPropertyRenderer());

        // The wrappers of both panel2 and panel3 are in the list whatever the selection, so
        // properties in the hidden panel are also set and saved.
        propertyRendererComponents.add(gongzhuang_feilei);
        propertyRendererComponents.add(genggai_danhao);
        propertyRendererComponents.add(genggai_yuanyin);
        propertyRendererComponents.add(genggai_chuli_yijian);
        propertyRendererComponents.add(beizhu);

        // topPanel and panel4 form the upper block; matPanel sits in the middle and panel1 at the
        // bottom.
        JPanel upPanel = new JPanel(new BorderLayout());
        upPanel.add("North", topPanel);
        upPanel.add("Center", panel4);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add("North", upPanel);
        panel.add("Center", matPanel);
        panel.add("South", panel1);
        setLayout(new BorderLayout());
        add("Center", new JScrollPane(panel));
    }

    /**
     * Pushes values into wrappers by internal property name; null arrays or arrays of unequal
     * length are ignored without notice. Each wrapper is compared with every name, so duplicate
     * names call setUIFValue once per match and the last one wins: names {Qty, Qty} with values
     * {1, 2} leave 2. Names that match no wrapper are skipped.
     */
    public void setValues(String names[], Object values[])
    {
        if(names==null || values==null)
            return;
        if(names.length != values.length)
            return;
        for(int i = 0; i < propertyRendererComponents.size(); i++)
        {
            DrameVikPropertyRendererComponent propertyRenderer = (DrameVikPropertyRendererComponent)propertyRendererComponents.get(i);
            String name = propertyRenderer.getIMANProperty().getPropertyName();
            for(int k = 0; k < names.length; k++)
                if(name.equals(names[k]))
                    propertyRenderer.setUIFValue(values[k]);

        }
    }

    /**
     * Locks the form, writes the value of each enabled and modifiable wrapper into its property,
     * then passes those properties to setIMANProperties and saves. A required field left blank
     * shows a message and returns early; the finally block still unlocks the form, and
     * setIMANProperties and save are not reached.
     */
    public void saveRendering()
    {
        if (form == null) return;
        try
        {
            form.lock();
            Vector editableProperties = new Vector();
            System.out.println((new StringBuffer()).append("size = ").append(propertyRendererComponents.size()).toString());
            for(int i = 0; i < propertyRendererComponents.size(); i++)
            {
                DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)propertyRendererComponents.get(i);
                // This value is computed for every wrapper, including those skipped below; the
                // true variant feeds saveValueData, and the false variant is used only for the
                // required check.
                Object obj = rendererCom.getEditableValue(true);

                if(rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable())
                {
                    // Abort the save when a required property is left empty
                    if(rendererCom.isPropertyRequired())
                    {
                        Object object=rendererCom.getEditableValue(false);
                        // Null, empty and whitespace-only values all count as empty.
                        if(object==null||object.toString().trim().length()<1){
                            MessageBox.post(rendererCom.getIMANProperty().getPropertyDisplayName()+"不能为空","消息",1);
                            return;
                        }
                    }
                    // A null value is not written, but the property is still added to the list
                    // passed to setIMANProperties.
                    if(obj != null)
                        rendererCom.saveValueData(obj);
                    editableProperties.add(rendererCom.getIMANProperty());
                }
            }

            // The list is copied into an array because setIMANProperties takes IMANProperty[]; the
            // order follows propertyRendererComponents.
            IMANProperty saveProperties[] = new IMANProperty[editableProperties.size()];
            for(int k = 0; k < saveProperties.length; k++)
                saveProperties[k] = (IMANProperty)editableProperties.get(k);

            form.setIMANProperties(saveProperties);
            form.save();
        }
        catch(Exception e)
        {
            // Any failure from lock, the wrappers, setIMANProperties or save is printed and shown
            // to the user, and nothing is rethrown.
            e.printStackTrace();
            MessageBox.post(e);
        }
        finally
        {
            try
            {
                // Runs on every path, including the early return and a failed lock; an unlock
                // failure is only printed.
                form.unlock();
            }
            catch(IMANException e){
            	e.printStackTrace();
            }
        }
    }

    /**
     * Filled lazily by the constructor's first type check and shared by all instances.
     */
    static Class formClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so the lookup
     * can sit inside the constructor's conditional expression without a try block.
     */
    static Class classForName(String className)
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
}
