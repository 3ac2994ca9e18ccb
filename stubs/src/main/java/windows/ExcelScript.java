/*
 * Stand-in for Excel driven by the .vbs report scripts that the reports write and run with
 * Wscript.exe (see ScriptHost). It runs only the statements those scripts hold, on the
 * template with POI:
 *   Dim; Sub name(params) ... End Sub; Call name(args); If <expr> Then ... End If;
 *   For v = a to b ... Next; variable assignments (Set or not);
 *   WScript.CreateObject("Excel.Application"), objXL.Workbooks.Add(template),
 *   book.Worksheets(index or name), sheet.Activate, sheet.Cells(row, col).Value = v,
 *   objXL.Rows("a:b").Select, objXL.Selection.Copy, sheet.Paste (rows with their values,
 *   styles, heights and merged cells), sheet.Rows(k).PageBreak = n,
 *   objXL.Range("B9").Select, objXL.ActiveCell.FormulaR1C1 = v, sheet.SaveAs(path) (the whole
 *   workbook), objXL.Visible / DisplayAlerts / Quit.
 * Expressions: string literals, numbers, variables (an unknown one is Empty), &, + - * /,
 * comparisons and Chr(n). Names are case-insensitive. A value goes into its cell as the text the
 * script gives (Empty clears the cell). The script is read in the platform charset, as the
 * reports write it. Any other statement stops the script with an error, as the script host
 * would, and nothing is saved.
 */
package windows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

public class ExcelScript
{
    /** A script line and its number, for the error message. */
    private static class Line
    {
        final int number;
        final String text;

        Line(int number, String text)
        {
            this.number = number;
            this.text = text.trim();
        }
    }

    private static class ScriptError extends RuntimeException
    {
        ScriptError(String message)
        {
            super(message);
        }
    }

    private static class Sub
    {
        final List<String> parameters = new ArrayList<String>();
        final List<Line> body = new ArrayList<Line>();
    }

    private static final Object WSCRIPT = new Object();

    private final Map<String, Object> globals = new HashMap<String, Object>();
    private final Map<String, Sub> subs = new HashMap<String, Sub>();
    private Line current;

    public static void main(String[] args) throws Exception
    {
        File script = new File(args[0]);
        List<String> text = Files.readAllLines(script.toPath(), Charset.defaultCharset());
        ExcelScript interpreter = new ExcelScript();
        try
        {
            interpreter.run(text);
        }
        catch (ScriptError e)
        {
            System.err.println(script + "(" + interpreter.current.number + "): " + e.getMessage());
            System.exit(1);
        }
    }

    /** Takes the Subs out (they may stand anywhere), then runs the other statements in order. */
    void run(List<String> text) throws Exception
    {
        List<Line> main = new ArrayList<Line>();
        Sub sub = null;
        for (int i = 0; i < text.size(); i++)
        {
            Line line = new Line(i + 1, text.get(i));
            current = line;
            String lower = line.text.toLowerCase();
            if (lower.startsWith("sub "))
            {
                Parser header = new Parser(line.text.substring(4));
                String name = header.identifier();
                sub = new Sub();
                header.expect("(");
                while (!header.accept(")"))
                {
                    sub.parameters.add(header.identifier().toLowerCase());
                    header.accept(",");
                }
                subs.put(name.toLowerCase(), sub);
            }
            else if (lower.equals("end sub"))
                sub = null;
            else
                (sub != null ? sub.body : main).add(line);
        }
        execute(main, null);
    }

