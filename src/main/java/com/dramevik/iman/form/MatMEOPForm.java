/*
 * Builds a form editor that shows a form's material properties in a common grid plus one of two
 * swappable detail panels, and writes the edited values back when saving. The constructor accepts
 * only form components and calls loadRendering, which builds every renderer and collects them in
 * propertyRendererComponents. A combo box chooses which detail panel is visible. Key listeners on
 * the weight and ration fields store a quotient in sum1 or sum2, and saveRendering copies that
 * quotient into the matching use-rate property. saveRendering then locks the form, validates the
 * values, saves them and unlocks the form.
 */
package com.dramevik.iman.form;

import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentListOfValues;
import com.velnerix.iman.kernel.IMANComponentListOfValuesType;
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
 * Form rendering with one fixed grid of general fields and a detail area that holds either panel2
 * (first combo entry) or panel3 (second combo entry).
 */
public class MatMEOPForm extends AbstractRendering {
    /**
     * Stays null when the constructor receives a non-form component; saveRendering checks for that
     * case and returns at once.
     */
    private IMANComponentForm form;
    /**
     * Holds every renderer from both detail panels, whichever one is visible, so saveRendering
     * visits all of them. The combo box is not in this list and is saved separately.
     */
    private Vector propertyRendererComponents;

    /**
     * Its selection decides which detail panel is shown and is written to the BanOrBang property
     * on save.
     */
    private JComboBox selectMatType;
    /**
     * Container whose BorderLayout centre holds panel2 or panel3; the combo listener swaps them.
     */
    private JPanel matPanel;

    /**
     * Kept as fields so the combo listener, which is created before these panels, can reach them
     * when it fires later.
     */
    private JPanel panel2;
    private JPanel panel3;

    private iTextField s_matUseRate_i, b_matUseRate_i;
    /**
     * Kept as fields because the key listeners and saveRendering read them after loadRendering
     * returns.
     */
    private IMANProperty s_singleWeight_p, b_singleWeight_p;
    private IMANProperty b_matUseRate_p, s_matUseRate_p;
    private IMANProperty s_sm_Ration_p, b_sm_Ration_p;

    /**
     * Ration renderers; the key listeners read their values and pair them with the single-weight
     * renderers.
     */
    DrameVikPropertyRendererComponent s_sm_Ration, b_sm_Ration;
    DrameVikPropertyRendererComponent  b_singleWeight, s_singleWeight;

    /**
     * Value computed for B_MatUseRate from the panel2 fields. 0.0 means no value has been
     * computed, so a computed zero is never written on save.
     */
    float sum2 = (float)0.0;
    /**
     * Same as sum2, but for S_MatUseRate from the panel3 fields.
     */
    float sum1 = (float)0.0;

    /**
     * Cached Class object for the form type, shared by all instances and looked up on first
     * construction.
     */
    static Class imanComponentFormClass;

    /**
     * Checks that the component is a form before storing it and building the UI. Otherwise it
     * posts an error box and leaves form null, so this object has no content and saving does
     * nothing.
     */
    public MatMEOPForm(IMANComponent imancomponent) throws Exception {
        super(imancomponent);
        propertyRendererComponents = new Vector();
        if (imanComponentFormClass == null) {
            imanComponentFormClass = classForName(
                            "com.velnerix.iman.kernel.IMANComponentForm");
        }
        // isInstance is false for null, so a null component also takes the error branch.
        if (imanComponentFormClass.isInstance(imancomponent)) {
            this.form = (IMANComponentForm) imancomponent;
            loadRendering();
        } else {
            MessageBox.post("Construct function failed to load rendering !",
						    "Error",
						    3);
        }
        
    }

    /**
     * Looks up a label in the registry under "<form type>.<name>.DISPLAYNAME", e.g. form type "T"
     * and name "OpNo" give "T.OpNo.DISPLAYNAME". If the lookup yields the default "Null", it falls
     * back to the raw name.
     */
    private String getDisplayName(String s) {
        Registry registry = Registry.getRegistry(this);
        String s1 = form.getType() + "." + s + ".DISPLAYNAME";
        if ("Null".equals(registry.getString(s1, "Null"))) {
            return s;
        } else {
            return registry.getString(s1);
        }
    }

