/*
 * Stand-in for the host client's IMANClassificationService: the classification of the in-memory
 * server. Classes are objects of type "ICSClass" (cid, parent = the parent class's cid,
 * object_name, abstract, group; relation "attributes" to objects of type "ICSAttribute" with
 * attribute_id, object_name, vla). The root class "ICM" always exists. Classified objects are
 * objects of type "ICSObject" (ico_id, wso_uid = the uid of the classified object, cid = its
 * class, and a<attribute id> = the attribute's values joined by ","). The data file may hold all
 * three; the classification classes (com.velnerix.iman.classification.*) change them here.
 */
package com.velnerix.iman.kernel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.velnerix.iman.classification.ics.ICSAdminClass;

public class IMANClassificationService
{
    public static final String ROOT = "ICM";

    private final IMANSession session;

    IMANClassificationService(IMANSession session)
    {
        this.session = session;
    }

    public ICSAdminClass newICSAdminClass()
    {
        return new ICSAdminClass(this);
    }

    /** The class of the id, or null; the root class is made on first use. */
    public synchronized IMANComponent findClass(String cid) throws IMANException
    {
        for (IMANComponent component : session.components.values())
            if (component.getType().equals("ICSClass") && component.getProperty("cid").equals(cid))
                return component;
        if (!cid.equals(ROOT))
            return null;
        IMANComponent root = session.newComponent("ICSClass", null, "ICSClass");
        root.storedProperty("cid").value = ROOT;
        root.storedProperty("object_name").value = "Classification Root";
        return root;
    }

    /** A new class of the id under the parent class; the id must be new and the parent must exist. */
    public synchronized IMANComponent createClass(String cid, String parentCid) throws IMANException
    {
        if (findClass(cid) != null)
            throw new IMANException("分类 " + cid + " 已经存在");
        if (findClass(parentCid) == null)
            throw new IMANException("父分类 " + parentCid + " 不存在");
        IMANComponent created = session.newComponent("ICSClass", null, "ICSClass");
        created.storedProperty("cid").value = cid;
        created.storedProperty("parent").value = parentCid;
        return created;
    }

    /** The attribute of the id defined by the class or one of its ancestors, or null. */
    public synchronized IMANComponent findAttribute(IMANComponent icsClass, int attributeId) throws IMANException
    {
        for (IMANComponent current = icsClass; current != null; current = current.getProperty("cid").equals(ROOT) ? null
                : findClass(current.getProperty("parent")))
            for (IMANComponent attribute : current.getRelatedComponents("attributes"))
                if (attribute.getProperty("attribute_id").equals(String.valueOf(attributeId)))
                    return attribute;
        return null;
    }

    /** The classified objects of the id (and of the classified object's uid, where given). */
    public synchronized IMANComponent[] findObjects(String icoId, String wsoUid) throws IMANException
    {
        List<IMANComponent> found = new ArrayList<IMANComponent>();
        for (IMANComponent component : session.components.values())
            if (component.getType().equals("ICSObject") && component.getProperty("ico_id").equals(icoId)
                    && (wsoUid == null || component.getProperty("wso_uid").equals(wsoUid)))
                found.add(component);
        return found.toArray(new IMANComponent[found.size()]);
    }

    /**
     * Stores a classified object (a new one when ico is null) in the class with exactly these
     * values (attribute id to values); every attribute must belong to the class.
     */
    public synchronized IMANComponent saveObject(IMANComponent ico, String icoId, String wsoUid, String cid,
            Map<Integer, List<String>> values) throws IMANException
    {
        IMANComponent icsClass = findClass(cid);
        if (icsClass == null)
            throw new IMANException("分类 " + cid + " 不存在");
        for (Integer attributeId : values.keySet())
            if (findAttribute(icsClass, attributeId.intValue()) == null)
                throw new IMANException("分类 " + cid + " 没有属性 " + attributeId);
        if (ico == null)
            ico = session.newComponent("ICSObject", null, "ICSObject");
        ico.storedProperty("ico_id").value = icoId;
        ico.storedProperty("wso_uid").value = wsoUid;
        ico.storedProperty("cid").value = cid;
        for (String name : new ArrayList<String>(ico.properties.keySet()))
            if (name.matches("a\\d+"))
                ico.properties.remove(name);
        for (Map.Entry<Integer, List<String>> value : values.entrySet())
        {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < value.getValue().size(); i++)
                text.append(i > 0 ? "," : "").append(value.getValue().get(i) == null ? "" : value.getValue().get(i));
            ico.storedProperty("a" + value.getKey()).value = text.toString();
        }
        ico.save();
        return ico;
    }

    public synchronized void delete(IMANComponent component)
    {
        session.components.remove(component.getUid());
    }
}
