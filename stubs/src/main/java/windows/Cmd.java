/*
 * Stand-in for the Windows command interpreter (cmd.exe; see stubs/bin/cmd), for the batch files
 * the code writes and runs as "cmd /c file.bat args": each line is expanded (%1.. the arguments,
 * %name% the environment, %% a percent sign), then "set name=value" sets a variable, "call file"
 * runs another batch file (".bat" or ".cmd" added where the name has none), and any other line
 * runs a program with its arguments, split as a Windows program splits them (quotes, backslashes
 * before a quote, "^" escapes outside quotes). "\" separators of the program's path become "/";
 * the arguments are passed as they are. After "setlocal EnableDelayedExpansion", a line that holds
 * a "!" then has !name! replaced by the variable and "^" dropped before the character it escapes.
 * rem, echo and blank lines do nothing. The exit code is the last program's.
 */
package windows;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Cmd
{
    private final Map<String, String> environment = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private int errorLevel;
    private boolean delayedExpansion;

    public static void main(String[] args) throws Exception
    {
        if (args.length < 2 || !args[0].equalsIgnoreCase("/c"))
            throw new IllegalArgumentException("usage: cmd /c file.bat [args]");
        Cmd cmd = new Cmd();
        cmd.environment.putAll(System.getenv());
        List<String> rest = new ArrayList<String>();
        for (int i = 1; i < args.length; i++)
            rest.add(args[i]);
        cmd.call(rest);
        System.exit(cmd.errorLevel);
    }

    /** Runs the batch file that arguments[0] names with the other arguments as %1, %2, ... */
    private void call(List<String> arguments) throws Exception
    {
        File file = batchFile(arguments.get(0));
        for (String raw : Files.readAllLines(file.toPath(), java.nio.charset.Charset.defaultCharset()))
        {
            String line = expand(raw, arguments).trim();
            if (line.startsWith("@"))
                line = line.substring(1).trim();
            String word = line.split("\\s+", 2)[0].toLowerCase();
            if (line.length() == 0 || word.equals("rem") || word.equals("echo") || line.startsWith("::"))
                continue;
            if (word.equals("set"))
            {
                String assignment = line.substring(3).trim();
                int equals = assignment.indexOf('=');
                if (equals > 0)
                    environment.put(assignment.substring(0, equals), assignment.substring(equals + 1));
            }
            else if (word.equals("setlocal"))
                delayedExpansion |= line.toLowerCase().contains("enabledelayedexpansion");
            else if (word.equals("call"))
                call(split(delayed(escapes(line.substring(4).trim()))));
            else
                run(split(delayed(escapes(line))));
        }
    }

    private static File batchFile(String name)
    {
        File file = new File(name.replace('\\', '/'));
        for (String extension : new String[] { "", ".bat", ".cmd" })
            if (new File(file.getPath() + extension).isFile())
                return new File(file.getPath() + extension);
        throw new IllegalArgumentException("找不到批处理文件 " + name);
    }

    private void run(List<String> command) throws Exception
    {
        command.set(0, command.get(0).replace('\\', '/'));
        ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
        builder.environment().clear();
        builder.environment().putAll(environment);
        errorLevel = builder.start().waitFor();
    }

    /** %0..%9 the arguments, %% a percent sign, %name% the variable (empty when unset). */
    private String expand(String line, List<String> arguments)
    {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < line.length(); i++)
        {
            char c = line.charAt(i);
            if (c != '%' || i + 1 == line.length())
                out.append(c);
            else if (line.charAt(i + 1) == '%')
                out.append(line.charAt(++i));
            else if (Character.isDigit(line.charAt(i + 1)))
            {
                int n = line.charAt(++i) - '0';
                out.append(n < arguments.size() ? arguments.get(n) : "");
            }
            else
            {
                int end = line.indexOf('%', i + 1);
                if (end < 0)
                    out.append(c);
                else
                {
                    String value = environment.get(line.substring(i + 1, end));
                    out.append(value == null ? "" : value);
                    i = end;
                }
            }
        }
        return out.toString();
    }

    /** Drops the "^" that escapes the next character outside quotes. */
    private static String escapes(String line)
    {
        StringBuilder out = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++)
        {
            char c = line.charAt(i);
            if (c == '"')
                quoted = !quoted;
            if (c == '^' && !quoted && i + 1 < line.length())
                c = line.charAt(++i);
            out.append(c);
        }
        return out.toString();
    }

    /** With delayed expansion on and a "!" in the line: !name! the variable, "^" escapes the next character. */
    private String delayed(String line)
    {
        if (!delayedExpansion || line.indexOf('!') < 0)
            return line;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < line.length(); i++)
        {
            char c = line.charAt(i);
            if (c == '^' && i + 1 < line.length())
                out.append(line.charAt(++i));
            else if (c != '!')
                out.append(c);
            else
            {
                int end = line.indexOf('!', i + 1);
                if (end < 0)
                    break;
                String value = environment.get(line.substring(i + 1, end));
                out.append(value == null ? "" : value);
                i = end;
            }
        }
        return out.toString();
    }

    /** Splits a command line as a Windows program's runtime does: 2n backslashes and a quote give n and a quote toggle. */
    private static List<String> split(String line)
    {
        List<String> words = new ArrayList<String>();
        StringBuilder word = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++)
        {
            char c = line.charAt(i);
            if (!quoted && (c == ' ' || c == '\t'))
            {
                if (word != null)
                    words.add(word.toString());
                word = null;
                continue;
            }
            if (word == null)
                word = new StringBuilder();
            if (c == '\\')
            {
                int slashes = 0;
                while (i < line.length() && line.charAt(i) == '\\')
                {
                    slashes++;
                    i++;
                }
                if (i < line.length() && line.charAt(i) == '"')
                {
                    for (int k = 0; k < slashes / 2; k++)
                        word.append('\\');
                    if (slashes % 2 == 1)
                        word.append('"');
                    else
                        quoted = !quoted;
                }
                else
                {
                    for (int k = 0; k < slashes; k++)
                        word.append('\\');
                    i--;
                }
            }
            else if (c == '"')
                quoted = !quoted;
            else
                word.append(c);
        }
        if (word != null)
            words.add(word.toString());
        return words;
    }
}
