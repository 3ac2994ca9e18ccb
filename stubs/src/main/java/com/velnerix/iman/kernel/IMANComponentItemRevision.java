/*
 * Stand-in for the host client's IMANComponentItemRevision: a revision of an item, with its
 * master form (relation "IMAN_master_form_rev") and its structure: the occurrences of child
 * revisions (or items, meaning their latest revision) that BOM windows show as lines.
 */
package com.velnerix.iman.kernel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IMANComponentItemRevision extends IMANComponent
{
    /** One line of a revision's structure: the child, the line's own properties and its alternates. */
    static class Occurrence
    {
        final IMANComponent child;
        final Map<String, String> properties = new LinkedHashMap<String, String>();
        final List<Occurrence> alternates = new ArrayList<Occurrence>();

        Occurrence(IMANComponent child)
        {
            this.child = child;
        }

        IMANComponentItemRevision revision() throws IMANException
        {
            return child instanceof IMANComponentItem ? ((IMANComponentItem) child).getLatestItemRevision()
                    : (IMANComponentItemRevision) child;
        }
    }

    IMANComponentItem item;
    final List<Occurrence> occurrences = new ArrayList<Occurrence>();

    public IMANComponentItem getItem() throws IMANException
    {
        return item;
    }

    /** A new revision of the same item with a copy of this one's master form and relations. */
    public IMANComponentItemRevision saveAs(String revisionId) throws IMANException
    {
        IMANComponentItemRevision copy = session.newRevision(item, revisionId, getProperty("object_name"), getProperty("description"));
        copyMasterFormTo(copy);
        for (Map.Entry<String, List<IMANComponent>> relation : relations.entrySet())
            if (!copy.relations.containsKey(relation.getKey()) && !relation.getKey().equals("release_status_list"))
                copy.relations.put(relation.getKey(), new ArrayList<IMANComponent>(relation.getValue()));
        for (Occurrence occurrence : occurrences)
        {
            Occurrence line = new Occurrence(occurrence.child);
            line.properties.putAll(occurrence.properties);
            line.alternates.addAll(occurrence.alternates);
            copy.occurrences.add(line);
        }
        return copy;
    }

    void copyMasterFormTo(IMANComponentItemRevision revision) throws IMANException
    {
        IMANComponent from = getRelatedComponent("IMAN_master_form_rev");
        IMANComponent to = revision.getRelatedComponent("IMAN_master_form_rev");
        if (from != null && to != null)
            for (IMANProperty property : from.properties.values())
                if (!property.isReferenceKind())
                    to.storedProperty(property.getPropertyName()).value = property.value instanceof Object[]
                            ? ((Object[]) property.value).clone() : property.value;
    }

    public String toString()
    {
        try
        {
            return getProperty("item_id") + "/" + getProperty("item_revision_id") + ";" + getProperty("object_name");
        }
        catch (IMANException e)
        {
            return super.toString();
        }
    }

    /** The revisions whose structure holds this revision (or its item) as a line; the rule selects nothing further. */
    public IMANComponent[] whereUsed(short level, IMANComponentRevisionRule rule) throws IMANException
    {
        List<IMANComponent> parents = new ArrayList<IMANComponent>();
        for (IMANComponent component : session.components.values())
            if (component instanceof IMANComponentItemRevision)
                for (Occurrence occurrence : ((IMANComponentItemRevision) component).occurrences)
                    if ((occurrence.child == this || occurrence.child == item) && !parents.contains(component))
                        parents.add(component);
        return parents.toArray(new IMANComponent[parents.size()]);
    }
}
