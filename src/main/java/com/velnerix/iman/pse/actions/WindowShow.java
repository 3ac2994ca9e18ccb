/*
 * Borderless window that shows a wait message while a report is output. run builds and shows it,
 * so it can be handed to a Thread, and setNotVisible hides it again.
 */
package com.velnerix.iman.pse.actions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JWindow;

public class WindowShow extends JWindow implements Runnable {

	public void run() {
		JLabel hahg = new JLabel();

		hahg.setText("正在输出报表请稍候");
		hahg.setBackground(new Color(212, 208, 200));

		FlowLayout fl = new FlowLayout();
		this.getContentPane().setLayout(fl);
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screenSize = kit.getScreenSize();
		int width = screenSize.width;
		int height = screenSize.height;
		// Places the top-left corner at one third of the screen, for example (640, 360) on a
		// 1920x1080 screen, for a 200x100 window.
		this.setLocation(width / 3, height / 3);
		this.setSize(200, 100);
		this.getContentPane().add(hahg);

		this.toFront();
		this.setVisible(true);

	}

	public void setNotVisible() {
		this.setVisible(false);
	}

}
