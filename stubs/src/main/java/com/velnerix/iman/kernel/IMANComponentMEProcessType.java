/*
 * Stand-in for the host client's IMANComponentMEProcessType: makes process items.
 */
package com.velnerix.iman.kernel;

public class IMANComponentMEProcessType extends IMANComponentItemType
{
    public IMANComponentMEProcess createProcess(String itemId, String revisionId, String type, String name, String description)
            throws IMANException
    {
        return (IMANComponentMEProcess) session.newItem(itemId, revisionId, type, name, description);
    }
}
