/*
 * Stand-in for the host client's SearchableComboBox: a combo box of objects.
 */
package com.velnerix.util.scombobox;

import javax.swing.JComboBox;

public class SearchableComboBox extends JComboBox
{
    public SearchableComboBox()
    {
    }

    public SearchableComboBox(Object[] items)
    {
        super(items);
    }
}
