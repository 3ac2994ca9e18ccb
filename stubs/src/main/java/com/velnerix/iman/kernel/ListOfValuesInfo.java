/*
 * Stand-in for the host client's ListOfValuesInfo: the values of a list of values.
 */
package com.velnerix.iman.kernel;

public class ListOfValuesInfo
{
    private final String[] values;

    ListOfValuesInfo(String[] values)
    {
        this.values = values;
    }

    public Object[] getListOfValues()
    {
        return values.clone();
    }
}
