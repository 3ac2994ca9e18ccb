/*
 * Stand-in for the host client's IMANDateFormat: the server's date format, "dd-MM-yyyy HH:mm",
 * in which dates are shown. The data file writes dates as "yyyy-MM-dd" or "yyyy-MM-dd HH:mm".
 */
package com.velnerix.iman.kernel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IMANDateFormat extends SimpleDateFormat
{
    public IMANDateFormat(IMANSession session)
    {
        super("dd-MM-yyyy HH:mm");
    }

    static String display(Date date)
    {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(date);
    }

    static Date parseData(String text)
    {
        if (text.length() == 0)
            return null;
        try
        {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(text);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("date " + text + " is not yyyy-MM-dd[ HH:mm]");
        }
    }
}
