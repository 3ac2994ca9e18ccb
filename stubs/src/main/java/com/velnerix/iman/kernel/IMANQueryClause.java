/*
 * Stand-in for the host client's IMANQueryClause: one entry of a saved query and the attribute
 * it searches.
 */
package com.velnerix.iman.kernel;

public class IMANQueryClause
{
    private final String entry;
    private final String attribute;

    IMANQueryClause(String entry, String attribute)
    {
        this.entry = entry;
        this.attribute = attribute;
    }

    public String getAttributeName()
    {
        return attribute;
    }

    public String getUserEntryNameDisplay()
    {
        return entry;
    }
}
