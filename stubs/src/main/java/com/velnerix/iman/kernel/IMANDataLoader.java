/*
 * Stand-in loader of the host's server content: reads the data file into an IMANSession.
 *
 * Format:
 *   <server user="uid of the user who logs in" group="uid of the session's group">
 *     <preference name="..." value="..."/>  (or one <value>...</value> child per value)
 *     <Kind uid="..." type="type name" property="value" ...>
 *       <relation ref="uid uid ..."/>
 *       <bom_line ref="uid" bl_quantity="2" other line properties...>   (revisions only)
 *         <alternate ref="uid" line properties.../>
 *       </bom_line>
 *       <file reference="excel" path="file, relative to the data file"/>   (datasets only)
 *     </Kind>
 *   </server>
 * Each element under the root but <preference> is one object. Its tag is the object's kind:
 * the class com.velnerix.iman.kernel.IMANComponent<Kind> where the stand-in has one (Item,
 * ItemRevision, Form, Dataset, Folder, User, Query, ListOfValues, ...), else IMANComponent.
 * "type" is the type name (the tag where missing); every other attribute but "uid" is a
 * property, read as the type's definition (IMANSchema) says: numbers, dates as yyyy-MM-dd[
 * HH:mm], arrays comma separated. Each other child element is a relation named by its tag,
 * holding the objects whose uids "ref" lists, in that order. A bom_line's ref is a revision or
 * an item (its latest revision). An item's revisions are its relation "revision_list"; the
 * user's Home folder is its relation "home_folder". Objects without an owning_user belong to
 * the user who logs in.
 */
package com.velnerix.iman.kernel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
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
        List<Element> elements = new ArrayList<Element>();
        for (Element element : childElements(root))
            if (element.getTagName().equals("preference"))
                session.preferences.put(element.getAttribute("name"), values(element));
            else
                elements.add(element);
        long created = System.currentTimeMillis() - elements.size();
        for (Element element : elements)
        {
            IMANComponent component = session.newComponent(element.getTagName(), element.getAttribute("uid"),
                    element.hasAttribute("type") ? element.getAttribute("type") : element.getTagName());
            component.storedProperty("creation_date").value = new Date(created++);
            component.storedProperty("last_mod_date").value = component.storedProperty("creation_date").value;
            NamedNodeMap attributes = element.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++)
            {
                Attr attribute = (Attr) attributes.item(i);
                if (!attribute.getName().equals("uid") && !attribute.getName().equals("type"))
                    component.storedProperty(attribute.getName()).parse(attribute.getValue());
            }
        }
        session.user = (IMANComponentUser) session.components.get(root.getAttribute("user"));
        session.group = (IMANComponentGroup) session.components.get(root.getAttribute("group"));
        for (Element element : elements)
        {
            IMANComponent component = session.components.get(element.getAttribute("uid"));
            for (Element child : childElements(element))
                if (child.getTagName().equals("bom_line"))
                    ((IMANComponentItemRevision) component).occurrences.add(occurrence(session, file, child));
                else if (child.getTagName().equals("file"))
                    ((IMANComponentDataset) component).importFile(
                            new File(file.getParentFile(), child.getAttribute("path")), child.getAttribute("reference"));
                else
                    component.relations.put(child.getTagName(), targets(session, file, child));
        }
        for (IMANComponent component : session.components.values())
        {
            if (component instanceof IMANComponentItem)
                for (IMANComponent revision : component.getRelatedComponents("revision_list"))
                {
                    ((IMANComponentItemRevision) revision).item = (IMANComponentItem) component;
                    if (revision.getProperty("item_id").length() == 0)
                        revision.storedProperty("item_id").value = component.getProperty("item_id");
                }
            if (!component.relations.containsKey("owning_user") && !(component instanceof IMANComponentUser)
                    && !(component instanceof IMANComponentGroup))
                component.relations.put("owning_user", targets(session.user));
        }
    }

    private static IMANComponentItemRevision.Occurrence occurrence(IMANSession session, File file, Element element) throws Exception
    {
        IMANComponentItemRevision.Occurrence occurrence = new IMANComponentItemRevision.Occurrence(
                targets(session, file, element).get(0));
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
            if (!attributes.item(i).getNodeName().equals("ref"))
                occurrence.properties.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        for (Element alternate : childElements(element))
            occurrence.alternates.add(occurrence(session, file, alternate));
        return occurrence;
    }

    private static List<IMANComponent> targets(IMANSession session, File file, Element relation) throws IMANException
    {
        List<IMANComponent> targets = new ArrayList<IMANComponent>();
        for (String uid : relation.getAttribute("ref").trim().split("\\s+"))
        {
            IMANComponent target = session.components.get(uid);
            if (target == null)
                throw new IMANException(file + ": no object with uid " + uid);
            targets.add(target);
        }
        return targets;
    }

    private static List<IMANComponent> targets(IMANComponent one)
    {
        List<IMANComponent> targets = new ArrayList<IMANComponent>();
        if (one != null)
            targets.add(one);
        return targets;
    }

    private static List<String> values(Element preference)
    {
        List<String> values = new ArrayList<String>();
        if (preference.hasAttribute("value"))
            values.add(preference.getAttribute("value"));
        for (Element value : childElements(preference))
            values.add(value.getTextContent());
        return values;
    }

    static List<Element> childElements(Element parent)
    {
        List<Element> children = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element)
                children.add((Element) node);
        return children;
    }
}
