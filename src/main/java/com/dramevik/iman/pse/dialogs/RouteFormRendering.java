/*
 * Builds a Swing panel that shows a form's route properties beside the item id, name and revision
 * of an item revision, and saves edits back to the form. Loading first works out two edit flags.
 * It uses ownership, the form's edit property, the release status of a second revision, and
 * whether the form or that revision has a current workflow job. It then builds two grids of
 * property renderers over the same properties: the first follows the edit property and the second
 * ignores it. The save button writes the active renderer list under a form lock, while the
 * restriction checkbox rewrites the edit property and swaps the second grid and its renderer list
 * into view.
 */
package com.dramevik.iman.pse.dialogs;

import com.velnerix.iman.common.lov.LOVUIComponent;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentProcess;
import com.velnerix.iman.kernel.IMANComponentUser;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.velnerix.util.PropertyLayout;
import com.velnerix.util.Registry;
import com.velnerix.util.iTextField;
import com.dramevik.iman.form.DrameVikPropertyRendererComponent;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;


/**
 * Every panel and renderer field is filled by loadRendering, which the constructor calls, so these
 * fields are null until loading has run.
 */
public class RouteFormRendering extends JPanel {
	/**
	 * Form whose properties are read, locked and saved; every method here dereferences it, so it
	 * must not be null.
	 */
	IMANComponentForm form;
	/**
	 * Revision whose item_id, object_name and item_revision_id fill the header labels of both
	 * grids; when null, the labels keep their blank placeholder text.
	 */
	IMANComponentItemRevision rev;
	/**
	 * Revision used only for release status and current job; when null, nothing counts as released
	 * and only the form's own job can mark the panel as in process.
	 */
	IMANComponentItemRevision mepRev;
	String qty;
	Hashtable counter;
	/**
	 * The checkbox listener reads this field when clicked, so it depends on loadRendering having
	 * assigned it after registering that listener.
	 */
	JButton saveBtn;
	/**
	 * Root container shown inside the scroll pane. Its Center holds panel1 until a successful
	 * checkbox change replaces it with panel2, and its South holds bottomPanel.
	 */
	JPanel panel;
	JPanel panel1;
	JPanel panel2;
	JPanel bottomPanel;
	protected JPanel viewer;
	/**
	 * The list saveRendering walks. It is filled with the panel1 renderers at load and refilled
	 * with the contents of propertyRendererComponents2 after a successful checkbox change.
	 */
	Vector propertyRendererComponents;
	Vector propertyRendererComponents1;
	/**
	 * Renderers of panel2, built with newisModify; they are saved only after being copied into
	 * propertyRendererComponents.
	 */
	Vector propertyRendererComponents2;
	
	/**
	 * True when mepRev has at least one release status; reset to false at the start of
	 * loadRendering.
	 */
	boolean isReleased;

	/**
	 * Renders the form with no header revision, no release or job revision and no counter table.
	 */
	public RouteFormRendering(IMANComponentForm form) {
		this(form, null, null, null);
	}

	/**
	 * Same as the single-argument form but keeps the given counter table.
	 */
	public RouteFormRendering(IMANComponentForm form, Hashtable counter) {
		this(form, null, null, counter);
	}

	/**
	 * Fills the header from rev but has no revision for release or job checks.
	 */
	public RouteFormRendering(IMANComponentForm form,
			IMANComponentItemRevision rev) {
		this(form, rev, null, null);
	}

	/**
	 * Full constructor; the other three pass null for the arguments they lack. Fields are set
	 * before loadRendering because loading reads form, rev and mepRev, and the two renderer lists
	 * that loading fills must exist first.
	 */
	public RouteFormRendering(IMANComponentForm form,
			IMANComponentItemRevision rev, IMANComponentItemRevision mepRev,
			Hashtable counter) {
		this.form = form;
		this.rev = rev;
		this.counter = counter;
		this.mepRev = mepRev;
		propertyRendererComponents = new Vector();
		propertyRendererComponents2 = new Vector();
		
		// An IMANException during loading is printed and posted to the user. The panel may then be
		// left partly built or empty, with no save button.
		try {
			loadRendering();
		} catch (IMANException imane) {
			imane.printStackTrace();
			MessageBox.post(imane);

		}

	}

	/**
	 * Looks up a header label in this class's registry under form type, dot, name, dot,
	 * DISPLAYNAME; with form type T and name item_id the key is T.item_id.DISPLAYNAME. The literal
	 * Null is the missing-entry default, so a missing entry, or one whose text is exactly Null,
	 * shows the raw property name. A found entry is fetched a second time for the return value.
	 */
	private String getDisplayName(String name) {
		Registry registry = Registry.getRegistry(this);
		String keyname = new StringBuffer().append(form.getType())
				.append(".").append(name).append(".DISPLAYNAME").toString();
		if ("Null".equals(registry.getString(keyname, "Null"))) {
			return name;
		}

		return registry.getString(keyname);

	}

