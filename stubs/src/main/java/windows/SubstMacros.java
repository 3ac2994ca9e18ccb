/*
 * Stand-in for the signer scripts SubstMacros-<dataset type>.wsf that the signer batch runs as
 * wscript.exe "<IMAN_ROOT>\bin\SubstMacros-<type>.wsf" "<document>" "<SignoffInfo.txt>".
 * The info file is one line of "name=value|" entries (审核=张三|审核.AppDate=20240101|...). Where
 * the document names an entry as a macro ${name} (${审核}, ${审核.AppDate}, ${审核(1)}), the
 * macro is replaced by the value, in the document itself: in the text cells of an Excel
 * workbook (.xls), else in the text of the file. Macros that the info does not name stay.
 */
package windows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class SubstMacros
{
    public static void main(String[] scriptAndArgs) throws Exception
    {
        File document = new File(scriptAndArgs[1]);
        Map<String, String> values = read(new File(scriptAndArgs[2]));
        if (document.getName().toLowerCase().endsWith(".xls"))
            substituteWorkbook(document, values);
        else
        {
            Charset charset = Charset.defaultCharset();
            String text = new String(Files.readAllBytes(document.toPath()), charset);
            Files.write(document.toPath(), substitute(text, values).getBytes(charset));
        }
    }

    /** The entries of the info file's line, by name. */
    static Map<String, String> read(File info) throws Exception
    {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String entry : new String(Files.readAllBytes(info.toPath()), Charset.defaultCharset()).trim().split("\\|"))
        {
            int equals = entry.indexOf('=');
            if (equals > 0)
                values.put(entry.substring(0, equals), entry.substring(equals + 1));
        }
        return values;
    }

    static String substitute(String text, Map<String, String> values)
    {
        for (Map.Entry<String, String> value : values.entrySet())
            text = text.replace("${" + value.getKey() + "}", value.getValue());
        return text;
    }

    private static void substituteWorkbook(File document, Map<String, String> values) throws Exception
    {
        InputStream in = new FileInputStream(document);
        HSSFWorkbook workbook = new HSSFWorkbook(new POIFSFileSystem(in));
        in.close();
        for (int i = 0; i < workbook.getNumberOfSheets(); i++)
        {
            HSSFSheet sheet = workbook.getSheetAt(i);
            for (Iterator<?> rows = sheet.rowIterator(); rows.hasNext();)
                for (Iterator<?> cells = ((HSSFRow) rows.next()).cellIterator(); cells.hasNext();)
                {
                    HSSFCell cell = (HSSFCell) cells.next();
                    if (cell.getCellType() != HSSFCell.CELL_TYPE_STRING)
                        continue;
                    String text = cell.getRichStringCellValue().getString();
                    String substituted = substitute(text, values);
                    if (!substituted.equals(text))
                    {
                        cell.setEncoding(HSSFCell.ENCODING_UTF_16);
                        cell.setCellValue(new HSSFRichTextString(substituted));
                    }
                }
        }
        OutputStream out = new FileOutputStream(document);
        workbook.write(out);
        out.close();
    }
}
