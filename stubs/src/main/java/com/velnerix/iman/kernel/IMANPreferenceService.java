/*
 * Stand-in for the host client's IMANPreferenceService: the preferences of the data file, by
 * name (every scope sees the same values).
 */
package com.velnerix.iman.kernel;

import java.util.List;
import java.util.Map;

public class IMANPreferenceService
{
    private final Map<String, List<String>> preferences;

    IMANPreferenceService(Map<String, List<String>> preferences)
    {
        this.preferences = preferences;
    }

    /** The preference's first value, or null when it is not set. */
    public String getString(int scope, String name)
    {
        List<String> values = preferences.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The preference's values, or null when it is not set. */
    public String[] getStringArray(int scope, String name)
    {
        List<String> values = preferences.get(name);
        return values == null ? null : values.toArray(new String[values.size()]);
    }

    /** True when the preference's first value is "true" or "1". */
    public boolean isTrue(int scope, String name)
    {
        String value = getString(scope, name);
        return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1"));
    }
}
