/*
 * Writes a VBScript that drives Excel to fill a template workbook with report rows, then shows a
 * print preview or saves the workbook. buildWScript copies the row list into a fixed-width array
 * and writes a header that opens the template. addSub then writes an addContent subroutine that
 * maps each data column to a sheet column. addPageSetting writes a loop that duplicates the first
 * page block, one call per data row, and the per-page and whole-report information cells. Every
 * layout number comes from the shared static registry under keys prefixed with the report type.
 * getPreferOutputArray and its width helpers split overlong column text into extra rows;
 * buildWScript does not call them.
 */
package com.dramevik.iman.frock.report;

import com.velnerix.util.Registry;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 创建WScript for ReportPrinter
 */
public class ReporterFactury {

    /**
     * Shared by every getter below; each key is built as reportType + "." + suffix, for example
     * "Invoice.ColumnCount" for a report type "Invoice".
     */
    private static Registry config = Registry.getRegistry("com.dramevik.iman.frock.report.configuration");

    /**
     * 根据条件生成VBscript文件.
     * 
     * @param file 文件名
     * @param template excel模板文件位置
     * @param output 定义输出位置,"print":打印;否则为保存文件的路径
     * @param reportType 标识此次打印的报表类型
     * @param data 报表数据
     * @param info 报表说明
     */
    public static void buildWScript(final String file, final String template, final String output,
            final String reportType, List data, Map info) throws Exception {

        // 初始化
        int rc = 0;
        String tp = getTempDir();
        // The writer is opened before any configuration is checked, so the target file is created
        // or truncated even when a later exception aborts the build.
        FileWriter fw = new FileWriter(file);
        try {
        // 初始化内容
        rc = data.size();// 总内容行数
        if (!tp.endsWith("\\")) {
            tp = tp + "\\";
        }

        // 处理data的内容
        String colCount = getColumnCount(reportType);
        if (colCount == null) {
            throw new Exception("invalid define column count");
        }
        // A non-numeric ColumnCount value throws NumberFormatException here, before any script
        // text is written.
        int colCountNum = Integer.parseInt(colCount);
        // Only the first ColumnCount entries of each row are copied; with ColumnCount 3 the row
        // {"a","b","c","d"} loses "d".
        String[][] ss = new String[rc][colCountNum];
        for (int i = 0; i < rc; i++) {
            // Each list element must be a String[] with at least ColumnCount entries, otherwise
            // the cast or the inner copy throws.
            String[] s = (String[]) data.get(i);
            for (int j = 0; j < colCountNum; j++) {
                ss[i][j] = s[j];
            }
        }

        // 设置EXCEL模板文件位置
        String excelDir = template;
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("Dim objXL\n");
        sbuf.append("Set objXL = WScript.CreateObject(\"Excel.Application\")\n");
        sbuf.append("objXL.Visible = FLASE\n");
        // Workbooks.Add with a template path creates a new workbook based on that file, so the
        // script does not write into the template itself.
        sbuf.append("Set eb = objXL.Workbooks.Add(\"" + excelDir + "\")\n");
        sbuf.append("Set sheet1 = eb.Worksheets(1)\n");
        // The names objXL, eb and sheet1 defined by this header are referenced by the subroutine
        // and page logic that addSub and addPageSetting append next.
        fw.write(sbuf.toString());

        // 添加函数
        addSub(fw, reportType);

        // 添加逻辑
        addPageSetting(fw, rc, reportType, ss, info);

        // 结束EXCEL打印或保存后关闭
        StringBuffer sbuf1 = new StringBuffer();
        // The comparison is exact and case-sensitive, and output must not be null; any value other
        // than "print" is used verbatim as the SaveAs path.
        if (output.equals("print")) {
            // 打印内容
            sbuf1.append("objXL.Visible = TRUE\n");
            sbuf1.append("sheet1.PrintPreview\n");
        } else {
            // 保存文件到目录
            System.err.println("File Path: " + output);
            sbuf1.append("sheet1.SaveAs(\"" + output + "\")\n");
        }
        // Turning alerts off before Quit keeps Excel from stopping on prompts such as asking to
        // save changes.
        sbuf1.append("objXL.DisplayAlerts = False\n");
        sbuf1.append("objXL.Quit\n");
        sbuf1.append("set objXL = nothing\n");
        fw.write(sbuf1.toString());

        // A failure on flush or close is printed and then thrown to the caller.
        try {
            fw.flush();
            fw.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        } finally {
            // Runs on every exit path, including exceptions thrown during validation; closing an
            // already closed FileWriter has no effect, so the earlier close does not make this one
            // fail.
            try {
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取定义内容的列数.
     * 
     * @param reportType 打印类型
     * @return 如果没有定义，返回null，否则返回数字型字串
     */
    private static String getColumnCount(String reportType) {
        // The default "NULL" acts as a sentinel, so a missing key and a key literally set to
        // "NULL" both come back as null; the other getters below use the same convention.
        String colCount = config.getString(reportType + ".ColumnCount", "NULL");
        if (colCount.equals("NULL")) {
            return null;
        } else {
            return colCount;
        }
    }

    /**
     * 获取定义内容的开始行数.
     * 
     * @param reportType 打印类型
     * @return 如果没有定义，返回null，否则返回数字型字串
     */
    private static String getContentRowStart(String reportType) {
        String startRow = config.getString(reportType + ".StartContentRow", "NULL");
        if (startRow.equals("NULL")) {
            return null;
        } else {
            return startRow;
        }
    }

    /**
     * 获取定义Excel模板内容的分列情况.
     * 
     * @param reportType 打印类型
     * @param col java.lang.String
     * @return 如果没有定义，返回null，否则返回数字型字串
     */
    private static String getColumnNum(String reportType, String col) {

        // No default is passed here; the returned text is pasted directly into the generated
        // Cells(Row, ...) expression, so keys are 1-based: data column 1 reads "COL.1".
        String colIndex = config.getString(reportType + ".COL." + col);
        return colIndex;

    }

    /**
     * 获取定义Excel模板内容的分列情况(更好的分列排版).
     * 
     * @param reportType 打印类型
     * @param col java.lang.String
     * @return 如果没有定义，返回-1，否则返回定义的字符数
     */
    private static int getColumnPreferCharCount(String reportType, String col) {

        // Callers treat -1, and any value below 1, as "do not split this column"; a non-numeric
        // value throws NumberFormatException.
        String charCount = config.getString(reportType + ".COL." + col + ".CharCount", "NULL");
        if (charCount.equals("NULL")) {
            return -1;
        } else {
            return Integer.parseInt(charCount);
        }

    }

    /**
     * 获取定义每页的内容行数.
     * 
     * @param reportType 打印类型
     * @return 如果没有定义，返回null，否则返回数字型字串
     */
    private static String getContentRowContent(String reportType) {
        String count = config.getString(reportType + ".ContentRowCount", "NULL");
        if (count.equals("NULL")) {
            return null;
        } else {
            return count;
        }
    }

    /**
     * 获取定义开始页码
     * 
     * @param reportType 打印类型
     * @return 如果没有定义，返回null，否则返回数字型字串
     */
    private static String getStartPage(String reportType) {
        String index = config.getString(reportType + ".StartPage", "NULL");
        if (index.equals("NULL")) {
            return null;
        } else {
            return index;
        }
    }

    /**
     * 获取定义每页的总行数.
     * 
     * @param reportType 打印类型
     * @return 如果没有定义，返回null，否则返回数字型字串
     */
    private static String getPageRowCount(String reportType) {
        String rowCount = config.getString(reportType + ".PageRowCount", "NULL");
        if (rowCount.equals("NULL")) {
            return null;
        } else {
            return rowCount;
        }
    }

    /**
     * 获取定义行距
     * 
     * @param reportType 打印类型
     * @return 如果没有定义，返回null，否则返回数字型字串
     */
    private static String getRowGap(String reportType) {
        String rowGap = config.getString(reportType + ".RowGap", "NULL");
        if (rowGap.equals("NULL")) {
            return null;
        } else {
            return rowGap;
        }
    }

    /**
     * 获取定义每页的起始行号.
     * 
     * @param reportType 打印类型
     * @return 如果没有定义，返回null，否则返回数字型字串
     */
    private static String getPageRowStart(String reportType) {
        String row = config.getString(reportType + ".StartPageRow", "NULL");
        if (row.equals("NULL")) {
            return null;
        } else {
            return row;
        }
    }

    /**
     * 获取定义的信息区域，各列的说明权.
     * 
     * @param reportType 打印类型
     * @return 如果没有定义，返回null，否则返回属性字串.
     */
    private static String[] getConfiguredCells(String reportType) {
        // Each returned name either is one of the page markers "PageNo" or "PageCount", or is a
        // key into the info map; the caller treats null or an empty array as no page cells.
        String[] cells = config.getStringArray(reportType + ".Cells-Setting");
        return cells;
    }

    /**
     * 获取定义的信息区域，各列的说明权.
     * 
     * @param reportType 打印类型
     * @return 如果没有定义，返回null，否则返回属性字串.
     */
    private static String[] getConfiguredWholeCells(String reportType) {
        // Names listed here have their positions read under a "W." prefix by addPageSetting and
        // are written once for the whole report.
        String[] cells = config.getStringArray(reportType + ".WholeCells-Setting");
        return cells;
    }

    /**
     * 获取定义的一个信息区域.
     * 
     * @param reportType 打印类型
     * @param cellName 信息区域名称
     * @return 各单元格位置(Row, Column)的列表.
     */
    private static Vector getConfiguredCell(String reportType, String cellName) {
        // Each entry has the form "row^column" with optional brackets; "[3^B]" yields Row "3" and
        // Column "B". An entry without "^" makes indexOf return -1 and substring throw
        // StringIndexOutOfBoundsException.
        Vector cellDef = new Vector();
        String[] cells = config.getStringArray(reportType + "." + cellName);
        for (int i = 0; i < cells.length; i++) {
            Map map = new Hashtable();
            String s = cells[i];
            if (s.startsWith("[")) {
                s = s.substring(1);
            }
            if (s.endsWith("]")) {
                s = s.substring(0, s.length() - 1);
            }
            int d = s.indexOf("^");
            String row = s.substring(0, d);
            String column = s.substring(d + 1);
            map.put("Row", row);
            map.put("Column", column);
            cellDef.add(map);
        }
        return cellDef;
    }

    /**
     * 添加函数.
     * 
     * @param fw java.io.FileWriter
     * @param reportType 打印类型
     */
    private static void addSub(FileWriter fw, String reportType) throws IOException, Exception {
        // For ColumnCount 2 with COL.1=2 and COL.2=5 this emits "Sub addContent(Row,s0,s1)", then
        // "sheet1.Cells(Row, 2).Value =s0" and "sheet1.Cells(Row, 5).Value =s1", then "End Sub".
        StringBuffer sbuf = new StringBuffer();
        String colCount = getColumnCount(reportType);
        if (colCount.equals("NULL"))
            throw new Exception("column count has not set in the property file");
        int c = Integer.parseInt(colCount);
        if (c < 1) {
            throw new Exception("column count less than 1？");
        }
        // The generated calls spell the name AddContent; VBScript identifiers are
        // case-insensitive, so they reach this subroutine.
        sbuf.append("Sub addContent(Row");

        // 添加内容
        for (int i = 0; i < c; i++) {
            sbuf.append(",s" + i);
        }
        sbuf.append(")\n");
        for (int i = 0; i < c; i++) {
            sbuf.append("\tsheet1.Cells(Row, ");
            // Parameter s0 maps to key COL.1, s1 to COL.2, and so on, matching the order of the
            // values in each data row.
            String colNo = getColumnNum(reportType, "" + (i + 1));
            sbuf.append(colNo + ").Value =");
            sbuf.append("s" + i + "\n");
        }
        sbuf.append("End Sub\n");
        fw.write(sbuf.toString());
    }

    /**
     * 添加打印逻辑.
     * 
     * @param fw java.io.FileWriter
     * @param rowCount 内容的总行数.
     * @param reportType 打印类型
     * @param ss 内容数组
     * @param info Map 各打印内容的说明
     */
    private static void addPageSetting(FileWriter fw, int rowCount, String reportType, String[][] ss, Map info)
            throws IOException, Exception {
        // 打印界面设置
        String startContentRow = getContentRowStart(reportType);// Excel模板内容起始行号
        // StartContentRow, ContentRowCount, PageRowCount and StartPageRow are required; RowGap
        // falls back to 1 and StartPage to 0 below.
        if (startContentRow == null) {
            throw new Exception("invalid define start row");

        }
        String contentRowCount = getContentRowContent(reportType);// 每页的内容行数
        if (contentRowCount == null) {
            throw new Exception("invalid define content row count");

        }
        String pageRowCount = getPageRowCount(reportType);// 每页的行数
        if (pageRowCount == null) {
            throw new Exception("invalid define page row count");

        }
        String startPageRow = getPageRowStart(reportType);// 每页的内容起始行号
        if (startPageRow == null) {
            throw new Exception("invalid define start page row");

        }

        String rowGap = getRowGap(reportType);// 行距
        if (rowGap == null) {
            rowGap = "1";
        }

        String startPage = getStartPage(reportType);// 报表起始页码
        if (startPage == null) {
            startPage = "0";
        }

        int contentRowCountNum = Integer.parseInt(contentRowCount);
        int startContentRowNum = Integer.parseInt(startContentRow);
        int pageCount = 1;
        int pageRowCountNum = Integer.parseInt(pageRowCount);
        int rowGapNum = Integer.parseInt(rowGap);
        int startPageNum = Integer.parseInt(startPage);

        // Rounds the page count up: 25 rows at 10 per page give 3 pages, and 0 rows give 0 pages.
        // A ContentRowCount of 0 throws ArithmeticException.
        if (rowCount % contentRowCountNum != 0) {
            pageCount = rowCount / contentRowCountNum + 1;
        } else {
            pageCount = rowCount / contentRowCountNum;
        }

        int startPageRowNum = Integer.parseInt(startPageRow);

        // 写VBSCript文件

        StringBuffer sbuf = new StringBuffer();

        // The emitted loop copies the first page block to the start row of each further page and
        // sets a page break there; with StartPageRow 1, PageRowCount 40 and 3 pages, rows 1:40 are
        // pasted at rows 41 and 81.
        sbuf.append("Dim i, k \n");
        sbuf.append("If " + pageCount + "> 1 Then \n");
        sbuf.append(" For i = 1 to " + (pageCount - 1) + "\n");
        sbuf.append(" k = i*" + pageRowCountNum + "+" + startPageRowNum + "\n");
        sbuf.append(" objXL.Rows(\"" + startPageRowNum + ":" + (startPageRowNum + pageRowCountNum - 1)
                + "\").Select \n");
        sbuf.append(" objXL.Selection.Copy \n");
        sbuf.append(" objXL.Rows(k & \":\" & k ).select \n");
        sbuf.append(" sheet1.Paste \n");
        sbuf.append(" sheet1.Rows(k).PageBreak = 1 \n");
        sbuf.append(" Next \n");
        sbuf.append("End If \n");
        fw.write(sbuf.toString());

        // 添加每页内容
        String colCount = getColumnCount(reportType);
        if (colCount == null)
            throw new Exception("invalid define column count");
        int colCountNum = Integer.parseInt(colCount);
        for (int i = 0; i < pageCount; i++) {
            // 集中放置Excel内容
            StringBuffer sbuf1 = new StringBuffer();
            // row_p is the sheet row of the first content line on page i; with StartContentRow 5
            // and PageRowCount 40, page index 1 starts at row 45. row_c is the matching index into
            // ss.
            int row_p = i * pageRowCountNum + startContentRowNum;// 当前行号
            int row_c = i * contentRowCountNum;// 当前内容索引
            // Content line k goes to row row_p + k*RowGap, so a gap of 2 puts lines at 45, 47 and
            // so on; the rowCount bound lets the last page stay partly empty.
            for (int k = 0; k < contentRowCountNum && (row_c + k) < rowCount; k++) {
                sbuf1.append(" Call AddContent(" + (row_p + k * rowGapNum));
                for (int t = 0; t < colCountNum; t++) {
                    sbuf1.append("," + addComma((ss[row_c + k][t])));
                }
                sbuf1.append(")\n");
            }

            // 初始化每页的各自信息
            String[] cells = getConfiguredCells(reportType);
            // Page cells are re-read for every page. PageNo shows i+1+StartPage, PageCount shows
            // the total plus StartPage, and any other name takes its text from info, which must
            // hold a value for that name.
            if (cells != null && cells.length > 0) {
                for (int z = 0; z < cells.length; z++) {
                    String text = "";
                    if (cells[z].equals("PageNo")) {
                        text = "第 " + (i + 1 + startPageNum) + " 页";
                    } else if (cells[z].equals("PageCount")) {
                        text = "共 " + (pageCount + startPageNum) + " 页";
                    } else {
                        text = info.get(cells[z]).toString();
                    }
                    Vector cellVec = getConfiguredCell(reportType, cells[z]);
                    for (int x = 0; x < cellVec.size(); x++) {
                        Map cellmap = (Map) cellVec.get(x);
                        String cellRow = (String) cellmap.get("Row");
                        int cellRowNum = Integer.parseInt(cellRow);
                        String cellColumn = (String) cellmap.get("Column");
                        // Configured rows describe page one and are shifted by i*PageRowCount;
                        // with PageRowCount 40, position "[2^C]" on page index 1 becomes C42.
                        sbuf1.append("objXL.Range(\"" + cellColumn
                                + (cellRowNum + row_p - startContentRowNum) + "\").Select \n");
                        sbuf1.append("objXL.ActiveCell.FormulaR1C1=\"" + escapeScriptText(text) + "\" \n");
                    }// end for X
                }// end for Z
            }// if
            fw.write(sbuf1.toString());
        }// end for i

        // 初始化整个报表的信息
        StringBuffer sbuf2 = new StringBuffer();
        // Whole-report cells use absolute positions from the "W." keys and are written once after
        // all pages.
        String[] cells = getConfiguredWholeCells(reportType);
        if (cells != null && cells.length > 0) {
            for (int z = 0; z < cells.length; z++) {
                String text = "";
                if (cells[z].equals("PageNo")) {
                    // Unlike the per-page marker, the whole-report PageNo text is fixed at page 1
                    // and ignores StartPage.
                    text = "第 " + 1 + " 页";
                } else if (cells[z].equals("PageCount")) {
                    text = "共 " + (pageCount + startPageNum) + " 页";
                } else {
                    text = info.get(cells[z]).toString();
                }
                Vector cellVec = getConfiguredCell(reportType, "W." + cells[z]);
                for (int x = 0; x < cellVec.size(); x++) {
                    Map cellmap = (Map) cellVec.get(x);
                    String cellRow = (String) cellmap.get("Row");
                    int cellRowNum = Integer.parseInt(cellRow);
                    String cellColumn = (String) cellmap.get("Column");
                    sbuf2.append("objXL.Range(\"" + cellColumn + cellRowNum + "\").Select \n");
                    sbuf2.append("objXL.ActiveCell.FormulaR1C1=\"" + escapeScriptText(text) + "\" \n");
                }// end for X
            }// end for Z
        }// end if

        fw.write(sbuf2.toString());

    }

    /**
     * 创建新文件,如已存在则先删除
     * 
     * @param f 要创建的文件
     */
    private void createNewFile(File f) throws IOException {
        // Deleting first means createNewFile, which does nothing when the file exists, always
        // starts from a fresh empty file.
        if (f.exists()) {
            f.delete();
        }
        f.createNewFile();
    }

    /**
     * 获取系统的临时路径
     * 
     * @return 系统的临时路径
     */
    public static String getTempDir() {
        // Returns the JVM's java.io.tmpdir property; buildWScript only appends a trailing
        // backslash to this value.
        String filepath = System.getProperty("java.io.tmpdir");
        return filepath;
    }

    /**
     * 为EXCEL函数添加任务内容.
     * 
     * @param s 要添加的内容.
     * @return 可以添加的内容.
     */
    public static String addComma(String s) {
        // Produces a complete quoted VBScript literal from the trimmed value: a"b followed by a
        // line break and c becomes "a""b" & Chr(10) & "c". A null value yields an empty string
        // with no quotes at all.
        if (s == null) {
            return "";
        }
        String temp = s.trim();
        StringBuffer buff = new StringBuffer();
        buff.append("\"");

        for (int i = 0; i < temp.length(); i++) {
            char c = temp.charAt(i);
            // Because trim removes trailing line breaks, a \n can only appear inside the text,
            // where it is joined in with Chr(10).
            if (c == '\n' && i < temp.length() - 1) {
                // 回车处理
                buff.append("\"");
                buff.append(" & Chr(10) & ");
                buff.append("\"");
            } else if (c == '\r') {
                buff.append("\"");
                buff.append(" & Chr(13) & ");
                buff.append("\"");
            } else if (c == '"') {
                // VBScript字串中的引号需成对转义
                buff.append("\"\"");
            } else {
                buff.append(c);
            }
        }

        buff.append("\"");

        return buff.toString();
    }

    /**
     * 转义VBScript字串字面量中的内容(引号成对, 换行用Chr表示).
     * 
     * @param s 要写入的内容.
     * @return 可以放在VBScript引号之间的内容.
     */
    private static String escapeScriptText(String s) {
        // Unlike addComma this neither trims nor adds the outer quotes, because the callers
        // already write them: He said "hi" becomes He said ""hi"".
        if (s == null) {
            return "";
        }
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') {
                buff.append("\"\"");
            } else if (c == '\n') {
                buff.append("\" & Chr(10) & \"");
            } else if (c == '\r') {
                buff.append("\" & Chr(13) & \"");
            } else {
                buff.append(c);
            }
        }
        return buff.toString();
    }

    /**
     * 整理输入的可能过长的内容, 按照分列的系统预定义的分列避免单元格中的内容超过文档的宽度.
     * 
     * @param reportType 打印类型
     * @param array 各列内容
     * @return 可以设置的内容.
     */
    public static Vector getPreferOutputArray(String reportType, String[] array) {
        // Row 0 is always present and starts as all empty strings. Chunk j of a split column goes
        // into row j, creating rows on demand, and unsplit columns keep their whole value in row
        // 0.
        Vector rows = new Vector();
        String[] ss = new String[array.length];
        setBlankStringArray(ss);
        rows.add(ss);
        for (int i = 0; i < array.length; i++) {
            // Keys are 1-based, so array[0] reads "COL.1.CharCount".
            int charCount = getColumnPreferCharCount(reportType, "" + (i + 1));
            if (charCount < 1) {
                // 不需分列处理
                String[] ss1 = (String[]) rows.get(0);
                ss1[i] = array[i];
                continue;
            }// 需分列处理

            int index = 0;
            String s = array[i].trim();
            // With CharCount 4, "abcdefghij" yields "abcd" and "efgh" in rows 0 and 1, and the
            // remaining "ij" goes to row 2. "中文字" yields "中文" and then "字".
            while (getLen(s) > charCount) {
                String tempStr = getSubstr(s, 0, charCount);
                if (rows.size() > index) {
                    String[] tempSs = (String[]) rows.get(index);
                    tempSs[i] = tempStr;
                } else {
                    String[] tempSs = new String[array.length];
                    setBlankStringArray(tempSs);
                    tempSs[i] = tempStr;
                    rows.add(tempSs);
                }
                // The cut advances by the chunk's char length, not its weighted width, so the next
                // pass starts right after the characters just taken.
                s = s.substring(tempStr.length());
                index++;
            }// end while

            // The leftover is trimmed; if it is blank, no row is added for it.
            if (s.trim().length() > 0) {
                if (rows.size() > index) {
                    String[] tempSs = (String[]) rows.get(index);
                    tempSs[i] = s.trim();
                } else {
                    String[] tempSs = new String[array.length];// 初始化
                    setBlankStringArray(tempSs);
                    tempSs[i] = s.trim();
                    rows.add(tempSs);
                }
            }

        }
        return rows;
    }

    /**
     * Empty strings rather than nulls fill the columns that a split row does not cover.
     */
    public static void setBlankStringArray(String[] ss) {
        for (int i = 0; i < ss.length; i++) {
            ss[i] = "";
        }
    }

    /**
     * 得到字串的长度 一字节算一字符,否则算为两个字符
     */
    static int getLen(String str) {
        // ASCII digits and letters count 1, other letters such as CJK ideographs count 2, and
        // everything else, including full-width punctuation, counts 1; "ab中文" measures 6.
        if (str == null || str.length() <= 0) {
            return 0;
        } else {
            int len = 0;
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                    len += 1;
                } else if (Character.isLetter(c)) {
                    len += 2;
                } else {
                    len += 1;
                }
            }
            return len;
        }
    }

