/*
 * Stand-in for the host client's IMANComponentListOfValues: a list of values, named by its
 * property "lov_name", whose values are its property "lov_values" (a string array).
 */
package com.velnerix.iman.kernel;

public class IMANComponentListOfValues extends IMANComponent
{
    public ListOfValuesInfo getListOfValues() throws IMANException
    {
        return new ListOfValuesInfo(storedProperty("lov_values").getStringValueArray());
    }

    /** The lists of values here have one column: no column names. */
    public MultiColInfo getMappedAttrnamesandQuery() throws IMANException
    {
        return new MultiColInfo(null);
    }
}
