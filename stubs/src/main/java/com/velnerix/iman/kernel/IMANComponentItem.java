/*
 * Stand-in for the host client's IMANComponentItem: an item, whose revisions are its relation
 * "revision_list" (oldest first) and whose master form is its relation "IMAN_master_form".
 */
package com.velnerix.iman.kernel;

public class IMANComponentItem extends IMANComponent
{
    public IMANComponentItemRevision getLatestItemRevision() throws IMANException
    {
        IMANComponent[] revisions = getRelatedComponents("revision_list");
        return revisions.length == 0 ? null : (IMANComponentItemRevision) revisions[revisions.length - 1];
    }

    /** Makes a new revision of the item, with a copy of the latest revision's master form. */
    public IMANComponentItemRevision revise(String revisionId, String name, String description) throws IMANException
    {
        IMANComponentItemRevision latest = getLatestItemRevision();
        IMANComponentItemRevision revision = session.newRevision(this, revisionId, name, description);
        if (latest != null)
            latest.copyMasterFormTo(revision);
        return revision;
    }
}
