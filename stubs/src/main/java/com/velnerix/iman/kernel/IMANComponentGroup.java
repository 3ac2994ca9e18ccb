/*
 * Stand-in for the host client's IMANComponentGroup: a group; its "name" is its full name.
 */
package com.velnerix.iman.kernel;

public class IMANComponentGroup extends IMANComponent
{
    public String toString()
    {
        return storedProperty("name").getUIFValue();
    }
}
