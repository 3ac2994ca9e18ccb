/*
 * Stand-in for the host client's IMANTypeService: loads the definitions of types by name.
 */
package com.velnerix.iman.kernel;

public class IMANTypeService
{
    private final IMANSession session;

    IMANTypeService(IMANSession session)
    {
        this.session = session;
    }

    /** Loads each named type; a name that no type has is an error. */
    public void initTypeInfoByNames(String[] names) throws IMANException
    {
        for (String name : names)
            if (session.getTypeComponent(name) == null)
                throw new IMANException("类型 " + name + " 不存在");
    }
}
