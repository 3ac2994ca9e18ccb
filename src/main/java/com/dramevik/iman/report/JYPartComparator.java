/*
 * Sorts maps by the String under "XingHao", then by the String under "ID", both in
 * String.compareTo order; a null or non-String value under either key throws once it is compared.
 */
package com.dramevik.iman.report;

import java.util.Comparator;
import java.util.Map;

public class JYPartComparator implements Comparator
{

    public int compare(Object o1, Object o2)
    {
        Map map1 = (Map)o1;
        Map map2 = (Map)o2;
        String s1 = (String)map1.get("XingHao");
        String s2 = (String)map2.get("XingHao");
        // Only when the XingHao strings are equal is ID compared, so IDs "10" and "2" put "10"
        // first, because compareTo compares character by character, not by number.
        if(!s1.equals(s2))
            return s1.compareTo(s2);
        else
        {
            // 按项目号排列
                return compareSecKey(map1.get("ID"), map2.get("ID"));
        }
    }

    public int compareSecKey(Object o1, Object o2)
    {
        String s1 = (String)o1;
        String s2 = (String)o2;
        return s1.compareTo(s2);
    }
}
