/*
 * Stand-in for the host client's IMANComponentRevisionRule: a revision rule (object_name). The
 * stand-in's structures name their revisions directly, so a rule selects nothing further.
 */
package com.velnerix.iman.kernel;

import java.util.ArrayList;
import java.util.List;

public class IMANComponentRevisionRule extends IMANComponent
{
    /** The session's revision rules. */
    public static IMANComponent[] listAllRules(IMANSession session) throws IMANException
    {
        List<IMANComponent> rules = new ArrayList<IMANComponent>();
        for (IMANComponent component : session.components.values())
            if (component instanceof IMANComponentRevisionRule)
                rules.add(component);
        return rules.toArray(new IMANComponent[rules.size()]);
    }
}
