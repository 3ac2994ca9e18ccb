/*
 * Stand-in for the server's type definitions: each type's kind (the IMANComponent<Kind> class
 * of its objects), its properties and, for datasets, its named references. Read from
 * com/velnerix/iman/kernel/types.xml (the host's own types) and com/dramevik/iman/types.xml
 * (the customization's types):
 *   <types>
 *     <type name="零部件" kind="Item"/>
 *     <type name="零部件 Revision Master" kind="Form">
 *       <property name="lbj_zl" type="double" display="单件重量" array="false" lov="..." length="32"/>
 *     </type>
 *     <type name="MSExcel" kind="Dataset"><reference name="excel" ext="xls"/></type>
 *   </types>
 * An item type T has the revision type "T Revision" ("ItemRevision" for Item), whose kind is
 * T's kind + "Revision", the item master form "T Master" and the revision master form
 * "T Revision Master".
 */
package com.velnerix.iman.kernel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

class IMANSchema
{
    static class TypeDefinition
    {
        final String name;
        final String kind;
        final Map<String, IMANPropertyDescriptor> properties = new LinkedHashMap<String, IMANPropertyDescriptor>();
        final List<String[]> references = new ArrayList<String[]>();

        TypeDefinition(String name, String kind)
        {
            this.name = name;
            this.kind = kind;
        }
    }

    private final Map<String, TypeDefinition> types = new LinkedHashMap<String, TypeDefinition>();

    IMANSchema() throws Exception
    {
        read("com/velnerix/iman/kernel/types.xml");
        read("com/dramevik/iman/types.xml");
    }

    private void read(String resource) throws Exception
    {
        InputStream in = IMANSchema.class.getClassLoader().getResourceAsStream(resource);
        if (in == null)
            return;
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        in.close();
        for (Element type : IMANDataLoader.childElements(root))
        {
            TypeDefinition definition = new TypeDefinition(type.getAttribute("name"), type.getAttribute("kind"));
            for (Element child : IMANDataLoader.childElements(type))
                if (child.getTagName().equals("reference"))
                    definition.references.add(new String[] { child.getAttribute("name"), child.getAttribute("ext") });
                else
                {
                    String name = child.getAttribute("name");
                    String length = child.getAttribute("length");
                    definition.properties.put(name, new IMANPropertyDescriptor(name, child.getAttribute("display"),
                            IMANPropertyDescriptor.typeCode(child.hasAttribute("type") ? child.getAttribute("type") : "string"),
                            "true".equals(child.getAttribute("array")), child.hasAttribute("lov") ? child.getAttribute("lov") : null,
                            length.length() > 0 ? Integer.parseInt(length) : 128, !"false".equals(child.getAttribute("modifiable"))));
                }
            types.put(definition.name, definition);
        }
    }

    TypeDefinition get(String type)
    {
        return types.get(type);
    }

    /** The kind of a type's objects (Item, ItemRevision, MEProcess, Form, Dataset, ...), or null when unknown. */
    String kind(String type)
    {
        TypeDefinition definition = types.get(type);
        if (definition != null)
            return definition.kind;
        if (type.equals("ItemRevision"))
            return "ItemRevision";
        if (type.endsWith(" Master"))
            return "Form";
        if (type.endsWith(" Revision"))
        {
            String itemKind = kind(type.substring(0, type.length() - " Revision".length()));
            return itemKind == null ? null : itemKind + "Revision";
        }
        return null;
    }

    static String revisionType(String itemType)
    {
        return itemType.equals("Item") ? "ItemRevision" : itemType + " Revision";
    }

    /** The properties that the type defines, in their order. */
    Map<String, IMANPropertyDescriptor> properties(String type)
    {
        TypeDefinition definition = types.get(type);
        return definition == null ? new LinkedHashMap<String, IMANPropertyDescriptor>() : definition.properties;
    }

    List<String[]> references(String type)
    {
        TypeDefinition definition = types.get(type);
        return definition == null ? new ArrayList<String[]>() : definition.references;
    }
}