    private void execute(List<Line> block, Map<String, Object> locals) throws Exception
    {
        for (int i = 0; i < block.size(); i++)
        {
            Line line = block.get(i);
            current = line;
            String lower = line.text.toLowerCase();
            if (lower.length() == 0 || lower.startsWith("dim "))
                continue;
            if (lower.startsWith("if ") && lower.endsWith(" then"))
            {
                int end = closing(block, i, "if ", "end if");
                // Only the first comparison is read, and the rest of the condition is not checked,
                // so words such as And or Or after it are dropped without an error; VBScript
                // evaluates the whole condition.
                Object condition = new Parser(line.text.substring(3, line.text.length() - 5)).expression(locals);
                if (truth(condition))
                    execute(block.subList(i + 1, end), locals);
                i = end;
            }
            else if (lower.startsWith("for "))
            {
                int end = closing(block, i, "for ", "next");
                Parser header = new Parser(line.text.substring(4));
                String variable = header.identifier().toLowerCase();
                header.expect("=");
                double from = number(header.additive(locals));
                if (!header.identifier().equalsIgnoreCase("to"))
                    throw new ScriptError("For 缺少 To");
                // Nothing after the upper bound is read, so a Step clause is ignored and the loop
                // always counts up by 1; VBScript honors Step.
                double to = number(header.additive(locals));
                // After the loop the variable holds the last value run, or is left untouched when
                // from is greater than to; VBScript leaves the counter one step past the last
                // value run, or at the start value when the body never runs.
                for (double value = from; value <= to; value++)
                {
                    assign(variable, value, locals);
                    execute(block.subList(i + 1, end), locals);
                }
                i = end;
            }
            else
                statement(line.text, locals);
        }
    }

    /** The index of the line that closes the block opened at start. */
    private int closing(List<Line> block, int start, String open, String close)
    {
        int depth = 0;
        for (int i = start; i < block.size(); i++)
        {
            String lower = block.get(i).text.toLowerCase();
            if (lower.startsWith(open))
                depth++;
            else if (lower.equals(close))
                depth--;
            if (depth == 0)
                return i;
        }
        throw new ScriptError("'" + open.trim() + "' 缺少 '" + close + "'");
    }

    private void statement(String text, Map<String, Object> locals) throws Exception
    {
        String lower = text.toLowerCase();
        if (lower.startsWith("call "))
        {
            Parser parser = new Parser(text.substring(5));
            String name = parser.identifier();
            callSub(name, parser.accept("(") ? parser.arguments(locals) : new ArrayList<Object>());
            parser.end();
            return;
        }
        if (lower.startsWith("set "))
            text = text.substring(4);
        Parser parser = new Parser(text);
        String name = parser.identifier();
        if (parser.accept("="))
        {
            Object value = parser.expression(locals);
            parser.end();
            assign(name.toLowerCase(), value, locals);
            return;
        }
        Object target = parser.chainStart(name, locals);
        while (parser.accept("."))
        {
            String member = parser.identifier();
            List<Object> args = parser.accept("(") ? parser.arguments(locals) : new ArrayList<Object>();
            if (parser.accept("="))
            {
                Object value = parser.expression(locals);
                parser.end();
                setMember(target, member.toLowerCase(), args, value);
                return;
            }
            target = member(target, member.toLowerCase(), args);
        }
        parser.end();
    }

    /**
     * Only a Sub's parameters are local here: a variable declared with Dim inside a Sub is written
     * to the globals, since Dim lines are skipped, whereas VBScript keeps it local to that call.
     */
    private void assign(String name, Object value, Map<String, Object> locals)
    {
        if (locals != null && locals.containsKey(name))
            locals.put(name, value);
        else
            globals.put(name, value);
    }

    private Object variable(String name, Map<String, Object> locals)
    {
        String lower = name.toLowerCase();
        if (locals != null && locals.containsKey(lower))
            return locals.get(lower);
        if (globals.containsKey(lower))
            return globals.get(lower);
        if (lower.equals("wscript"))
            return WSCRIPT;
        if (lower.equals("true") || lower.equals("false"))
            return Boolean.valueOf(lower);
        return null; // nothing, or a name never set: Empty
    }

    private void callSub(String name, List<Object> args) throws Exception
    {
        Sub sub = subs.get(name.toLowerCase());
        if (sub == null)
            throw new ScriptError("未定义 Sub " + name);
        if (args.size() != sub.parameters.size())
            throw new ScriptError("参数个数错误: " + name);
        // Arguments are bound by value, so assigning to a parameter changes only this map.
        // VBScript passes variables ByRef by default and would change the caller's variable too.
        Map<String, Object> locals = new HashMap<String, Object>();
        for (int i = 0; i < args.size(); i++)
            locals.put(sub.parameters.get(i), args.get(i));
        Line caller = current;
        execute(sub.body, locals);
        current = caller;
    }

    // ---- the Excel objects ----

    private class Application
    {
        Sheet activeSheet;
        Object selection;
        Cell activeCell;
        Rows clipboard;
    }

    private class Workbook
    {
        final Application application;
        final HSSFWorkbook book;

