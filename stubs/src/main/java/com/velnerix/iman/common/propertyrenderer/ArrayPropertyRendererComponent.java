/*
 * Stand-in for the host client's ArrayPropertyRendererComponent: the editor of an array
 * property, a list of its values with a field to add a value and buttons to add and remove.
 * saveValueData() stages the list on the property in its value type; saveValue() also commits it.
 */
package com.velnerix.iman.common.propertyrenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import com.velnerix.iman.kernel.IMANDateFormat;
import com.velnerix.iman.kernel.IMANProperty;
import com.velnerix.iman.kernel.IMANPropertyDescriptor;

public class ArrayPropertyRendererComponent extends JPanel
{
    private IMANProperty property;
    private final String[] original;
    private final DefaultListModel values = new DefaultListModel();
    private final JTextField entry = new JTextField(12);
    private final JButton add = new JButton("+");
    private final JButton remove = new JButton("-");

    public ArrayPropertyRendererComponent(IMANProperty property, boolean required, boolean enabled)
    {
        super(new BorderLayout());
        this.property = property;
        original = property.getStringValueArray();
        setUIFValue(original);
        final JList list = new JList(values);
        list.setVisibleRowCount(3);
        add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel edit = new JPanel();
        edit.add(entry);
        edit.add(add);
        edit.add(remove);
        add(edit, BorderLayout.SOUTH);
        add.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                if (entry.getText().trim().length() > 0)
                    values.addElement(entry.getText().trim());
                entry.setText("");
            }
        });
        remove.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                int[] selected = list.getSelectedIndices();
                for (int i = selected.length - 1; i >= 0; i--)
                    values.remove(selected[i]);
            }
        });
        if (required)
            setBorder(BorderFactory.createLineBorder(Color.RED));
        setEnabled(enabled && property.isModifiable());
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        entry.setEnabled(enabled);
        add.setEnabled(enabled);
        remove.setEnabled(enabled);
    }

    private String[] texts()
    {
        String[] texts = new String[values.size()];
        values.copyInto(texts);
        return texts;
    }

    public boolean isValueModified()
    {
        return !Arrays.equals(original, texts());
    }

    public void setIMANProperty(IMANProperty property)
    {
        this.property = property;
    }

    /** An array, or a text of values separated by ",". */
    public void setUIFValue(Object value)
    {
        values.clear();
        Object[] all = value instanceof Object[] ? (Object[]) value
                : value.toString().length() == 0 ? new Object[0] : value.toString().split(",");
        for (Object one : all)
            values.addElement(String.valueOf(one));
    }

    /** Stages the list on the property, each value read as the property's type. */
    public void saveValueData() throws Exception
    {
        String[] texts = texts();
        switch (property.getPropertyType())
        {
        case IMANPropertyDescriptor.INT:
        case IMANPropertyDescriptor.SHORT:
            int[] ints = new int[texts.length];
            for (int i = 0; i < texts.length; i++)
                ints[i] = Integer.parseInt(texts[i]);
            property.setIntValueArrayData(ints);
            break;
        case IMANPropertyDescriptor.DOUBLE:
            double[] doubles = new double[texts.length];
            for (int i = 0; i < texts.length; i++)
                doubles[i] = Double.parseDouble(texts[i]);
            property.setDoubleValueArrayData(doubles);
            break;
        case IMANPropertyDescriptor.FLOAT:
            float[] floats = new float[texts.length];
            for (int i = 0; i < texts.length; i++)
                floats[i] = Float.parseFloat(texts[i]);
            property.setFloatValueArrayData(floats);
            break;
        case IMANPropertyDescriptor.LOGICAL:
            boolean[] logicals = new boolean[texts.length];
            for (int i = 0; i < texts.length; i++)
                logicals[i] = texts[i].equalsIgnoreCase("true") || texts[i].equalsIgnoreCase("Y");
            property.setLogicalValueArrayData(logicals);
            break;
        case IMANPropertyDescriptor.DATE:
            Date[] dates = new Date[texts.length];
            for (int i = 0; i < texts.length; i++)
                dates[i] = new IMANDateFormat(property.getIMANComponent().getIMANSession()).parse(texts[i]);
            property.setDateValueArrayData(dates);
            break;
        default:
            property.setStringValueArrayData(texts);
        }
    }

    /** Stages the list and commits it into the property's object at once. */
    public void saveValue() throws Exception
    {
        saveValueData();
        property.getIMANComponent().setIMANProperties(new IMANProperty[] { property });
    }
}
