/*
 * Non-modal dialog holding one centered label saying report data is being generated. The
 * constructor ignores its modal argument and always passes false to the superclass. It then sets
 * the title, builds the panel, centers and packs the dialog, and any exception there is only
 * printed.
 */
package com.velnerix.iman.pse.dialogs;

import com.velnerix.aif.AbstractAIFDialog;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class WaitDialog extends AbstractAIFDialog {

    JPanel panel1 = new JPanel();

    BorderLayout borderLayout1 = new BorderLayout();

    JLabel showstr = new JLabel("正在生成报表数据，请稍候......");

    Frame parent;

    boolean isback = false;

    public WaitDialog(Frame frame, String title, boolean modal) {
        super(frame, false);
        parent = frame;
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            setTitle(title);
            jbInit();
            centerToScreen();
            pack();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    void jbInit() throws Exception {

        panel1.setLayout(borderLayout1);
        getContentPane().add(panel1);

        panel1.add(showstr, BorderLayout.CENTER);

    }

}