        Workbook(Application application, HSSFWorkbook book)
        {
            this.application = application;
            this.book = book;
        }
    }

    private class Sheet
    {
        final Workbook workbook;
        final HSSFSheet sheet;

        Sheet(Workbook workbook, int index)
        {
            this.workbook = workbook;
            this.sheet = workbook.book.getSheetAt(index);
        }

    }

    private class Rows
    {
        final Sheet sheet;
        final int first, last; // 1-based

        Rows(Sheet sheet, Object spec)
        {
            this.sheet = sheet;
            String text = text(spec);
            int colon = text.indexOf(':');
            first = Integer.parseInt(text.substring(0, colon < 0 ? text.length() : colon).trim());
            last = colon < 0 ? first : Integer.parseInt(text.substring(colon + 1).trim());
        }
    }

    private class Cell
    {
        final Sheet sheet;
        final int row, column; // 1-based

        Cell(Sheet sheet, int row, int column)
        {
            this.sheet = sheet;
            this.row = row;
            this.column = column;
        }
    }

    private static class Workbooks
    {
        final Application application;

        Workbooks(Application application)
        {
            this.application = application;
        }
    }

    private Object member(Object target, String name, List<Object> args) throws Exception
    {
        if (target == WSCRIPT && name.equals("createobject") && text(args.get(0)).equalsIgnoreCase("Excel.Application"))
            return new Application();
        if (target instanceof Application)
        {
            Application application = (Application) target;
            if (name.equals("workbooks"))
                return new Workbooks(application);
            if (name.equals("rows"))
                return new Rows(active(application), args.get(0));
            if (name.equals("range"))
                return range(active(application), text(args.get(0)));
            if (name.equals("selection"))
                return application.selection;
            if (name.equals("activecell"))
                return application.activeCell;
            // Quit does nothing here, unlike Excel, which shuts the application down.
            if (name.equals("quit"))
                return null;
        }
        if (target instanceof Workbooks && name.equals("add"))
        {
            InputStream in = new FileInputStream(ScriptHost.localPath(text(args.get(0))));
            Workbook workbook = new Workbook(((Workbooks) target).application, new HSSFWorkbook(in));
            in.close();
            workbook.application.activeSheet = new Sheet(workbook, 0);
            return workbook;
        }
        if (target instanceof Workbook && name.equals("worksheets"))
        {
            Workbook workbook = (Workbook) target;
            Object key = args.get(0);
            int index = key instanceof Double ? number(key).intValue() - 1 : workbook.book.getSheetIndex(text(key));
            if (index < 0 || index >= workbook.book.getNumberOfSheets())
                throw new ScriptError("没有工作表 " + text(key));
            return new Sheet(workbook, index);
        }
        if (target instanceof Sheet)
        {
            Sheet sheet = (Sheet) target;
            if (name.equals("activate"))
            {
                sheet.workbook.application.activeSheet = sheet;
                return null;
            }
            if (name.equals("cells"))
                return new Cell(sheet, number(args.get(0)).intValue(), column(args.get(1)));
            if (name.equals("rows"))
                return new Rows(sheet, args.get(0));
            if (name.equals("range"))
                return range(sheet, text(args.get(0)));
            if (name.equals("paste"))
            {
                paste(sheet);
                return null;
            }
            if (name.equals("saveas"))
            {
                OutputStream out = new FileOutputStream(ScriptHost.localPath(text(args.get(0))));
                sheet.workbook.book.write(out);
                out.close();
                return null;
            }
        }
        if (target instanceof Rows)
        {
            Rows rows = (Rows) target;
            Application application = rows.sheet.workbook.application;
            if (name.equals("select"))
            {
                application.selection = rows;
                application.activeCell = new Cell(rows.sheet, rows.first, 1);
                return null;
            }
            if (name.equals("copy"))
            {
                application.clipboard = rows;
                return null;
            }
        }
        if (target instanceof Cell)
        {
            Cell cell = (Cell) target;
            if (name.equals("select"))
            {
                cell.sheet.workbook.application.selection = cell;
                cell.sheet.workbook.application.activeCell = cell;
                return null;
            }
            if (name.equals("value") || name.equals("formular1c1"))
                return read(cell);
        }
        throw new ScriptError("对象不支持此属性或方法: " + name);
    }

