/*
 * Modal dialog in which the user types a password and presses a button to encrypt it with DESPlus,
 * and the result appears in a second field. OK closes the dialog only when both fields are
 * non-blank, and it records OK_ACTION. Once the modal dialog returns, the caller reads action() to
 * tell OK from cancel, which leaves -1.
 */
package com.dramevik.iman.util;

import com.velnerix.aif.AbstractAIFDialog;
import com.velnerix.iman.kernel.IMANSession;
import com.velnerix.util.MessageBox;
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

public class EncryptDialog extends AbstractAIFDialog {
   IMANSession session;


   iTextField password1 ;  //输入密码
   iTextField password2 ;  //加密后密码

   public final static int OK_ACTION=1;

   /**
    * Stays -1 unless OK passes validation; Cancel and closing the window leave it unchanged.
    */
   private int returnAction = -1;

   public EncryptDialog(IMANSession session, String title) {
      // The owner is the session's current desktop, and the third argument makes the dialog modal.
      super(session.getCurrentDestkop(), title, true);// true 模态 开启
      this.session = session;
      initializeUI();
   }

   public void initializeUI() {
      JPanel panel =new JPanel(new BorderLayout());
      panel.setBorder(new TitledBorder(new EtchedBorder(),"工艺Document信息"));


      password1 = new iTextField(16);
      password1.setRequired(false);
      password2 = new iTextField(16);
      password2.setRequired(false);
      JButton Btn = new JButton("加密");
      Btn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
        	 // Encryption happens only when this button is pressed; OK does not encrypt.
        	 getEncryptPassword(password1,password2);
          }
      });
      JLabel label1 = new JLabel("请输入密码");
      JLabel label2 = new JLabel("加密后密码");
      JPanel panel1 =new JPanel(new FlowLayout(FlowLayout.LEFT ));
      JPanel panel2 =new JPanel(new FlowLayout(FlowLayout.LEFT ));
      panel1.add(label1);
      panel1.add(password1);
      panel1.add(Btn);
      panel2.add(label2);
      panel2.add(password2);
      panel.add("North",panel1);
      panel.add("Center",panel2);
      JPanel panel3 = new JPanel(new FlowLayout());
      JButton OkBtn=new JButton("确定");
      OkBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if (checkInputArguments() == false)
               return;
            returnAction =  OK_ACTION;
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

   //加密方法
   public void getEncryptPassword(iTextField sourceField,iTextField targetField) {
	   String plainText = null;
       String encrypted = null;
       //将源密码 去空校值
	   plainText=sourceField.getText().trim();

		// Blank input leaves the target field unchanged and shows no message.
		if(plainText != null && plainText.length() > 0)
		{
			try {
				// A new DESPlus is built with a fixed string on each click, and its output
				// replaces the target text.
				DESPlus des = new DESPlus("changeme");
				encrypted = des.encrypt(plainText);
				targetField.setText(encrypted); //显示加密后密码
			} catch (Exception e) {
				MessageBox messagebox = new MessageBox(e);
				messagebox.setModal(true);
				messagebox.setVisible(true);
			}
		}

   }

   public boolean checkInputArguments() {
      // Checks the input field first and then the output, so only one message is shown per
      // attempt.
      if ((this.password1.getText().trim().length() < 1)) {
    	  MessageBox.post("请输入密码", "Message", 1);
          return false;
      } else if ((this.password2.getText().trim().length() < 1)) {
    	  MessageBox.post("请加密", "Message", 1);
    	  return false;
      }
      return true;
   }

   public void closeDialog() {
      // Hides rather than disposes, so the fields and returnAction can still be read afterwards.
      this.setVisible(false);
   }
   public int action() {
       return returnAction;
   }
}
