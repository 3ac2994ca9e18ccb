/*
 * Stand-in for the host client's IMANComponentDatasetDefinition: a dataset type's definition,
 * giving its named references.
 */
package com.velnerix.iman.kernel;

import java.util.List;

public class IMANComponentDatasetDefinition
{
    private final List<String[]> references;

    IMANComponentDatasetDefinition(List<String[]> references)
    {
        this.references = references;
    }

    public String[] getNamedReferences() throws IMANException
    {
        String[] names = new String[references.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = references.get(i)[0];
        return names;
    }
}
