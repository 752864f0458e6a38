/*
 * Writes a one-day attendance PDF for a batch and returns the file. createReport makes the
 * folders, adds the logo and the academy details from shared preferences, then the batch name and
 * formatted date, and finally the table from createDataTable. That table reads the adapter cursor
 * by column position and lists only rows that have a status. Each page gets RedBorder's double
 * frame, and the output is written to the same file name AttendanceReportPDF uses.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.util.MyFunctions;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Font.FontFamily;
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

public class DayAttendanceReportPDF
{
    /**
     * Only catFont and subFont from these shared static fonts are used here.
     */
    public static Font smallFont = new Font(FontFamily.HELVETICA, 18);
    public static Font catFont = new Font(FontFamily.TIMES_ROMAN, 20, Font.BOLD);
    public static Font subFont = new Font(FontFamily.TIMES_ROMAN, 19);
    public static Font smallBold = new Font(FontFamily.TIMES_ROMAN, 15);
    public static Font smallBold_2 = new Font(FontFamily.TIMES_ROMAN, 13);
    public static Font tableFont = new Font(FontFamily.TIMES_ROMAN, 7, Font.BOLD);
    public static Font tableFontCell = new Font(FontFamily.TIMES_ROMAN, 7);

    public Context context;
    public SharedPreferences preferences;

    public DayAttendanceReportPDF(Context context)
    {
        this.context = context;
        // The header's academy details are read from this preferences file.
        preferences = this.context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    public double total = 0.0;

    /**
     * Header row of four cells, then one numbered row per cursor record whose status column is not
     * null.
     */
    public PdfPTable createDataTable(String batch_id, String date) throws DocumentException
    {
        PdfPTable table = new PdfPTable(4);
        // Widths sum to 3.4, so S.N takes 0.5/3.4 ≈ 15% and each name column ≈ 29%.
        table.setWidths(new float[]{0.5f, 1.0f, 1.0f, 0.9f});
        table.setWidthPercentage(100);
        table.addCell("S.N");
        table.addCell("Student ID");
        table.addCell("Student Name");
        table.addCell("Status");

        AttendanceRegisterDbAdapter attendanceRegisterDbAdapter = new AttendanceRegisterDbAdapter(context);
        attendanceRegisterDbAdapter.open();
        // Columns are read by position (0 to 5), so the query's column order matters; only
        // positions 0, 1 and 5 reach the table.
        Cursor study_cursor = attendanceRegisterDbAdapter.showAttendanceDetails(batch_id, date);
        int i=1;

        while (study_cursor.moveToNext())
        {
            // Concatenating with "" turns a SQL NULL into the text "null": a null at position 5
            // becomes "null" and fails the check below, while a null name would print as "null".
            String student_id = ""+study_cursor.getString(0);
            String student_name = ""+study_cursor.getString(1);
            String batch_name = ""+study_cursor.getString(2);
            String status_username = ""+study_cursor.getString(3);
            String entry_datetime = ""+study_cursor.getString(4);
            String status = ""+study_cursor.getString(5);

            // rows without a recorded status are skipped
            if(!status.equals("null"))
            {
                // i grows only for printed rows, so numbering stays consecutive: statuses P, null,
                // A become S.N 1 and 2.
                table.addCell(i+"");
                table.addCell(student_id);
                table.addCell(student_name);
                table.addCell(status);
                i++;
            }
        }
        study_cursor.close();
        attendanceRegisterDbAdapter.close();

        return table;
    }

    /**
     * batch_name is shown only in the header; batch_id and date drive the query.
     */
    public File createReport(String batch_name, String batch_id, String date) throws DocumentException, FileNotFoundException
    {

        File folder1 = new File(Environment.getExternalStorageDirectory() + "/TCMS");
        folder1.mkdir();
        File folder = new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports");
        folder.mkdir();
        File folder2 = new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports/Earning Reports");
        folder2.mkdir();
        // Shares the folder and file name with AttendanceReportPDF, so whichever report runs last
        // is the one on disk.
        File pdfFile = new File(folder2,"Attendance.pdf");
        OutputStream output = new FileOutputStream(pdfFile);

        // Kept outside the try so the cleanup block can see whether it is still open.
        Document document = new Document();
        try {

        PdfWriter writer = PdfWriter.getInstance(document, output);
        RedBorder border = new RedBorder();
        writer.setPageEvent(border);

        document.open();

        //Add Logo
        URL logoLink = DayAttendanceReportPDF.class.getResource("/res/drawable/logo.png");
        Image logoImg = null;

        File imageFile = new File(Environment.getExternalStorageDirectory() + "/TCMS/Academy");
        File image = new File(imageFile,"academy.jpg");

        // The academy image on external storage is preferred; otherwise the bundled logo resource
        // is used.
        if (image.exists()) {


            try {
                logoImg = Image.getInstance(image.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (logoImg != null) {
                logoImg.scaleAbsolute(50,50);
                logoImg.setAbsolutePosition(35,750);
                document.add(logoImg);
            }



        } else {
            try {
                logoImg = Image.getInstance(logoLink);
            } catch (IOException e) {
                e.printStackTrace();
            }

            logoImg.scaleAbsolute(50,50);
            logoImg.setAbsolutePosition(35,750);
            document.add(logoImg);



        }

        //Academy Name
        PdfPTable nameTable = new PdfPTable(1);
        nameTable.setWidthPercentage(100);
        PdfPCell nameCell;

        nameCell = new PdfPCell(new Phrase(preferences.getString("user_academy_name", ""), catFont));
        nameCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        nameCell.setBorder(0);
        nameTable.addCell(nameCell);

        nameCell = new PdfPCell(new Phrase("Address : "+preferences.getString("user_academy_address", "")+"\nEmail : "+preferences.getString("use_mail", "")));
        nameCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        nameCell.setBorder(0);
        nameTable.addCell(nameCell);

        nameCell = new PdfPCell(new Phrase("Contact Number : "+preferences.getString("user_mobile", "")));
        nameCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        nameCell.setBorder(0);
        nameTable.addCell(nameCell);



        document.add(nameTable);


        // A blank line in the 19 pt subFont separating the academy details from the report header.
        Paragraph emptyLine = new Paragraph(new Paragraph("  ", subFont));
        emptyLine.setAlignment(Element.ALIGN_CENTER);
        document.add(emptyLine);



        //Header
        Paragraph paragraph = new Paragraph("Attendance Report");
        // Header lines in the default font; the date is formatted with formatDateApp before
        // printing.
        document.add(paragraph);

        paragraph = new Paragraph("Batch Name : " + batch_name);
        document.add(paragraph);

        paragraph = new Paragraph("Date : " + MyFunctions.formatDateApp(date, context));
        document.add(paragraph);



        //Table
        paragraph = new Paragraph("Data Table");
        document.add(paragraph);
        // The table follows the "Data Table" caption directly, with no blank line, unlike
        // AttendanceReportPDF.
        PdfPTable table = createDataTable(batch_id, date);
        document.add(table);
        //End Table

        document.close();
        } finally {
            // On the success path the document is already closed, so this close only runs after an
            // exception; the stream is closed next, and any IOException is printed.
            if (document.isOpen()) document.close();
            try { output.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        // Returned only when createReport finished without an exception escaping.
        return pdfFile;
    }



    /**
     * Draws two nested 1 pt black frames, 10 and 14 pt in from the page edges, at the end of each
     * page.
     */
    public class RedBorder extends PdfPageEventHelper
    {
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte canvas = writer.getDirectContent();
            Rectangle rect = new Rectangle(10, 10, document.getPageSize().getWidth() - 10, document.getPageSize().getHeight() - 10);

            rect.setBorder(Rectangle.BOX);
            rect.setBorderWidth(1f);
            rect.setBorderColor(BaseColor.BLACK);
            rect.setUseVariableBorders(true);
            canvas.rectangle(rect);

            Rectangle rect2 = new Rectangle(14, 14, document.getPageSize().getWidth() - 14, document.getPageSize().getHeight() - 14);

            rect2.setBorder(Rectangle.BOX);
            rect2.setBorderWidth(1f);
            rect2.setBorderColor(BaseColor.BLACK);
            rect2.setUseVariableBorders(true);
            canvas.rectangle(rect2);
        }
    }

}
