/*
 * Stand-in for the host client's IMANComponentQuery: a saved query. Its property "query_name"
 * names it, "query_class" is the kind of object it finds (Dataset, ItemRevision, ...) and
 * "clauses" lists "entry=attribute" pairs. An attribute is a path: each segment but the last
 * follows the relation after its last ':' ("data_file" stays on the object), the last is a
 * property. Values match the property's text, with * as a wildcard.
 */
package com.velnerix.iman.kernel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class IMANComponentQuery extends IMANComponent
{
    public boolean isValid() throws IMANException
    {
        return true;
    }

    public IMANQueryClause[] describe() throws IMANException
    {
        String[] pairs = storedProperty("clauses").getStringValueArray();
        IMANQueryClause[] clauses = new IMANQueryClause[pairs.length];
        for (int i = 0; i < pairs.length; i++)
        {
            int equals = pairs[i].indexOf('=');
            clauses[i] = new IMANQueryClause(pairs[i].substring(0, equals), pairs[i].substring(equals + 1));
        }
        return clauses;
    }

    /** The objects of the query's class whose attributes match every entry given a value. */
    public IMANComponent[] execute(String[] entries, String[] values) throws IMANException
    {
        IMANQueryClause[] clauses = describe();
        String kind = getProperty("query_class");
        List<IMANComponent> found = new ArrayList<IMANComponent>();
        for (IMANComponent component : session.components.values())
        {
            if (!kindOf(component, kind))
                continue;
            boolean matches = true;
            for (int i = 0; i < entries.length && matches; i++)
            {
                if (values[i] == null || values[i].length() == 0)
                    continue;
                String attribute = null;
                for (IMANQueryClause clause : clauses)
                    if (clause.getUserEntryNameDisplay().equals(entries[i]))
                        attribute = clause.getAttributeName();
                if (attribute == null)
                    throw new IMANException("查询 " + getProperty("query_name") + " 没有条目 " + entries[i]);
                matches = matches(component, attribute.split("\\."), 0, wildcard(values[i]));
            }
            if (matches)
                found.add(component);
        }
        return found.toArray(new IMANComponent[found.size()]);
    }

    private static boolean kindOf(IMANComponent component, String kind)
    {
        for (Class<?> type = component.getClass(); type != IMANComponent.class; type = type.getSuperclass())
            if (type.getSimpleName().equals("IMANComponent" + kind))
                return true;
        return component.getType().equals(kind);
    }

    private static boolean matches(IMANComponent component, String[] path, int index, Pattern value) throws IMANException
    {
        String name = path[index].substring(path[index].lastIndexOf(':') + 1);
        if (index == path.length - 1)
            return value.matcher(component.getProperty(name)).matches();
        if (name.equals("data_file"))
            return matches(component, path, index + 1, value);
        for (IMANComponent related : component.getRelatedComponents(name))
            if (matches(related, path, index + 1, value))
                return true;
        return false;
    }

    private static Pattern wildcard(String value)
    {
        StringBuilder regex = new StringBuilder();
        for (String part : value.split("\\*", -1))
            regex.append(regex.length() > 0 || value.startsWith("*") ? ".*" : "").append(Pattern.quote(part));
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }
}
