/*
 * Stand-in for the host client's IMANComponentItemType: finds items by id and makes new items
 * (with their first revision and master forms), ids and revision ids.
 */
package com.velnerix.iman.kernel;

public class IMANComponentItemType extends IMANComponentType
{
    /** The item of that id, whatever its type, or null. */
    public IMANComponentItem find(String itemId) throws IMANException
    {
        for (IMANComponent component : session.components.values())
            if (component instanceof IMANComponentItem && component.getProperty("item_id").equals(itemId))
                return (IMANComponentItem) component;
        return null;
    }

    /** Makes an item of the type with its first revision; the item id must be new. */
    public IMANComponentItem create(String itemId, String revisionId, String type, String name, String description,
            Object unused) throws IMANException
    {
        return session.newItem(itemId, revisionId, type == null || type.length() == 0 ? typeName : type, name, description);
    }

    private int lastNewId;

    /** A free id of six digits, after the last one handed out (each call gives another). */
    public String getNewID() throws IMANException
    {
        for (int next = lastNewId + 1;; next++)
        {
            String id = String.format("%06d", next);
            if (find(id) == null)
            {
                lastNewId = next;
                return id;
            }
        }
    }

    /** "A" for a new item, else the letter after the latest revision's id. */
    public String getNewRev(IMANComponentItem item) throws IMANException
    {
        if (item == null || item.getLatestItemRevision() == null)
            return "A";
        String latest = item.getLatestItemRevision().getProperty("item_revision_id");
        return latest.length() == 1 && Character.isLetter(latest.charAt(0)) && latest.charAt(0) != 'Z'
                ? String.valueOf((char) (latest.charAt(0) + 1)) : latest + "A";
    }

    public boolean isNewIDModifiable(String id) throws IMANException
    {
        return true;
    }

    public boolean isNewRevModifiable(IMANComponentItem item, String revisionId) throws IMANException
    {
        return true;
    }
}
