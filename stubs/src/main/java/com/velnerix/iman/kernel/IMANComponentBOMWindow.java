/*
 * Stand-in for the host client's IMANComponentBOMWindow: shows a revision's structure as BOM
 * lines (BOP lines in a process window).
 */
package com.velnerix.iman.kernel;

public class IMANComponentBOMWindow extends IMANComponent
{
    final boolean processLines;
    private IMANComponentBOMLine top;

    IMANComponentBOMWindow(IMANSession session, boolean processLines)
    {
        this.session = session;
        this.processLines = processLines;
    }

    /** Makes the revision (else the item's latest revision) the window's top line. */
    public IMANComponentBOMLine setWindowTopLine(IMANComponentItem item, IMANComponentItemRevision revision, IMANComponent view,
            IMANComponent context) throws IMANException
    {
        top = newLine(null, revision != null ? revision : item.getLatestItemRevision(), null);
        return top;
    }

    IMANComponentBOMLine newLine(IMANComponentBOMLine parent, IMANComponentItemRevision revision,
            IMANComponentItemRevision.Occurrence occurrence)
    {
        IMANComponentBOMLine line = processLines ? new IMANComponentBOPLine() : new IMANComponentBOMLine();
        line.session = session;
        line.window = this;
        line.parent = parent;
        line.revision = revision;
        line.occurrence = occurrence;
        return line;
    }

    public IMANComponentBOMLine getTopBOMLine() throws IMANException
    {
        return top;
    }

    public void close() throws IMANException
    {
        top = null;
    }

    public String getType()
    {
        return "BOMWindow";
    }
}
