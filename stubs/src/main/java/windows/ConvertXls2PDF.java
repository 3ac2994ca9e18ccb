/*
 * Stand-in for the script ConvertXls2PDF.wsf (job "xls"), run by cscript.exe: turns a workbook
 * into a PDF of the same name in the output folder, with LibreOffice headless in place of Excel.
 * Arguments: the script, the workbook, the output folder.
 */
package windows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConvertXls2PDF
{
    public static void main(String[] args) throws Exception
    {
        script(args[0]);
        System.exit(toPdf(new File(args[1]), new File(args[2])) ? 0 : 1);
    }

    /** Fails as the script host does when the script file the caller named is not there. */
    static void script(String path)
    {
        if (!new File(path).isFile())
            throw new IllegalArgumentException("找不到脚本文件 " + path);
    }

    /** Converts the document into <folder>/<its name less the extension>.pdf; true when the PDF is there. */
    static boolean toPdf(File document, File folder) throws Exception
    {
        Path profile = Files.createTempDirectory("soffice-profile");
        try
        {
            Process office = new ProcessBuilder("soffice", "-env:UserInstallation=" + profile.toUri(), "--headless",
                    "--convert-to", "pdf", "--outdir", folder.getAbsolutePath(), document.getAbsolutePath())
                    .inheritIO().start();
            office.waitFor();
        }
        finally
        {
            delete(profile.toFile());
        }
        String name = document.getName();
        int dot = name.lastIndexOf('.');
        return new File(folder, (dot > 0 ? name.substring(0, dot) : name) + ".pdf").isFile();
    }

    private static void delete(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
