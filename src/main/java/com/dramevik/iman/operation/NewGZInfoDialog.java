/*
 * Modal dialog that collects an item ID, a revision ID and a name for each of three titled groups,
 * and reports whether the user confirmed. Each group's assign button calls getAssignedIds, which
 * can fill in a fresh ID, the name of an existing item and a new revision ID from the Item type.
 * OK succeeds only when all nine fields are non-blank after trimming; it then records OK_ACTION
 * and hides the dialog, while Cancel only hides it. After the modal dialog returns, callers read
 * action() and the trimmed getters.
 */
package com.dramevik.iman.operation;

import com.velnerix.aif.AbstractAIFDialog;
import com.velnerix.iman.kernel.IMANComponentItem;
import com.velnerix.iman.kernel.IMANComponentItemType;
import com.velnerix.iman.kernel.IMANException;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
import com.velnerix.util.PropertyLayout;
import com.velnerix.util.iTextField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * 设定新的工装信息对话框
 * 此对话框提供刀具、夹具、量具信息的输入
 */
public class NewGZInfoDialog extends AbstractAIFDialog	{
	
	/**
	 * Supplies the parent desktop and the Item type used by getAssignedIds.
	 */
	IMANSession session;
	
	/**
	 * Fields ending in 1, 2 and 3 belong to the first, second and third group, in the order the
	 * groups are laid out.
	 */
	iTextField	itemid1;
	iTextField	itemid2;
	iTextField	itemid3;
	iTextField	revid1;
	iTextField	revid2;
	iTextField	revid3;
	iTextField	name1;
	iTextField	name2;
	iTextField	name3;
	
    /**
     * 工装新建的类型
     */
	public static final String ITEM_TYPE = "工装订单";
	
	/**
	 * The value action() returns once OK has passed validation; otherwise returnAction keeps its
	 * initial -1.
	 */
	public static final int	OK_ACTION = 1;

	private int			returnAction = -1;
	
    /**
     * 构造函数
     * @param parent 父会话
     * @param title 窗口标题
     */
	public NewGZInfoDialog(IMANSession parent, String title) {
		// The dialog is modal, so the call that shows it blocks until closeDialog hides it.
		super(parent.getCurrentDestkop(), title, true);
		session = parent;
		initializeUI();
	}
	