    private void setMember(Object target, String name, List<Object> args, Object value)
    {
        // Visible and DisplayAlerts are accepted and ignored, so no window or prompt ever appears,
        // whereas Excel would show its window or its alerts as set.
        if (target instanceof Application && (name.equals("visible") || name.equals("displayalerts")))
            return;
        if (target instanceof Rows && name.equals("pagebreak"))
        {
            Rows rows = (Rows) target;
            // a break above the row; xlPageBreakNone (-4142) removes it
            if (number(value).intValue() == -4142)
                rows.sheet.sheet.removeRowBreak(rows.first - 2);
            else
                rows.sheet.sheet.setRowBreak(rows.first - 2);
            return;
        }
        if (target instanceof Cell && (name.equals("value") || name.equals("formular1c1")))
        {
            write((Cell) target, value);
            return;
        }
        throw new ScriptError("对象不支持此属性: " + name);
    }

    private Sheet active(Application application)
    {
        if (application.activeSheet == null)
            throw new ScriptError("没有打开的工作簿");
        return application.activeSheet;
    }

    private Cell range(Sheet sheet, String address)
    {
        int digits = 0;
        while (digits < address.length() && !Character.isDigit(address.charAt(digits)))
            digits++;
        if (digits == 0 || digits == address.length())
            throw new ScriptError("无效的区域 " + address);
        return new Cell(sheet, Integer.parseInt(address.substring(digits)), column(address.substring(0, digits)));
    }

    /** A column given as its number or its letters (A = 1). */
    private int column(Object column)
    {
        if (column instanceof Double)
            return number(column).intValue();
        int index = 0;
        for (char letter : text(column).trim().toUpperCase().toCharArray())
        {
            if (letter < 'A' || letter > 'Z')
                throw new ScriptError("无效的列 " + column);
            index = index * 26 + (letter - 'A' + 1);
        }
        return index;
    }

    private HSSFCell cell(Cell at, boolean create)
    {
        HSSFRow row = at.sheet.sheet.getRow(at.row - 1);
        if (row == null && create)
            row = at.sheet.sheet.createRow(at.row - 1);
        HSSFCell cell = row == null ? null : row.getCell((short) (at.column - 1));
        if (cell == null && create)
            cell = row.createCell((short) (at.column - 1));
        return cell;
    }

    private Object read(Cell at)
    {
        HSSFCell cell = cell(at, false);
        if (cell == null)
            return null;
        switch (cell.getCellType())
        {
        case HSSFCell.CELL_TYPE_STRING:
            return cell.getRichStringCellValue().getString();
        case HSSFCell.CELL_TYPE_NUMERIC:
            return Double.valueOf(cell.getNumericCellValue());
        case HSSFCell.CELL_TYPE_BOOLEAN:
            return Boolean.valueOf(cell.getBooleanCellValue());
        // A formula cell reads as Empty here, where Excel's Value gives the formula's computed
        // result. Blank cells read as Empty in both.
        default:
            return null;
        }
    }

    /**
     * A string is always stored as text, even when it looks like a number or, written through
     * FormulaR1C1, starts with "=". Excel would store such a value as a number or as a formula.
     */
    private void write(Cell at, Object value)
    {
        HSSFCell cell = cell(at, true);
        if (value == null)
            cell.setCellType(HSSFCell.CELL_TYPE_BLANK);
        else if (value instanceof Double)
            cell.setCellValue(number(value).doubleValue());
        else if (value instanceof Boolean)
            cell.setCellValue(((Boolean) value).booleanValue());
        else
            cell.setCellValue(new HSSFRichTextString(text(value)));
    }

    /** Pastes the copied rows from the top row of the selection on. */
    private void paste(Sheet target)
    {
        Application application = target.workbook.application;
        Rows copied = application.clipboard;
        if (copied == null)
            throw new ScriptError("没有复制的内容可粘贴");
        int top = application.selection instanceof Rows ? ((Rows) application.selection).first
                : application.selection instanceof Cell ? ((Cell) application.selection).row : -1;
        if (top < 1)
            throw new ScriptError("没有粘贴的位置");
        HSSFSheet from = copied.sheet.sheet;
        HSSFSheet to = target.sheet;
        for (int i = 0; i <= copied.last - copied.first; i++)
            copyRow(from.getRow(copied.first - 1 + i), to, top - 1 + i);
        List<Region> merged = new ArrayList<Region>();
        for (int i = 0; i < from.getNumMergedRegions(); i++)
        {
            Region region = from.getMergedRegionAt(i);
            if (region.getRowFrom() >= copied.first - 1 && region.getRowTo() <= copied.last - 1)
                merged.add(region);
        }
        int shift = top - copied.first;
        for (Region region : merged)
            to.addMergedRegion(new Region(region.getRowFrom() + shift, region.getColumnFrom(), region.getRowTo() + shift,
                    region.getColumnTo()));
    }

