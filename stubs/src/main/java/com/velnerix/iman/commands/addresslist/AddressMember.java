/*
 * Stand-in for the host client's AddressMember: an entry of an address list, its name and its
 * kind (0 user, 1 group, 2 address list, 3 unknown).
 */
package com.velnerix.iman.commands.addresslist;

public class AddressMember
{
    private final String name;
    private final int type;

    public AddressMember(String name, int type)
    {
        this.name = name;
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    public String toString()
    {
        return name;
    }
}
