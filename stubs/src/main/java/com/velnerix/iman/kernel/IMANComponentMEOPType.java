/*
 * Stand-in for the host client's IMANComponentMEOPType: makes operation items.
 */
package com.velnerix.iman.kernel;

public class IMANComponentMEOPType extends IMANComponentItemType
{
    public IMANComponentMEOP createProcessOperation(String itemId, String revisionId, String type, String name,
            String description) throws IMANException
    {
        return (IMANComponentMEOP) session.newItem(itemId, revisionId, type, name, description);
    }
}
