/*
 * Writes a one-page style fee receipt PDF for a given receipt id. createReport first calls
 * GetFeesInfo, which loads the receipt row into public fields and computes the net amount
 * d_amount, so those fields must be filled before any text is written. It then draws the logo and
 * academy header, a grey "Fee Receipt" band, the receipt number and date, a sentence built from
 * the loaded fields, the amount, and an optional signature image. A RedBorder page event boxes
 * each page, and the output stream is closed in a finally block.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.util.MyFunctions;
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

public class FeeReceiptPDF {
    public static Font smallFont = new Font(Font.FontFamily.HELVETICA, 18);
    public static Font catFont1 = new Font(Font.FontFamily.TIMES_ROMAN, 20, Font.BOLD);
    public static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 17, Font.BOLD);
    public static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 19);
    public static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 15);
    public static Font smallBold_2 = new Font(Font.FontFamily.TIMES_ROMAN, 13);
    public static Font tableFont = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.BOLD);
    public static Font tableFontCell = new Font(Font.FontFamily.TIMES_ROMAN, 7);
    public double total = 0;

    public Context context;
    public SharedPreferences preferences;
    /**
     * These fields are filled by GetFeesInfo and read by createReport. amount and discount start
     * as "" so that the parse in GetFeesInfo yields 0 when no row is found.
     */
    public String amount="", discount="", account, student, remarks, addedDate;
    public double d_amount=0;

    public FeeReceiptPDF(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }


    /**
     * If the cursor returns several rows, the last one wins. If it returns none, the fields keep
     * their earlier values.
     */
    public void GetFeesInfo(String receipt_id){
        FeesRegisterDbAdapter feesRegisterDbAdapter = new FeesRegisterDbAdapter(context);
        feesRegisterDbAdapter.open();
        Cursor cursorFees;
        cursorFees = feesRegisterDbAdapter.fetchFeesDetailsID(receipt_id);
        while (cursorFees.moveToNext()) {
            // Columns are looked up by name, so the order of the query's columns does not matter
            // here.
            student = cursorFees.getString(cursorFees.getColumnIndex("student_name"));
            student_id = cursorFees.getString(cursorFees.getColumnIndex("student_id"));
            account = cursorFees.getString(cursorFees.getColumnIndex("batch_name"));
            amount  = cursorFees.getString(cursorFees.getColumnIndex("amount"));
            discount = cursorFees.getString(cursorFees.getColumnIndex("discount"));
            fromDate = cursorFees.getString(cursorFees.getColumnIndex("fees_from_date"));
            toDate = cursorFees.getString(cursorFees.getColumnIndex("fees_to_date"));
            mode = cursorFees.getString(cursorFees.getColumnIndex("payment_mode"));
            remarks = cursorFees.getString(cursorFees.getColumnIndex("remarks"));
            addedDate = cursorFees.getString(cursorFees.getColumnIndex("added_datetime"));
        }
        cursorFees.close();
        feesRegisterDbAdapter.close();
        // Prefixing "0" makes an empty string parse as 0. For example, amount "500" and discount
        // "50" become "0500" - "050" = 500.0 - 50.0 = 450.0, and "12.5" becomes "012.5", which
        // still parses.
        d_amount = Double.parseDouble("0"+amount) - Double.parseDouble("0"+discount);
    }


    /**
     * These are also instance fields filled by GetFeesInfo, even though they are declared below
     * it.
     */
    public String student_id, fromDate, toDate, mode;

    public File createReport(String receipt_id) throws DocumentException, FileNotFoundException {
        new File(Environment.getExternalStorageDirectory() + "/TCMS").mkdir();
        new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports").mkdir();
        File f = new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports/Earning Reports");
        f.mkdir();
        // The receipt data is loaded before the file is opened, so a failing query leaves no
        // partly written stream behind.
        GetFeesInfo(receipt_id);
        // A fixed name, so each receipt overwrites the previous one.
        File file_open = new File(f, "FeeReceipt.pdf");
        OutputStream file = new FileOutputStream(file_open);
        try {

        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, file);
        writer.setPageEvent(new RedBorder());
        document.open();

        // Academy picture if present, otherwise the bundled logo
        URL url = FeeReceiptPDF.class.getResource("/res/drawable/logo.png");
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


        PdfPTable pdfPTable = new PdfPTable(3);
        // Widths add up to 3.0, so the middle text column gets two thirds of the width. Its centre
        // lies at (0.4 + 1) / 3 ≈ 0.47 of the page width, and the outer columns act as margins.
        pdfPTable.setWidths(new float[]{0.4f, 2, 0.6f});
        pdfPTable.setWidthPercentage(100);
        // This one empty, borderless cell is added on both sides of every header row to pad the
        // middle column.
        PdfPCell pdfCell_space = new PdfPCell(new Phrase("", catFont));
        pdfCell_space.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfCell_space.setBorder(PdfPCell.NO_BORDER);

        PdfPCell pdfCell = new PdfPCell(new Phrase(preferences.getString("user_academy_name", ""), catFont));
        pdfCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfCell.setBorder(PdfPCell.NO_BORDER);
        pdfPTable.addCell(pdfCell_space);
        pdfPTable.addCell(pdfCell);
        pdfPTable.addCell(pdfCell_space);


        PdfPCell pdfPCell_2 = new PdfPCell(new Phrase("Address : " + preferences.getString("user_academy_address", "") + "\nEmail : "
                + preferences.getString("use_mail", "")));
        pdfPCell_2.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfPCell_2.setBorder(PdfPCell.NO_BORDER);

        pdfPTable.addCell(pdfCell_space);
        pdfPTable.addCell(pdfPCell_2);
        pdfPTable.addCell(pdfCell_space);

        PdfPCell pdfPCell_3 = new PdfPCell(new Phrase("Contact Number : " + preferences.getString("user_mobile", "")));
        pdfPCell_3.setHorizontalAlignment(Element.ALIGN_CENTER);
        pdfPCell_3.setBorder(PdfPCell.NO_BORDER);
        pdfPTable.addCell(pdfCell_space);
        pdfPTable.addCell(pdfPCell_3);
        pdfPTable.addCell(pdfCell_space);

        document.add(pdfPTable);


        // Adding Space
        Paragraph preface = new Paragraph(new Paragraph(" ", subFont));
        preface.setAlignment(Element.ALIGN_CENTER);
        document.add(preface);

        PdfPCell pdfPCell = new PdfPCell(new Phrase("Fee Receipt", catFont));
        // Light grey band (RGB 226,226,226) made from a one-cell, full-width table, so the
        // background spans the page width.
        pdfPCell.setBackgroundColor(new BaseColor(226, 226, 226));
        pdfPCell.setBorder(PdfPCell.NO_BORDER);
        pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);

        PdfPTable pdfPTableShipping = new PdfPTable(1);
        pdfPTableShipping.setWidthPercentage(100);
        pdfPTableShipping.addCell(pdfPCell);
        document.add(pdfPTableShipping);

        document.add(preface);

        Paragraph receipt_no = new Paragraph(new Phrase("Receipt Number : " + receipt_id, catFont));
        document.add(receipt_no);

        // The stored added_datetime is passed through MyFunctions.formatDateApp with the context
        // before printing; the from and to dates below are handled the same way.
        Paragraph date = new Paragraph(new Phrase("Date : " + MyFunctions.formatDateApp(addedDate, context), catFont));
        document.add(date);

        document.add(preface);

        // All values come from GetFeesInfo. d_amount prints in double form, so 450 appears as
        // 450.0.
        Paragraph thanks = new Paragraph(new Phrase("Received with thanks from " + student +
                ", Student ID : " + student_id + " of amount " + d_amount +
                " Only by " + mode + ", Remarks : " + remarks +
                " as account of " + account +
                ", From Date : " + MyFunctions.formatDateApp(fromDate, context) +
                " To Date : " + MyFunctions.formatDateApp(toDate, context), catFont));
        document.add(thanks);

        document.add(preface);

        // For the example above, this prints "Amount : 450.0/-".
        Paragraph amountPara = new Paragraph(new Phrase("Amount : " + d_amount+"/-", catFont));
        document.add(amountPara);


        File academyDir_1 = new File(Environment.getExternalStorageDirectory() + "/TCMS/Academy");
        // image may still hold the logo at this point. Setting it to null in the catch keeps a
        // failed signature load from adding the logo a second time.
        File file_img_1 = new File(academyDir_1, "sign.png");
        if (file_img_1.exists()) {
            try {
                image = Image.getInstance(file_img_1.toString());
            } catch (Exception e) {
                e.printStackTrace();
                image = null;
            }
            if (image != null) {
                // 150 x 50 points, added in the normal flow rather than at a fixed position, so it
                // sits below the amount. When no signature file exists, a spacer line takes its
                // place instead.
                image.scaleAbsolute(150, 50);
                document.add(image);
            }
        }else{
            document.add(preface);
        }

        Paragraph by = new Paragraph(new Phrase("Received By Signature ", catFont));
        document.add(by);

        // Closing the document writes out the PDF. The finally block then closes the stream before
        // the file is returned.
        document.close();
        } finally {
        	try { file.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        return file_open;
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