    /**
     * Builds the whole UI in one pass: the general grid, panel2, panel3, the initial panel choice
     * from BanOrBang, and the key listeners. The listeners need both panels' renderers, so they
     * are attached last. The method throws if any property lookup fails.
     */
    public void loadRendering() throws IMANException {
	// Both flags are computed once here and passed as the third renderer argument. Most fields get
	// isOwner; ration, use-rate and PartRationSize fields get isMatorEditable.
	boolean isOwner = isOwningUser();
	boolean isMatorEditable = matorEditable();
System.out.println("isMatorEditable :=" + isMatorEditable);


	// In every grid below, each constraint string starts with a row.column pair. Labels take the
	// odd columns and renderers the even ones.
	JPanel panel = new JPanel(new PropertyLayout(5, 5, 10, 10, 10, 15));

	IMANProperty opNo_p = form.getFormIMANProperty("OpNo");
	// OpNo is the only renderer built with true as its second argument; all others pass false.
	DrameVikPropertyRendererComponent opNo = new DrameVikPropertyRendererComponent(opNo_p, true, isOwner);
	IMANProperty matType_p = form.getFormIMANProperty("MatType");
	DrameVikPropertyRendererComponent matType = new DrameVikPropertyRendererComponent(matType_p, false, isOwner);
	IMANProperty matSpec_p = form.getFormIMANProperty("MatSpec");
	DrameVikPropertyRendererComponent matSpec = new DrameVikPropertyRendererComponent(matSpec_p, false, isOwner);
	IMANProperty matName_p = form.getFormIMANProperty("MatName");
	DrameVikPropertyRendererComponent matName = new DrameVikPropertyRendererComponent(matName_p, false, isOwner);
	IMANProperty matCode_p = form.getFormIMANProperty("MatCode");
	DrameVikPropertyRendererComponent matCode = new DrameVikPropertyRendererComponent(matCode_p, false, isOwner);
	IMANProperty matMark_p = form.getFormIMANProperty("MatMark");
	DrameVikPropertyRendererComponent matMark = new DrameVikPropertyRendererComponent(matMark_p, false, isOwner);
	IMANProperty matStandard_p = form.getFormIMANProperty("MatStandard");
	DrameVikPropertyRendererComponent matStandard = new DrameVikPropertyRendererComponent(matStandard_p, false, isOwner);
	IMANProperty matSpecStandard_p = form.getFormIMANProperty("MatSpecStandard");
	DrameVikPropertyRendererComponent matSpecStandard = new DrameVikPropertyRendererComponent(matSpecStandard_p, false, isOwner);
	IMANProperty matStatus_p = form.getFormIMANProperty("MatStatus");
	DrameVikPropertyRendererComponent matStatus = new DrameVikPropertyRendererComponent(matStatus_p, false, isOwner);

	selectMatType = (JComboBox) new JComboBox();
	selectMatType.addItem("板料");
	selectMatType.addItem("棒料");
	// Rebuilds matPanel around the chosen panel. validate and updateUI refresh the display after
	// the swap. The listener runs on both the deselect and select events, and each time it reads
	// the current selection, so the result is the same. An item other than the two entries leaves
	// matPanel unchanged.
	selectMatType.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
		    String selected = (String)selectMatType.getSelectedItem();
		    if (selected.equals("板料")) {
			matPanel.removeAll();
			matPanel.setLayout(new BorderLayout());
			matPanel.add("Center", panel2);
			matPanel.validate();
			matPanel.updateUI();
		    } else if (selected.equals("棒料")) {
			matPanel.removeAll();
			matPanel.setLayout(new BorderLayout());
			matPanel.add("Center", panel3);
			matPanel.validate();
			matPanel.updateUI();
		    }
		}
	    });
	
	IMANProperty matTech_p = form.getFormIMANProperty("MatTech");
	DrameVikPropertyRendererComponent matTech = new DrameVikPropertyRendererComponent(matTech_p, false, isOwner);       

	panel.add("1.1.right.center.preferred.preferred", new JLabel(opNo.getPropertyDisplayName()));
	panel.add("1.2.left.center.preferred.preferred", opNo.getPropertyRenderer());
	panel.add("1.3.right.center.preferred.preferred", new JLabel(matType.getPropertyDisplayName()));
	panel.add("1.4.left.center.preferred.preferred", matType.getPropertyRenderer());
	panel.add("1.5.right.center.preferred.preferred", new JLabel(matSpec.getPropertyDisplayName()));
	panel.add("1.6.left.center.preferred.preferred", matSpec.getPropertyRenderer());

	panel.add("2.1.right.center.preferred.preferred", new JLabel(matName.getPropertyDisplayName()));
	panel.add("2.2.left.center.preferred.preferred", matName.getPropertyRenderer());
	panel.add("2.3.right.center.preferred.preferred", new JLabel(matCode.getPropertyDisplayName()));
	panel.add("2.4.left.center.preferred.preferred", matCode.getPropertyRenderer());
	panel.add("2.5.right.center.preferred.preferred", new JLabel(matMark.getPropertyDisplayName()));
	panel.add("2.6.left.center.preferred.preferred", matMark.getPropertyRenderer());

	panel.add("3.1.right.center.preferred.preferred", new JLabel(matStandard.getPropertyDisplayName()));
	panel.add("3.2.left.center.preferred.preferred", matStandard.getPropertyRenderer());
	panel.add("3.3.right.center.preferred.preferred", new JLabel(matSpecStandard.getPropertyDisplayName()));
	panel.add("3.4.left.center.preferred.preferred", matSpecStandard.getPropertyRenderer());
	panel.add("3.5.right.center.preferred.preferred", new JLabel(matStatus.getPropertyDisplayName()));
	panel.add("3.6.left.center.preferred.preferred", matStatus.getPropertyRenderer());

	panel.add("4.1.right.center.preferred.preferred", new JLabel(matTech.getPropertyDisplayName()));
	panel.add("4.2.left.center.preferred.preferred", matTech.getPropertyRenderer());

	// The combo box stands in for BanOrBang in the grid; only the property's display name is used
	// here.
	panel.add("5.1.right.center.preferred.preferred", new JLabel(form.getFormIMANProperty("BanOrBang").getPropertyDisplayName()));
	panel.add("5.2.left.center.preferred.preferred", selectMatType);
	

	// General-grid renderers go first in the save list, so their required checks run before those
	// of the detail panels.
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


	matPanel = new JPanel(new BorderLayout());
	//板料
	panel2 = new JPanel(new PropertyLayout(4, 4, 10, 10, 10, 10));
	panel2.setBorder(new TitledBorder(new EtchedBorder()));

	IMANProperty b_matSize_p = form.getFormIMANProperty("B_MatSize");
	DrameVikPropertyRendererComponent b_matSize = new DrameVikPropertyRendererComponent(b_matSize_p, false, isOwner);
	IMANProperty mb_Spec_p = form.getFormIMANProperty("MB_Spec");
	DrameVikPropertyRendererComponent mb_Spec = new DrameVikPropertyRendererComponent(mb_Spec_p, false, isOwner);
	IMANProperty bb_Qty_p = form.getFormIMANProperty("BB_Qty");
	DrameVikPropertyRendererComponent bb_Qty = new DrameVikPropertyRendererComponent(bb_Qty_p, false, isOwner);	
	IMANProperty barP_Qty_p = form.getFormIMANProperty("BarP_Qty");
	DrameVikPropertyRendererComponent barP_Qty = new DrameVikPropertyRendererComponent(barP_Qty_p, false, isOwner);
	IMANProperty boardP_Qty_p = form.getFormIMANProperty("BoardP_Qty");
	DrameVikPropertyRendererComponent boardP_Qty = new DrameVikPropertyRendererComponent(boardP_Qty_p, false, isOwner);
	b_sm_Ration_p = form.getFormIMANProperty("B_SM_Ration");
	// Ration and use rate on this panel are built with isMatorEditable, while the other panel2
	// fields use isOwner.
	b_sm_Ration = new DrameVikPropertyRendererComponent(b_sm_Ration_p, false, isMatorEditable);
	b_matUseRate_p  = form.getFormIMANProperty("B_MatUseRate");
	DrameVikPropertyRendererComponent b_matUseRate = new DrameVikPropertyRendererComponent(b_matUseRate_p, false, isMatorEditable);
	IMANProperty b_mtw_Size_p = form.getFormIMANProperty("B_MTW_Size");
	DrameVikPropertyRendererComponent b_mtw_Size = new DrameVikPropertyRendererComponent(b_mtw_Size_p, false, isOwner);
	IMANProperty b_mt_Qty_p = form.getFormIMANProperty("B_MT_Qty");
	DrameVikPropertyRendererComponent b_mt_Qty = new DrameVikPropertyRendererComponent(b_mt_Qty_p, false, isOwner);
	IMANProperty b_remark_p = form.getFormIMANProperty("B_Remark");
	DrameVikPropertyRendererComponent b_remark = new DrameVikPropertyRendererComponent(b_remark_p, false, isOwner);
	IMANProperty b_partRationSize_p = form.getFormIMANProperty("B_partRationSize");
	DrameVikPropertyRendererComponent b_partRationSize = new DrameVikPropertyRendererComponent(b_partRationSize_p, false, isOwner);
	IMANProperty b_unit_p = form.getFormIMANProperty("B_unit");
	DrameVikPropertyRendererComponent b_unit = new DrameVikPropertyRendererComponent(b_unit_p, false, isOwner);
	b_singleWeight_p = form.getFormIMANProperty("B_SingleWeight");
	b_singleWeight = new DrameVikPropertyRendererComponent(b_singleWeight_p, false, isOwner);
	IMANProperty b_roughSize_p = form.getFormIMANProperty("B_roughSize");
	DrameVikPropertyRendererComponent b_roughSize = new DrameVikPropertyRendererComponent(b_roughSize_p, false, isOwner);
	IMANProperty b_roughQty_p = form.getFormIMANProperty("B_roughQty");
	DrameVikPropertyRendererComponent b_roughQty = new DrameVikPropertyRendererComponent(b_roughQty_p, false, isOwner);

	panel2.add("1.1.right.center.preferred.preferred", new JLabel(b_matSize.getPropertyDisplayName()));
	panel2.add("1.2.left.center.preferred.preferred", b_matSize.getPropertyRenderer());
	panel2.add("1.3.right.center.preferred.preferred", new JLabel(mb_Spec.getPropertyDisplayName()));
	panel2.add("1.4.left.center.preferred.preferred", mb_Spec.getPropertyRenderer());
	panel2.add("2.1.right.center.preferred.preferred", new JLabel(bb_Qty.getPropertyDisplayName()));
	panel2.add("2.2.left.center.preferred.preferred", bb_Qty.getPropertyRenderer());
	panel2.add("2.3.right.center.preferred.preferred", new JLabel(barP_Qty.getPropertyDisplayName()));
	panel2.add("2.4.left.center.preferred.preferred", barP_Qty.getPropertyRenderer());
	panel2.add("2.5.right.center.preferred.preferred", new JLabel(boardP_Qty.getPropertyDisplayName()));
	panel2.add("2.6.left.center.preferred.preferred", boardP_Qty.getPropertyRenderer());
	panel2.add("3.1.right.center.preferred.preferred", new JLabel(b_sm_Ration.getPropertyDisplayName()));
	panel2.add("3.2.left.center.preferred.preferred", b_sm_Ration.getPropertyRenderer());
	panel2.add("3.3.right.center.preferred.preferred", new JLabel(b_matUseRate.getPropertyDisplayName()));
	panel2.add("3.4.left.center.preferred.preferred", b_matUseRate.getPropertyRenderer());
	panel2.add("3.5.right.center.preferred.preferred", new JLabel(b_mtw_Size.getPropertyDisplayName()));
	panel2.add("3.6.left.center.preferred.preferred", b_mtw_Size.getPropertyRenderer());
	panel2.add("3.7.right.center.preferred.preferred", new JLabel(b_mt_Qty.getPropertyDisplayName()));
	panel2.add("3.8.left.center.preferred.preferred", b_mt_Qty.getPropertyRenderer());
	panel2.add("4.1.right.center.preferred.preferred", new JLabel(b_partRationSize.getPropertyDisplayName()));
	panel2.add("4.2.left.center.preferred.preferred", b_partRationSize.getPropertyRenderer());
	panel2.add("4.3.right.center.preferred.preferred", new JLabel(b_unit.getPropertyDisplayName()));
	panel2.add("4.4.left.center.preferred.preferred", b_unit.getPropertyRenderer());
	panel2.add("5.1.right.center.preferred.preferred", new JLabel(b_singleWeight.getPropertyDisplayName()));
	panel2.add("5.2.left.center.preferred.preferred", b_singleWeight.getPropertyRenderer());
	panel2.add("5.3.right.center.preferred.preferred", new JLabel(b_roughSize.getPropertyDisplayName()));
	panel2.add("5.4.left.center.preferred.preferred", b_roughSize.getPropertyRenderer());
	panel2.add("5.5.right.center.preferred.preferred", new JLabel(b_roughQty.getPropertyDisplayName()));
	panel2.add("5.6.left.center.preferred.preferred", b_roughQty.getPropertyRenderer());
	panel2.add("6.1.right.center.preferred.preferred", new JLabel(b_remark.getPropertyDisplayName()));
	panel2.add("6.2.left.center.preferred.preferred", b_remark.getPropertyRenderer());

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
	// The order here differs from the grid order; saveRendering follows this list's order, which
	// matters for which required field gets reported first.
	propertyRendererComponents.add(b_roughQty);
	propertyRendererComponents.add(b_roughSize);
	propertyRendererComponents.add(b_singleWeight);
	propertyRendererComponents.add(b_unit);
	propertyRendererComponents.add(b_partRationSize);
        
	//棒料
	panel3 = new JPanel(new PropertyLayout(4, 4, 10, 10, 10, 10));
	panel3.setBorder(new TitledBorder(new EtchedBorder()));
	
	IMANProperty sp_Size_p = form.getFormIMANProperty("SP_Size");
	DrameVikPropertyRendererComponent sp_Size = new DrameVikPropertyRendererComponent(sp_Size_p, false, isOwner);
	IMANProperty sp_RemainCut_p = form.getFormIMANProperty("SP_RemainCut");
	DrameVikPropertyRendererComponent sp_RemainCut = new DrameVikPropertyRendererComponent(sp_RemainCut_p, false, isOwner);	
	IMANProperty sp_RemainSection_p = form.getFormIMANProperty("SP_RemainSection");
	DrameVikPropertyRendererComponent sp_RemainSection = new DrameVikPropertyRendererComponent(sp_RemainSection_p, false, isOwner);	
	IMANProperty sp_RemainClamp_p = form.getFormIMANProperty("SP_RemainClamp");
	DrameVikPropertyRendererComponent sp_RemainClamp = new DrameVikPropertyRendererComponent(sp_RemainClamp_p, false, isOwner);		
	IMANProperty drawMaxSize_p = form.getFormIMANProperty("DrawMaxSize");
	DrameVikPropertyRendererComponent drawMaxSize = new DrameVikPropertyRendererComponent(drawMaxSize_p, false, isOwner);
	s_sm_Ration_p = form.getFormIMANProperty("S_SM_Ration");
	// On this panel, ration, PartRationSize and use rate take isMatorEditable.
	s_sm_Ration = new DrameVikPropertyRendererComponent(s_sm_Ration_p, false, isMatorEditable);
	IMANProperty partRationSize_p = form.getFormIMANProperty("PartRationSize");
	DrameVikPropertyRendererComponent partRationSize = new DrameVikPropertyRendererComponent(partRationSize_p, false, isMatorEditable);
	s_matUseRate_p = form.getFormIMANProperty("S_MatUseRate");
	DrameVikPropertyRendererComponent s_matUseRate = new DrameVikPropertyRendererComponent(s_matUseRate_p, false, isMatorEditable);
	IMANProperty s_mtw_Size_p = form.getFormIMANProperty("S_MTW_Size");
	DrameVikPropertyRendererComponent s_mtw_Size = new DrameVikPropertyRendererComponent(s_mtw_Size_p, false, isOwner);
	IMANProperty s_mt_Qty_p = form.getFormIMANProperty("S_MT_Qty");
	DrameVikPropertyRendererComponent s_mt_Qty = new DrameVikPropertyRendererComponent(s_mt_Qty_p, false, isOwner);
	IMANProperty s_remark_p = form.getFormIMANProperty("S_Remark");
	DrameVikPropertyRendererComponent s_remark = new DrameVikPropertyRendererComponent(s_remark_p, false, isOwner);
	IMANProperty s_partQty_p = form.getFormIMANProperty("S_partQty");
	DrameVikPropertyRendererComponent s_partQty = new DrameVikPropertyRendererComponent(s_partQty_p, false, isOwner);
	IMANProperty s_roughSize_p = form.getFormIMANProperty("S_roughSize");
	DrameVikPropertyRendererComponent s_roughSize = new DrameVikPropertyRendererComponent(s_roughSize_p, false, isOwner);
	IMANProperty s_unit_p = form.getFormIMANProperty("S_unit");
	DrameVikPropertyRendererComponent s_unit = new DrameVikPropertyRendererComponent(s_unit_p, false, isOwner);
	s_singleWeight_p = form.getFormIMANProperty("S_SingleWeight");
	s_singleWeight = new DrameVikPropertyRendererComponent(s_singleWeight_p, false, isOwner);

	panel3.add("1.1.right.center.preferred.preferred", new JLabel(sp_Size.getPropertyDisplayName()));
	panel3.add("1.2.left.center.preferred.preferred", sp_Size.getPropertyRenderer());
	panel3.add("1.3.right.center.preferred.preferred", new JLabel(sp_RemainCut.getPropertyDisplayName()));
	panel3.add("1.4.left.center.preferred.preferred", sp_RemainCut.getPropertyRenderer());
	panel3.add("2.1.right.center.preferred.preferred", new JLabel(sp_RemainSection.getPropertyDisplayName()));
	panel3.add("2.2.left.center.preferred.preferred", sp_RemainSection.getPropertyRenderer());
	panel3.add("2.3.right.center.preferred.preferred", new JLabel(sp_RemainClamp.getPropertyDisplayName()));
	panel3.add("2.4.left.center.preferred.preferred", sp_RemainClamp.getPropertyRenderer());
	panel3.add("3.1.right.center.preferred.preferred", new JLabel(drawMaxSize.getPropertyDisplayName()));
	panel3.add("3.2.left.center.preferred.preferred", drawMaxSize.getPropertyRenderer());
	panel3.add("3.3.right.center.preferred.preferred", new JLabel(s_sm_Ration.getPropertyDisplayName()));
	panel3.add("3.4.left.center.preferred.preferred", s_sm_Ration.getPropertyRenderer());
	panel3.add("3.5.right.center.preferred.preferred", new JLabel(partRationSize.getPropertyDisplayName()));
	panel3.add("3.6.left.center.preferred.preferred", partRationSize.getPropertyRenderer());
	panel3.add("4.1.right.center.preferred.preferred", new JLabel(s_matUseRate.getPropertyDisplayName()));
	panel3.add("4.2.left.center.preferred.preferred", s_matUseRate.getPropertyRenderer());
	panel3.add("4.3.right.center.preferred.preferred", new JLabel(s_mtw_Size.getPropertyDisplayName()));
	panel3.add("4.4.left.center.preferred.preferred", s_mtw_Size.getPropertyRenderer());
	panel3.add("4.5.right.center.preferred.preferred", new JLabel(s_mt_Qty.getPropertyDisplayName()));
	panel3.add("4.6.left.center.preferred.preferred", s_mt_Qty.getPropertyRenderer());
	panel3.add("5.1.right.center.preferred.preferred", new JLabel(s_partQty.getPropertyDisplayName()));
	panel3.add("5.2.left.center.preferred.preferred", s_partQty.getPropertyRenderer());
	panel3.add("5.3.right.center.preferred.preferred", new JLabel(s_roughSize.getPropertyDisplayName()));
	panel3.add("5.4.left.center.preferred.preferred", s_roughSize.getPropertyRenderer());
	panel3.add("6.1.right.center.preferred.preferred", new JLabel(s_unit.getPropertyDisplayName()));
	panel3.add("6.2.left.center.preferred.preferred", s_unit.getPropertyRenderer());
	panel3.add("6.3.right.center.preferred.preferred", new JLabel(s_singleWeight.getPropertyDisplayName()));
	panel3.add("6.4.left.center.preferred.preferred", s_singleWeight.getPropertyRenderer());
	panel3.add("7.1.right.center.preferred.preferred", new JLabel(s_remark.getPropertyDisplayName()));
	panel3.add("7.2.left.center.preferred.preferred", s_remark.getPropertyRenderer());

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

	// Picks the initial detail panel from the stored BanOrBang string. This must come after panel2
	// and panel3 exist, because selecting an item fires the combo listener, which uses them.
	IMANProperty banOrBang_p = form.getFormIMANProperty("BanOrBang");
	// A read-only BanOrBang also locks the combo box, so the user cannot switch panels.
	if (! banOrBang_p.isModifiable()) {
	    selectMatType.setEnabled(false);
	}
	String s = banOrBang_p.getStringValue();
	// Empty or null shows panel2, which matches the combo's default first item. A non-empty value
	// that matches neither entry adds no panel, leaving the detail area blank while the combo
	// shows the first entry.
	if (s != null && s.trim().length() >= 1) {
	    if (s.equals("板料")) {
		matPanel.add("Center", panel2);
	    } else if (s.equals("棒料")) {
		// Setting the second entry fires the listener, which already places panel3. The add below
		// puts the same panel in the centre again.
		selectMatType.setSelectedItem("棒料");
		matPanel.add("Center", panel3);
	    }
	} else {
	    matPanel.add("Center", panel2);
	}
	

	// The general grid sits on top with the detail area below, and both scroll together.
	JPanel panel1 = new JPanel(new BorderLayout());
	panel1.add("North", panel);
	panel1.add("Center", matPanel);
	setLayout(new BorderLayout());
	add("Center", new JScrollPane(panel1));

	//Add listeners
	if (s_singleWeight.getPropertyRenderer() instanceof com.velnerix.util.iTextField) {
	    iTextField sTextField = (iTextField)s_singleWeight.getPropertyRenderer();
	    // On each key release, the single weight is divided by the other field's ration through
	    // NumericCalculator.div. For example, a weight of "3.5" with a ration of "2" gives
	    // div(3.5f, 2f), stored in sum1. If either field is blank, it returns early and keeps the
	    // previous sum1.
	    sTextField.addKeyListener(new KeyAdapter() {
		    public void keyReleased(KeyEvent e) {
			String sSingleWeight = ((iTextField)e.getSource()).getText();
			if (sSingleWeight.trim().length() < 1) {
			    return;
			}
			// Reads the other field's current on-screen value; getEditableValue(false) is also
			// used this way in saveRendering's required check.
			Object obj = s_sm_Ration.getEditableValue(false);
			if (obj == null || obj.toString().trim().length() < 1) {
			    return;
			}
			try {
			    float f1 = Float.parseFloat(sSingleWeight);
			    float f2 = Float.parseFloat((String)obj);
			    sum1 = NumericCalculator.div(f1, f2);
			    System.out.println("-----sum1-----" + sum1);
			} catch(NumberFormatException nfe) {
			    nfe.printStackTrace();
			}
		    }
		});
	}
	if (s_sm_Ration.getPropertyRenderer() instanceof com.velnerix.util.iTextField) {
	    iTextField sTextField = (iTextField)s_sm_Ration.getPropertyRenderer();
	    // Mirror of the listener above, triggered from the ration field. The weight is still the
	    // first div argument, so both listeners give the same quotient for the same inputs.
	    sTextField.addKeyListener(new KeyAdapter() {
		    public void keyReleased(KeyEvent e) {
			String weightValue = ((iTextField)e.getSource()).getText();
			if (weightValue.trim().length() < 1) {
			    return;
			}
			Object obj = s_singleWeight.getEditableValue(false);
			if (obj == null || obj.toString().trim().length() < 1) {
			    return;
			}
			try {
			    float f1 = Float.parseFloat((String)obj);
			    float f2 = Float.parseFloat(weightValue);
			    sum1 = NumericCalculator.div(f1, f2);
			    System.out.println("-----sum1-----" + sum1);
			} catch(NumberFormatException nfe) {
			    nfe.printStackTrace();
			}
		    }
		});
	}

	if (b_sm_Ration.getPropertyRenderer() instanceof com.velnerix.util.iTextField) {
	    iTextField bTextField = (iTextField)b_sm_Ration.getPropertyRenderer();
	    // panel2 counterpart: the ration field's text is the divisor for the B single weight, and
	    // the result goes to sum2 for B_MatUseRate.
	    bTextField.addKeyListener(new KeyAdapter() {
		    public void keyReleased(KeyEvent e) {
			String weightValue1 = ((iTextField)e.getSource()).getText();
			if (weightValue1.trim().length() < 1) {
			    return;
			}
			Object obj = b_singleWeight.getEditableValue(false);
			if (obj == null || obj.toString().trim().length() < 1) {
			    return;
			}
			try {
			    float f3 = Float.parseFloat((String)obj);
			    float f4 = Float.parseFloat(weightValue1);
			    sum2 = NumericCalculator.div(f3, f4);
			    System.out.println("-----sum2-----" + sum2);
			} catch(NumberFormatException nfe) {
			    nfe.printStackTrace();
			}
		    }
		});
	}
	if (b_singleWeight.getPropertyRenderer() instanceof com.velnerix.util.iTextField) {
	    iTextField bTextField = (iTextField)b_singleWeight.getPropertyRenderer();
	    // Triggered from the B single-weight field. The argument order matches the listener above,
	    // so typing in either field yields the same sum2.
	    bTextField.addKeyListener(new KeyAdapter() {
		    public void keyReleased(KeyEvent e) {
			String bSingleWeight = ((iTextField)e.getSource()).getText();
			if (bSingleWeight.trim().length() < 1) {
			    return;
			}
			Object obj = b_sm_Ration.getEditableValue(false);
			if (obj == null || obj.toString().trim().length() < 1) {
			    return;
			}
			try {
			    float f3 = Float.parseFloat(bSingleWeight);
			    float f4 = Float.parseFloat((String)obj);
			    sum2 = NumericCalculator.div(f3, f4);
			    System.out.println("-----sum2-----" + sum2);
			} catch(NumberFormatException nfe) {
			    nfe.printStackTrace();
			}
		    }
		});
	}
    }

    /**
     * Pushes all editable renderer values and the combo choice to the form, then saves it, with
     * the form locked throughout. The finally block unlocks the form on every exit: normal
     * completion, exception, or the early return on a blank required field.
     */
    public void saveRendering() {
	// The constructor leaves form null for non-form components; without this check, lock would
	// fail before any work.
	if (form == null) return;
	try {
	    form.lock();
	    //property
	    Vector editablePropertyVector = new Vector();
	    // Each iteration can do three things: apply a computed use rate, check that a required
	    // field is filled, and save the renderer's value. It collects only properties that are
	    // enabled and modifiable.
	    for(int i = 0; i < propertyRendererComponents.size(); i++) {
		DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent)propertyRendererComponents.get(i);
		String pname = rendererCom.getIMANProperty().getPropertyName();

		//apply calculated material use rate
		if (sum2 != 0.0) {
		    if (pname.equals("B_MatUseRate")) {
			rendererCom.getIMANProperty().setFloatValueData(sum2);
		    }
		    
		}
		if (sum1 != 0.0) {
		    if (pname.equals("S_MatUseRate")) {
			rendererCom.getIMANProperty().setFloatValueData(sum1);
		    }
		}

		// Read with true before the checks, and saved only if the property passes the
		// enabled/modifiable test and the value is non-null.
		Object obj = rendererCom.getEditableValue(true);
		if (rendererCom.isPropertyEnabled() && rendererCom.isPropertyModifiable()) {
		    // A blank required field stops the save before anything is written to the form,
		    // including BanOrBang, and only that field's name is reported. Because of the list
		    // order, general fields are checked first.
		    if (rendererCom.isPropertyRequired()) {
			Object object = rendererCom.getEditableValue(false);
			if (object == null || object.toString().trim().length() < 1) {
			    MessageBox.post(rendererCom.getIMANProperty().getPropertyDisplayName()+"不能为空",
					    "消息",
					    1);
			    return;
			}
		    }
		    if(obj != null) {
			rendererCom.saveValueData(obj);
		    }
		    // Properties left unchanged (null value) are still added, so setIMANProperties
		    // receives every enabled, modifiable one.
		    editablePropertyVector.add(rendererCom.getIMANProperty());
		}
	    }

	    //material type selected in the combo box
	    IMANProperty banOrBang_p = form.getFormIMANProperty("BanOrBang");
	    banOrBang_p.setStringValue(selectMatType.getSelectedItem().toString());
	    editablePropertyVector.add(banOrBang_p);
	    
	    // Copies the Vector into the typed array that setIMANProperties takes; the order matches
	    // the save list.
	    IMANProperty as[] = new IMANProperty[editablePropertyVector.size()];
	    for (int k = 0; k < as.length; k++) {
		as[k] = (IMANProperty)editablePropertyVector.get(k);
	    }
	    // Properties are set before save; save is what persists them.
	    form.setIMANProperties(as);
	    form.save();
    	} catch(Exception exception) {
	    exception.printStackTrace();
	    MessageBox.post(exception);
    	} finally {
	    // An unlock failure is only logged, so it does not hide an earlier error.
	    try {
		form.unlock();
	    } catch(IMANException imane) {
		imane.printStackTrace();
	    }
	}
    }


    /**
     * Returns true only when the session user's user_id equals the user_id of the form's
     * owning_user reference. The comparison is exact and case-sensitive.
     */
    public boolean isOwningUser() throws IMANException {
	IMANSession session = form.getIMANSession();
	IMANComponentUser owner  = (IMANComponentUser)form.getIMANProperty("owning_user").getReferenceValue();
	String currentUser = session.getUser().getProperty("user_id");
	System.out.println("Current User: " + currentUser);
        String owningUser = owner.getProperty("user_id");
	System.out.println("Owner User: " + owningUser);
        if (currentUser.equals(owningUser))
	    return true;
        else
        return false;
    }

    /**
     * Grants editing of ration and use-rate fields when the current group's name appears in a
     * named list of values. A missing list posts a message and returns false; a lookup error is
     * logged and also gives false.
     */
    public boolean matorEditable() {
	IMANSession session = form.getIMANSession();
	IMANComponentListOfValues lov = IMANComponentListOfValuesType.findLOVByName(session,
										    "材料定额身份");
	if (lov == null) {
	    MessageBox.post(session.getCurrentApplication().getDesktop(),
			    "未定义值列表'材料定额身份'",
			    "消息",
			    1);
	    return false;
	}

	try {
	    String groupName = session.getGroup().getProperty("name");
	    // Keeps only the part before the first dot, e.g. "Design.Sub" becomes "Design". A dot at
	    // index 0 or no dot leaves the name unchanged.
	    int d = groupName.indexOf(".");
	    if (d > 0) {
		groupName = groupName.substring(0, d);
	    }
	    System.out.println("Current group: " + groupName);
	    Object[] object = lov.getListOfValues().getListOfValues();
	    // Exact match against each list entry; the first match returns true, and no match falls
	    // through to false.
	    for (int i = 0; i < object.length; i++) {
		if (groupName.equals((String)object[i])) {
		    return true;
		}
	    }
	} catch (IMANException imane) {
	    imane.printStackTrace();
	}

	
	return false;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * constructor's static caching needs no try block.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