    /**
     * 对话框中用户输入控件的定义及布局
     */
	private void initializeUI() {
		JPanel main;
		main = new JPanel(new PropertyLayout(20, 20, 20, 20, 20, 20));
		
		JPanel notePanel = new JPanel(new BorderLayout());
		notePanel.setBorder(new TitledBorder(new EtchedBorder(),"刀具"));
		
		// The OK handler still checks for blank text itself, in checkInputArguments.
		itemid1 = new iTextField(16);
		itemid1.setRequired(true);
		revid1 = new iTextField(4);
		revid1.setRequired(true);
		name1 = new iTextField(16);
		name1.setRequired(true);
		
        JButton buttonAssign1 = new JButton("指定");
        // Each button passes only its own group's three fields, so assigning one group never
        // changes another.
        buttonAssign1.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
				getAssignedIds(itemid1, revid1, name1);
			}
        });
        
		JLabel label=new JLabel("工艺ID / 版本 - 名称");
		JPanel pa1 = new JPanel(new FlowLayout(
				FlowLayout.LEFT));
		JPanel pa2 = new JPanel(new FlowLayout(
				FlowLayout.LEFT));
		pa1.add(label);
		pa2.add(itemid1);
		pa2.add(new JLabel("/"));
		pa2.add(revid1);
		pa2.add(new JLabel("-"));
		pa2.add(name1);
		pa2.add(buttonAssign1);
		notePanel.add(BorderLayout.NORTH,pa1);
		notePanel.add(BorderLayout.CENTER,pa2);
		
		
		JPanel attentionPanel = new JPanel(new BorderLayout());
		attentionPanel.setBorder(new TitledBorder(new EtchedBorder(),"夹具"));
		
		
		itemid2 = new iTextField(16);
		itemid2.setRequired(true);
		revid2 = new iTextField(4);
		revid2.setRequired(true);
		name2 = new iTextField(16);
		name2.setRequired(true);
		
        JButton buttonAssign2 = new JButton("指定");
        buttonAssign2.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
				getAssignedIds(itemid2, revid2, name2);
			}
        });
        
		JLabel label2=new JLabel("工艺ID / 版本 - 名称");
		JPanel pa22 = new JPanel(new FlowLayout(
				FlowLayout.LEFT));
		JPanel pa23 = new JPanel(new FlowLayout(
				FlowLayout.LEFT));
		pa22.add(label2);
		pa23.add(itemid2);
		pa23.add(new JLabel("/"));
		pa23.add(revid2);
		pa23.add(new JLabel("-"));
		pa23.add(name2);
		pa23.add(buttonAssign2);
		attentionPanel.add(BorderLayout.NORTH,pa22);
		attentionPanel.add(BorderLayout.CENTER,pa23);
		
		
		
		JPanel machinePanel = new JPanel(new BorderLayout());
		machinePanel.setBorder(new TitledBorder(new EtchedBorder(),"量具"));
		
		itemid3 = new iTextField(16);
		itemid3.setRequired(true);
		revid3 = new iTextField(4);
		revid3.setRequired(true);
		name3 = new iTextField(16);
		name3.setRequired(true);
		
        JButton buttonAssign3 = new JButton("指定");
        buttonAssign3.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
				getAssignedIds(itemid3, revid3, name3);
			}
        });
        
		JLabel label3=new JLabel("工艺ID / 版本 - 名称");
		JPanel pa33 = new JPanel(new FlowLayout(
				FlowLayout.LEFT));
		JPanel pa44 = new JPanel(new FlowLayout(
				FlowLayout.LEFT));
		pa33.add(label3);
		pa44.add(itemid3);
		pa44.add(new JLabel("/"));
		pa44.add(revid3);
		pa44.add(new JLabel("-"));
		pa44.add(name3);
		pa44.add(buttonAssign3);
		machinePanel.add(BorderLayout.NORTH,pa33);
		machinePanel.add(BorderLayout.CENTER,pa44);
		
		
		// The three groups are added with constraints that differ only in their leading number,
		// one number per group.
		main.add("1.1.left.center.preferred.preferred", notePanel);
		main.add("2.1.left.center.preferred.preferred", attentionPanel);
		main.add("3.1.left.center.preferred.preferred", machinePanel);
		
	
		JPanel buttonPanel = new JPanel(new FlowLayout());
		JButton okButton = new JButton("确定");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// A failed check leaves the dialog open and returnAction unchanged.
				if (!checkInputArguments()) {
					return;
				}
				returnAction = OK_ACTION;
				closeDialog();
			}
		});
		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Cancel hides the dialog without setting returnAction, so action() keeps its
				// current value, which is -1 on a first showing.
				closeDialog();
			}
		});
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(BorderLayout.CENTER, main);
		c.add(BorderLayout.SOUTH, buttonPanel);

		pack();
		centerToScreen();
	}
	
    /**
     * 为输入框指定ID、版本及名称
     * @param id ID文本框
     * @param revid 版本id
     * @param name 名称
     */
    public void getAssignedIds(iTextField id, iTextField revid, iTextField name) 
    {
        IMANComponentItemType type = null;
        String idString;
        
        try {
            // 获得Item类型组件
            type = (IMANComponentItemType)session.getTypeComponent("Item");
            
            // 获得用户输入的id
            idString = id.getText().trim();
            // 如果未指定id，自动生成新的id
            if (idString.length() == 0) {               

                // Only an empty ID is replaced; an ID the user typed is kept as it is.
                String newId = type.getNewID();

                // 检查新生成的id是否可编辑
                boolean editable = type.isNewIDModifiable(newId);

                id.setText(newId);
                // A generated ID that may not be modified locks the field, so the user cannot
                // change it.
                if (!editable) {
                   id.setEditable(false);
                }
            }  
        } catch (IMANException ex) {
            // An error while getting the type or a new ID shows a modal message and returns before
            // the name or revision is filled in.
            MessageBox msgBox = new MessageBox(ex);
            msgBox.setModal(true);
            msgBox.setVisible(true);            
            return;
        }

        IMANComponentItem item = null;
        try {
            // idString still holds the text read before the autofill. When the ID was blank, the
            // lookup is therefore skipped and item stays null, so a newly generated ID gets a
            // revision for a new item.
            if (idString.length() > 0) {
                
                // When an existing item is found, its object_name replaces the name field; an
                // unknown ID leaves the name field as the user typed it.
                item = (IMANComponentItem)type.find(idString);
                if (item != null) {
                    
                    String name1 = item.getProperty("object_name");
                    name.setText(name1);      
                }
            }
        } catch (IMANException ex1) {
                // A failed lookup is treated like a missing item, so the revision below is
                // generated as for a new item.
                item = null;
        }

        try {
            // 生成新的版本号
            String strRev = type.getNewRev(item);            
            // 检查版本号是否可编辑
            boolean editable = type.isNewRevModifiable(item, strRev);
            
            revid.setText(strRev);
            
            // As with the ID, a revision that may not be modified locks the field.
            if (!editable) {
                revid.setEditable(false);
            }
        } catch (IMANException ex1) {
            MessageBox msgBox = new MessageBox(ex1);
            msgBox.setModal(true);
            msgBox.setVisible(true);            
            return;
        }
    }

    /**
     * 检查用户是否输入全了必须输入的项
     * @return 有未输入的项返回false，否则返回true
     */
	private boolean checkInputArguments() 
	{
		// Checks run in field order and stop at the first blank field, including one holding only
		// whitespace, each posting the same message.
		if (itemid1.getText().trim().length() <= 0)
		{
			MessageBox.post("信息输入不完整，请检查", "消息", 1);
	    	return false;
		}
		
		if (revid1.getText().trim().length() <= 0)
		{
			MessageBox.post("信息输入不完整，请检查", "消息", 1);
	    	return false;
		}
		
		if (name1.getText().trim().length() <= 0)
		{
			MessageBox.post("信息输入不完整，请检查", "消息", 1);
	    	return false;
		}
		
		if (itemid2.getText().trim().length() <= 0)
		{
			MessageBox.post("信息输入不完整，请检查", "消息", 1);
	    	return false;
		}
		
		if (revid2.getText().trim().length() <= 0)
		{
			MessageBox.post("信息输入不完整，请检查", "消息", 1);
	    	return false;
		}
		
		if (name2.getText().trim().length() <= 0)
		{
			MessageBox.post("信息输入不完整，请检查", "消息", 1);
	    	return false;
		}
		
		if (itemid3.getText().trim().length() <= 0)
		{
			MessageBox.post("信息输入不完整，请检查", "消息", 1);
	    	return false;
		}
		
		if (revid3.getText().trim().length() <= 0)
		{
			MessageBox.post("信息输入不完整，请检查", "消息", 1);
	    	return false;
		}
		
		if (name3.getText().trim().length() <= 0)
		{
			MessageBox.post("信息输入不完整，请检查", "消息", 1);
	    	return false;
		}
		return true;
    
	}
	
	/**
	 * Only hides the dialog, so the fields keep their text for the getters afterwards.
	 */
	private void closeDialog() 	{
		setVisible(false);
	}
	
	/**
	 * Returns OK_ACTION after a confirmed OK, and -1 otherwise.
	 */
	public int action()
	{
		return returnAction;
	}
	
	/**
	 * Every getter returns trimmed text, so spaces the user typed around a value are dropped.
	 */
	public String getId1()
	{
		return itemid1.getText().trim();
	}
	
	public String getId2()
	{
		return itemid2.getText().trim();
	}
	
	public String getId3()
	{
		return itemid3.getText().trim();
	}
	
	public String getRevId1()
	{
		return revid1.getText().trim();
	}
	
	public String getRevId2()
	{
		return revid2.getText().trim();
	}
	
	public String getRevId3()
	{
		return revid3.getText().trim();
	}
	
	public String getName1()
	{
		return name1.getText().trim();
	}
	
	public String getName2()
	{
		return name2.getText().trim();
	}
	
	public String getName3()
	{
		return name3.getText().trim();
	}
	
}
