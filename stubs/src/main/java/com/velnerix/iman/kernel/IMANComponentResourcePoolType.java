/*
 * Stand-in for the host client's IMANComponentResourcePoolType: the resource pool of a group and
 * role, made on first use.
 */
package com.velnerix.iman.kernel;

public class IMANComponentResourcePoolType extends IMANComponentType
{
    /** The pool of anyone of the group (with its subgroups when allowSubgroups) in the role; null means any. */
    public IMANComponentResourcePool get(IMANComponentGroup group, IMANComponentRole role, boolean allowSubgroups)
            throws IMANException
    {
        for (IMANComponentResourcePool pool : session.objectsOf(IMANComponentResourcePool.class))
            if (pool.getGroup() == group && pool.getRole() == role
                    && pool.storedProperty("allow_subgroups").getLogicalValue() == allowSubgroups)
                return pool;
        IMANComponentResourcePool pool = (IMANComponentResourcePool) session.newComponent("ResourcePool", null, typeName);
        if (group != null)
            pool.add("group", group);
        if (role != null)
            pool.add("role", role);
        pool.storedProperty("allow_subgroups").value = Boolean.valueOf(allowSubgroups);
        return pool;
    }
}
