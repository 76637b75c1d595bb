/*
 * Streams worksheet rows as SpreadsheetML cell XML into a separate file, then builds a finished
 * .xlsx by copying a template workbook and splicing those rows into one sheet part. Calls go
 * startRow, then writeCell any number of times, then endRow, repeated for each row. After the last
 * row, close must be called so the buffered writer flushes to the file, and only then
 * writeWorkbook, which reads that file back. The writer tracks the current row and the highest row
 * and column written, and writeWorkbook uses these to rewrite the sheet's dimension range. Rows
 * are never held in memory; only the template sheet text is.
 */
package com.brarara.qianji.dataexport.exportor;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;

import org.apache.poi.ss.util.CellReference;

class XlsxSheetDataWriter implements Closeable {

    /**
     * Excel's limit on characters in one cell; longer text is cut to this length.
     */
    private static final int MAX_CELL_TEXT_LENGTH = 32767;
    /**
     * Each pattern captures an optional namespace prefix such as "x:" in group 1, so the rewritten
     * tags keep the template's prefix.
     */
    private static final Pattern EMPTY_SHEET_DATA =
            Pattern.compile("<(\\w+:)?sheetData\\s*/>");
    private static final Pattern FULL_SHEET_DATA =
            Pattern.compile("<(\\w+:)?sheetData>[\\s\\S]*?</(\\w+:)?sheetData>");
    /**
     * Matches only a self-closing dimension element whose first attribute is ref.
     */
    private static final Pattern DIMENSION =
            Pattern.compile("<(\\w+:)?dimension ref=\"[^\"]*\"\\s*/>");

    private final Writer out;
    /**
     * Zero-based index of the row being written, used for the row number in every cell reference.
     * lastRow and lastCol stay -1 until something is written, and that skips the dimension
     * rewrite.
     */
    private int currentRow = -1;
    private int lastRow = -1;
    private int lastCol = -1;