    /**
     * 获得num在str中的位置,该位置考虑了字符长度的因素 如num为4.那么总是取出四个字符的位置 如果得到一个字符,那么该字符不算,以前的位置确定 如果只得到一个字符,那么字符，和该字符以前的位置确定
     */
    static int getSeq(String str, int num) {

        // Returns the index before the one at which the weighted length first reaches num + 1 or
        // num + 2, but never less than 0. For "ab中文" with num 2 the
        // length reaches 4 at index 2, so 1 is returned. num 0 gives 0, the start offset.
        if (num == 0)
            return 0;
        int len = 0;
        int i = 0;
        for (i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                len += 1;
            } else if (Character.isLetter(c)) {
                len += 2;
            } else {
                len += 1;
            }
            if (len == num + 1 || len == num + 2) {
                break;
            }
        }

        // Reaching exactly num+1 means character i is the first one past the limit, so the last
        // index kept is i-1.
        if (len == num + 1) {
            return Math.max(i - 1, 0);
        }
        // The num+2 case means a double-width character crossed the limit, so it is dropped the
        // same way. If the loop ran off the end without breaking, i equals the length and the last
        // index is returned.
        i--;
        return i;
    }

    /**
     * 获取字符串的子串,这里是考虑字符长度的。如果长度为奇数，那么取偶数长度的子串 一个字母为一个字符，汉字为两个字符
     * 
     * @param str java.lang.String
     * @param num1 起始点
     * @param num2 终点..
     */
    static String getSubstr(String str, int num1, int num2) {
        int start;
        int end;
        start = getSeq(str, num1);
        // getSeq returns an inclusive last index, so one is added to make the exclusive end that
        // substring expects.
        end = getSeq(str, num2) + 1;
        // Prints the computed start and end offsets to standard output on every call.
        System.out.println("start=: " + start + "end=: " + end);
        return str.substring(start, end);

    }

}
