/*
 * Shows three properties of a spare-part form, BJ_Id, BJ_No and Remark, as one editable table and
 * writes edits back to the form. The constructor calls loadRendering, which puts the properties in
 * that column order into an ArrayPropertyTableCommonPanel inside a scroll pane. saveRendering
 * locks the form, reads the edited properties back from the table, sets them on the form and saves
 * it, unlocking in finally.
 */
package com.dramevik.iman.pse.dialogs;

import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.util.MessageBox;
import com.velnerix.util.Registry;
import com.dramevik.iman.form.table.ArrayPropertyTableCommonPanel;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class BackupCountFormRendering extends JPanel {

	IMANComponentForm form;
	IMANComponentItemRevision rev;
	String qty;
	Hashtable counter;
	ArrayPropertyTableCommonPanel tablePanel;

	public BackupCountFormRendering(IMANComponentForm form) {
		this(form, null, null);
	}

	public BackupCountFormRendering(IMANComponentForm form, Hashtable counter) {
		this(form, null, counter);
	}

	public BackupCountFormRendering(IMANComponentForm form, IMANComponentItemRevision rev) {
		this(form, rev, null);
	}

	public BackupCountFormRendering(IMANComponentForm form, IMANComponentItemRevision rev, Hashtable counter) {
		this.form = form;
		this.rev = rev;
		this.counter = counter;
		// If loading fails, the error is posted and tablePanel stays null. saveRendering then
		// fails inside its try and reports the error.
		try {
			loadRendering();

		} catch (IMANException imane) {
			imane.printStackTrace();
			MessageBox.post(imane);
		}

	}
	/**
	 * Uses "Null" as a sentinel default, so a missing key returns the raw name. A registry value
	 * that is literally "Null" is also treated as missing.
	 */
	private String getDisplayName(String name){
		Registry registry = Registry.getRegistry(this);
		String keyname = form.getType()+"."+name+".DISPLAYNAME";
		if("Null".equals(registry.getString(keyname, "Null")))
			return name;
		else
			return registry.getString(keyname);
		
		
	}
	public void loadRendering() throws IMANException {
		Vector propertyArray = new Vector();
		IMANProperty jianhao_p = form.getFormIMANProperty("BJ_Id");
		IMANProperty beijianshuliang_p = form.getFormIMANProperty("BJ_No");
		IMANProperty beizhu_p = form.getFormIMANProperty("Remark");

		propertyArray.add( jianhao_p);
		propertyArray.add(beijianshuliang_p);
		propertyArray.add(beizhu_p);
	
		IMANProperty[] arrays = new IMANProperty[propertyArray.size()];

		propertyArray.toArray(arrays);

		// The property array order fixes the table's column order.
		this.tablePanel = new ArrayPropertyTableCommonPanel(this.form.getIMANSession(), arrays);
		this.tablePanel.setBorder(new TitledBorder(new EtchedBorder()));
		this.setLayout(new BorderLayout());
		this.add("Center", new JScrollPane(this.tablePanel));

	}

	public void saveRendering() {

		try {
			// If lock throws, the catch reports it and finally still attempts an unlock.
			form.lock();
			int l;
			Vector editableProperties = new Vector();
		
			com.velnerix.iman.kernel.IMANProperty[] tableProperties = tablePanel.getTable().saveIMANProperties();
			System.out.println("Properties length: " + tableProperties.length);

			for (l = 0; l < tableProperties.length; l++) {
				editableProperties.add(tableProperties[l]);
			}

			// Copies the Vector into a typed array because setIMANProperties takes IMANProperty[].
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
				// An unlock failure is only printed, so it cannot hide an error already posted by
				// the catch.
				form.unlock();
			} catch (IMANException imane) {
				imane.printStackTrace();
			}

		}
	}

}
