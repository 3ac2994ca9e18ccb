/*
 * Stand-in for the host client's HyperLink: a borderless button drawn as a blue link.
 */
package com.velnerix.util;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JButton;

public class HyperLink extends JButton
{
    public HyperLink(String text)
    {
        super(text);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setForeground(Color.BLUE);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
