/*
 * Stand-in for the host client's UserList: the result of a user query, shown as the users'
 * "name (user_id)" texts; getUser turns such a text back into its user.
 */
package com.velnerix.iman.kernel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserList
{
    private static final Map<String, IMANComponentUser> LISTED = new HashMap<String, IMANComponentUser>();

    private final String[] formatted;

    UserList(List<IMANComponentUser> users)
    {
        formatted = new String[users.size()];
        synchronized (LISTED)
        {
            for (int i = 0; i < formatted.length; i++)
            {
                formatted[i] = users.get(i).toString();
                LISTED.put(formatted[i], users.get(i));
            }
        }
    }

    public String[] getFormattedList()
    {
        return formatted.clone();
    }

    /** The user of an entry of a user list's formatted list. */
    public static IMANComponentUser getUser(String formatted) throws IMANException
    {
        synchronized (LISTED)
        {
            IMANComponentUser user = LISTED.get(formatted);
            if (user == null)
                throw new IMANException("找不到用户 " + formatted);
            return user;
        }
    }
}
