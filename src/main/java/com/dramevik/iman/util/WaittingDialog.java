/*
 * Non-modal dialog showing a single line of text, for use as a progress notice whose message
 * setMessageBox can change while other work continues.
 */
package com.dramevik.iman.util;

import com.velnerix.aif.AbstractAIFDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class WaittingDialog extends AbstractAIFDialog {

	public JPanel panel;
	JLabel label;

	public WaittingDialog(Frame owner, String title, String message) {
		super(owner, title);
		setModal(false);
		panel = new JPanel(new BorderLayout());
		label = new JLabel(message);
		panel.add("Center", label);
		panel.setPreferredSize(new Dimension(250, 32));

		getContentPane().add(panel);
		centerToScreen();
		pack();
	}

	public void setMessageBox(String s) {
		// Replaces the label text and asks for a repaint so the new message shows.
		label.setText(s);
		label.repaint();
	}

}
