/*
 * Stand-in for the host client's IMANComponentBOMWindowType: opens BOM windows (of BOP lines
 * for the process window type "BOPWindow").
 */
package com.velnerix.iman.kernel;

public class IMANComponentBOMWindowType extends IMANComponentType
{
    /** A new window; the revision rule is not used (every line shows its revision). */
    public IMANComponentBOMWindow create(IMANComponent revisionRule) throws IMANException
    {
        return new IMANComponentBOMWindow(session, typeName.equals("BOPWindow"));
    }
}
