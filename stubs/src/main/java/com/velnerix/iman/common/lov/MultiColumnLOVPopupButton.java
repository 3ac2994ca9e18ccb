/*
 * Stand-in for the host client's MultiColumnLOVPopupButton: the editor of a property whose list
 * of values has several columns. The stand-in's lists of values have one column
 * (IMANComponentListOfValues.getMappedAttrnamesandQuery), so none is built; it shows its text.
 */
package com.velnerix.iman.common.lov;

import javax.swing.JButton;

import com.velnerix.iman.kernel.IMANComponentListOfValues;

public class MultiColumnLOVPopupButton extends JButton
{
    public MultiColumnLOVPopupButton(IMANComponentListOfValues lov, String title)
    {
        setToolTipText(title);
    }

    public Object getValue()
    {
        return getText();
    }
}
