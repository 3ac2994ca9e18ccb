/*
 * Stand-in for the host client's iComboBox: a combo box whose selection is set by value
 * (setSelectedObject selects the equal item, or nothing), with its text field.
 */
package com.velnerix.util.combobox;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class iComboBox extends JComboBox
{
    public iComboBox()
    {
    }

    public iComboBox(Object[] items)
    {
        super(items);
    }

    /** Selects the item equal to the object; none when there is none. */
    public void setSelectedObject(Object object)
    {
        for (int i = 0; i < getItemCount(); i++)
            if (getItemAt(i) != null && getItemAt(i).equals(object))
            {
                setSelectedIndex(i);
                return;
            }
        setSelectedIndex(-1);
    }

    public Object getSelectedObject()
    {
        return getSelectedItem();
    }

    public JTextField getTextField()
    {
        return (JTextField) getEditor().getEditorComponent();
    }
}
