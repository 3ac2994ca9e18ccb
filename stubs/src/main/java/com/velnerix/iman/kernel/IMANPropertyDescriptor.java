/*
 * Stand-in for the host client's IMANPropertyDescriptor: a property's definition in its type
 * (name, display name, value type, array or single, list of values, greatest string length).
 */
package com.velnerix.iman.kernel;

public class IMANPropertyDescriptor
{
    /** The value type codes of the server. */
    public static final int CHAR = 1, DATE = 2, DOUBLE = 3, FLOAT = 4, INT = 5, LOGICAL = 6, SHORT = 7, STRING = 8,
            TYPED_REFERENCE = 9, NOTE = 12, TYPED_RELATION = 13;

    final String name;
    final String displayName;
    final int type;
    final boolean array;
    final String lovName;
    final int maxStringLength;
    final boolean modifiable;

    IMANPropertyDescriptor(String name, String displayName, int type, boolean array, String lovName, int maxStringLength,
            boolean modifiable)
    {
        this.name = name;
        this.displayName = displayName == null || displayName.length() == 0 ? name : displayName;
        this.type = type;
        this.array = array;
        this.lovName = lovName;
        this.maxStringLength = maxStringLength;
        this.modifiable = modifiable;
    }

    /** A plain string property, for names that no type defines. */
    static IMANPropertyDescriptor string(String name)
    {
        return new IMANPropertyDescriptor(name, name, STRING, false, null, 128, true);
    }

    static IMANPropertyDescriptor relation(String name)
    {
        return new IMANPropertyDescriptor(name, name, TYPED_RELATION, true, null, 0, true);
    }

    /** The type code of a schema's type word: char, date, double, float, int, logical, short, string, note. */
    static int typeCode(String word)
    {
        String[] words = { "char", "date", "double", "float", "int", "logical", "short", "string" };
        for (int i = 0; i < words.length; i++)
            if (words[i].equals(word))
                return i + 1;
        if (word.equals("note"))
            return NOTE;
        if (word.equals("reference"))
            return TYPED_REFERENCE;
        throw new IllegalArgumentException("unknown property type " + word);
    }

    public String getName()
    {
        return name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public int getType()
    {
        return type;
    }

    public boolean isArray()
    {
        return array;
    }

    public int getMaxStringLength()
    {
        return maxStringLength;
    }
}
