/*
 * Stand-in for the host client's IMANComponent: an object of the in-memory server, with a type
 * name, properties (name to value) and relations (name to an ordered list of objects).
 */
package com.velnerix.iman.kernel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.velnerix.aif.kernel.AIFComponentContext;

public class IMANComponent
{
    final Map<String, String> properties = new LinkedHashMap<String, String>();
    final Map<String, List<IMANComponent>> relations = new LinkedHashMap<String, List<IMANComponent>>();
    private String type;

    void init(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }

    /** The objects of every relation, in the relations' order, each with the relation's name. */
    public AIFComponentContext[] getChildren() throws IMANException
    {
        List<AIFComponentContext> children = new ArrayList<AIFComponentContext>();
        for (Map.Entry<String, List<IMANComponent>> relation : relations.entrySet())
            for (IMANComponent child : relation.getValue())
                children.add(new AIFComponentContext(this, child, relation.getKey()));
        return children.toArray(new AIFComponentContext[children.size()]);
    }

    public String toString()
    {
        String name = properties.get("object_name");
        return name != null ? name : type;
    }
}
