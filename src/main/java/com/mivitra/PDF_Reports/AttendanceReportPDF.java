/*
 * Writes an attendance PDF for one student over a date range and returns the file. createReport
 * makes the folders, adds the logo and the academy details from shared preferences, then plain
 * paragraphs with the student ID, name and formatted dates. createDataTable comes last and lists
 * each attendance record from the adapter with its batch, status, date and entry time. The inner
 * RedBorder page event frames every page, and the document and stream are closed in a finally
 * block whether or not writing succeeds.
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

public class AttendanceReportPDF
{
    /**
     * Of these shared static fonts, only catFont (academy name) and subFont (spacer) are used
     * here.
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

    public AttendanceReportPDF(Context context)
    {
        this.context = context;
        // Header values are read from this named preferences file with the keys used in
        // createReport.
        preferences = this.context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    public double total = 0.0;

    /**
     * One row per record returned by showAttendanceDetailsDate for the student and the two dates,
     * numbered from 1 after a six-cell header row.
     */
    public PdfPTable createDataTable(String student_id, String date_from, String date_to) throws DocumentException
    {
        PdfPTable table = new PdfPTable(6);
        // Relative widths sum to 6.4: S.N gets 0.5/6.4 ≈ 8%, Student Name and Entry Date/Time ≈
        // 23% each.
        table.setWidths(new float[]{0.5f, 1.5f, 1.0f, 0.9f, 1.0f, 1.5f});
        table.setWidthPercentage(100);
        table.addCell("S.N");
        table.addCell("Student Name");
        table.addCell("Batch Name");
        table.addCell("Status");
        table.addCell("Date");
        table.addCell("Entry Date/Time");

        AttendanceRegisterDbAdapter attendanceRegisterDbAdapter = new AttendanceRegisterDbAdapter(context);
        attendanceRegisterDbAdapter.open();
        // The cursor must expose student_name, batch_name, status, date and added_datetime by
        // name, since each is looked up with getColumnIndex.
        Cursor studentCursor = attendanceRegisterDbAdapter.showAttendanceDetailsDate(student_id, date_from, date_to);
        int i=1;
        while (studentCursor.moveToNext())
        {
            String student_name = studentCursor.getString(studentCursor.getColumnIndex("student_name"));
            String batch_name = studentCursor.getString(studentCursor.getColumnIndex("batch_name"));
            String status = studentCursor.getString(studentCursor.getColumnIndex("status"));
            String date = studentCursor.getString(studentCursor.getColumnIndex("date"));
            String entry_datetime = studentCursor.getString(studentCursor.getColumnIndex("added_datetime"));

            table.addCell(i+"");
            table.addCell(student_name);
            table.addCell(batch_name);
            table.addCell(status);
            // The date column goes through formatDateApp and the entry timestamp through
            // formatDateTimeApp, so the stored values must be in the forms those helpers expect.
            table.addCell(MyFunctions.formatDateApp(date,context));
            table.addCell(MyFunctions.formatDateTimeApp(entry_datetime,context));
            i++;
        }
        // The cursor is closed before the adapter that produced it.
        studentCursor.close();
        attendanceRegisterDbAdapter.close();

        return table;
    }

    /**
     * student_name is used only in the header text; student_id is both printed and passed to the
     * query along with the two dates.
     */
    public File createReport(String student_name, String student_id, String date_from, String date_to) throws DocumentException, FileNotFoundException
    {

        File folder1 = new File(Environment.getExternalStorageDirectory() + "/TCMS");
        folder1.mkdir();
        File folder = new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports");
        folder.mkdir();
        File folder2 = new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports/Earning Reports");
        folder2.mkdir();
        // DayAttendanceReportPDF uses the same folder and file name, so each of these reports
        // replaces the other's last output.
        File pdfFile = new File(folder2,"Attendance.pdf");
        OutputStream output = new FileOutputStream(pdfFile);

        // Declared before the try so the finally block can check isOpen and close it on the
        // failure path.
        Document document = new Document();
        try {

        PdfWriter writer = PdfWriter.getInstance(document, output);
        RedBorder border = new RedBorder();
        writer.setPageEvent(border);

        document.open();

        //Add Logo
        URL logoLink = AttendanceReportPDF.class.getResource("/res/drawable/logo.png");
        Image logoImg = null;

        File imageFile = new File(Environment.getExternalStorageDirectory() + "/TCMS/Academy");
        File image = new File(imageFile,"academy.jpg");

        // A stored academy image wins over the bundled logo; if it exists but fails to load, the
        // error is printed and no logo is added.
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


        // The 19 pt subFont makes this blank line taller than a default-size line.
        Paragraph emptyLine = new Paragraph(new Paragraph("  ",subFont));
        emptyLine.setAlignment(Element.ALIGN_CENTER);
        document.add(emptyLine);



        //Header
        Paragraph paragraph = new Paragraph("Attendance Report");
        // The header lines use the default paragraph font; both dates pass through formatDateApp
        // before printing.
        document.add(paragraph);

        paragraph = new Paragraph("Student ID : " + student_id);
        document.add(paragraph);

        paragraph = new Paragraph("Student Name : " + student_name);
        document.add(paragraph);

        paragraph = new Paragraph("Date From : " + MyFunctions.formatDateApp(date_from, context));
        document.add(paragraph);

        paragraph = new Paragraph("Date To : " + MyFunctions.formatDateApp(date_to, context));
        document.add(paragraph);

        // A one-space paragraph adds a blank line between the header and the "Data Table" caption.
        document.add(new Paragraph(" "));

        //Table
        paragraph = new Paragraph("Data Table");
        document.add(paragraph);
        // Built only after the header is written, so the database is read while the document is
        // open.
        PdfPTable table = createDataTable(student_id, date_from, date_to);
        document.add(table);
        //End Table

        document.close();
        } finally {
            // On the normal path the document is already closed and isOpen is false; after an
            // exception it is closed here, and the nested finally still closes the stream if that
            // close throws.
            try {
                if (document.isOpen()) document.close();
            } finally {
                try { output.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        // Reached only when no exception escaped, so the returned file holds a complete document.
        return pdfFile;
    }



    /**
     * Same double frame as the other report classes: 1 pt black boxes inset 10 and 14 pt, drawn on
     * the direct content at the end of each page.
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