    private void copyRow(HSSFRow source, HSSFSheet sheet, int index)
    {
        HSSFRow old = sheet.getRow(index);
        if (old != null)
            sheet.removeRow(old);
        if (source == null)
            return;
        HSSFRow row = sheet.createRow(index);
        row.setHeight(source.getHeight());
        for (short c = 0; c < source.getLastCellNum() + 1; c++)
        {
            HSSFCell from = source.getCell(c);
            if (from == null)
                continue;
            HSSFCell to = row.createCell(c);
            to.setCellStyle(from.getCellStyle());
            switch (from.getCellType())
            {
            case HSSFCell.CELL_TYPE_STRING:
                to.setCellValue(from.getRichStringCellValue());
                break;
            case HSSFCell.CELL_TYPE_NUMERIC:
                to.setCellValue(from.getNumericCellValue());
                break;
            case HSSFCell.CELL_TYPE_BOOLEAN:
                to.setCellValue(from.getBooleanCellValue());
                break;
            case HSSFCell.CELL_TYPE_FORMULA:
                // The formula text is copied unchanged, so relative references still point at the
                // source rows, whereas Excel's paste shifts them by the distance the rows moved.
                to.setCellFormula(from.getCellFormula());
                break;
            default:
                break;
            }
        }
    }

    // ---- values ----

    private static boolean truth(Object value)
    {
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue();
        return value != null && number(value).doubleValue() != 0;
    }

    private static Double number(Object value)
    {
        if (value == null)
            return 0.0;
        if (value instanceof Double)
            return (Double) value;
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue() ? -1.0 : 0.0;
        try
        {
            return Double.valueOf(value.toString().trim());
        }
        catch (NumberFormatException e)
        {
            throw new ScriptError("类型不匹配: \"" + value + "\"");
        }
    }

    /** The text of a value as VBScript shows it: whole numbers without a decimal point. */
    private static String text(Object value)
    {
        if (value == null)
            return "";
        if (value instanceof Double)
        {
            double d = ((Double) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d);
        }
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue() ? "True" : "False";
        return value.toString();
    }

    // ---- expressions ----

    /** Reads one statement's tokens: strings, numbers, names and the operators used. */
    private class Parser
    {
        private final List<String> tokens = new ArrayList<String>();
        private int position;

