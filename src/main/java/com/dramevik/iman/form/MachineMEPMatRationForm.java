/*
 * Renders a form as a Swing panel: a top grid of general material fields, a combo box choosing
 * "板料" or "棒料", and a lower area that shows the field set for the chosen item. loadRendering wraps
 * each form property in a DrameVikPropertyRendererComponent, lays out its label and renderer, and
 * records it in propertyRendererComponents. Key listeners on the weight and ration fields
 * recompute sum1 or sum2 while the user types. saveRendering walks the recorded renderers, writes
 * any nonzero sum into its use-rate property, checks required fields and saves the locked form.
 */
package com.dramevik.iman.form;

import com.velnerix.aif.kernel.AIFComponentContext;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentListOfValues;
import com.velnerix.iman.kernel.IMANComponentListOfValuesType;
import com.velnerix.iman.kernel.IMANComponentMEProcessRevision;
import com.velnerix.iman.kernel.IMANComponentUser;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.iman.stylesheet.AbstractRendering;
import com.velnerix.util.MessageBox;
import com.velnerix.util.PropertyLayout;
import com.velnerix.util.Registry;
import com.velnerix.util.iTextField;
import com.dramevik.iman.util.NumericCalculator;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Main panel
 */
public class MachineMEPMatRationForm extends AbstractRendering {
    /**
     * The form being rendered; it stays null when the constructor gets a component that is not an
     * IMANComponentForm, and saveRendering then returns at once.
     */
    private IMANComponentForm form;

    /**
     * Renderers that saveRendering writes back, in the order they were added; a renderer that is
     * laid out but not added here is never saved. Both the 板料 and the 棒料 sets are added, so fields
     * of the hidden set are saved as well.
     */
    private Vector propertyRendererComponents;

    private JComboBox selectMatType; // 选择板料或者棒料

    /**
     * Lower holder whose CENTER shows panel2 (板料) or panel3 (棒料); the combo listener empties and
     * refills it.
     */
    private JPanel matPanel;

    private JPanel panel2; // 板料Panel

    private JPanel panel3; // 棒料Panel

    private iTextField s_matUseRate_i;

    private iTextField b_matUseRate_i;

    private IMANProperty s_singleWeight_p;

    private IMANProperty b_singleWeight_p;

    private IMANProperty b_matUseRate_p;

    private IMANProperty s_matUseRate_p;

    private IMANProperty s_sm_Ration_p;
    
    private IMANProperty b_sm_Ration_p;
    
    /**
     * These four renderers are fields rather than locals because the anonymous key listeners read
     * one another's values through them after loadRendering has returned.
     */
    DrameVikPropertyRendererComponent s_sm_Ration;
    
    DrameVikPropertyRendererComponent b_sm_Ration;
    
    DrameVikPropertyRendererComponent b_singleWeight;
    
    DrameVikPropertyRendererComponent s_singleWeight;

    /**
     * Quotient from the B_ fields in panel2, written by the B_SM_Ration and B_SingleWeight
     * listeners. It stays 0 until a computation succeeds, and saveRendering treats 0 as nothing
     * computed.
     */
    float sum2 = 0.0f;
    
    /**
     * Quotient from the S_ fields in panel3, written by the S_SM_Ration and S_SingleWeight
     * listeners; 0 means nothing was computed.
     */
    float sum1 = 0.0f;

    /**
     * Cache for the IMANComponentForm class, filled on first construction so later instances skip
     * the Class.forName lookup.
     */
    static Class imanComponentFormClass;

    public MachineMEPMatRationForm(IMANComponent arg0) throws Exception {
        // 调用父类
        super(arg0);
        propertyRendererComponents = new Vector();

        // The ternary loads and caches the class only when the field is still null, then tests
        // arg0 with isInstance, which acts as a reflective instanceof check.
        if (!(imanComponentFormClass == null ? (imanComponentFormClass = classForName("com.velnerix.iman.kernel.IMANComponentForm"))
                : imanComponentFormClass).isInstance(arg0)) {
            // For a component that is not a form, only an error box is posted: nothing is laid
            // out, and form stays null.
            MessageBox.post("Construct function failed to load rendering !",
                    "Error", 3);
        } else {
            //保存
            form = (IMANComponentForm) arg0;
            //加载内部界面
            loadRendering();
        }
    }

    /**
     * 获取引用此表单的第一个对象(若为版本)
     */
    private IMANComponentItemRevision getReferenceItemRevision()
            throws IMANException {
        IMANComponentItemRevision itemRev = null;

        AIFComponentContext[] contexts = form.whereReferenced();
        // Only the first referencing context is checked. If that one is not an item revision, null
        // is returned even when a later context would be one, and callers then fall back to the
        // form itself.
        if (contexts.length > 0
                && contexts[0].getComponent() instanceof IMANComponentItemRevision) {
            itemRev = (IMANComponentItemRevision) contexts[0].getComponent();
        }

        return itemRev;
    }

    /**
     * 从注册表读取属性显示名称，未定义时返回属性名
     */
    private String getDisplayName(String name) {
        Registry registry = Registry.getRegistry(this);
        // For a form type "MatForm" and name "BanOrBang" the key is
        // "MatForm.BanOrBang.DISPLAYNAME".
        String keyname = form.getType() + "." + name + ".DISPLAYNAME";
        // "Null" is passed as the default, so an absent key returns the raw name. A key whose
        // stored value is literally "Null" also falls back to the name. The registry is read twice
        // when the key exists.
        if ("Null".equals(registry.getString(keyname, "Null"))) {
            return name;
        }

        return registry.getString(keyname);
    }

