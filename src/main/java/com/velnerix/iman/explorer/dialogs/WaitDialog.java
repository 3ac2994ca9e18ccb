/*
 * Small dialog showing one fixed text label in the centre of a border layout. The constructor sets
 * the title, builds the layout in jbInit, centres the window and packs it, and only prints any
 * exception raised during that setup.
 */
package com.velnerix.iman.explorer.dialogs;

import com.velnerix.aif.AbstractAIFDialog;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class WaitDialog  extends AbstractAIFDialog 
{
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JLabel showstr = new JLabel("正在生成报表数据，请稍候......");
	Frame parent;
	boolean isback = false;
	
	   

	 public WaitDialog(Frame parent,String title,boolean modal)
	  {
	    super(parent, false);
	    this.parent = parent;
	    // Window events are delivered to this component's own event processing even when no
	    // listeners are added.
	    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	    try
	    {
	      setTitle(title);
	      jbInit();
	      centerToScreen();
	      pack();
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	    }
	  }

	  void jbInit()
	    throws Exception
	  {
	    this.panel1.setLayout(this.borderLayout1);
	    getContentPane().add(this.panel1);
	    this.panel1.add(showstr,BorderLayout.CENTER);
	  }
}
