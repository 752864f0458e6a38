/*
 * Writes one student's fee payments for a date range to a fixed PDF file and returns that file.
 * The header paragraphs come first, then a seven-column table filled from the fees adapter's
 * cursor with a running total, then the total line. The cursor and adapter are closed in an inner
 * finally and the output stream in an outer one, so both are released when a step throws.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.util.MyFunctions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A student's fee payments between two dates, with the total paid, as
 * /TCMS/Reports/Earning Reports/FeesHistory.pdf (the fees tab's "Export PDF" and "Share").
 */
public class FeesHistoryReportPDF {
    public Context context;
    /**
     * Opened from the "TuitionClassManagementSystem" preferences file, and used here only to read
     * the academy name for the first line.
     */
    public SharedPreferences preferences;

    public FeesHistoryReportPDF(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    public File createReport(String studentName, String studentId, String fromDate, String toDate) throws DocumentException, FileNotFoundException {
        File folder = new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports/Earning Reports");
        folder.mkdirs();
        // The name is fixed, so every report overwrites the previous FeesHistory.pdf.
        File file = new File(folder, "FeesHistory.pdf");
        Document document = new Document();
        FileOutputStream out = new FileOutputStream(file);
        try {
            PdfWriter.getInstance(document, out);
            document.open();
            // When no academy name is stored, this adds an empty paragraph.
            document.add(new Paragraph(preferences.getString("user_academy_name", "")));
            document.add(new Paragraph("Fees History : " + studentName + " (Student ID : " + studentId + ")"));
            // Seven header cells match the seven addCell calls per record, which keeps the cells
            // aligned in rows.
            PdfPTable table = new PdfPTable(7);
            table.setWidthPercentage(100);
            for (String head : new String[]{"ID", "From", "To", "Amount", "Discount", "Mode", "Entry Date/Time"}) {
                table.addCell(head);
            }
            double total = 0;
            // The open() call returns the adapter itself, which allows the chained assignment.
            FeesRegisterDbAdapter fees = new FeesRegisterDbAdapter(context).open();
            Cursor c = null;
            try {
                c = fees.showStudentFeesDetailsDate(studentId, fromDate, toDate);
                while (c.moveToNext()) {
                    // The "0" prefix turns an empty value into "0", so amount "500" with an empty
                    // discount adds 500 - 0 = 500. "250" becomes "0250", which still parses as
                    // 250.
                    total += Double.parseDouble("0" + c.getString(c.getColumnIndex("amount"))) - Double.parseDouble("0" + c.getString(c.getColumnIndex("discount")));
                    table.addCell(c.getString(c.getColumnIndex("fees_id")));
                    table.addCell(MyFunctions.formatDateApp(c.getString(c.getColumnIndex("fees_from_date")), context));
                    table.addCell(MyFunctions.formatDateApp(c.getString(c.getColumnIndex("fees_to_date")), context));
                    table.addCell(c.getString(c.getColumnIndex("amount")));
                    table.addCell(c.getString(c.getColumnIndex("discount")));
                    table.addCell(c.getString(c.getColumnIndex("payment_mode")));
                    table.addCell(MyFunctions.formatDateTimeApp(c.getString(c.getColumnIndex("added_datetime")), context));
                }
            } finally {
                // The cursor stays null if the query throws, so it is closed only when it was
                // obtained. The adapter is closed in every case.
                if (c != null) {
                    c.close();
                }
                fees.close();
            }
            document.add(table);
            // The total is amount minus discount summed over all rows shown, for example 500 +
            // (300 - 50) = 750.0.
            document.add(new Paragraph("Total Paid : " + total));
            document.close();
        } finally {
            try {
                // Errors while closing the stream are ignored, and the file is returned as it
                // stands.
                out.close();
            } catch (IOException ignored) {
            }
        }
        return file;
    }
}