	/**
	 * isModify ends true only when the user owns the form, the edit property allows editing,
	 * mepRev is not released, and neither the form nor mepRev has a current job. newisModify drops
	 * the edit-property condition. For example, an owner with edit = N and no job gets isModify
	 * false and newisModify true, so panel1 is read-only and panel2 editable. Property-read
	 * failures surface as IMANException to the constructor.
	 */
	public void loadRendering() throws IMANException {

		boolean isOwner = isOwningUser();
		boolean isEditable = isEditable();
		boolean isModify = false;
		// Starts from ownership alone; the release and job checks below can only turn it off.
		boolean newisModify = isOwner;
	
		isReleased = false;
		
		if (isOwner && isEditable) {
			isModify = true;
		}

		// Two sets of header labels exist because a Swing component sits in only one container,
		// and both grids show the same header; the blank text stays when rev is null.
		JLabel itemId = new JLabel("       ");
		JLabel itemName = new JLabel("       ");
		JLabel itemRevision = new JLabel("       ");
		JLabel itemId1 = new JLabel("       ");
		JLabel itemName1 = new JLabel("       ");
		JLabel itemRevision1 = new JLabel("       ");

		if (rev != null) {
			itemId.setText(rev.getProperty("item_id"));
			itemName.setText(rev.getProperty("object_name"));
			itemRevision.setText(rev.getProperty("item_revision_id"));
			itemId1.setText(rev.getProperty("item_id"));
			itemName1.setText(rev.getProperty("object_name"));
			itemRevision1.setText(rev.getProperty("item_revision_id"));
		}
		
		
		boolean inProcess = false;
		IMANComponentProcess job = null;
		IMANComponentProcess job2 = null;
		// A failure reading the form's current job is printed and treated as no job.
		try
		{
			job = form.getCurrentJob();
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
		}
			
		if (mepRev != null)
		{
			
			
			// Any non-empty release_status_list counts as released, whatever the statuses are.
			IMANComponent[] releaseList = mepRev.getRelatedComponents("release_status_list");
			if ((releaseList != null) && (releaseList.length > 0))
			{
				isReleased = true;
			}
				System.out.println("releaseStatus:=" + isReleased);
		
				// As with the form, a failure here is printed and leaves job2 null.
				try
				{
					job2 = mepRev.getCurrentJob();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
		}
		
		// Either job being present marks the panel in process; the printed lines are console
		// output only.
		if (job == null && job2 == null)
		{
			if(mepRev!=null)
			System.out.println(mepRev.getProperty("item_id")+"Form或者版本不在流程中");
		}
		else
		{
			inProcess = true;
			if(mepRev!=null)
			System.out.println(mepRev.getProperty("item_id")+"Form或者版本在流程中");
		}

		if (isOwner)
			System.out.println("当前用户为创建者");
		else
			System.out.println("当前用户不是创建者");	

		if (!isEditable)
			System.out.println("限制编辑");
		else
			System.out.println("不限制编辑");
		
		
		
			
			// Release overrides ownership and the edit property: both modify flags go false.
			if (isReleased)
			{
				isModify = false;
				newisModify = false;
				if(mepRev!=null)
				System.out.println(mepRev.getProperty("item_id")+"状态：已发布");

			}
			else
		{
				if(mepRev!=null)
				System.out.println(mepRev.getProperty("item_id")+"状态：未发布");
		}
		
		// Having a current job likewise makes both grids read-only.
		if (inProcess)
		{
			isModify = false;
			newisModify = false;
		}
		
		// Each renderer wraps one form property and takes isModify as its last argument; OfferUnit
		// and InStore pass true as the middle argument where the others pass false.
		IMANProperty workPhase_p = form.getFormIMANProperty("WorkPhase");
		DrameVikPropertyRendererComponent workPhase = new DrameVikPropertyRendererComponent(
				workPhase_p, false, isModify);
		
		IMANProperty produceType_p = form.getFormIMANProperty("ProduceType");
		DrameVikPropertyRendererComponent produceType = new DrameVikPropertyRendererComponent(
				produceType_p, false, isModify);
		
		IMANProperty offerUnit_p = form.getFormIMANProperty("OfferUnit");
		DrameVikPropertyRendererComponent offerUnit = new DrameVikPropertyRendererComponent(
				offerUnit_p, true, isModify);
		
		IMANProperty coopUnit1_p = form.getFormIMANProperty("CoopUnit1");
		DrameVikPropertyRendererComponent coopUnit1 = new DrameVikPropertyRendererComponent(
				coopUnit1_p, false, isModify);
		
		IMANProperty coopCode1_p = form.getFormIMANProperty("CoopCode1");
		DrameVikPropertyRendererComponent coopCode1 = new DrameVikPropertyRendererComponent(
				coopCode1_p, false, isModify);
		
		IMANProperty coopUnit2_p = form.getFormIMANProperty("CoopUnit2");
		DrameVikPropertyRendererComponent coopUnit2 = new DrameVikPropertyRendererComponent(
				coopUnit2_p, false, isModify);
		
		IMANProperty coopCode2_p = form.getFormIMANProperty("CoopCode2");
		DrameVikPropertyRendererComponent coopCode2 = new DrameVikPropertyRendererComponent(
				coopCode2_p, false, isModify);
		
		IMANProperty coopUnit3_p = form.getFormIMANProperty("CoopUnit3");
		DrameVikPropertyRendererComponent coopUnit3 = new DrameVikPropertyRendererComponent(
				coopUnit3_p, false, isModify);
		
		IMANProperty coopCode3_p = form.getFormIMANProperty("CoopCode3");
		DrameVikPropertyRendererComponent coopCode3 = new DrameVikPropertyRendererComponent(
				coopCode3_p, false, isModify);
		
		IMANProperty coopUnit4_p = form.getFormIMANProperty("CoopUnit4");
		DrameVikPropertyRendererComponent coopUnit4 = new DrameVikPropertyRendererComponent(
				coopUnit4_p, false, isModify);
		
		IMANProperty coopCode4_p = form.getFormIMANProperty("CoopCode4");
		DrameVikPropertyRendererComponent coopCode4 = new DrameVikPropertyRendererComponent(
				coopCode4_p, false, isModify);
		
		IMANProperty coopUnit5_p = form.getFormIMANProperty("CoopUnit5");
		DrameVikPropertyRendererComponent coopUnit5 = new DrameVikPropertyRendererComponent(
				coopUnit5_p, false, isModify);
		
		IMANProperty coopCode5_p = form.getFormIMANProperty("CoopCode5");
		DrameVikPropertyRendererComponent coopCode5 = new DrameVikPropertyRendererComponent(
				coopCode5_p, false, isModify);
		
		IMANProperty coopUnit6_p = form.getFormIMANProperty("CoopUnit6");
		DrameVikPropertyRendererComponent coopUnit6 = new DrameVikPropertyRendererComponent(
				coopUnit6_p, false, isModify);
		
		IMANProperty coopCode6_p = form.getFormIMANProperty("CoopCode6");
		DrameVikPropertyRendererComponent coopCode6 = new DrameVikPropertyRendererComponent(
				coopCode6_p, false, isModify);
		
		
		IMANProperty inStore_p = form.getFormIMANProperty("InStore");
		DrameVikPropertyRendererComponent inStore = new DrameVikPropertyRendererComponent(
				inStore_p, true, isModify);
		
		// The edit renderer always gets true as its last argument, whatever the flags. It is never
		// placed in panel1, yet it joins the save list below.
		IMANProperty editable1_p = form.getFormIMANProperty("edit");
		DrameVikPropertyRendererComponent editable1 = new DrameVikPropertyRendererComponent(
				editable1_p, false, true);
		JComponent editRenderer = editable1.getPropertyRenderer();
		
		// When edit is null or blank, Y goes into the renderer's text only and the form property
		// is not changed here. The text reaches the form only if saveRendering later writes this
		// renderer's value. Renderers of any other widget type are left as they are.
		String editValue = editable1.getIMANProperty().getStringValue();
		if ((editValue == null) || (editValue.trim().length() < 1)) {
			if (editRenderer instanceof iTextField)
			{
				((iTextField)editRenderer).setText("Y");
			}
			else if (editRenderer instanceof LOVUIComponent)
			{
				((LOVUIComponent)editRenderer).setText("Y");
			}
		}
		
		// Same fallback for ProduceType: a blank value shows a fixed default text in the renderer
		// without writing the property.
		JComponent produceTypeRenderer = produceType.getPropertyRenderer();
		String produceTypeValue = produceType.getIMANProperty().getStringValue();
		if ((produceTypeValue == null) || (produceTypeValue.trim().length() < 1)) {
			if (produceTypeRenderer instanceof iTextField)
			{
				((iTextField)produceTypeRenderer).setText("自制");
			}
			else if (produceTypeRenderer instanceof LOVUIComponent)
			{
				((LOVUIComponent)produceTypeRenderer).setText("自制");
			}
		}
		
		// Same fallback for InStore, with its own default text.
		JComponent inStoreRenderer = inStore.getPropertyRenderer();
		String inStoreValue = inStore.getIMANProperty().getStringValue();
		if ((inStoreValue == null) || (inStoreValue.trim().length() < 1)) {
			if (inStoreRenderer instanceof iTextField)
			{
				((iTextField)inStoreRenderer).setText("库");
			}
			else if (inStoreRenderer instanceof LOVUIComponent)
			{
				((LOVUIComponent)inStoreRenderer).setText("库");
			}
		}

		IMANProperty remark_p = form.getFormIMANProperty("Remark");
		DrameVikPropertyRendererComponent remark = new DrameVikPropertyRendererComponent(
				remark_p, false, isModify);

		
		
		panel1 = new JPanel(new PropertyLayout(8, 8, 5, 5, 10, 5));

	
		// Each label at N.1 or N.3 is followed by its renderer at N.2 or N.4. Leading numbers 1 to
		// 3 hold the header and 4 to 13 the form properties; panel2 repeats the same positions.
		panel1.add("1.1.right.center.preferred.preferred", new JLabel(
				getDisplayName("item_id")));
		panel1.add("1.2.left.center.preferred.preferred", itemId);
		panel1.add("2.1.right.center.preferred.preferred", new JLabel(
				getDisplayName("object_name")));
		panel1.add("2.2.left.center.preferred.preferred", itemName);
		panel1.add("3.1.right.center.preferred.preferred", new JLabel(
				getDisplayName("item_revision_id")));
		panel1.add("3.2.left.center.preferred.preferred", itemRevision);


		
		panel1.add("4.1.right.center.preferred.preferred", new JLabel(
				workPhase.getPropertyDisplayName()));
		panel1.add("4.2.left.center.preferred.preferred", workPhase
				.getPropertyRenderer());
		
		
		panel1.add("5.1.right.center.preferred.preferred", new JLabel(
				produceType.getPropertyDisplayName()));
		panel1.add("5.2.left.center.preferred.preferred", produceType
				.getPropertyRenderer());
		panel1.add("5.3.right.center.preferred.preferred", new JLabel(
				offerUnit.getPropertyDisplayName()));
		panel1.add("5.4.left.center.preferred.preferred", offerUnit
				.getPropertyRenderer());
		
		panel1.add("6.1.right.center.preferred.preferred", new JLabel(
				coopUnit1.getPropertyDisplayName()));
		panel1.add("6.2.left.center.preferred.preferred", coopUnit1
				.getPropertyRenderer());
		panel1.add("6.3.right.center.preferred.preferred", new JLabel(
				coopCode1.getPropertyDisplayName()));
		panel1.add("6.4.left.center.preferred.preferred", coopCode1
				.getPropertyRenderer());
		
		panel1.add("7.1.right.center.preferred.preferred", new JLabel(
				coopUnit2.getPropertyDisplayName()));
		panel1.add("7.2.left.center.preferred.preferred", coopUnit2
				.getPropertyRenderer());
		panel1.add("7.3.right.center.preferred.preferred", new JLabel(
				coopCode2.getPropertyDisplayName()));
		panel1.add("7.4.left.center.preferred.preferred", coopCode2
				.getPropertyRenderer());
		
		panel1.add("8.1.right.center.preferred.preferred", new JLabel(
				coopUnit3.getPropertyDisplayName()));
		panel1.add("8.2.left.center.preferred.preferred", coopUnit3
				.getPropertyRenderer());
		panel1.add("8.3.right.center.preferred.preferred", new JLabel(
				coopCode3.getPropertyDisplayName()));
		panel1.add("8.4.left.center.preferred.preferred", coopCode3
				.getPropertyRenderer());
		
		panel1.add("9.1.right.center.preferred.preferred", new JLabel(
				coopUnit4.getPropertyDisplayName()));
		panel1.add("9.2.left.center.preferred.preferred", coopUnit4
				.getPropertyRenderer());
		panel1.add("9.3.right.center.preferred.preferred", new JLabel(
				coopCode4.getPropertyDisplayName()));
		panel1.add("9.4.left.center.preferred.preferred", coopCode4
				.getPropertyRenderer());
		
		panel1.add("10.1.right.center.preferred.preferred", new JLabel(
				coopUnit5.getPropertyDisplayName()));
		panel1.add("10.2.left.center.preferred.preferred", coopUnit5
				.getPropertyRenderer());
		panel1.add("10.3.right.center.preferred.preferred", new JLabel(
				coopCode5.getPropertyDisplayName()));
		panel1.add("10.4.left.center.preferred.preferred", coopCode5
				.getPropertyRenderer());
		
		panel1.add("11.1.right.center.preferred.preferred", new JLabel(
				coopUnit6.getPropertyDisplayName()));
		panel1.add("11.2.left.center.preferred.preferred", coopUnit6
				.getPropertyRenderer());
		panel1.add("11.3.right.center.preferred.preferred", new JLabel(
				coopCode6.getPropertyDisplayName()));
		panel1.add("11.4.left.center.preferred.preferred", coopCode6
				.getPropertyRenderer());
		
		
		
		panel1.add("12.1.right.center.preferred.preferred", new JLabel(
				inStore.getPropertyDisplayName()));
		panel1.add("12.2.left.center.preferred.preferred", inStore
				.getPropertyRenderer());
		
		
		
		
		panel1.add("13.1.right.center.preferred.preferred", new JLabel(
				remark.getPropertyDisplayName()));
		panel1.add("13.2.left.center.preferred.preferred", remark
				.getPropertyRenderer());
		
		
		// saveRendering validates in this order, so the first blank required property in this
		// order is the one reported. editable1 is last and is saved with the others even though it
		// has no cell in the grid.
		propertyRendererComponents.add(workPhase);
		propertyRendererComponents.add(produceType);
		propertyRendererComponents.add(offerUnit);
		propertyRendererComponents.add(coopUnit1);
		propertyRendererComponents.add(coopCode1);
		propertyRendererComponents.add(coopUnit2);
		propertyRendererComponents.add(coopCode2);
		propertyRendererComponents.add(coopUnit3);
		propertyRendererComponents.add(coopCode3);
		propertyRendererComponents.add(coopUnit4);
		propertyRendererComponents.add(coopCode4);
		propertyRendererComponents.add(coopUnit5);
		propertyRendererComponents.add(coopCode5);
		propertyRendererComponents.add(coopUnit6);
		propertyRendererComponents.add(coopCode6);
		propertyRendererComponents.add(inStore);
		propertyRendererComponents.add(remark);
		propertyRendererComponents.add(editable1);


		panel2 = new JPanel(new PropertyLayout(8, 8, 5, 5, 10, 5));

		// The second grid uses fresh renderers over the same properties, built on newisModify, so
		// it can be editable while panel1 is read-only; each renderer's widget can sit in only one
		// container.
		IMANProperty newworkPhase_p = form.getFormIMANProperty("WorkPhase");
		DrameVikPropertyRendererComponent newworkPhase = new DrameVikPropertyRendererComponent(
				newworkPhase_p, false, newisModify);
		
		IMANProperty newproduceType_p = form.getFormIMANProperty("ProduceType");
		DrameVikPropertyRendererComponent newproduceType = new DrameVikPropertyRendererComponent(
				newproduceType_p, false, newisModify);
		
		IMANProperty newofferUnit_p = form.getFormIMANProperty("OfferUnit");
		DrameVikPropertyRendererComponent newofferUnit = new DrameVikPropertyRendererComponent(
				newofferUnit_p, true, newisModify);
		
		IMANProperty newcoopUnit1_p = form.getFormIMANProperty("CoopUnit1");
		DrameVikPropertyRendererComponent newcoopUnit1 = new DrameVikPropertyRendererComponent(
				newcoopUnit1_p, false, newisModify);
		
		IMANProperty newcoopCode1_p = form.getFormIMANProperty("CoopCode1");
		DrameVikPropertyRendererComponent newcoopCode1 = new DrameVikPropertyRendererComponent(
				newcoopCode1_p, false, newisModify);
		
		IMANProperty newcoopUnit2_p = form.getFormIMANProperty("CoopUnit2");
		DrameVikPropertyRendererComponent newcoopUnit2 = new DrameVikPropertyRendererComponent(
				newcoopUnit2_p, false, newisModify);
		
		IMANProperty newcoopCode2_p = form.getFormIMANProperty("CoopCode2");
		DrameVikPropertyRendererComponent newcoopCode2 = new DrameVikPropertyRendererComponent(
				newcoopCode2_p, false, newisModify);
		
		IMANProperty newcoopUnit3_p = form.getFormIMANProperty("CoopUnit3");
		DrameVikPropertyRendererComponent newcoopUnit3 = new DrameVikPropertyRendererComponent(
				newcoopUnit3_p, false, newisModify);
		
		IMANProperty newcoopCode3_p = form.getFormIMANProperty("CoopCode3");
		DrameVikPropertyRendererComponent newcoopCode3 = new DrameVikPropertyRendererComponent(
				newcoopCode3_p, false, newisModify);
		
		IMANProperty newcoopUnit4_p = form.getFormIMANProperty("CoopUnit4");
		DrameVikPropertyRendererComponent newcoopUnit4 = new DrameVikPropertyRendererComponent(
				newcoopUnit4_p, false, newisModify);
		
		IMANProperty newcoopCode4_p = form.getFormIMANProperty("CoopCode4");
		DrameVikPropertyRendererComponent newcoopCode4 = new DrameVikPropertyRendererComponent(
				newcoopCode4_p, false, newisModify);
		
		IMANProperty newcoopUnit5_p = form.getFormIMANProperty("CoopUnit5");
		DrameVikPropertyRendererComponent newcoopUnit5 = new DrameVikPropertyRendererComponent(
				newcoopUnit5_p, false, newisModify);
		
		IMANProperty newcoopCode5_p = form.getFormIMANProperty("CoopCode5");
		DrameVikPropertyRendererComponent newcoopCode5 = new DrameVikPropertyRendererComponent(
				newcoopCode5_p, false, newisModify);
		
		IMANProperty newcoopUnit6_p = form.getFormIMANProperty("CoopUnit6");
		DrameVikPropertyRendererComponent newcoopUnit6 = new DrameVikPropertyRendererComponent(
				newcoopUnit6_p, false, newisModify);
		
		IMANProperty newcoopCode6_p = form.getFormIMANProperty("CoopCode6");
		DrameVikPropertyRendererComponent newcoopCode6 = new DrameVikPropertyRendererComponent(
				newcoopCode6_p, false, newisModify);
		
		
		IMANProperty newinStore_p = form.getFormIMANProperty("InStore");
		DrameVikPropertyRendererComponent newinStore = new DrameVikPropertyRendererComponent(
				newinStore_p, true, newisModify);
		
		IMANProperty newremark_p = form.getFormIMANProperty("Remark");
		DrameVikPropertyRendererComponent newremark = new DrameVikPropertyRendererComponent(
				newremark_p, false, newisModify);
		
		// As in the first set, edit gets its own always-modifiable renderer and the same Y text
		// fallback.
		IMANProperty editable2_p = form.getFormIMANProperty("edit");
		DrameVikPropertyRendererComponent editable2 = new DrameVikPropertyRendererComponent(
				editable2_p, false, true);
		JComponent editRenderer2 = editable2.getPropertyRenderer();
		
		String editValue2 = editable2.getIMANProperty().getStringValue();
		if ((editValue2 == null) || (editValue2.trim().length() < 1)) {
			if (editRenderer2 instanceof iTextField)
			{
				((iTextField)editRenderer2).setText("Y");
			}
			else if (editRenderer2 instanceof LOVUIComponent)
			{
				((LOVUIComponent)editRenderer2).setText("Y");

			
		}
		}
		
		JComponent newProduceTypeRenderer = newproduceType.getPropertyRenderer();
		String produceTypeValue2 = newproduceType.getIMANProperty().getStringValue();
		if ((produceTypeValue2 == null) || (produceTypeValue2.trim().length() < 1)) {
			if (newProduceTypeRenderer instanceof iTextField)
			{
				((iTextField)newProduceTypeRenderer).setText("自制");
			}
			else if (newProduceTypeRenderer instanceof LOVUIComponent)
			{
				((LOVUIComponent)newProduceTypeRenderer).setText("自制");

			
		}
		}
		
		JComponent newInStoreRenderer = newinStore.getPropertyRenderer();
		String newinStoreValue = newinStore.getIMANProperty().getStringValue();
		if ((newinStoreValue == null) || (newinStoreValue.trim().length() < 1)) {
			if (newInStoreRenderer instanceof iTextField)
			{
				((iTextField)newInStoreRenderer).setText("库");
			}
			else if (newInStoreRenderer instanceof LOVUIComponent)
			{
				((LOVUIComponent)newInStoreRenderer).setText("库");

			
		}
		}
		
		panel2 = new JPanel(new PropertyLayout(8, 8, 5, 5, 10, 5));
		panel2.add("1.1.right.center.preferred.preferred", new JLabel(
				getDisplayName("item_id")));
		panel2.add("1.2.left.center.preferred.preferred", itemId1);
		panel2.add("2.1.right.center.preferred.preferred", new JLabel(
				getDisplayName("object_name")));
		panel2.add("2.2.left.center.preferred.preferred", itemName1);
		panel2.add("3.1.right.center.preferred.preferred", new JLabel(
				getDisplayName("item_revision_id")));
		panel2.add("3.2.left.center.preferred.preferred", itemRevision1);
		panel2.add("4.1.right.center.preferred.preferred", new JLabel(
				newworkPhase.getPropertyDisplayName()));
		panel2.add("4.2.left.center.preferred.preferred", newworkPhase
				.getPropertyRenderer());
		
		panel2.add("5.1.right.center.preferred.preferred", new JLabel(
				newproduceType.getPropertyDisplayName()));
		panel2.add("5.2.left.center.preferred.preferred", newproduceType
				.getPropertyRenderer());
		panel2.add("5.3.right.center.preferred.preferred", new JLabel(
				newofferUnit.getPropertyDisplayName()));
		panel2.add("5.4.left.center.preferred.preferred", newofferUnit
				.getPropertyRenderer());
		
		panel2.add("6.1.right.center.preferred.preferred", new JLabel(
				newcoopUnit1.getPropertyDisplayName()));
		panel2.add("6.2.left.center.preferred.preferred", newcoopUnit1
				.getPropertyRenderer());
		panel2.add("6.3.right.center.preferred.preferred", new JLabel(
				newcoopCode1.getPropertyDisplayName()));
		panel2.add("6.4.left.center.preferred.preferred", newcoopCode1
				.getPropertyRenderer());
		
		panel2.add("7.1.right.center.preferred.preferred", new JLabel(
				newcoopUnit2.getPropertyDisplayName()));
		panel2.add("7.2.left.center.preferred.preferred", newcoopUnit2
				.getPropertyRenderer());
		panel2.add("7.3.right.center.preferred.preferred", new JLabel(
				newcoopCode2.getPropertyDisplayName()));
		panel2.add("7.4.left.center.preferred.preferred", newcoopCode2
				.getPropertyRenderer());
		
		panel2.add("8.1.right.center.preferred.preferred", new JLabel(
				newcoopUnit3.getPropertyDisplayName()));
		panel2.add("8.2.left.center.preferred.preferred", newcoopUnit3
				.getPropertyRenderer());
		panel2.add("8.3.right.center.preferred.preferred", new JLabel(
				newcoopCode3.getPropertyDisplayName()));
		panel2.add("8.4.left.center.preferred.preferred", newcoopCode3
				.getPropertyRenderer());
		
		panel2.add("9.1.right.center.preferred.preferred", new JLabel(
				newcoopUnit4.getPropertyDisplayName()));
		panel2.add("9.2.left.center.preferred.preferred", newcoopUnit4
				.getPropertyRenderer());
		panel2.add("9.3.right.center.preferred.preferred", new JLabel(
				newcoopCode4.getPropertyDisplayName()));
		panel2.add("9.4.left.center.preferred.preferred", newcoopCode4
				.getPropertyRenderer());
		
		panel2.add("10.1.right.center.preferred.preferred", new JLabel(
				newcoopUnit5.getPropertyDisplayName()));
		panel2.add("10.2.left.center.preferred.preferred", newcoopUnit5
				.getPropertyRenderer());
		panel2.add("10.3.right.center.preferred.preferred", new JLabel(
				newcoopCode5.getPropertyDisplayName()));
		panel2.add("10.4.left.center.preferred.preferred", newcoopCode5
				.getPropertyRenderer());
		
		
		panel2.add("11.1.right.center.preferred.preferred", new JLabel(
				newcoopUnit6.getPropertyDisplayName()));
		panel2.add("11.2.left.center.preferred.preferred", newcoopUnit6
				.getPropertyRenderer());
		panel2.add("11.3.right.center.preferred.preferred", new JLabel(
				newcoopCode6.getPropertyDisplayName()));
		panel2.add("11.4.left.center.preferred.preferred", newcoopCode6
				.getPropertyRenderer());
		
		
		panel2.add("12.1.right.center.preferred.preferred", new JLabel(
				newinStore.getPropertyDisplayName()));
		panel2.add("12.2.left.center.preferred.preferred", newinStore
				.getPropertyRenderer());
		
		
		panel2.add("13.1.right.center.preferred.preferred", new JLabel(
				newremark.getPropertyDisplayName()));
		panel2.add("13.2.left.center.preferred.preferred", newremark
				.getPropertyRenderer());
		
		// Same order as the first list, so validation and saving follow the same sequence after a
		// swap.
		propertyRendererComponents2.add(newworkPhase);
		propertyRendererComponents2.add(newproduceType);
		propertyRendererComponents2.add(newofferUnit);
		propertyRendererComponents2.add(newcoopUnit1);
		propertyRendererComponents2.add(newcoopCode1);
		propertyRendererComponents2.add(newcoopUnit2);
		propertyRendererComponents2.add(newcoopCode2);
		propertyRendererComponents2.add(newcoopUnit3);
		propertyRendererComponents2.add(newcoopCode3);
		propertyRendererComponents2.add(newcoopUnit4);
		propertyRendererComponents2.add(newcoopCode4);
		propertyRendererComponents2.add(newcoopUnit5);
		propertyRendererComponents2.add(newcoopCode5);
		propertyRendererComponents2.add(newcoopUnit6);
		propertyRendererComponents2.add(newcoopCode6);
		propertyRendererComponents2.add(newinStore);
		propertyRendererComponents2.add(newremark);
		propertyRendererComponents2.add(editable2);

		
		
		panel = new JPanel(new BorderLayout());
		

		panel.add("Center", panel1);
		
		// A tick means editing is restricted: ticking disables the save button and unticking
		// enables it, before the form is touched.
		JCheckBox editableBox = new JCheckBox("限制编辑");
		editableBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				JCheckBox box = (JCheckBox) e.getSource();
				saveBtn.setEnabled(!box.isSelected());
				try {
					// Unticking writes edit = "Y" straight to the form under a lock; ticking again
					// puts back the value it had at load. The finally block releases the lock even
					// when setStringValue or save throws.
					form.lock();
					IMANProperty editable_p = form.getFormIMANProperty("edit");
					System.out.println("限制编辑时edit的值:"+ editable_p.getStringValue());
					// editValue is the value captured when the panel loaded, so ticking again
					// restores that load-time value, not a fixed restricted value.
					editable_p.setStringValue(box.isSelected() ? editValue : "Y");
					System.out.println("取消限制编辑后edit的值:"+ editable_p.getStringValue());
					form.save();
					

				} catch (IMANException imane) {
					imane.printStackTrace();
					MessageBox.post(imane);
					// On failure the tick is undone and the save button set to match, and return
					// skips the grid swap; the finally block still unlocks.
					box.setSelected(!box.isSelected());
					saveBtn.setEnabled(!box.isSelected());
					return;
				} finally {
					try {
						form.unlock();
					} catch (IMANException e1) {
						e1.printStackTrace();
					}
				}
				// The visible grid is replaced by panel2 and the save list is refilled from
				// propertyRendererComponents2, so later saves go through the panel2 renderers.
				// These are built with newisModify, which ignores the edit flag. The swap runs
				// only when the form save above succeeded.
				panel.removeAll();
				propertyRendererComponents.clear();
				// Copies element by element so propertyRendererComponents2 keeps its own entries
				// and a later change can copy them again.
				for (int i = 0; i < propertyRendererComponents2.size(); i++) {
					propertyRendererComponents.add(propertyRendererComponents2.get(i));
				}
				panel.add("Center", panel2);
				// removeAll also removed bottomPanel, so it is put back in South.
				panel.add("South", bottomPanel);
				panel.validate();
				panel.updateUI();
				MessageBox.post("需要重新输出工艺路线报表","消息",1);
				repaint();
				
			}
			
		});

		saveBtn = new JButton("保存");
		saveBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveRendering();
			}
		});
		
		// Only an owner of an unreleased form with no current job may use either control. Then a
		// restricting edit value such as N leaves the box ticked and enabled with saving off, so
		// unticking is the route to editing. An unrestricted value leaves the box unticked and
		// disabled with saving on.
		if(isOwner&&!isReleased&&!inProcess)
		{
			
				if (!isEditable){
					System.out.println("--------不允许保存");
					editableBox.setSelected(true);
					editableBox.setEnabled(true);
					saveBtn.setEnabled(false);
				}
				if (isEditable) {
					editableBox.setSelected(false);
					editableBox.setEnabled(false);
					saveBtn.setEnabled(true);
				}
		
		}
			else
			{
			// All other cases get both controls disabled; panel1's renderers were already built
			// with isModify false in each of them.
			editableBox.setEnabled(false);
			saveBtn.setEnabled(false);
		}
			
			
			// Assigned after the checkbox listener that reads it, which is fine because that
			// listener only reads it when clicked.
			bottomPanel = new JPanel(new FlowLayout());
			bottomPanel.add(editableBox);
			bottomPanel.add(saveBtn);
			panel.add("South", bottomPanel);

			setLayout(new BorderLayout());
			// The root panel goes in a scroll pane that fills this component, so the tall grid can
			// scroll.
			add("Center", new JScrollPane(panel));
	}

	/**
	 * Compares the session user's user_id with the user_id of the form's owning_user reference,
	 * using case-sensitive String.equals. A null current user_id throws rather than returning
	 * false.
	 */
	public boolean isOwningUser() throws IMANException {

		IMANSession session = form.getIMANSession();
		IMANComponentUser owner = (IMANComponentUser) form.getIMANProperty(
				"owning_user").getReferenceValue();

		String currentUser = session.getUser().getProperty("user_id");
		System.out.println("Current User: " + currentUser);
		String owningUser = owner.getProperty("user_id");
		System.out.println("Owner User: " + owningUser);
		return currentUser.equals(owningUser);
	}

	/**
	 * Returns false only when edit holds non-blank text other than exactly Y. Null, empty or
	 * all-space text gives true and N gives false. A padded value such as space, Y, space also
	 * gives false, because the comparison uses the untrimmed text.
	 */
	public boolean isEditable() throws IMANException {
		IMANProperty isEditable = form.getFormIMANProperty("edit");
		String s = isEditable.getStringValue();
		System.out.println("edit value: " + s);
		if ((s != null) && (s.trim().length() >= 1) && (!s.equals("Y")))
			return false;
		else
			return true;

	}

	/**
	 * Writes the active renderer list back to the form under a lock. Renderers that are not both
	 * enabled and modifiable are skipped. For the rest, a blank required renderer stops the whole
	 * save with a message naming it; otherwise its value goes into its property, which is
	 * collected. The collected properties are set and saved only after the loop, so a failed
	 * required check leaves the form unsaved, though earlier renderers already had saveValueData
	 * called.
	 */
	public void saveRendering() {
		try {
			form.lock();

			Vector editableProperties = new Vector();

			for (int i = 0; i < propertyRendererComponents.size(); i++) {
				DrameVikPropertyRendererComponent rendererCom = (DrameVikPropertyRendererComponent) propertyRendererComponents
						.get(i);
				// Fetched with true for every renderer, before the enabled and modifiable test;
				// the required check reads a separate value with false.
				Object obj = rendererCom.getEditableValue(true);

				if (rendererCom.isPropertyEnabled()
						&& rendererCom.isPropertyModifiable()) {
					if (rendererCom.isPropertyRequired()) {
						Object object = rendererCom.getEditableValue(false);
						if (object == null || object.toString().trim().length() < 1) {
							MessageBox
											.post(
													rendererCom
															.getPropertyDisplayName()
															+ " 不能为空",
													"消息", 1);
							// The return still passes through the finally block, so the lock is
							// released and nothing is saved.
							return;

						}
					}
					// A null value skips saveValueData, but the property is still added to the
					// save list.
					if (obj != null){
						rendererCom.saveValueData(obj);
					}

					editableProperties.add(rendererCom.getIMANProperty());
				}
			}

			// Copies the Vector into a typed array for setIMANProperties; with no qualifying
			// renderers the array is empty and form.save is still called.
			IMANProperty[] saveProperties = new IMANProperty[editableProperties
					.size()];

			for (int i = 0; i < saveProperties.length; i++) {
				saveProperties[i] = (IMANProperty) editableProperties.get(i);
			}

			form.setIMANProperties(saveProperties);
			form.save();

		} catch (Exception e) {
			// Any exception, not only IMANException, is printed and shown to the user.
			e.printStackTrace();
			MessageBox.post(e);
		} finally {
			try {
				System.out.println("form unlock");
				// Runs on every path, including a failed lock, a required-field return and a
				// thrown exception; an unlock failure is only printed.
				form.unlock();
			} catch (IMANException imane) {
				imane.printStackTrace();
			}
		}
	}
}
