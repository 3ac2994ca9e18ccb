/*
 * Stand-in for the host client's IMANComponentDatasetType: makes datasets and finds them by name.
 */
package com.velnerix.iman.kernel;

import java.util.ArrayList;
import java.util.List;

public class IMANComponentDatasetType extends IMANComponentType
{
    public IMANComponentDataset create(String name, String description, String type) throws IMANException
    {
        if (!"Dataset".equals(session.schema.kind(type)))
            throw new IMANException("没有数据集类型 " + type);
        return (IMANComponentDataset) session.newObject(type, "Dataset", name, description);
    }

    public IMANComponentDataset[] findAll(String name) throws IMANException
    {
        List<IMANComponentDataset> found = new ArrayList<IMANComponentDataset>();
        for (IMANComponent component : session.components.values())
            if (component instanceof IMANComponentDataset && component.getProperty("object_name").equals(name))
                found.add((IMANComponentDataset) component);
        return found.toArray(new IMANComponentDataset[found.size()]);
    }
}
