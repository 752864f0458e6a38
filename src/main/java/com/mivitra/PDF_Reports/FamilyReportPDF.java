/*
 * Builds a PDF listing each family, meaning rows grouped by the student adapter's family query,
 * with its admission count and the fees earned from it, and writes it to a fixed file on external
 * storage. createReport creates the folders, opens an iText Document on a file stream, draws a
 * logo and academy contact lines from shared preferences, then adds the table from
 * createDataTable. createDataTable fills totalEarning as a side effect, and createReport prints
 * that total only after adding the table, so that order must be kept. A RedBorder page event draws
 * two nested boxes on each page as iText finishes it, and the stream is closed in a finally block.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

public class FamilyReportPDF {
    public static Font smallFont = new Font(Font.FontFamily.HELVETICA, 18);
    public static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD);
    public static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 19);
    public static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 15);
    public static Font smallBold_2 = new Font(Font.FontFamily.TIMES_ROMAN, 13);
    public static Font tableFont = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.BOLD);
    public static Font tableFontCell = new Font(Font.FontFamily.TIMES_ROMAN, 7);

    public Context context;
    public SharedPreferences preferences;
    /**
     * Running sum of the income column. It is reset and filled by createDataTable, so it holds a
     * meaningful value only after that method has run.
     */
    public double totalEarning = 0;

    public FamilyReportPDF(Context context) {
        this.context = context;
        // The same preferences file supplies the academy name, address, mail and mobile shown in
        // the header.
        preferences = this.context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }


    public PdfPTable createDataTable() throws DocumentException {
        PdfPTable table = new PdfPTable(6);
        // Widths are relative and add up to 6.0, so S.N gets 0.5 / 6 of the width (about 8%) and
        // Parent's Name gets 1.5 / 6 (25%).
        table.setWidths(new float[]{0.5f, 1.5f, 1.2f, 1.2f, .7f, .9f});
        table.setWidthPercentage(100);

        // With six columns, these first six cells form the header row, and each later group of six
        // addCell calls forms one data row.
        table.addCell("S.N");
        table.addCell("Parent's Name");
        table.addCell("Address");
        table.addCell("Mobile Number");
        table.addCell("Total Admission");
        table.addCell("Total Income");

        // Both adapters are opened before the query and closed after the loop, because each row
        // needs a lookup in the fee register.
        StudentDetailsDbAdapter studentAdapter = new StudentDetailsDbAdapter(context);
        studentAdapter.open();
        FeesRegisterDbAdapter feesAdapter = new FeesRegisterDbAdapter(context);
        feesAdapter.open();

        String p_name, address, mobile, total_admission;
        double total_income;

        // Columns are read by position: 0 is the parent name, 1 the address, 2 the mobile number
        // and 3 the admission count.
        Cursor cursor = studentAdapter.getStudentsFamilyGroup();
        int i = 1;
        // The total is reset here so that calling this method a second time does not add onto the
        // previous sum.
        totalEarning =0;
        while (cursor.moveToNext()) {
            p_name = cursor.getString(0);
            address = cursor.getString(1);
            mobile = cursor.getString(2);
            total_admission = cursor.getString(3);

            // The serial number starts at 1 and follows cursor order, so the third row gets "3".
            table.addCell(i + "");
            table.addCell(p_name);
            table.addCell(address);
            table.addCell(mobile);
            table.addCell(total_admission);

            // The mobile number read from the cursor is the key for the family's fee total. The
            // amount is added to the running total and printed in double form, for example 1500.0.
            total_income = feesAdapter.getTotalFamilyEarning(mobile);
            totalEarning += total_income;
            table.addCell(total_income + "");

            i++;
        }

        // The cursor is closed before the adapters that produced it.
        cursor.close();
        feesAdapter.close();
        studentAdapter.close();
        return table;
    }


    /**
     * Returns the written file. Each call overwrites FamilyReport.pdf. mkdir creates only the last
     * path component, so each level is made in turn; its result is ignored, which is harmless when
     * the folder already exists.
     */
    public File createReport() throws DocumentException, FileNotFoundException {
        new File(Environment.getExternalStorageDirectory() + "/TCMS").mkdir();
        new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports").mkdir();
        File f = new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports/Earning Reports");
        f.mkdir();
        File file_open = new File(f, "FamilyReport.pdf");
        // The stream is opened before the try block so that the finally block can close it. If the
        // folder could not be made, FileNotFoundException propagates to the caller.
        OutputStream file = new FileOutputStream(file_open);
        try {

        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, file);
        // The page event is registered before open so that the first page also gets the border.
        writer.setPageEvent(new RedBorder());
        document.open();

        // Academy picture if present, otherwise the bundled logo
        URL url = FamilyReportPDF.class.getResource("/res/drawable/logo.png");
        File academyDir = new File(Environment.getExternalStorageDirectory() + "/TCMS/Academy");
        File file_img = new File(academyDir, "academy.jpg");
        Image image = null;
        if (file_img.exists()) {
            try {
                image = Image.getInstance(file_img.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (image != null) {
                // Scaled to 50 x 50 points and placed absolutely at (35, 750). On the default A4
                // page, which is 842 points high, that is near the top-left corner, beside the
                // header text.
                image.scaleAbsolute(50, 50);
                image.setAbsolutePosition(35, 750);
                document.add(image);
            }
        } else {
            try {
                image = Image.getInstance(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            image.scaleAbsolute(50, 50);
            image.setAbsolutePosition(35, 750);
            document.add(image);
        }

        // One full-width column with no borders, so the three header lines stack centered down the
        // page.
        PdfPTable pdfPTable = new PdfPTable(1);
        pdfPTable.setWidthPercentage(100);

        PdfPCell pdfCell = new PdfPCell(new Phrase(preferences.getString("user_academy_name", ""), catFont));
        pdfCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfCell.setBorder(PdfPCell.NO_BORDER);
        pdfPTable.addCell(pdfCell);

        PdfPCell pdfPCell_2 = new PdfPCell(new Phrase("Address : " + preferences.getString("user_academy_address", "") + "\nEmail : "
                + preferences.getString("use_mail", "")));
        pdfPCell_2.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfPCell_2.setBorder(PdfPCell.NO_BORDER);

        pdfPTable.addCell(pdfPCell_2);
        PdfPCell pdfPCell_3 = new PdfPCell(new Phrase("Contact Number : " + preferences.getString("user_mobile", "")));
        pdfPCell_3.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfPCell_3.setBorder(PdfPCell.NO_BORDER);
        pdfPTable.addCell(pdfPCell_3);

        document.add(pdfPTable);

        // Adding Space
        Paragraph preface = new Paragraph(new Paragraph("  ", subFont));
        preface.setAlignment(Element.ALIGN_CENTER);
        document.add(preface);

        Paragraph details = new Paragraph("Families Report");
        document.add(details);
        document.add(new Paragraph(" "));

        details = new Paragraph("Data Table");
        document.add(details);
        document.add(new Paragraph(" "));

        // This call runs the database queries and sets totalEarning, which the next line reads.
        document.add(createDataTable());

        document.add(new Paragraph("Total Amount : " + totalEarning));

        // Closing the document writes out the PDF. The return then runs the finally block, which
        // closes the stream.
        document.close();
        return file_open;
        } finally {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws two boxes inset 10 and 14 points from the page edge. On A4 (595 x 842), the outer box
     * spans (10,10) to (585,832) and the inner one spans (14,14) to (581,828).
     */
    public class RedBorder extends PdfPageEventHelper {

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte cb = writer.getDirectContent();
            float x = document.getPageSize().getWidth() - 10;
            float y = document.getPageSize().getHeight() - 10;
            float x1 = document.getPageSize().getWidth() - 14;
            float y1 = document.getPageSize().getHeight() - 14;
            Rectangle r1 = new Rectangle(10, 10, x, y);
            Rectangle r2 = new Rectangle(14, 14, x1, y1);

            r1.setBorder(Rectangle.BOX);
            r1.setBorderWidth(1);
            r1.setBorderColor(BaseColor.BLACK);
            r1.setUseVariableBorders(true);
            r2.setBorder(Rectangle.BOX);
            r2.setBorderWidth(1);
            r2.setBorderColor(BaseColor.BLACK);
            r2.setUseVariableBorders(true);

            cb.rectangle(r1);
            cb.rectangle(r2);
        }
    }
}
