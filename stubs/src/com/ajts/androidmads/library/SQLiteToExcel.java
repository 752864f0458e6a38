// Stand-in for SQLiteToExcel (com.ajts.androidmads.library): writes every table of an app database
// into one .xls workbook through Apache POI's HSSF, one sheet per table with the column names in
// the first row and each value as text (BLOB cells are left empty). Runs on the calling thread.
package com.ajts.androidmads.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class SQLiteToExcel {
    private final Context context;
    private final String dbName;
    private final String exportPath;

    public SQLiteToExcel(Context context, String dbName, String exportPath) {
        this.context = context;
        this.dbName = dbName;
        this.exportPath = exportPath;
    }

    /**
     * Listener callbacks here run directly on the caller's thread before this method returns. The
     * library does the export on a worker thread and posts its callbacks to the main looper, so UI
     * code in them is only safe when this is called from the main thread.
     */
    public void exportAllTables(String fileName, ExportListener listener) {
        listener.onStart();
        File file = new File(exportPath, fileName);
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
             HSSFWorkbook workbook = new HSSFWorkbook()) {
            try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                    + " AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null)) {
                while (tables.moveToNext()) {
                    String table = tables.getString(0);
                    try (Cursor rows = db.query("\"" + table.replace("\"", "\"\"") + "\"", null, null, null, null, null, null)) {
                        Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(table));
                        Row header = sheet.createRow(0);
                        for (int c = 0; c < rows.getColumnCount(); c++) header.createCell(c).setCellValue(rows.getColumnName(c));
                        while (rows.moveToNext()) {
                            Row row = sheet.createRow(rows.getPosition() + 1);
                            for (int c = 0; c < rows.getColumnCount(); c++) {
                                if (rows.getType(c) != Cursor.FIELD_TYPE_BLOB) row.createCell(c).setCellValue(rows.getString(c));
                            }
                        }
                    }
                }
            }
            try (OutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
        } catch (Exception e) {
            listener.onError(e);
            return;
        }
        listener.onCompleted(file.getPath());
    }

    public interface ExportListener {
        void onStart();

        void onCompleted(String filePath);

        void onError(Exception e);
    }
}
