/*
 * Stand-in for the host client's ICSProperty: the values of one attribute of a classified
 * object, numbered from 1.
 */
package com.velnerix.iman.classification.ics;

import java.util.ArrayList;
import java.util.List;

public class ICSProperty
{
    final int id;
    final List<String> values = new ArrayList<String>();

    public ICSProperty(int id)
    {
        this.id = id;
    }

    public void setValue(String value)
    {
        setValue(1, value);
    }

    public void setValue(int index, String value)
    {
        while (values.size() < index)
            values.add(null);
        values.set(index - 1, value);
    }
}
