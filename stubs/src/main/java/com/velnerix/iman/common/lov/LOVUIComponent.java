/*
 * Stand-in for the host client's LOVUIComponent: the editor of a property with a list of values,
 * an editable combo box of the list's values. getValue() is the list's value that the text
 * names (null when the text is none of them), getText() the text as typed.
 */
package com.velnerix.iman.common.lov;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.velnerix.iman.kernel.IMANComponentListOfValues;
import com.velnerix.iman.kernel.IMANException;

public class LOVUIComponent extends JPanel
{
    private final JComboBox combo = new JComboBox();

    /** width -1 keeps the combo's own width. */
    public LOVUIComponent(IMANComponentListOfValues lov, String text, int width, boolean required)
    {
        super(new BorderLayout());
        combo.setEditable(true);
        try
        {
            for (Object value : lov.getListOfValues().getListOfValues())
                combo.addItem(value);
        }
        catch (IMANException e)
        {
            e.printStackTrace();
        }
        setText(text);
        if (required)
            combo.setBorder(BorderFactory.createLineBorder(Color.RED));
        add(combo, BorderLayout.CENTER);
    }

    public String getText()
    {
        return ((JTextField) combo.getEditor().getEditorComponent()).getText();
    }

    public void setText(String text)
    {
        combo.setSelectedItem(text == null ? "" : text);
    }

    public Object getValue()
    {
        String text = getText();
        for (int i = 0; i < combo.getItemCount(); i++)
            if (String.valueOf(combo.getItemAt(i)).equals(text))
                return combo.getItemAt(i);
        return null;
    }

    public void setSelectedValue(Object value)
    {
        combo.setSelectedItem(value);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
    }
}
