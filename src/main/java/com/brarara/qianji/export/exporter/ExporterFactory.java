/*
 * Picks the writer for an export and formats CSV lines. Callers pass bills to startExport once per
 * page, then call finishExport once. The CSV writer streams each page to disk as it arrives. The
 * JSON writer keeps every bill in memory and writes the whole array only in finishExport.
 */
package com.brarara.qianji.export.exporter;

import com.brarara.qianji.data.model.Bill;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Export type 1 (report) writes CSV rows in the columns of Bill.getCsvTitle, behind a UTF-8 BOM
 * so spreadsheet programs read the Chinese text; other types (list) write a JSON array of
 * Bill.toExportJson objects.
 */
public final class ExporterFactory {

    private ExporterFactory() {
    }

    public static Exporter newInstance(int exportType, String path) {
        // Any type other than 1, for example 0 or 2, gets the JSON writer.
        return exportType == 1 ? new CsvExporter(new File(path)) : new JsonExporter(new File(path));
    }

    /** One CSV line: fields with a comma, quote or line break are quoted, quotes doubled; null is empty. */
    public static String csvLine(String[] fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            String field = fields[i] == null ? "" : fields[i];
            // For example, the field say "hi", ok is written as "say ""hi"", ok". A field without
            // these characters, such as 12.5, is written unchanged.
            if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
                sb.append('"').append(field.replace("\"", "\"\"")).append('"');
            } else {
                sb.append(field);
            }
        }
        // Every line, the header included, ends with CRLF.
        return sb.append("\r\n").toString();
    }

    static final class CsvExporter implements Exporter {
        private final File file;
        private Writer writer;

        CsvExporter(File file) {
            this.file = file;
        }

        @Override
        public boolean startExport(List<Bill> bills) {
            try {
                // The file is opened on the first call only, so the BOM and title row are written
                // once, before the first page.
                if (writer == null) {
                    file.getParentFile().mkdirs();
                    writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                    // U+FEFF is written in UTF-8 as the bytes EF BB BF at the start of the file.
                    writer.write('\uFEFF');
                    writer.write(csvLine(Bill.getCsvTitle()));
                }
                if (bills != null) {
                    for (Bill bill : bills) {
                        writer.write(csvLine(Bill.toExportCsv(bill)));
                    }
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public boolean finishExport() {
            try {
                // If no page was ever added, startExport(null) still creates the file with the BOM
                // and header. An empty export therefore yields a header-only CSV.
                if (writer == null && !startExport(null)) {
                    return false;
                }
                writer.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    static final class JsonExporter implements Exporter {
        private final File file;
        /**
         * Grows with the whole export, not one page, until finishExport writes it out.
         */
        private final JsonArray array = new JsonArray();

        JsonExporter(File file) {
            this.file = file;
        }

        @Override
        public boolean startExport(List<Bill> bills) {
            if (bills != null) {
                for (Bill bill : bills) {
                    JsonObject json = Bill.toExportJson(bill);
                    // Bills for which toExportJson returns null are left out of the array.
                    if (json != null) {
                        array.add(json);
                    }
                }
            }
            return true;
        }

        @Override
        public boolean finishExport() {
            file.getParentFile().mkdirs();
            // Rewrites the file from the start with the complete array. try-with-resources closes
            // the writer whether writing succeeds or fails.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                writer.write(array.toString());
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
