/*
 * Collects four required text values in a modal dialog: Item ID, revision, name and the report
 * header number. The OK button runs checkInputArguments and sets returnAction only when every
 * field has text. Both buttons merely hide the dialog, so the caller reads action() and the
 * trimmed getters after setVisible(true) returns.
 */
package com.dramevik.iman.report;

import com.velnerix.aif.AbstractAIFDialog;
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
 * 报表输出的工艺Document信息：Item ID、版本、名称和报表表头的编号。模态对话框，确定时 action() 为 1。
 */
public class InputDialog extends AbstractAIFDialog {
   IMANSession session;

   iTextField itemIdField;   //工艺Document的Item ID
   iTextField itemRevField;  //版本
   iTextField nameField;     //名称
   iTextField bianHaoField;  //编号

   public final static int OK_ACTION=1;

   /**
    * Stays -1 unless OK passes the input checks, so Cancel or closing the window gives a value
    * other than OK_ACTION.
    */
   private int returnAction = -1;

   public InputDialog(IMANSession session, String title) {
      // The dialog is modal, so a caller's setVisible(true) blocks until one of the buttons hides
      // it.
      super(session.getCurrentDestkop(), title, true);// true 模态 开启
      this.session = session;
      initializeUI();
   }

   public void initializeUI() {
      JPanel panel =new JPanel(new PropertyLayout());
      panel.setBorder(new TitledBorder(new EtchedBorder(),"工艺Document信息"));

      itemIdField = new iTextField(20);
      itemIdField.setRequired(true);
      itemRevField = new iTextField(20);
      itemRevField.setRequired(true);
      nameField = new iTextField(20);
      nameField.setRequired(true);
      bianHaoField = new iTextField(20);
      bianHaoField.setRequired(true);
      panel.add("1.1.right.center.preferred.preferred", new JLabel("Item ID"));
      panel.add("1.2.left.center.preferred.preferred", itemIdField);
      panel.add("2.1.right.center.preferred.preferred", new JLabel("版本"));
      panel.add("2.2.left.center.preferred.preferred", itemRevField);
      panel.add("3.1.right.center.preferred.preferred", new JLabel("名称"));
      panel.add("3.2.left.center.preferred.preferred", nameField);
      panel.add("4.1.right.center.preferred.preferred", new JLabel("编号"));
      panel.add("4.2.left.center.preferred.preferred", bianHaoField);

      JPanel panel3 = new JPanel(new FlowLayout());
      JButton OkBtn=new JButton("确定");
      OkBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            // On a failed check the dialog stays open and returnAction is left unchanged, so the
            // user can correct the field.
            if (checkInputArguments() == false)
               return;
            returnAction =  OK_ACTION;
            // The dialog is hidden, not disposed, so the field getters still return the entered
            // values afterwards.
            closeDialog();
         }
      });
      JButton canelBtn = new JButton("取消");
      canelBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
             closeDialog();
         }
      });

      panel3.add(OkBtn);
      panel3.add(canelBtn);

      Container c = getContentPane();
      c.setLayout(new BorderLayout());
      c.add("Center",panel);
      c.add("South",panel3);
      pack();
      centerToScreen();
   }

   public boolean checkInputArguments() {
      // The fields are checked in display order, and only the first empty one is reported.
      // Whitespace-only text counts as empty.
      if (itemIdField.getText().trim().length() < 1) {
    	  MessageBox.post("请输入Item ID", "Message", 1);
          return false;
      } else if (itemRevField.getText().trim().length() < 1) {
    	  MessageBox.post("请输入版本", "Message", 1);
    	  return false;
      } else if (nameField.getText().trim().length() < 1) {
    	  MessageBox.post("请输入名称", "Message", 1);
    	  return false;
      } else if (bianHaoField.getText().trim().length() < 1) {
    	  MessageBox.post("请输入编号", "Message", 1);
    	  return false;
      }
      return true;
   }

   public void closeDialog() {
      // Hiding the dialog ends the modal wait in the caller.
      this.setVisible(false);
   }

   public int action() {
       return returnAction;
   }

   /**
    * Each getter trims its field's text, the same way the check treats it.
    */
   public String itemid() {
       return itemIdField.getText().trim();
   }

   public String itemrev() {
       return itemRevField.getText().trim();
   }

   public String name() {
       return nameField.getText().trim();
   }

   public String bianHao() {
       return bianHaoField.getText().trim();
   }
}
