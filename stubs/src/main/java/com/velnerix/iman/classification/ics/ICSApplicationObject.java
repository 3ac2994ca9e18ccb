/*
 * Stand-in for the host client's ICSApplicationObject: works on one classified object of the
 * server's classification (IMANClassificationService): searchById finds objects by id, read
 * takes one of them, create starts a new one; setView picks the class and setProperties the
 * values, which save stores; remove deletes the stored object.
 */
package com.velnerix.iman.classification.ics;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.velnerix.iman.kernel.IMANClassificationService;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANException;

public class ICSApplicationObject
{
    private final IMANClassificationService service;
    private IMANComponent[] found = new IMANComponent[0];
    private IMANComponent stored;
    private String icoId;
    private String wsoUid;
    private String view;
    private ICSProperty[] properties = new ICSProperty[0];

    public ICSApplicationObject(IMANClassificationService service)
    {
        this.service = service;
    }

    /** Finds the classified objects of the id and object uid; returns how many there are. */
    public int searchById(String id, String uid) throws IMANException
    {
        found = service.findObjects(id, uid);
        return found.length;
    }

    /** Takes the index-th (from 1) object that searchById found. */
    public void read(int index) throws IMANException
    {
        if (index < 1 || index > found.length)
            throw new IMANException("没有第 " + index + " 个分类对象");
        stored = found[index - 1];
        icoId = stored.getProperty("ico_id");
        wsoUid = stored.getProperty("wso_uid");
        view = stored.getProperty("cid");
    }

    /** Starts a new classified object of the id for the object of the uid. */
    public void create(String id, String uid) throws IMANException
    {
        stored = null;
        icoId = id;
        wsoUid = uid;
        view = null;
    }

    public void setView(String cid) throws IMANException
    {
        if (service.findClass(cid) == null)
            throw new IMANException("分类 " + cid + " 不存在");
        view = cid;
    }

    public void edit() throws IMANException
    {
        if (icoId == null)
            throw new IMANException("没有分类对象");
    }

    public void setProperties(ICSProperty[] properties)
    {
        this.properties = properties.clone();
    }

    public void save() throws IMANException
    {
        if (view == null)
            throw new IMANException("分类对象 " + icoId + " 没有分类");
        Map<Integer, List<String>> values = new LinkedHashMap<Integer, List<String>>();
        for (ICSProperty property : properties)
            values.put(Integer.valueOf(property.id), property.values);
        stored = service.saveObject(stored, icoId, wsoUid, view, values);
    }

    public void remove() throws IMANException
    {
        if (stored != null)
            service.delete(stored);
        stored = null;
    }
}
