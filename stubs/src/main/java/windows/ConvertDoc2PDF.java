/*
 * Stand-in for the script ConvertDoc2PDF.js, run by cscript.exe: turns a Word document or a
 * Visio drawing into a PDF at the path given, with LibreOffice headless in place of Word and
 * Visio. Arguments: the script, the PDF to write, the document.
 */
package windows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ConvertDoc2PDF
{
    public static void main(String[] args) throws Exception
    {
        ConvertXls2PDF.script(args[0]);
        File pdf = new File(args[1]);
        File document = new File(args[2]);
        File folder = Files.createTempDirectory("doc2pdf").toFile();
        String name = document.getName();
        File converted = new File(folder, (name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name) + ".pdf");
        boolean done = ConvertXls2PDF.toPdf(document, folder);
        if (done)
            Files.move(converted.toPath(), pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        folder.delete();
        System.exit(done ? 0 : 1);
    }
}