        Parser(String text)
        {
            int i = 0;
            while (i < text.length())
            {
                char c = text.charAt(i);
                if (Character.isWhitespace(c))
                    i++;
                else if (c == '"')
                {
                    StringBuilder literal = new StringBuilder("\"");
                    i++;
                    while (true)
                    {
                        if (i >= text.length())
                            throw new ScriptError("未结束的字符串常量");
                        if (text.charAt(i) == '"')
                        {
                            if (i + 1 < text.length() && text.charAt(i + 1) == '"')
                            {
                                literal.append('"');
                                i += 2;
                                continue;
                            }
                            i++;
                            break;
                        }
                        literal.append(text.charAt(i++));
                    }
                    tokens.add(literal.toString());
                }
                else if (Character.isLetterOrDigit(c) || c == '_')
                {
                    int start = i;
                    while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'
                            || (Character.isDigit(c) && text.charAt(i) == '.')))
                        i++;
                    tokens.add(text.substring(start, i));
                }
                else if ((c == '<' || c == '>') && i + 1 < text.length() && (text.charAt(i + 1) == '=' || text.charAt(i + 1) == '>'))
                {
                    tokens.add(text.substring(i, i + 2));
                    i += 2;
                }
                else if ("()=,.&+-*/<>".indexOf(c) >= 0)
                {
                    tokens.add(String.valueOf(c));
                    i++;
                }
                else
                    throw new ScriptError("无效字符 '" + c + "'");
            }
        }

        private String peek()
        {
            return position < tokens.size() ? tokens.get(position) : null;
        }

        boolean accept(String token)
        {
            if (token.equals(peek()))
            {
                position++;
                return true;
            }
            return false;
        }

        void expect(String token)
        {
            if (!accept(token))
                throw new ScriptError("缺少 '" + token + "'");
        }

        void end()
        {
            if (peek() != null)
                throw new ScriptError("缺少语句结束: '" + peek() + "'");
        }

        String identifier()
        {
            String token = peek();
            if (token == null || !(Character.isLetter(token.charAt(0)) || token.charAt(0) == '_'))
                throw new ScriptError("缺少标识符");
            position++;
            return token;
        }

        /** The arguments after "(", up to and with ")"; an empty one is Empty. */
        List<Object> arguments(Map<String, Object> locals) throws Exception
        {
            List<Object> args = new ArrayList<Object>();
            if (accept(")"))
                return args;
            while (true)
            {
                args.add(",".equals(peek()) || ")".equals(peek()) ? null : expression(locals));
                if (accept(")"))
                    return args;
                expect(",");
            }
        }

        Object expression(Map<String, Object> locals) throws Exception
        {
            Object left = concatenation(locals);
            String op = peek();
            if (op != null && (op.equals("=") || op.equals("<") || op.equals(">") || op.equals("<=") || op.equals(">=")
                    || op.equals("<>")))
            {
                position++;
                Object right = concatenation(locals);
                int order = left instanceof String && right instanceof String ? ((String) left).compareTo((String) right)
                        : Double.compare(number(left), number(right));
                boolean result = op.equals("=") ? order == 0 : op.equals("<") ? order < 0 : op.equals(">") ? order > 0
                        : op.equals("<=") ? order <= 0 : op.equals(">=") ? order >= 0 : order != 0;
                return Boolean.valueOf(result);
            }
            return left;
        }

        Object concatenation(Map<String, Object> locals) throws Exception
        {
            Object value = additive(locals);
            while (accept("&"))
                value = text(value) + text(additive(locals));
            return value;
        }

        Object additive(Map<String, Object> locals) throws Exception
        {
            Object value = term(locals);
            while ("+".equals(peek()) || "-".equals(peek()))
            {
                boolean plus = tokens.get(position++).equals("+");
                Object right = term(locals);
                if (plus && value instanceof String && right instanceof String)
                    value = (String) value + right;
                else
                    value = plus ? number(value) + number(right) : number(value) - number(right);
            }
            return value;
        }

        private Object term(Map<String, Object> locals) throws Exception
        {
            Object value = factor(locals);
            while ("*".equals(peek()) || "/".equals(peek()))
            {
                boolean times = tokens.get(position++).equals("*");
                double right = number(factor(locals));
                // Dividing by zero gives an infinite or NaN Double here, while VBScript stops with
                // a division-by-zero error.
                value = times ? number(value) * right : number(value) / right;
            }
            return value;
        }

        private Object factor(Map<String, Object> locals) throws Exception
        {
            String token = peek();
            if (token == null)
                throw new ScriptError("缺少表达式");
            if (accept("-"))
                return -number(factor(locals));
            if (accept("("))
            {
                Object value = expression(locals);
                expect(")");
                return value;
            }
            if (token.startsWith("\""))
            {
                position++;
                return token.substring(1);
            }
            if (Character.isDigit(token.charAt(0)))
            {
                position++;
                return number(token);
            }
            Object value = chainStart(identifier(), locals);
            while (accept("."))
            {
                String member = identifier();
                value = member(value, member.toLowerCase(), accept("(") ? arguments(locals) : new ArrayList<Object>());
            }
            return value;
        }

        /** A name, called when arguments follow (Chr, or a Sub), else a variable. */
        Object chainStart(String name, Map<String, Object> locals) throws Exception
        {
            if (!accept("("))
                return variable(name, locals);
            List<Object> args = arguments(locals);
            // Chr maps n straight to that UTF-16 code unit, while VBScript's Chr goes through the
            // system code page, so codes from 128 up can give a different character.
            if (name.equalsIgnoreCase("chr") && args.size() == 1)
                return String.valueOf((char) number(args.get(0)).intValue());
            callSub(name, args);
            return null;
        }
    }
}
