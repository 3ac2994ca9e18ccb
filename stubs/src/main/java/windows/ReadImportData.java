/*
 * Stand-in for the script ReadImportData.wsf, run by WScript.exe: writes the rows of a
 * workbook's first sheet as text lines "id|name|type", in the platform's charset. Arguments:
 * the script, the workbook, the text file, the first row to read, then the columns of the id,
 * the name and the type (all counted from 1). Rows with all three cells empty are passed over.
 */
package windows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ReadImportData
{
    public static void main(String[] args) throws Exception
    {
        ConvertXls2PDF.script(args[0]);
        InputStream in = new FileInputStream(args[1]);
        HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
        in.close();
        int first = Integer.parseInt(args[3]) - 1;
        short[] columns = new short[3];
        for (int i = 0; i < 3; i++)
            columns[i] = (short) (Integer.parseInt(args[4 + i]) - 1);
        Writer out = new OutputStreamWriter(new FileOutputStream(new File(args[2])), Charset.defaultCharset());
        for (int r = first; r <= sheet.getLastRowNum(); r++)
        {
            HSSFRow row = sheet.getRow(r);
            if (row == null)
                continue;
            String[] cells = new String[3];
            for (int i = 0; i < 3; i++)
                cells[i] = SplitGZTable.text(row.getCell(columns[i]));
            if (cells[0].length() + cells[1].length() + cells[2].length() > 0)
                out.write(cells[0] + "|" + cells[1] + "|" + cells[2] + "\r\n");
        }
        out.close();
    }
}