    /**
     *  加载内部组件
     */
    @SuppressWarnings("unchecked")
	public void loadRendering() throws IMANException {
        //当前用户是否时所有者
        boolean isOwner = isOwningUser();
        //材料定额是否可编辑
        boolean isMatorEditable = matorEditable();
        System.out.println("isMatorEditable :=" + isMatorEditable);
        //获取引用栏里第一个组建---工艺路线
        IMANComponentItemRevision itemRev = getReferenceItemRevision();
        IMANComponentMEProcessRevision mepRev = null;
        IMANComponentMEProcessRevision rootRev = null;
        IMANComponentItemRevision partRev = null;

        //为顶级面板布局
        JLabel itemId = new JLabel("       ");
        JLabel itemName = new JLabel("       ");
        JLabel itemRevision = new JLabel("       ");

        // Without a referencing item revision, the three labels keep their blank placeholder text.
        if (itemRev != null) {
            itemId.setText(itemRev.getItem().getProperty("item_id"));
            itemName.setText(itemRev.getItem().getProperty("object_name"));
            itemRevision.setText(itemRev.getProperty(
                    "item_revision_id"));
        }

        //数据面板
        JPanel panel1 = new JPanel(new PropertyLayout(5, 5, 10, 10, 10, 15));

        //工序号
        IMANProperty opNo_p = form.getFormIMANProperty("OpNo");
        // OpNo is the one renderer built with true as its second argument. All general fields in
        // this top grid receive isOwner as the last argument.
        DrameVikPropertyRendererComponent opNo = new DrameVikPropertyRendererComponent(
                opNo_p, true, isOwner);
        //材料类型
        IMANProperty matType_p = form.getFormIMANProperty("MatType");
        DrameVikPropertyRendererComponent matType = new DrameVikPropertyRendererComponent(
                matType_p, false, isOwner);
        //规格
        IMANProperty matSpec_p = form.getFormIMANProperty("MatSpec");
        DrameVikPropertyRendererComponent matSpec = new DrameVikPropertyRendererComponent(
                matSpec_p, false, isOwner);
        //材料名称
        IMANProperty matName_p = form.getFormIMANProperty("MatName");
        DrameVikPropertyRendererComponent matName = new DrameVikPropertyRendererComponent(
                matName_p, false, isOwner);
        //材料编号
        IMANProperty matCode_p = form.getFormIMANProperty("MatCode");
        DrameVikPropertyRendererComponent matCode = new DrameVikPropertyRendererComponent(
                matCode_p, false, isOwner);
        //牌号
        IMANProperty matMark_p = form.getFormIMANProperty("MatMark");
        DrameVikPropertyRendererComponent matMark = new DrameVikPropertyRendererComponent(
                matMark_p, false, isOwner);
        //材料标准
        IMANProperty matStandard_p = form.getFormIMANProperty("MatStandard");
        DrameVikPropertyRendererComponent matStandard = new DrameVikPropertyRendererComponent(
                matStandard_p, false, isOwner);
        //规格标准
        IMANProperty matSpecStandard_p = form
                .getFormIMANProperty("MatSpecStandard");
        DrameVikPropertyRendererComponent matSpecStandard = new DrameVikPropertyRendererComponent(
                matSpecStandard_p, false, isOwner);
        //材料情况
        IMANProperty matStatus_p = form.getFormIMANProperty("MatStatus");
        DrameVikPropertyRendererComponent matStatus = new DrameVikPropertyRendererComponent(
                matStatus_p, false, isOwner);
        //板棒料下拉框选择
        selectMatType = new JComboBox();
        selectMatType.addItem("板料");
        selectMatType.addItem("棒料");
        selectMatType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // JComboBox fires a DESELECTED and a SELECTED event for one change. Both handlers
                // read the current selection, so the swap runs twice with the same result.
                String type = (String) selectMatType.getSelectedItem();
                if (type.equals("板料")) {
                    // matPanel is emptied and given a fresh BorderLayout before the chosen panel
                    // is added, so only one field set is ever shown; validate and updateUI then
                    // refresh the display.
                    matPanel.removeAll();
                    matPanel.setLayout(new BorderLayout());
                    matPanel.add(BorderLayout.CENTER, panel2);
                    matPanel.validate();
                    matPanel.updateUI();
                } else if (type.equals("棒料")) {
                    matPanel.removeAll();
                    matPanel.setLayout(new BorderLayout());
                    matPanel.add(BorderLayout.CENTER, panel3);
                    matPanel.validate();
                    matPanel.updateUI();
                }
            }
        });

        //材料工艺
        IMANProperty matTech_p = form.getFormIMANProperty("MatTech");
        DrameVikPropertyRendererComponent matTech = new DrameVikPropertyRendererComponent(
                matTech_p, false, isOwner);

        //加入Panel
        panel1.add("1.1.right.center.preferred.preferred", new JLabel(opNo
                .getPropertyDisplayName()));
        // Each label sits in an odd slot and its renderer in the next even slot of the same row;
        // for example, "1.1" holds the OpNo label and "1.2" its renderer.
        panel1.add("1.2.left.center.preferred.preferred", opNo
                .getPropertyRenderer());
        panel1.add("1.3.right.center.preferred.preferred", new JLabel(matType
                .getPropertyDisplayName()));
        panel1.add("1.4.left.center.preferred.preferred", matType
                .getPropertyRenderer());
        panel1.add("1.5.right.center.preferred.preferred", new JLabel(matSpec
                .getPropertyDisplayName()));
        panel1.add("1.6.left.center.preferred.preferred", matSpec
                .getPropertyRenderer());
        panel1.add("2.1.right.center.preferred.preferred", new JLabel(matName
                .getPropertyDisplayName()));
        panel1.add("2.2.left.center.preferred.preferred", matName
                .getPropertyRenderer());
        panel1.add("2.3.right.center.preferred.preferred", new JLabel(matCode
                .getPropertyDisplayName()));
        panel1.add("2.4.left.center.preferred.preferred", matCode
                .getPropertyRenderer());
        panel1.add("2.5.right.center.preferred.preferred", new JLabel(matMark
                .getPropertyDisplayName()));
        panel1.add("2.6.left.center.preferred.preferred", matMark
                .getPropertyRenderer());
        panel1.add("3.1.right.center.preferred.preferred", new JLabel(
                matStandard.getPropertyDisplayName()));
        panel1.add("3.2.left.center.preferred.preferred", matStandard
                .getPropertyRenderer());
        panel1.add("3.3.right.center.preferred.preferred", new JLabel(
                matSpecStandard.getPropertyDisplayName()));
        panel1.add("3.4.left.center.preferred.preferred", matSpecStandard
                .getPropertyRenderer());
        panel1.add("3.5.right.center.preferred.preferred", new JLabel(matStatus
                .getPropertyDisplayName()));
        panel1.add("3.6.left.center.preferred.preferred", matStatus
                .getPropertyRenderer());
        panel1.add("4.1.right.center.preferred.preferred", new JLabel(matTech
                .getPropertyDisplayName()));
        panel1.add("4.2.left.center.preferred.preferred", matTech
                .getPropertyRenderer());
        // The combo box is not backed by a renderer, so its label text comes from the registry
        // through getDisplayName.
        panel1.add("5.1.right.center.preferred.preferred", new JLabel(
                getDisplayName("BanOrBang")));
        // The combo box is laid out but not recorded in propertyRendererComponents; saveRendering
        // writes BanOrBang from its selection separately.
        panel1.add("5.2.left.center.preferred.preferred", selectMatType);

        //加入Vector
        propertyRendererComponents.add(opNo);
        propertyRendererComponents.add(matType);
        propertyRendererComponents.add(matSpec);
        propertyRendererComponents.add(matName);
        propertyRendererComponents.add(matCode);
        propertyRendererComponents.add(matMark);
        propertyRendererComponents.add(matStandard);
        propertyRendererComponents.add(matSpecStandard);
        propertyRendererComponents.add(matStatus);
        propertyRendererComponents.add(matTech);

        // Built before the selection is applied near the end of this method, because
        // setSelectedItem fires the combo listener, which needs matPanel, panel2 and panel3 to
        // exist.
        matPanel = new JPanel(new BorderLayout());
        
        //板料
        panel2 = new JPanel(new PropertyLayout(4, 4, 10, 10, 10, 10));
        panel2.setBorder(new TitledBorder(new EtchedBorder()));
        IMANProperty b_matSize_p = form.getFormIMANProperty("B_MatSize");
        DrameVikPropertyRendererComponent b_matSize = new DrameVikPropertyRendererComponent(
                b_matSize_p, false, isOwner);
        IMANProperty mb_Spec_p = form.getFormIMANProperty("MB_Spec");
        DrameVikPropertyRendererComponent mb_Spec = new DrameVikPropertyRendererComponent(
                mb_Spec_p, false, isOwner);
        IMANProperty bb_Qty_p = form.getFormIMANProperty("BB_Qty");
        DrameVikPropertyRendererComponent bb_Qty = new DrameVikPropertyRendererComponent(
                bb_Qty_p, false, isOwner);
        IMANProperty barP_Qty_p = form.getFormIMANProperty("BarP_Qty");
        DrameVikPropertyRendererComponent barP_Qty = new DrameVikPropertyRendererComponent(
                barP_Qty_p, false, isOwner);
        IMANProperty boardP_Qty_p = form.getFormIMANProperty("BoardP_Qty");
        DrameVikPropertyRendererComponent boardP_Qty = new DrameVikPropertyRendererComponent(
                boardP_Qty_p, false, isOwner);
        // The ration and use-rate renderers receive isMatorEditable, the group-based flag, in
        // place of isOwner. b_sm_Ration is kept in a field for the key listeners.
        b_sm_Ration_p = form.getFormIMANProperty("B_SM_Ration");
        b_sm_Ration = new DrameVikPropertyRendererComponent(
        	    b_sm_Ration_p, false, isMatorEditable);
        
        b_matUseRate_p = form.getFormIMANProperty("B_MatUseRate");
        DrameVikPropertyRendererComponent b_matUseRate = new DrameVikPropertyRendererComponent(
        		b_matUseRate_p, false, isMatorEditable);
        IMANProperty b_mtw_Size_p = form.getFormIMANProperty("B_MTW_Size");
        DrameVikPropertyRendererComponent b_mtw_Size = new DrameVikPropertyRendererComponent(
                b_mtw_Size_p, false, isOwner);
        IMANProperty b_mt_Qty_p = form.getFormIMANProperty("B_MT_Qty");
        DrameVikPropertyRendererComponent b_mt_Qty = new DrameVikPropertyRendererComponent(
                b_mt_Qty_p, false, isOwner);
        IMANProperty b_remark_p = form.getFormIMANProperty("B_Remark");
        DrameVikPropertyRendererComponent b_remark = new DrameVikPropertyRendererComponent(
                b_remark_p, false, isOwner);
        IMANProperty b_partRationSize_p = form.getFormIMANProperty("B_partRationSize");
        DrameVikPropertyRendererComponent b_partRationSize = new DrameVikPropertyRendererComponent(
        		b_partRationSize_p, false, isOwner);
        IMANProperty b_unit_p = form.getFormIMANProperty("B_unit");
        DrameVikPropertyRendererComponent b_unit = new DrameVikPropertyRendererComponent(
                b_unit_p, false, isOwner);
        // Stored in a field so the B_SM_Ration listener can read the current weight.
        b_singleWeight_p = form.getFormIMANProperty("B_SingleWeight");
        b_singleWeight = new DrameVikPropertyRendererComponent(
                b_singleWeight_p, false, isOwner);
        IMANProperty b_roughSize_p = form.getFormIMANProperty("B_roughSize");
        DrameVikPropertyRendererComponent b_roughSize = new DrameVikPropertyRendererComponent(
        		b_roughSize_p, false, isOwner);
        IMANProperty b_roughQty_p = form.getFormIMANProperty("B_roughQty");
        DrameVikPropertyRendererComponent b_roughQty = new DrameVikPropertyRendererComponent(
        		b_roughQty_p, false, isOwner);
        

        panel2.add("1.1.right.center.preferred.preferred", new JLabel(b_matSize
                .getPropertyDisplayName()));
        panel2.add("1.2.left.center.preferred.preferred", b_matSize
                .getPropertyRenderer());
        panel2.add("1.3.right.center.preferred.preferred", new JLabel(mb_Spec
                .getPropertyDisplayName()));
        panel2.add("1.4.left.center.preferred.preferred", mb_Spec
                .getPropertyRenderer());
        panel2.add("2.1.right.center.preferred.preferred", new JLabel(bb_Qty
                .getPropertyDisplayName()));
        panel2.add("2.2.left.center.preferred.preferred", bb_Qty
                .getPropertyRenderer());
        panel2.add("2.3.right.center.preferred.preferred", new JLabel(barP_Qty
                .getPropertyDisplayName()));
        panel2.add("2.4.left.center.preferred.preferred", barP_Qty
                .getPropertyRenderer());
        panel2.add("2.5.right.center.preferred.preferred", new JLabel(boardP_Qty
                .getPropertyDisplayName()));
        panel2.add("2.6.left.center.preferred.preferred", boardP_Qty
                .getPropertyRenderer());
        panel2.add("3.1.right.center.preferred.preferred", new JLabel(b_sm_Ration
                .getPropertyDisplayName()));
        panel2.add("3.2.left.center.preferred.preferred", b_sm_Ration
                .getPropertyRenderer());
        panel2.add("3.3.right.center.preferred.preferred", new JLabel(b_matUseRate
                .getPropertyDisplayName()));
        panel2.add("3.4.left.center.preferred.preferred", b_matUseRate
                .getPropertyRenderer());
        panel2.add("3.5.right.center.preferred.preferred", new JLabel(b_mtw_Size
                .getPropertyDisplayName()));
        panel2.add("3.6.left.center.preferred.preferred", b_mtw_Size
                .getPropertyRenderer());
        panel2.add("3.7.right.center.preferred.preferred", new JLabel(b_mt_Qty
                .getPropertyDisplayName()));
        panel2.add("3.8.left.center.preferred.preferred", b_mt_Qty
                .getPropertyRenderer());
        panel2.add("4.1.right.center.preferred.preferred", new JLabel(b_partRationSize
                .getPropertyDisplayName()));
        panel2.add("4.2.left.center.preferred.preferred", b_partRationSize
                .getPropertyRenderer());
        panel2.add("4.3.right.center.preferred.preferred", new JLabel(b_unit
                .getPropertyDisplayName()));
        panel2.add("4.4.left.center.preferred.preferred", b_unit
                .getPropertyRenderer());
        panel2.add("5.1.right.center.preferred.preferred", new JLabel(b_singleWeight
                .getPropertyDisplayName()));
        panel2.add("5.2.left.center.preferred.preferred", b_singleWeight
                .getPropertyRenderer());
        panel2.add("5.3.right.center.preferred.preferred", new JLabel(b_roughSize
                .getPropertyDisplayName()));
        panel2.add("5.4.left.center.preferred.preferred", b_roughSize
                .getPropertyRenderer());
        panel2.add("5.5.right.center.preferred.preferred", new JLabel(b_roughQty
                .getPropertyDisplayName()));
        panel2.add("5.6.left.center.preferred.preferred", b_roughQty
                .getPropertyRenderer());
        panel2.add("6.1.right.center.preferred.preferred", new JLabel(b_remark
                .getPropertyDisplayName()));
        panel2.add("6.2.left.center.preferred.preferred", b_remark
                .getPropertyRenderer());

        //加入Vector板料注塑件
        propertyRendererComponents.add(b_matSize);
        propertyRendererComponents.add(mb_Spec);
        propertyRendererComponents.add(bb_Qty);
        propertyRendererComponents.add(barP_Qty);
        propertyRendererComponents.add(boardP_Qty);
        propertyRendererComponents.add(b_sm_Ration);
        propertyRendererComponents.add(b_matUseRate);
        propertyRendererComponents.add(b_mtw_Size);
        propertyRendererComponents.add(b_mt_Qty);
        propertyRendererComponents.add(b_remark); 
        propertyRendererComponents.add(b_roughQty); 
        propertyRendererComponents.add(b_roughSize); 
        propertyRendererComponents.add(b_singleWeight); 
        propertyRendererComponents.add(b_unit); 
        propertyRendererComponents.add(b_partRationSize); 
       
        //棒料注塑件
        panel3 = new JPanel(new PropertyLayout(4, 4, 10, 10, 10, 10));
        panel3.setBorder(new TitledBorder(new EtchedBorder()));
        IMANProperty sp_Size_p = form.getFormIMANProperty("SP_Size");
        DrameVikPropertyRendererComponent sp_Size = new DrameVikPropertyRendererComponent(
                sp_Size_p, false, isOwner);
        IMANProperty sp_RemainCut_p = form.getFormIMANProperty("SP_RemainCut");
        DrameVikPropertyRendererComponent sp_RemainCut = new DrameVikPropertyRendererComponent(
                sp_RemainCut_p, false, isOwner);
        IMANProperty sp_RemainSection_p = form
                .getFormIMANProperty("SP_RemainSection");
        DrameVikPropertyRendererComponent sp_RemainSection = new DrameVikPropertyRendererComponent(
                sp_RemainSection_p, false, isOwner);
        IMANProperty sp_RemainClamp_p = form
                .getFormIMANProperty("SP_RemainClamp");
        DrameVikPropertyRendererComponent sp_RemainClamp = new DrameVikPropertyRendererComponent(
                sp_RemainClamp_p, false, isOwner);
        IMANProperty drawMaxSize_p = form.getFormIMANProperty("DrawMaxSize");
        DrameVikPropertyRendererComponent drawMaxSize = new DrameVikPropertyRendererComponent(
                drawMaxSize_p, false, isOwner);
        // S_SM_Ration, PartRationSize and S_MatUseRate receive isMatorEditable; the other 棒料
        // fields receive isOwner.
        s_sm_Ration_p = form.getFormIMANProperty("S_SM_Ration");
        s_sm_Ration = new DrameVikPropertyRendererComponent(
        		s_sm_Ration_p, false, isMatorEditable);
        IMANProperty partRationSize_p = form.getFormIMANProperty("PartRationSize");
        DrameVikPropertyRendererComponent partRationSize = new DrameVikPropertyRendererComponent(
        		partRationSize_p, false, isMatorEditable);
        s_matUseRate_p = form.getFormIMANProperty("S_MatUseRate");
        DrameVikPropertyRendererComponent s_matUseRate = new DrameVikPropertyRendererComponent(
        		s_matUseRate_p, false, isMatorEditable);

        IMANProperty s_mtw_Size_p = form.getFormIMANProperty("S_MTW_Size");
        DrameVikPropertyRendererComponent s_mtw_Size = new DrameVikPropertyRendererComponent(
        		s_mtw_Size_p, false, isOwner);
        IMANProperty s_mt_Qty_p = form.getFormIMANProperty("S_MT_Qty");
        DrameVikPropertyRendererComponent s_mt_Qty = new DrameVikPropertyRendererComponent(
        		s_mt_Qty_p, false, isOwner);
        IMANProperty s_remark_p = form.getFormIMANProperty("S_Remark");
        DrameVikPropertyRendererComponent s_remark = new DrameVikPropertyRendererComponent(
        		s_remark_p, false, isOwner);
        IMANProperty s_partQty_p = form.getFormIMANProperty("S_partQty");
        DrameVikPropertyRendererComponent s_partQty = new DrameVikPropertyRendererComponent(
        		s_partQty_p, false, isOwner);
        IMANProperty s_roughSize_p = form.getFormIMANProperty("S_roughSize");
        DrameVikPropertyRendererComponent s_roughSize = new DrameVikPropertyRendererComponent(
        		s_roughSize_p, false, isOwner);
        IMANProperty s_unit_p = form.getFormIMANProperty("S_unit");
        DrameVikPropertyRendererComponent s_unit = new DrameVikPropertyRendererComponent(
        		s_unit_p, false, isOwner);
        // Stored in a field so the S_SM_Ration listener can read the current weight.
        s_singleWeight_p = form.getFormIMANProperty("S_SingleWeight");
        s_singleWeight = new DrameVikPropertyRendererComponent(
                s_singleWeight_p, false, isOwner);

        panel3.add("1.1.right.center.preferred.preferred", new JLabel(sp_Size
                .getPropertyDisplayName()));
        panel3.add("1.2.left.center.preferred.preferred", sp_Size
                .getPropertyRenderer());
        panel3.add("1.3.right.center.preferred.preferred", new JLabel(
        		sp_RemainCut.getPropertyDisplayName()));
        panel3.add("1.4.left.center.preferred.preferred", sp_RemainCut
                .getPropertyRenderer());
        panel3.add("2.1.right.center.preferred.preferred", new JLabel(
        		sp_RemainSection.getPropertyDisplayName()));
        panel3.add("2.2.left.center.preferred.preferred", sp_RemainSection
                .getPropertyRenderer());
        panel3.add("2.3.right.center.preferred.preferred", new JLabel(
        		sp_RemainClamp.getPropertyDisplayName()));
        panel3.add("2.4.left.center.preferred.preferred", sp_RemainClamp
                .getPropertyRenderer());
        panel3.add("3.1.right.center.preferred.preferred", new JLabel(drawMaxSize
                .getPropertyDisplayName()));
        panel3.add("3.2.left.center.preferred.preferred", drawMaxSize
                .getPropertyRenderer());
        panel3.add("3.3.right.center.preferred.preferred", new JLabel(s_sm_Ration
                .getPropertyDisplayName()));
        panel3.add("3.4.left.center.preferred.preferred", s_sm_Ration
                .getPropertyRenderer());
        panel3.add("3.5.right.center.preferred.preferred", new JLabel(partRationSize
                .getPropertyDisplayName()));
        panel3.add("3.6.left.center.preferred.preferred", partRationSize
                .getPropertyRenderer());
        panel3.add("4.1.right.center.preferred.preferred", new JLabel(s_matUseRate
                .getPropertyDisplayName()));
        panel3.add("4.2.left.center.preferred.preferred", s_matUseRate
                .getPropertyRenderer());
        panel3.add("4.3.right.center.preferred.preferred", new JLabel(s_mtw_Size
                .getPropertyDisplayName()));
        panel3.add("4.4.left.center.preferred.preferred", s_mtw_Size
                .getPropertyRenderer());
        panel3.add("4.5.right.center.preferred.preferred", new JLabel(s_mt_Qty
                .getPropertyDisplayName()));
        panel3.add("4.6.left.center.preferred.preferred", s_mt_Qty
                .getPropertyRenderer());
        panel3.add("5.1.right.center.preferred.preferred", new JLabel(s_partQty
                .getPropertyDisplayName()));
        panel3.add("5.2.left.center.preferred.preferred", s_partQty
                .getPropertyRenderer());
        panel3.add("5.3.right.center.preferred.preferred", new JLabel(s_roughSize
                .getPropertyDisplayName()));
        panel3.add("5.4.left.center.preferred.preferred", s_roughSize
                .getPropertyRenderer());
        panel3.add("6.1.right.center.preferred.preferred", new JLabel(s_unit
                .getPropertyDisplayName()));
        panel3.add("6.2.left.center.preferred.preferred", s_unit
                .getPropertyRenderer());
        panel3.add("6.3.right.center.preferred.preferred", new JLabel(s_singleWeight
                .getPropertyDisplayName()));
        panel3.add("6.4.left.center.preferred.preferred", s_singleWeight
                .getPropertyRenderer());
        panel3.add("7.1.right.center.preferred.preferred", new JLabel(s_remark
                .getPropertyDisplayName()));
        panel3.add("7.2.left.center.preferred.preferred", s_remark
                .getPropertyRenderer());

        //加入Vector棒料注塑件
        propertyRendererComponents.add(sp_Size);
        propertyRendererComponents.add(sp_RemainCut);
        propertyRendererComponents.add(sp_RemainSection);
        propertyRendererComponents.add(sp_RemainClamp);
        propertyRendererComponents.add(drawMaxSize);
        propertyRendererComponents.add(s_sm_Ration);
        propertyRendererComponents.add(partRationSize);
        propertyRendererComponents.add(s_matUseRate);
        propertyRendererComponents.add(s_mtw_Size);
        propertyRendererComponents.add(s_mt_Qty);
        propertyRendererComponents.add(s_remark); 
        propertyRendererComponents.add(s_partQty); 
        propertyRendererComponents.add(s_roughSize); 
        propertyRendererComponents.add(s_unit); 
        propertyRendererComponents.add(s_singleWeight); 

        // BanOrBang has no renderer; it is read directly from the form to set the starting
        // selection.
        IMANProperty banOrBang_p = form.getFormIMANProperty("BanOrBang");

        // When BanOrBang cannot be modified, the combo box is disabled, but saveRendering still
        // writes its current item back.
        if (!banOrBang_p.isModifiable()) {
            selectMatType.setEnabled(false);
        }

        String s = banOrBang_p.getStringValue();

        // A null, blank or "板料" value shows panel2, with the combo box left on its first item.
        // "棒料" selects the second item first, which fires the listener that already places panel3,
        // and then adds panel3. Any other stored value leaves matPanel empty until the user picks
        // an item.
        if ((s == null) || (s.trim().length() < 1) || (s.equals("板料"))) {
            matPanel.add(BorderLayout.CENTER, panel2);
        } else if (s.equals("棒料")) {
            selectMatType.setSelectedItem("棒料");
            matPanel.add(BorderLayout.CENTER, panel3);
        }

        // The general grid is fixed at the top, and the swappable material area fills the rest;
        // the whole panel scrolls as one.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(BorderLayout.NORTH, panel1);
        panel.add(BorderLayout.CENTER, matPanel);

        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, new JScrollPane(panel));
        
        //给零件重量加一监听器
        if(s_singleWeight.getPropertyRenderer() instanceof iTextField){
         	final  iTextField  sTextField=(iTextField)s_singleWeight.getPropertyRenderer();
         	sTextField.addKeyListener(new KeyAdapter() {
    			public void keyReleased(KeyEvent evt){
    			   String sSingleWeight=((iTextField)evt.getSource()).getText();
    			        // Both weight and ration must be non-blank; otherwise sum1 keeps its last
    			        // value, which can be 0.
    			        if(sSingleWeight.trim().length() < 1) return;
                        
                        Object obj = s_sm_Ration.getEditableValue(false);
                        if (obj == null || obj.toString().trim().length() < 1) return;
                        
                        try{
                        	// Weight "2.5" with ration "5" leads to NumericCalculator.div(2.5f,
                        	// 5.0f), and the result goes into sum1. If either value fails to
                        	// parse, only a stack trace is printed and sum1 is unchanged.
                        	float f1=Float.parseFloat(sSingleWeight);
                        	float f2=Float.parseFloat((String)obj);
                        	sum1=NumericCalculator.div(f1,f2);
                        	System.out.println("-----sum1-----" + sum1);                        	
                        }catch(NumberFormatException nfe){
                        	nfe.printStackTrace();
                        }     			    			
    			}
    		});
         }
        //给材料定额---板材加监听器
        if(s_sm_Ration.getPropertyRenderer() instanceof iTextField){
         	// Mirrors the weight listener: typing in the ration field passes weight first and
         	// ration second, so editing either field yields the same quotient.
         	final  iTextField  sTextField=(iTextField)s_sm_Ration.getPropertyRenderer();
         	sTextField.addKeyListener(new KeyAdapter() {
    			public void keyReleased(KeyEvent evt){
    			   String weightValue=((iTextField)evt.getSource()).getText();
    			        if(weightValue.trim().length() < 1) return;
    			        
                        Object obj=s_singleWeight.getEditableValue(false); 
                        if (obj == null || obj.toString().trim().length()<1) return;
                        
                        try{                        
	                        float weightValue2 = Float.parseFloat((String)obj);
	                        float weightValue1 = Float.parseFloat(weightValue);
                        	// weightValue2 is the weight and weightValue1 the ration, matching the
                        	// operand order of the S_SingleWeight listener.
                        	sum1=NumericCalculator.div(weightValue2, weightValue1);   
                        	System.out.println("-----sum1-----" + sum1);                        	
                        }catch(NumberFormatException nfe){
                        	nfe.printStackTrace();
                        }    			    			
    			}
    		});
         }
        //给材料定额---注塑加监听器
        if(b_sm_Ration.getPropertyRenderer() instanceof iTextField){
         	// The B_ pair repeats the same scheme into sum2: an edit to B_SM_Ration divides the
         	// current B_SingleWeight by the typed ration.
         	final  iTextField  bTextField=(iTextField)b_sm_Ration.getPropertyRenderer();
         	bTextField.addKeyListener(new KeyAdapter() {
    			public void keyReleased(KeyEvent evt){
    			   String weightValue=((iTextField)evt.getSource()).getText();
    			        if(weightValue.trim().length() < 1) return;
    			        
                        Object obj=b_singleWeight.getEditableValue(false); 
                        if (obj == null || obj.toString().trim().length()<1) return;
                        
                        try{      
                        	float weightValue3=Float.parseFloat((String)obj);
                        	float weightValue4=Float.parseFloat(weightValue);
                        	// weightValue3 is the weight and weightValue4 the ration. For example,
                        	// weight "3" with ration "6" leads to div(3.0f, 6.0f), and the result
                        	// goes into sum2.
                        	sum2=NumericCalculator.div(weightValue3,weightValue4);
                        	System.out.println("-----sum2-----" + sum2);                        	
                        }catch(NumberFormatException nfe){
                        	nfe.printStackTrace();
                        }     			    			
    			}
    		});
         }
        //给零件重量，注塑加监听器
        if(b_singleWeight.getPropertyRenderer() instanceof iTextField){
         	final  iTextField  bTextField=(iTextField)b_singleWeight.getPropertyRenderer();
         	bTextField.addKeyListener(new KeyAdapter() {
    			public void keyReleased(KeyEvent evt){
    			   // This local String hides the b_singleWeight field inside keyReleased, so the
    			   // other operand is read through b_sm_Ration.
    			   String b_singleWeight=((iTextField)evt.getSource()).getText();
    			        if(b_singleWeight.trim().length() < 1) return;
    			        
                        Object obj=b_sm_Ration.getEditableValue(false); 
                        if (obj == null || obj.toString().trim().length() < 1) return;
                        
                        try{                        
                        	float weightValue4=Float.parseFloat((String)obj);
                        	float weightValue3=Float.parseFloat(b_singleWeight);
                        	// The weight still comes first and the ration second, so the
                        	// B_SM_Ration and B_SingleWeight listeners agree.
                        	sum2=NumericCalculator.div(weightValue3,weightValue4);
                        	System.out.println("-----sum2-----" + sum2);                        	
                        }catch(NumberFormatException nfe){
                        	nfe.printStackTrace();
                        }     			    			
    			}
    		});
         }

    }

    /*
     * 更新所需修改的属性值
     */
    public void saveRendering() {
        // Returns before locking when the constructor rejected the component.
        if (form == null) return;
        try {
            //锁定对象
            form.lock();

            // Collects only the properties that go to setIMANProperties; BanOrBang is appended
            // after the loop.
            Vector editableProperties = new Vector();

            //将需要修改的属性列出来。
            for (int i = 0; i < propertyRendererComponents.size(); i++) {
                DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent) propertyRendererComponents
                        .get(i);
                
                String pname = rendererCom.getIMANProperty().getPropertyName();
                
                // Each computed rate goes to its own use rate. A value of 0 means no rate was
                // computed, so the stored use rate is left as it is.
                if(sum2!=0){
                 	if (pname.equals("B_MatUseRate")){
                 		rendererCom.getIMANProperty().setFloatValueData(sum2);
                 	}
                }
                if(sum1!=0){
                	if(pname.equals("S_MatUseRate")){
                		rendererCom.getIMANProperty().setFloatValueData(sum1);
                	}
                }
                
                // Read after any computed rate has been set on the property above, so the order of
                // these two steps matters when changing either.
                Object obj = rendererCom.getEditableValue(true);
                
                // Renderers that are disabled or not modifiable are skipped entirely: they are not
                // checked, saved or sent to the form.
                if (rendererCom.isPropertyEnabled()
                        && rendererCom.isPropertyModifiable()) {
                	//如果字段为必填，且值有空值,报错
                    if (rendererCom.isPropertyRequired()) {
                        Object ff = rendererCom.getEditableValue(false);
                        // A blank required value posts a message and returns at once, so
                        // setIMANProperties and save are never reached for any property; the
                        // finally block still unlocks the form.
                        if (ff == null || ff.toString().trim().length() < 1) {
                            MessageBox.post(rendererCom.getIMANProperty()
                                    .getPropertyDisplayName()
                                    + "不能为空", "消息", 1);
                            return;
                        }
                    }

                    if (obj != null) {
                        rendererCom.saveValueData(obj);
                    }

                    editableProperties.add(rendererCom.getIMANProperty());
                }
            }

            // 板料or棒料
            IMANProperty banOrBang_p = form.getFormIMANProperty("BanOrBang");
            // BanOrBang is always written from the combo box and added to the list, even when the
            // combo box is disabled.
            banOrBang_p.setStringValue(selectMatType.getSelectedItem()
                    .toString());
            editableProperties.add(banOrBang_p);

            //把加入属性Vector里的值放进Properties数组
            IMANProperty[] saveProperties = new IMANProperty[editableProperties
                    .size()];
            // The list is copied into an array in insertion order for setIMANProperties.
            for (int k = 0; k < saveProperties.length; k++)
                saveProperties[k] = (IMANProperty) editableProperties
                        .get(k);

            //修改form表的属性。
            form.setIMANProperties(saveProperties);
            //保存属性值
            form.save();

        } catch (Exception e) {
            e.printStackTrace();

            // Failures from locking, setting or saving are shown to the user instead of
            // propagating, so callers of saveRendering never receive them.
            MessageBox.post(e);
        } finally {
            try {
                //最后解锁
                form.unlock();
            } catch (IMANException imane) {
                // The finally block runs on every exit path; an unlock failure is only printed.
                imane.printStackTrace();
            }
        }
    }

    /**
     * 判断当前登陆的用户是否是拥有者用户 .
     * 
     * @return 当前登陆用户為拥有者用户返回 true. 否则返回 false.
     */
    public boolean isOwningUser() throws IMANException {
        IMANSession session = form.getIMANSession();
        // Ownership is taken from the referencing item revision when there is one, otherwise from
        // the form itself.
        IMANComponent ownerSource = getReferenceItemRevision();
        if (ownerSource == null) ownerSource = form;
        IMANComponentUser owner = (IMANComponentUser) ownerSource
        .getIMANProperty("owning_user").getReferenceValue();
        String currentUser = session.getUser().getProperty("user_id");
        System.out.println("Current User: " + currentUser);
        String owningUser = owner.getProperty("user_id");
        System.out.println("Owner User: " + owningUser);
        // The user_id strings are compared exactly and case-sensitively; the result sets the flag
        // given to most renderers in loadRendering.
        if (currentUser.equals(owningUser)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 判断  '材料定额是否可编辑'
     */
    public boolean  matorEditable(){
    	IMANSession session=form.getIMANSession();
    	// The list of values is looked up by name on every call. If it is missing, a message is
    	// shown and false is returned, so every ration and use-rate renderer receives false.
    	IMANComponentListOfValues lov=IMANComponentListOfValuesType.findLOVByName(session, "材料定额身份");    	
    	if(lov==null) {    		
    		MessageBox.post(session.getCurrentApplication().getDesktop(), "未定义值列表'材料定额身份'","消息",1);
    		return false;
    	}
    	try{    		
    		String groupName=session.getGroup().getProperty("name");
    		// Only the part before the first '.' is kept; for example, "Design.Sub" becomes
    		// "Design". A name without a dot, or one that starts with '.', is used whole.
    		int d = groupName.indexOf(".");
    		if(d > 0) groupName = groupName.substring(0, d);
    		System.out.println("Current group: " + groupName);
    		Object[] object=lov.getListOfValues().getListOfValues();
    		// Each entry is compared with exact String equality, and the first match returns true;
    		// no match returns false.
    		for(int i=0;i <object.length;i++){
	    		if(groupName.equals((String)object[i])){
	    			return true;
	    		}
    		}
    		return false;
    	}catch(IMANException imane){
    		imane.printStackTrace();
    		// Any IMANException while reading the group or the list denies editing.
    		return false;
    	}
    	
    }
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * lookup can sit inside the constructor's ternary with no catch.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
