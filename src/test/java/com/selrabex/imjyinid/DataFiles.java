package com.selrabex.imjyinid;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import java.io.File;
import java.io.FileOutputStream;

/** Data files that the data and file tests make: spreadsheets written with POI. */
public final class DataFiles {
    private DataFiles() {
    }

    /** one sheet, the first row the column names */
    public static File sheet(Workbook book, File file, String[][] rows) throws Exception {
        Sheet sheet = book.createSheet();
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                row.createCell(c).setCellValue(rows[r][c]);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        book.close();
        return file;
    }
}
