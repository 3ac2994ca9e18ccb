/*
 * Stand-in for the host client's MemberListRenderer: shows an address list entry with its kind.
 */
package com.velnerix.iman.commands.addresslist;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class MemberListRenderer extends DefaultListCellRenderer
{
    private static final String[] KINDS = { "用户", "组", "地址列表", "?" };

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus)
    {
        super.getListCellRendererComponent(list, value, index, selected, focus);
        if (value instanceof AddressMember)
            setText(value + " [" + KINDS[((AddressMember) value).getType()] + "]");
        return this;
    }
}
