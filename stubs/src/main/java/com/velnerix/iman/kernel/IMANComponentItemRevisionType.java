/*
 * Stand-in for the host client's IMANComponentItemRevisionType: finds revisions by item id and
 * revision id.
 */
package com.velnerix.iman.kernel;

public class IMANComponentItemRevisionType extends IMANComponentType
{
    public IMANComponentItemRevision findRevision(String itemId, String revisionId) throws IMANException
    {
        IMANComponentItem item = ((IMANComponentItemType) session.getTypeComponent("Item")).find(itemId);
        if (item != null)
            for (IMANComponent revision : item.getRelatedComponents("revision_list"))
                if (revision.getProperty("item_revision_id").equals(revisionId))
                    return (IMANComponentItemRevision) revision;
        return null;
    }
}
