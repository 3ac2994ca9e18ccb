/*
 * Stand-in for the Windows Script Host that the code runs (Wscript.exe, WScript.exe,
 * wscript.exe, cscript.exe; see stubs/bin). Host options ("//Nologo", "//Job:xls") are passed
 * over; the first other argument is the script. Windows paths ("\" separators) become local
 * ones. The script goes to the class windows.<Name> written for it: ExcelScript for the .vbs
 * report scripts the reports write, else the script's name up to its first '-' or '.'
 * (SplitGZTable.wsf -> SplitGZTable). That class's main gets the script and its arguments.
 */
package windows;

import java.util.ArrayList;
import java.util.List;

public class ScriptHost
{
    public static void main(String[] args) throws Exception
    {
        List<String> rest = new ArrayList<String>();
        for (String arg : args)
            if (!arg.startsWith("//"))
                rest.add(localPath(arg));
        if (rest.isEmpty())
            throw new IllegalArgumentException("no script given");
        String name = rest.get(0).substring(rest.get(0).lastIndexOf('/') + 1);
        String handler = name.toLowerCase().endsWith(".vbs") ? "ExcelScript" : name.split("[-.]")[0];
        Class.forName("windows." + handler).getMethod("main", String[].class).invoke(null,
                (Object) rest.toArray(new String[rest.size()]));
    }

    /** The path with "\" separators made "/", and quotes around it dropped. */
    public static String localPath(String path)
    {
        if (path.length() > 1 && path.startsWith("\"") && path.endsWith("\""))
            path = path.substring(1, path.length() - 1);
        return path.replace('\\', '/');
    }
}
