/*
 * Stand-in for the host client's IMANComponentTaskTemplate: the template a workflow process (or
 * task) was made from, named by object_name.
 */
package com.velnerix.iman.kernel;

public class IMANComponentTaskTemplate extends IMANComponent
{
    public String getName() throws IMANException
    {
        return getProperty("object_name");
    }
}
