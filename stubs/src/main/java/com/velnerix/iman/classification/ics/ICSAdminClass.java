/*
 * Stand-in for the host client's ICSAdminClass: the definition of one classification class,
 * loaded from the server's classification (IMANClassificationService), edited here and written
 * back by save(); saveAs makes a new class under a parent and goes on with it.
 */
package com.velnerix.iman.classification.ics;

import com.velnerix.iman.kernel.IMANClassificationService;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANException;

public class ICSAdminClass
{
    private final IMANClassificationService service;
    private IMANComponent stored;
    private String name = "";
    private boolean isAbstract;
    private boolean isGroup;

    public ICSAdminClass(IMANClassificationService service)
    {
        this.service = service;
    }

    public void load(String cid) throws IMANException
    {
        IMANComponent found = service.findClass(cid);
        if (found == null)
            throw new IMANException("分类 " + cid + " 不存在");
        stored = found;
        name = found.getProperty("object_name");
        isAbstract = "true".equals(found.getProperty("abstract"));
        isGroup = "true".equals(found.getProperty("group"));
    }

    public void edit() throws IMANException
    {
        if (stored == null)
            throw new IMANException("没有载入分类");
    }

    public void save() throws IMANException
    {
        if (stored == null)
            throw new IMANException("没有载入分类");
        stored.getIMANProperty("object_name").setStringValue(name);
        stored.getIMANProperty("abstract").setStringValue(String.valueOf(isAbstract));
        stored.getIMANProperty("group").setStringValue(String.valueOf(isGroup));
        stored.save();
    }

    /** Saves the class as a new class of the id under the parent class; this then stands for the new class. */
    public void saveAs(String cid, String parentCid) throws IMANException
    {
        stored = service.createClass(cid, parentCid);
        save();
    }

    public String getId() throws IMANException
    {
        return stored == null ? null : stored.getProperty("cid");
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setAbstract(boolean isAbstract)
    {
        this.isAbstract = isAbstract;
    }

    public void setGroup(boolean isGroup)
    {
        this.isGroup = isGroup;
    }

    /** The attribute of the id that the class has (its own or inherited), or null. */
    public ICSAdminClassAttribute getAttribute(int attributeId) throws IMANException
    {
        IMANComponent attribute = stored == null ? null : service.findAttribute(stored, attributeId);
        return attribute == null ? null : new ICSAdminClassAttribute(attribute);
    }
}
