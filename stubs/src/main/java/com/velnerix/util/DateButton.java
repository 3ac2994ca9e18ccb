/*
 * Stand-in for the host client's DateButton: a button showing a date in its format ("dd-MM-yyyy
 * HH:mm" by default). A click asks for a new date in that format; an empty answer clears it.
 * A mandatory button has a red border.
 */
package com.velnerix.util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;

public class DateButton extends JButton
{
    private final DateFormat format;
    private Date date;

    public DateButton()
    {
        this(new SimpleDateFormat("dd-MM-yyyy HH:mm"));
    }

    public DateButton(DateFormat format)
    {
        this.format = format;
        setDate((Date) null);
        addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                String text = JOptionPane.showInputDialog(DateButton.this, ((SimpleDateFormat) DateButton.this.format).toPattern(),
                        date == null ? "" : DateButton.this.format.format(date));
                if (text != null)
                    setDate(text);
            }
        });
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
        setText(date == null ? "          " : format.format(date));
    }

    /** A text in the button's format; empty or unreadable text clears the date. */
    public void setDate(String text)
    {
        try
        {
            setDate(text.trim().length() == 0 ? null : format.parse(text.trim()));
        }
        catch (ParseException e)
        {
            setDate((Date) null);
        }
    }

    public void setMandatory(boolean mandatory)
    {
        if (mandatory)
            setBorder(BorderFactory.createLineBorder(Color.RED));
    }
}
