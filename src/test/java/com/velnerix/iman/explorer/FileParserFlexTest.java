/*
 * Checks FileParserFlex with ',' as the separator on lines written to a temporary file. Each
 * parseLine call returns the next line's cells as a list, and returns null once the lines run out.
 */
package com.velnerix.iman.explorer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The CSV rule of the classification imports: empty cells count, quoted cells keep separators and quotes. */
public class FileParserFlexTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keepsEmptyAndQuotedCells() throws Exception
    {
        File file = folder.newFile("cells.csv");
        Files.write(file.toPath(), Arrays.asList("a,,b", "a,", ",a", "\"x,y\",z", "\"ab\"\"\",c", "\"a\"\",b\",c"),
                Charset.defaultCharset());
        FileParserFlex parser = new FileParserFlex(file, ',');
        assertEquals(Arrays.asList("a", "", "b"), parser.parseLine());
        // A trailing separator still ends a cell, so "a," gives two cells, the second one empty.
        assertEquals(Arrays.asList("a", ""), parser.parseLine());
        assertEquals(Arrays.asList("", "a"), parser.parseLine());
        assertEquals(Arrays.asList("x,y", "z"), parser.parseLine());
        // In "ab""", the doubled quote inside the quoted cell stands for one literal quote, giving
        // ab".
        assertEquals(Arrays.asList("ab\"", "c"), parser.parseLine());
        // The separator inside "a"",b" stays in the cell because the quote is still open after the
        // doubled quote.
        assertEquals(Arrays.asList("a\",b", "c"), parser.parseLine());
        // null, not an empty list, marks the end of the file.
        assertEquals(null, parser.parseLine());
        parser.close();
    }

    /** An empty quoted cell ends its quote, so the cells after it stay apart. */
    @Test
    public void closesAnEmptyQuotedCell() throws Exception
    {
        File file = folder.newFile("quoted.csv");
        // The empty "" cell must close its quote at once; otherwise the commas after it would be
        // read as part of that cell.
        Files.write(file.toPath(), Arrays.asList("\"P100\",\"\",\"x,y\",\"a\"\"b\""), Charset.defaultCharset());
        FileParserFlex parser = new FileParserFlex(file, ',');
        assertEquals(Arrays.asList("P100", "", "x,y", "a\"b"), parser.parseLine());
        parser.close();
    }
}