    /**
     * Creates or truncates the target file at once; the XML is UTF-8 behind a 64 KB buffer.
     */
    public XlsxSheetDataWriter(File sheetXml) throws FileNotFoundException {
        this.out = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(sheetXml), StandardCharsets.UTF_8),
                64 * 1024);
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @SneakyThrows
    public void startRow(int rowIndex, Float heightPt) {
        currentRow = rowIndex;
        lastRow = Math.max(lastRow, rowIndex);
        out.write("<row r=\"");
        out.write(String.valueOf(rowIndex + 1));
        out.write('"');
        if (heightPt != null) {
            out.write(" ht=\"");
            out.write(String.valueOf(heightPt));
            out.write("\" customHeight=\"1\"");
        }
        out.write('>');
    }

    @SneakyThrows
    public void writeCell(int columnIndex, Object value) {
        // A null value writes no c element at all, so the cell stays empty in the sheet.
        if (value == null) {
            return;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            // NaN and the infinities cannot be numeric cell values, so they fall through and are
            // written as the text "NaN" or "Infinity". Finite numbers go through Double.toString,
            // so an Integer 5 becomes "5.0".
            if (!Double.isNaN(number) && !Double.isInfinite(number)) {
                writeCellStart(columnIndex, null);
                out.write("<v>");
                out.write(Double.toString(number));
                out.write("</v></c>");
                return;
            }
        }
        String text = value.toString();
        // Cutting here can split a surrogate pair; writeEscaped then drops the dangling high
        // surrogate.
        if (text.length() > MAX_CELL_TEXT_LENGTH) {
            text = text.substring(0, MAX_CELL_TEXT_LENGTH);
        }
        // Inline strings avoid the shared string table, so no other workbook part has to change.
        writeCellStart(columnIndex, "inlineStr");
        out.write("<is><t xml:space=\"preserve\">");
        writeEscaped(text);
        out.write("</t></is></c>");
    }

    @SneakyThrows
    public void endRow() {
        out.write("</row>");
    }

    /**
     * Copies every template entry, in template order, into output, which is overwritten. Each new
     * ZipEntry carries only the name, so sizes and compression are recomputed. The entry whose
     * name equals sheetPartName exactly, such as "xl/worksheets/sheet1.xml", is rebuilt by
     * writeSheet. If no entry matches, the output is a plain copy without the rows.
     */
    public void writeWorkbook(File templateXlsx, String sheetPartName, File sheetXml, File output)
            throws IOException {
        try (ZipFile zip = new ZipFile(templateXlsx);
             ZipOutputStream zipOut = new ZipOutputStream(
                     new BufferedOutputStream(new FileOutputStream(output), 64 * 1024))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                zipOut.putNextEntry(new ZipEntry(entry.getName()));
                try (InputStream in = zip.getInputStream(entry)) {
                    if (entry.getName().equals(sheetPartName)) {
                        String templateSheet = readAll(in);
                        writeSheet(templateSheet, sheetXml, zipOut);
                    } else {
                        copy(in, zipOut);
                    }
                }
                zipOut.closeEntry();
            }
        }
    }

    private void writeCellStart(int columnIndex, String type) throws IOException {
        // lastCol grows only when a cell is actually written, so null values do not widen the
        // dimension.
        lastCol = Math.max(lastCol, columnIndex);
        out.write("<c r=\"");
        // Column 0 in row 0 gives "A1", and column 27 in row 4 gives "AB5".
        out.write(CellReference.convertNumToColString(columnIndex));
        out.write(String.valueOf(currentRow + 1));
        out.write('"');
        if (type != null) {
            out.write(" t=\"");
            out.write(type);
            out.write('"');
        }
        out.write('>');
    }

    /**
     * Escapes markup characters and drops characters XML 1.0 forbids: controls below 0x20 other
     * than tab, LF and CR, unpaired surrogates, U+FFFE and U+FFFF.
     */
    private void writeEscaped(String text) throws IOException {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.write("&amp;");
                    break;
                case '<':
                    out.write("&lt;");
                    break;
                case '>':
                    out.write("&gt;");
                    break;
                case '"':
                    out.write("&quot;");
                    break;
                case '\t':
                case '\n':
                case '\r':
                    out.write(c);
                    break;
                default:
                    // unpaired surrogates are dropped
                    if (Character.isHighSurrogate(c)) {
                        // A valid pair is written as both chars and the index skips past the low
                        // half. A high surrogate with no low half after it is skipped, and a lone
                        // low surrogate is filtered just below.
                        if (i + 1 < length && Character.isLowSurrogate(text.charAt(i + 1))) {
                            out.write(c);
                            out.write(text.charAt(++i));
                        }
                        break;
                    }
                    if (c >= 0x20 && !Character.isLowSurrogate(c) &&
                            c != 0xFFFE && c != 0xFFFF) {
                        out.write(c);
                    }
                    break;
            }
        }
    }

    private void writeSheet(String templateSheet, File sheetXml, OutputStream out) throws IOException {
        String sheet = templateSheet;
        // The dimension is rewritten only after at least one cell was written. For example,
        // lastCol 2 and lastRow 9 give "A1:C10". A template without a matching dimension element
        // is left unchanged.
        if (lastRow >= 0 && lastCol >= 0) {
            Matcher dimensionMatcher = DIMENSION.matcher(sheet);
            if (dimensionMatcher.find()) {
                String dimensionPrefix = dimensionMatcher.group(1) == null ? "" : dimensionMatcher.group(1);
                String ref = "A1:" + CellReference.convertNumToColString(lastCol) + (lastRow + 1);
                sheet = sheet.substring(0, dimensionMatcher.start()) +
                        '<' + dimensionPrefix + "dimension ref=\"" + ref + "\"/>" +
                        sheet.substring(dimensionMatcher.end());
            }
        }

        // The self-closing form is tried first. Otherwise the full element is matched lazily up to
        // the first closing tag, and any rows the template had there are discarded.
        Matcher matcher = EMPTY_SHEET_DATA.matcher(sheet);
        if (!matcher.find()) {
            matcher = FULL_SHEET_DATA.matcher(sheet);
            if (!matcher.find()) {
                throw new IOException("模板 sheet 中找不到 sheetData");
            }
        }
        // The prefix from the opening tag is reused for both the new opening and closing tags.
        String prefix = matcher.group(1) == null ? "" : matcher.group(1);

        // The output is the template text before sheetData, then the streamed rows copied byte for
        // byte, then the rest of the template, all as UTF-8.
        out.write(sheet.substring(0, matcher.start()).getBytes(StandardCharsets.UTF_8));
        out.write(("<" + prefix + "sheetData>").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = new FileInputStream(sheetXml)) {
            copy(in, out);
        }
        out.write(("</" + prefix + "sheetData>").getBytes(StandardCharsets.UTF_8));
        out.write(sheet.substring(matcher.end()).getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // Decodes the whole entry as UTF-8 in memory.
        return out.toString("UTF-8");
    }
}
