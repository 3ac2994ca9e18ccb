/*
 * Stand-in loader of the host's server content: reads the data file into an IMANSession.
 *
 * Format:
 *   <server user="uid of the user who logs in">
 *     <Kind uid="..." type="type name" property="value" ...>
 *       <relation ref="uid uid ..."/>
 *     </Kind>
 *   </server>
 * Each element under the root is one object. Its tag is the object's kind: the class
 * com.velnerix.iman.kernel.IMANComponent<Kind> where the stand-in has one (Folder, User, ...),
 * else IMANComponent. "type" is the type name (the tag where missing); every other attribute
 * but "uid" is a property. Each child element is a relation named by its tag, holding the
 * objects whose uids "ref" lists, in that order. The user's Home folder is its relation
 * "home_folder".
 */
package com.velnerix.iman.kernel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class IMANDataLoader
{
    static void load(IMANSession session, File file) throws Exception
    {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        List<Element> elements = childElements(root);
        for (Element element : elements)
        {
            IMANComponent component = newComponent(element.getTagName());
            component.init(element.hasAttribute("type") ? element.getAttribute("type") : element.getTagName());
            NamedNodeMap attributes = element.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++)
            {
                Attr attribute = (Attr) attributes.item(i);
                if (!attribute.getName().equals("uid") && !attribute.getName().equals("type"))
                    component.properties.put(attribute.getName(), attribute.getValue());
            }
            session.components.put(element.getAttribute("uid"), component);
        }
        for (Element element : elements)
        {
            IMANComponent component = session.components.get(element.getAttribute("uid"));
            for (Element relation : childElements(element))
            {
                List<IMANComponent> targets = new ArrayList<IMANComponent>();
                for (String uid : relation.getAttribute("ref").trim().split("\\s+"))
                {
                    IMANComponent target = session.components.get(uid);
                    if (target == null)
                        throw new IMANException(file + ": no object with uid " + uid);
                    targets.add(target);
                }
                component.relations.put(relation.getTagName(), targets);
            }
        }
        session.user = (IMANComponentUser) session.components.get(root.getAttribute("user"));
    }

    private static IMANComponent newComponent(String kind) throws Exception
    {
        try
        {
            return (IMANComponent) Class.forName(IMANComponent.class.getName() + kind).newInstance();
        }
        catch (ClassNotFoundException e)
        {
            return new IMANComponent();
        }
    }

    private static List<Element> childElements(Element parent)
    {
        List<Element> children = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element)
                children.add((Element) node);
        return children;
    }
}
