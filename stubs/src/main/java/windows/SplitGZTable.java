/*
 * Stand-in for the script SplitGZTable.wsf, run by WScript.exe: splits a tooling order workbook
 * (工装订单) into one workbook per kind of tooling, 刀具.xls, 夹具.xls and 量具.xls, in the output
 * folder. The order's first sheet has a header row with a column whose heading ends in "类别"
 * (类别, 工装类别); each row below it that names a kind in that column goes only to that kind's
 * workbook, every other row (headings, notes, signatures) to all three. Each workbook is the
 * order itself less the rows of the other kinds, so it keeps the order's layout.
 * Arguments: the script, the order workbook, the output folder.
 */
package windows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class SplitGZTable
{
    static final List<String> KINDS = Arrays.asList("刀具", "夹具", "量具");

    public static void main(String[] args) throws Exception
    {
        ConvertXls2PDF.script(args[0]);
        for (String kind : KINDS)
        {
            HSSFWorkbook book = read(new File(args[1]));
            split(book.getSheetAt(0), kind);
            OutputStream out = new FileOutputStream(new File(args[2], kind + ".xls"));
            book.write(out);
            out.close();
        }
    }

    private static HSSFWorkbook read(File file) throws Exception
    {
        InputStream in = new FileInputStream(file);
        try
        {
            return new HSSFWorkbook(in);
        }
        finally
        {
            in.close();
        }
    }

    /** Removes the rows of the other kinds below the header row. */
    static void split(HSSFSheet sheet, String kind)
    {
        int header = -1;
        short column = -1;
        for (int r = 0; r <= sheet.getLastRowNum() && header < 0; r++)
        {
            HSSFRow row = sheet.getRow(r);
            for (short c = 0; row != null && c <= row.getLastCellNum() && header < 0; c++)
                if (text(row.getCell(c)).endsWith("类别"))
                {
                    header = r;
                    column = c;
                }
        }
        if (header < 0)
            throw new IllegalArgumentException("工装订单中没有类别列");
        for (int r = sheet.getLastRowNum(); r > header; r--)
        {
            HSSFRow row = sheet.getRow(r);
            String rowKind = row == null ? "" : text(row.getCell(column));
            if (KINDS.contains(rowKind) && !rowKind.equals(kind))
            {
                sheet.removeRow(row);
                if (r < sheet.getLastRowNum())
                    sheet.shiftRows(r + 1, sheet.getLastRowNum(), -1);
            }
        }
    }

    /** A cell's text: a string trimmed, a whole number without ".0", "" for none. */
    static String text(HSSFCell cell)
    {
        if (cell == null)
            return "";
        switch (cell.getCellType())
        {
        case HSSFCell.CELL_TYPE_STRING:
            return cell.getRichStringCellValue().getString().trim();
        case HSSFCell.CELL_TYPE_NUMERIC:
            double value = cell.getNumericCellValue();
            return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
        case HSSFCell.CELL_TYPE_BOOLEAN:
            return String.valueOf(cell.getBooleanCellValue());
        default:
            return "";
        }
    }
}
