/*
 * Shows a notice and a hidden button that creates or revises an MEProcess item for the part behind
 * a selected BOM line. updateShow stores a qualifying BOM line and sets the button's visibility. A
 * click then reads that stored line and finds or creates the process revision. It links the part
 * revision as its IMAN_METarget and writes the part's item id into the master form's PartNo field.
 * Finally it passes the form, the line and the revision to the RouteEditor's showDataView, and any
 * exception is shown through MessageBox.
 */
package com.dramevik.iman.pse.dialogs;

import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentBOMLine;
import com.velnerix.iman.kernel.IMANComponentFolder;
import com.velnerix.iman.kernel.IMANComponentForm;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANComponentMEProcess;
import com.velnerix.iman.kernel.IMANComponentMEProcessRevision;
import com.velnerix.iman.kernel.IMANComponentMEProcessType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.util.MessageBox;
import com.dramevik.iman.util.CustomizeUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

class DefaultShowPanel extends JPanel {
	
	JButton createBtn; 
	/**
	 * Set only by updateShow for a qualifying BOM line; later non-qualifying selections hide the
	 * button but leave this value unchanged.
	 */
	IMANComponent relateComponent;
	RouteEditor parent;

	public DefaultShowPanel(RouteEditor parent) {
		initUI();
		// Assigning parent after initUI is harmless because the listener reads parent only when
		// the button is clicked.
		this.parent = parent;
	}

	private void initUI() {
		setLayout(new BorderLayout());
		JPanel messagepanel = new JPanel(new FlowLayout());
		JLabel notice = new JLabel("没有可加载的视图");
		messagepanel.add(notice);
		
		createBtn = new JButton("创建工艺路线");
		createBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					createMEProcessRouteAction();
				} catch (Exception e1) {
					MessageBox.post(e1);
				}
			}
		});
		// Stays hidden until updateShow is called with a qualifying line and createButton set to
		// true.
		createBtn.setVisible(false);
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		btnPanel.add(createBtn);
		
		add(BorderLayout.NORTH, messagepanel);
		add(BorderLayout.CENTER, btnPanel);
		
	}
	
	
	private void createMEProcessRouteAction() throws IMANException, Exception {
		
		// Nothing happens until updateShow has stored a qualifying BOM line.
		if(relateComponent == null) return;
		
		IMANComponentItemRevision itemRev = ((IMANComponentBOMLine)relateComponent).getItemRevision();
		String item_id = itemRev.getItem().getProperty("item_id");
		String object_name = itemRev.getProperty("object_name");
		IMANComponentMEProcessType mepType = (IMANComponentMEProcessType)itemRev.getIMANSession().getTypeComponent("MEProcess");
		// The process id is the part's item id with a "P-" prefix, so item "1001" gives "P-1001".
		String pid = "P-" + item_id;
		
		System.out.println("new pid " + pid);
		
		IMANComponentItem mepExistItem =  null;
		boolean exist = false;
		mepExistItem = (IMANComponentItem)mepType.find(pid);
		if(mepExistItem != null) {
			// An existing item with this id is reused only when its type is "总工艺"; any other type
			// aborts before anything is written.
			if(!mepExistItem.getType().equals("总工艺")) {
				throw new Exception("Item(" + pid +")已经存在");
			} else {
				exist = true;
			}
		}
		
		// Asks the type for the next revision id, passing null when no item exists yet.
		String rev_ptr = mepType.getNewRev(mepExistItem);
		System.out.println("new rev id :" + rev_ptr);
		
		IMANComponentMEProcessRevision mepRevision = null;
		// For an existing process item, the latest revision is copied under the new revision id
		// rather than creating a second item.
		if(exist && mepExistItem != null) {
			IMANComponentMEProcessRevision rev = (IMANComponentMEProcessRevision)mepExistItem.getLatestItemRevision();
			mepRevision = (IMANComponentMEProcessRevision)rev.saveAs(rev_ptr);
		} else {
			
			
			IMANComponentMEProcess processItem = mepType.createProcess(pid, rev_ptr, "总工艺", object_name, " ");
			if(processItem == null) {
				throw new Exception("创建总工艺失败");
			}
			
			// A newly created process item is added to the user's newstuff folder.
			IMANComponentFolder newStuffFolder = itemRev.getIMANSession().getUser().getNewStuffFolder();
			newStuffFolder.add("contents", processItem);
			
			mepRevision = (IMANComponentMEProcessRevision)processItem.getLatestItemRevision();
			
		}
		
		IMANComponent[] childs = CustomizeUtilities.getRelatedComponents(mepRevision, IMANComponentItemRevision.class, null, "IMAN_METarget");
		
		
		// Removes every current target revision that belongs to the same item, so after the add
		// only this revision targets the part; targets of other items are kept.
		if(childs != null && childs.length > 0) {
			for(int k=0; k < childs.length; k++)
			{
				String this_item_id = ((IMANComponentItemRevision)childs[k]).getItem().getProperty("item_id");
				if(this_item_id.equals(item_id)) {
					mepRevision.remove("IMAN_METarget", childs[k]);
				}
			}
		}
		
		mepRevision.add("IMAN_METarget", itemRev);
		
		
		// Uses the first object under the IMAN_master_form_rev relation as the revision's master
		// form.
		IMANComponentForm form = (IMANComponentForm)(mepRevision.getChildren("IMAN_master_form_rev")[0].getComponent());
		IMANProperty formProp = form.getFormIMANProperty("PartNo");
		formProp.setStringValueData(itemRev.getItem().getProperty("item_id"));
		form.setIMANProperties(new IMANProperty[]{formProp});
		
		
		// The finally block releases the lock even if save throws.
		form.lock();
		try {
			form.save();
		} finally {
			form.unlock();
		}
		
		
		parent.showDataView(form, (IMANComponentBOMLine)relateComponent, mepRevision);
		
	}

	/**
	 * Stores the element and shows the button only for a BOM line whose item type is one of the
	 * three accepted types; null, other components and other types just hide it.
	 */
	public void updateShow(IMANComponent element, boolean createButton) throws IMANException{
		
		if(element == null) {
			createBtn.setVisible(false);
			return;
		}
		if(! (element instanceof IMANComponentBOMLine)) {
			createBtn.setVisible(false);
			return;
		}
		IMANComponentBOMLine line = (IMANComponentBOMLine)element;
		IMANComponentItemRevision itemRev = line.getItemRevision();
		String type = itemRev.getItem().getType();
		
		if(!(type.equals("零部件") || type.equals("标准件") || type.equals("成件"))) {
			createBtn.setVisible(false);
			return;
		}
		
		relateComponent = element;
		// The createButton flag alone decides visibility for a qualifying line, and validate
		// re-lays out the panel after the change.
		createBtn.setVisible(createButton);
		this.validate();
	}
}
