/*
 * Stand-in for the host client's MultiColInfo: the columns a list of values shows.
 */
package com.velnerix.iman.kernel;

public class MultiColInfo
{
    private final String[] columnNames;

    MultiColInfo(String[] columnNames)
    {
        this.columnNames = columnNames;
    }

    /** The column names, or null for a list of one column. */
    public String[] getColumnNames()
    {
        return columnNames == null ? null : columnNames.clone();
    }
}
