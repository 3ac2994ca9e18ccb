/*
 * Stand-in for the host client's IMANComponentBOMLine: one line of a BOM window, for a
 * revision as it occurs under its parent line. Its properties are the occurrence's own
 * (bl_quantity and the data file's other line properties, "" when unset) and the bl_* values
 * computed from the structure.
 */
package com.velnerix.iman.kernel;

import java.util.ArrayList;
import java.util.List;

import com.velnerix.aif.kernel.AIFComponentContext;

public class IMANComponentBOMLine extends IMANComponent
{
    IMANComponentBOMWindow window;
    IMANComponentBOMLine parent;
    IMANComponentItemRevision revision;
    IMANComponentItemRevision.Occurrence occurrence;
    private List<IMANComponentBOMLine> children;
    private List<IMANComponentBOMLine> alternates;

    public IMANComponentItemRevision getItemRevision() throws IMANException
    {
        return revision;
    }

    public IMANComponentItem getItem() throws IMANException
    {
        return revision.getItem();
    }

    public IMANComponentBOMLine parent()
    {
        return parent;
    }

    public String getType()
    {
        return "BOMLine";
    }

    private List<IMANComponentBOMLine> children() throws IMANException
    {
        if (children == null)
        {
            children = new ArrayList<IMANComponentBOMLine>();
            for (IMANComponentItemRevision.Occurrence line : revision.occurrences)
                children.add(window.newLine(this, line.revision(), line));
        }
        return children;
    }

    public AIFComponentContext[] getChildren() throws IMANException
    {
        List<IMANComponentBOMLine> lines = children();
        AIFComponentContext[] contexts = new AIFComponentContext[lines.size()];
        for (int i = 0; i < contexts.length; i++)
            contexts[i] = new AIFComponentContext(this, lines.get(i), "bl_child_lines");
        return contexts;
    }

    public boolean hasChildren() throws IMANException
    {
        return !revision.occurrences.isEmpty();
    }

    public boolean hasAlternates() throws IMANException
    {
        return occurrence != null && !occurrence.alternates.isEmpty();
    }

    /** The lines of the occurrence's alternates, under the same parent. */
    public IMANComponentBOMLine[] listAlternates() throws IMANException
    {
        if (alternates == null)
        {
            alternates = new ArrayList<IMANComponentBOMLine>();
            for (IMANComponentItemRevision.Occurrence alternate : occurrence == null
                    ? new ArrayList<IMANComponentItemRevision.Occurrence>() : occurrence.alternates)
                alternates.add(window.newLine(parent, alternate.revision(), alternate));
        }
        return alternates.toArray(new IMANComponentBOMLine[alternates.size()]);
    }

    public String getProperty(String name) throws IMANException
    {
        if (name.equals("bl_item_item_id"))
            return getItem().getProperty("item_id");
        if (name.equals("bl_has_children"))
            return hasChildren() ? "Y" : "N";
        if (name.equals("bl_has_alternates"))
            return hasAlternates() ? "Y" : "N";
        String value = occurrence == null ? null : occurrence.properties.get(name);
        return value == null ? "" : value;
    }

    public boolean okToModify() throws IMANException
    {
        return revision.okToModify();
    }

    /** Removes the line's occurrence from its parent's structure. */
    public void cut() throws IMANException
    {
        if (parent == null)
            throw new IMANException("顶层行不能剪切");
        parent.revision.occurrences.remove(occurrence);
        parent.children().remove(this);
    }

    /** Adds the revision (else the item's latest) under this line's revision. */
    public IMANComponentBOMLine add(IMANComponentItem item, IMANComponentItemRevision child, IMANComponent view, boolean substitute)
            throws IMANException
    {
        IMANComponentItemRevision.Occurrence line = new IMANComponentItemRevision.Occurrence(child != null ? child : item);
        revision.occurrences.add(line);
        IMANComponentBOMLine added = window.newLine(this, line.revision(), line);
        children().add(added);
        return added;
    }

    public String toString()
    {
        return revision.toString();
    }
}
