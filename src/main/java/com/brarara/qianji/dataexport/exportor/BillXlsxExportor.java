/*
 * Builds an XLSX workbook of bills and writes it to the output file. Row 0 holds the column
 * titles, and each bill that yields export data gets the next row. When image embedding is on,
 * each bill's images are downloaded and drawn as pictures inside column 17. That column's text is
 * kept only when no image downloaded, or reduced to the URLs that failed. Download progress is
 * reported against a total counted over all bills before any row is built. The shared ZipPackage
 * temp-file flag is switched on for the export and restored afterwards, and the workbook is closed
 * by reverting rather than re-saving.
 */
package com.brarara.qianji.dataexport.exportor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brarara.qianji.data.model.Bill;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.ZipPackage;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import app.ui.dialog.CollectionUtils;

class BillXlsxExportor extends BaseBillExportor {

    /**
     * Column that holds the bill's newline-separated image URLs as text; when images are embedded,
     * the pictures are drawn here instead.
     */
    private static final int IMAGE_COLUMN_INDEX = 17;
    /**
     * Height in points given to any row that receives at least one picture, so the thumbnails have
     * vertical room.
     */
    private static final float IMAGE_ROW_HEIGHT = 185f;
    /**
     * Anchor offsets are measured in EMUs, and 9525 EMUs equal one pixel at 96 DPI, so pixel sizes
     * are multiplied by this.
     */
    private static final int EMU_PER_PIXEL = 9525;
    /**
     * Longest side, in pixels, of a displayed picture; both dimensions are scaled to fit a square
     * of this size.
     */
    private static final int THUMBNAIL_MAX_PX = 240;
    private static final int IMAGE_GAP_PX = 4;

    /**
     * A null value stays null rather than becoming "null", so the TextUtils.isEmpty checks treat a
     * missing value as no text.
     */
    private static String asExportString(Object value) {
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    /**
     * Splits the newline-separated URL text and keeps each non-empty URL that has no downloaded
     * image, then joins them again with newlines. It returns null when the input is empty or
     * nothing failed. For example, "a\nb\n\nc" with a and c downloaded gives "b". A failed URL
     * listed twice is kept twice.
     */
    private String buildFailedUrls(String rawUrls, List<BillImageDownloader.DownloadedImage> downloaded) {
        if (TextUtils.isEmpty(rawUrls)) {
            return null;
        }

        Set<String> downloadedSet = new HashSet<>();
        for (BillImageDownloader.DownloadedImage image : downloaded) {
            downloadedSet.add(image.url);
        }

        List<String> failed = new ArrayList<>();
        for (String url : rawUrls.split("\n")) {
            if (!TextUtils.isEmpty(url) && !downloadedSet.contains(url)) {
                failed.add(url);
            }
        }
        if (failed.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < failed.size(); i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(failed.get(i));
        }
        return sb.toString();
    }

    /**
     * Reads only the image bounds, because inJustDecodeBounds skips allocating pixels. It then
     * scales both sides by one factor so the larger side becomes 240, which enlarges small images
     * too: 1000x500 gives scale 0.24 and 240x120, and 100x50 also gives 240x120. Empty or
     * undecodable bytes fall back to 240x240. The max(1, …) keeps extreme ratios from collapsing:
     * 10000x10 would round its height to 0 and gets 1.
     */
    private static int[] calcDisplaySize(byte[] jpegBytes) {
        if (jpegBytes == null || jpegBytes.length == 0) {
            return new int[]{THUMBNAIL_MAX_PX, THUMBNAIL_MAX_PX};
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        if (width <= 0 || height <= 0) {
            return new int[]{THUMBNAIL_MAX_PX, THUMBNAIL_MAX_PX};
        }
        float scale = Math.min((float) THUMBNAIL_MAX_PX / width, (float) THUMBNAIL_MAX_PX / height);
        int displayWidth = Math.max(1, Math.round(width * scale));
        int displayHeight = Math.max(1, Math.round(height * scale));
        return new int[]{displayWidth, displayHeight};
    }

    /**
     * 通过 revert 关闭工作簿包并逐个关闭其部件，避免关闭时再次保存包内容。
     */
    public static void closeWithoutMemoryResave(XSSFWorkbook wb) {
        if (wb == null) {
            return;
        }

        // Each step has its own try block, so a failure while listing parts, reverting or closing
        // one part does not stop the remaining steps.
        List<PackagePart> parts = new ArrayList<>();
        try {
            for (Object part : wb.getPackage().getParts()) {
                parts.add((PackagePart) part);
            }
        } catch (Exception e) {
            // ignore
        }

        try {
            wb.getPackage().revert();
        } catch (Exception e) {
            // ignore
        }

        for (PackagePart part : parts) {
            try {
                part.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * One downloader is reused for every bill of an export.
     */
    private final BillImageDownloader imageDownloader = new BillImageDownloader();
    private final ExportProgressListener progressListener;
    private final boolean embedImages;
    /**
     * The two counters are reset at the start of each export. totalImages is the number of
     * downloadable URLs across all bills, and downloadedImages is how many of them have been
     * attempted so far.
     */
    private int totalImages;
    private int downloadedImages;

    /**
     * progressListener may be null; every progress callback checks for it.
     */
    public BillXlsxExportor(String outputPath, ExportProgressListener progressListener,
                            boolean embedImages) {
        super(outputPath);
        this.progressListener = progressListener;
        this.embedImages = embedImages;
    }

    @Override
    public boolean export(Context context, List<Bill> bills) {
        // Counts the downloadable URLs of every bill before building any row, so the first
        // progress report already has the full total.
        totalImages = 0;
        for (Bill bill : bills) {
            if (CollectionUtils.isNotEmpty(bill.getImages())) {
                totalImages += BillImageDownloader.countDownloadableUrls(bill.getImages());
            }
        }
        downloadedImages = 0;

        // The flag is static and global in ZipPackage. The old value is saved and put back in the
        // finally block, whether the export succeeds, returns false or rethrows.
        boolean oldUseTempFilePackageParts = ZipPackage.useTempFilePackageParts();
        ZipPackage.setUseTempFilePackageParts(true);
        XSSFWorkbook workbook = null;
        try {
            workbook = new XSSFWorkbook();
            Sheet sheet = workbook.createSheet("账单");
            String[] columnTitle = Bill.getCsvTitle();

            Row headerRow = sheet.createRow(0);
            for (int i = 0; i < columnTitle.length; i++) {
                headerRow.createCell(i).setCellValue(columnTitle[i]);
            }
            // Column width is set in 1/256ths of a character, so 12800 is 50 characters; this
            // leaves room for the thumbnails or the URL text.
            sheet.setColumnWidth(IMAGE_COLUMN_INDEX, 12800);

            Drawing<?> drawing = null;
            // Row 0 is the header. The index only advances for bills whose export row is non-null,
            // so skipped bills leave no blank rows.
            int rowIndex = 1;
            // This cache is handed to the downloader for every bill. Entries are removed once
            // their image has been embedded, so it does not keep every image of the export.
            Map bitmapCache = new ConcurrentHashMap<>();
            for (Bill bill : bills) {
                Object[] rowData = Bill.toExportRow(context, bill);
                if (rowData == null) {
                    continue;
                }

                Row row = sheet.createRow(rowIndex);
                for (int column = 0; column < rowData.length; column++) {
                    // The image column is left empty here when it will be handled by embedding; it
                    // may be filled below with fallback or failed-URL text.
                    if (column == IMAGE_COLUMN_INDEX && embedImages && CollectionUtils.isNotEmpty(bill.getImages())) {
                        continue;
                    }
                    setExportCellValue(row, column, rowData[column]);
                }

                if (embedImages && CollectionUtils.isNotEmpty(bill.getImages())) {
                    ArrayList<String> images = bill.getImages();
                    if (CollectionUtils.isNotEmpty(images)) {
                        // The count before this bill is captured for the callback. Progress is
                        // then that base plus the current count, and the total is never less than
                        // that base plus this bill's own total.
                        final int baseDownloaded = downloadedImages;
                        List<BillImageDownloader.DownloadedImage> downloaded = imageDownloader.downloadAll(
                                context, images, (current, total) -> {
                                    if (progressListener != null) {
                                        progressListener.onProgress(baseDownloaded + current, Math.max(totalImages, baseDownloaded + total));
                                    }
                                }, bitmapCache);
                        // Advances by the number of URLs attempted, not the number that succeeded,
                        // so progress for the next bill starts after every URL of this one.
                        downloadedImages += BillImageDownloader.countDownloadableUrls(images);
                        // When no image downloaded, the cell keeps the original URL text, if there
                        // is any, instead of pictures.
                        if (downloaded.isEmpty()) {
                            String imageText = asExportString(rowData[IMAGE_COLUMN_INDEX]);
                            if (!TextUtils.isEmpty(imageText)) {
                                row.createCell(IMAGE_COLUMN_INDEX).setCellValue(imageText);
                            }
                        } else {
                            row.setHeightInPoints(IMAGE_ROW_HEIGHT);
                            // One drawing patriarch per sheet is created on first use and shared
                            // by every later row.
                            if (drawing == null) {
                                drawing = sheet.createDrawingPatriarch();
                            }
                            embedImages(workbook, drawing, rowIndex, downloaded);
                            // This runs after embedImages, which still reads jpegBytes; afterwards
                            // the cache entry is dropped and the bytes are released to limit
                            // memory.
                            for (BillImageDownloader.DownloadedImage image : downloaded) {
                                bitmapCache.remove(image.url);
                                image.releaseBytes();
                            }

                            // When only some images downloaded, the cell lists just the URLs that
                            // failed, beneath the pictures.
                            String failedUrls = buildFailedUrls(asExportString(rowData[IMAGE_COLUMN_INDEX]), downloaded);
                            if (!TextUtils.isEmpty(failedUrls)) {
                                row.createCell(IMAGE_COLUMN_INDEX).setCellValue(failedUrls);
                            }
                        }
                    }
                }
                rowIndex++;
            }

            // outputFile comes from the base class. The stream is closed in finally even when the
            // write throws, and that exception then reaches the catch blocks below.
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
            try {
                workbook.write(out);
                out.flush();
            } finally {
                out.close();
            }

            closeWithoutMemoryResave(workbook);
            return true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            closeWithoutMemoryResave(workbook);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            closeWithoutMemoryResave(workbook);
            return false;
        } catch (Error e) {
            closeWithoutMemoryResave(workbook);
            throw e;
        } finally {
            ZipPackage.setUseTempFilePackageParts(oldUseTempFilePackageParts);
        }
    }

    /**
     * Lays the pictures left to right inside the single cell at column 17 of the given row, since
     * every anchor starts and ends in that same cell. Each picture sits 2 px from the top, and the
     * next one starts after the previous width plus a 4 px gap. For example, widths 240 and 120
     * give x ranges 0–240 and 244–364 px. Images with no bytes are skipped without leaving a gap.
     */
    private void embedImages(Workbook workbook, Drawing<?> drawing,
                             int rowIndex, List<BillImageDownloader.DownloadedImage> downloaded) {
        CreationHelper helper = workbook.getCreationHelper();
        int anchorDx = 0;
        for (BillImageDownloader.DownloadedImage image : downloaded) {
            byte[] sourceBytes = image.jpegBytes;
            if (sourceBytes == null || sourceBytes.length == 0) {
                continue;
            }

            int[] size = calcDisplaySize(sourceBytes);
            int displayWidth = size[0];
            int displayHeight = size[1];

            int pictureIndex = workbook.addPicture(image.jpegBytes, Workbook.PICTURE_TYPE_JPEG);
            ClientAnchor anchor = helper.createClientAnchor();
            anchor.setCol1(IMAGE_COLUMN_INDEX);
            anchor.setRow1(rowIndex);
            anchor.setCol2(IMAGE_COLUMN_INDEX);
            anchor.setRow2(rowIndex);
            anchor.setDx1(anchorDx * EMU_PER_PIXEL);
            anchor.setDy1(2 * EMU_PER_PIXEL);
            anchor.setDx2((anchorDx + displayWidth) * EMU_PER_PIXEL);
            anchor.setDy2((2 + displayHeight) * EMU_PER_PIXEL);
            // MOVE_DONT_RESIZE is set only when the anchor is an XSSFClientAnchor. It lets the
            // picture follow its cell when rows or columns move, while keeping its size.
            if (anchor instanceof XSSFClientAnchor) {
                ((XSSFClientAnchor) anchor).setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);
            }
            drawing.createPicture(anchor, pictureIndex);
            anchorDx += displayWidth + IMAGE_GAP_PX;
        }
    }

    /**
     * A null value creates no cell at all. Any Number is stored as a numeric double, and every
     * other value is stored as its toString text.
     */
    private static void setExportCellValue(Row row, int column, Object value) {
        if (value == null) {
            return;
        }

        Cell cell = row.createCell(column);
        if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else {
            cell.setCellValue(value.toString());
        }
    }
}
