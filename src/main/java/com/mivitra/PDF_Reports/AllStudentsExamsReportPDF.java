/*
 * Writes an exam report PDF to external storage and returns the file. createReport first makes the
 * output folders, then adds a logo, the academy details read from shared preferences, a grey "Exam
 * Report" band and a two-column title block. It calls createDataTable last, which queries the exam
 * adapter and turns each cursor row into a numbered table row. A RedBorder page event is set on
 * the writer, so each finished page gets a double frame.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import com.mivitra.db.ExamRegisterDbAdapter;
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

public class AllStudentsExamsReportPDF
{
    /**
     * Static fonts are shared by every instance, so changing one alters all later reports;
     * createReport uses catFont, smallBold, smallBold_2 and tableFontCell.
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

    public AllStudentsExamsReportPDF(Context context)
    {
        this.context = context;
        // The academy name, address, mail and mobile printed in the header come from this
        // preferences file, so the name must match the one those values are saved under.
        preferences = this.context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    /**
     * createDataTable sets this back to 0.0 on each call.
     */
    public double total = 0.0;

    /**
     * Builds a four-column table with a header row, then appends one row per record from
     * fetchAllExamsDetails; an empty cursor yields a table with just the header.
     */
    public PdfPTable createDataTable(String student_id, String batch_id, String exam_date) throws DocumentException
    {
        PdfPTable table = new PdfPTable(4);
        // Widths are relative: they sum to 5.1, so "S.N" gets 0.6/5.1 ≈ 12% of the page width and
        // each other column ≈ 29%.
        table.setWidths(new float[]{0.6f,1.5f, 1.5f, 1.5f});
        table.setWidthPercentage(100);
        // PdfPTable fills cells left to right and starts a new row after every fourth cell, so
        // these four must come before any data cells to form the header row.
        table.addCell("S.N");
        table.addCell("Student Name");
        table.addCell("Marks");
        table.addCell("Remarks");

        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(context);
        examRegisterDbAdapter.open();
        // The query must return columns named student_name, exam_marks and exam_remarks;
        // Cursor.getColumnIndex gives -1 for a missing name, and getString(-1) then throws.
        Cursor study_cursor = examRegisterDbAdapter.fetchAllExamsDetails(student_id,batch_id, exam_date);
        total = 0.0;
        int i=1;
        // The finally releases the cursor and then the adapter, even when reading a column or
        // adding a cell throws.
        try {
        while (study_cursor.moveToNext())
        {
            String student_name = study_cursor.getString(study_cursor.getColumnIndex("student_name"));
            String exam_marks = study_cursor.getString(study_cursor.getColumnIndex("exam_marks"));
            String exam_remarks = study_cursor.getString(study_cursor.getColumnIndex("exam_remarks"));

            // i numbers the rows from 1 in cursor order; with three records the S.N column reads
            // 1, 2, 3.
            table.addCell(i+"");
            table.addCell(student_name);
            table.addCell(exam_marks);
            table.addCell(exam_remarks);
            i++;
        }
        } finally {
            study_cursor.close();
            examRegisterDbAdapter.close();
        }

        return table;
    }

    

    /**
     * Creates the folders, opens the PDF, writes the header, title block and data table in that
     * order, and returns the finished file; start_date is formatted for display and end_date is
     * printed as passed.
     */
    public File createReport(String batch_name, String student_id, String topic_name, String start_date, String end_date) throws DocumentException, FileNotFoundException
    {

        // File.mkdir creates only the last path segment, so the parent folders are made first, in
        // this order; the return values are ignored, so folders that already exist cause no error.
        File folder1 = new File(Environment.getExternalStorageDirectory() + "/TCMS");
        folder1.mkdir();
        File folder = new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports");
        folder.mkdir();
        File folder2 = new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports/Earning Reports");
        folder2.mkdir();
        File pdfFile = new File(folder2,"exams_students.pdf");
        // FileOutputStream truncates an existing file, so each run replaces the earlier
        // exams_students.pdf; it is opened before the try, so a failure here throws
        // FileNotFoundException with nothing left to close.
        OutputStream output = new FileOutputStream(pdfFile);
        try {

        Document document = new Document();

        PdfWriter writer = PdfWriter.getInstance(document, output);
        RedBorder border = new RedBorder();
        writer.setPageEvent(border);

        document.open();

        //Add Logo
        URL logoLink = AllStudentsExamsReportPDF.class.getResource("/res/drawable/logo.png");
        Image logoImg = null;

        File imageFile = new File(Environment.getExternalStorageDirectory() + "/TCMS/Academy");
        File image = new File(imageFile,"academy.jpg");

        // An academy image on external storage is used when present; otherwise the bundled logo
        // resource is loaded instead.
        if (image.exists()) {


            try {
                logoImg = Image.getInstance(image.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (logoImg != null) {
                // 50×50 at (35,750): on the default A4 page of 595×842 pt the logo spans x 35–85
                // and y 750–800, inside the frame RedBorder draws 14 pt from each edge.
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

        // getString falls back to "" for an unset key, so the labels still print, followed by
        // empty values.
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


        // This spacer paragraph is added here and again just before the data table.
        Paragraph emptyLine = new Paragraph(new Paragraph("  ",tableFontCell));
        emptyLine.setAlignment(Element.ALIGN_CENTER);
        document.add(emptyLine);



        //Header
        PdfPCell cell = new PdfPCell(new Phrase("Exam Report", smallBold));
        // Light grey background (226,226,226) with no border, forming a full-width title band.
        cell.setBackgroundColor(new BaseColor(226,226,226));
        cell.setBorder(0);
        PdfPTable headerTable = new PdfPTable(1);
        headerTable.setWidthPercentage(100);
        headerTable.addCell(cell);
        document.add(headerTable);
        //End Header

        //Data Table Titles
        PdfPTable titleTable = new PdfPTable(2);
        // Relative widths 0.5 and 1.0 give the label column one third of the width and the value
        // column two thirds.
        titleTable.setWidths(new float[]{0.5f,1.0f});
        titleTable.setWidthPercentage(100);

        //topic name
        cell = new PdfPCell(new Phrase("Topic Name",smallBold_2));
        cell.setBorder(0);
        titleTable.addCell(cell);

        cell = new PdfPCell(new Phrase(topic_name,smallBold_2));
        cell.setBorder(0);
        titleTable.addCell(cell);

        //date
        cell = new PdfPCell(new Phrase("Test Date",smallBold_2));
        cell.setBorder(0);
        titleTable.addCell(cell);

        cell = new PdfPCell(new Phrase(MyFunctions.formatDateApp(start_date,context),smallBold_2));
        cell.setBorder(0);
        titleTable.addCell(cell);

        //max_marks
        cell = new PdfPCell(new Phrase("Maximum Marks",smallBold_2));
        cell.setBorder(0);
        titleTable.addCell(cell);

        cell = new PdfPCell(new Phrase(end_date,smallBold_2));
        cell.setBorder(0);
        titleTable.addCell(cell);
        document.add(titleTable);

        //Data Table

        document.add(emptyLine);
        // Added last, after the spacer; the query runs only at this point, after the document is
        // already open.
        document.add(createDataTable(student_id,topic_name,start_date));

        // Closing the document finishes the PDF; the return value is computed before the finally
        // closes the stream.
        document.close();
        return pdfFile;
        } finally {
            // The stream is closed on both the normal and the exception path; an IOException from
            // close is only printed, so a report that was written is still returned.
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * On each page end it strokes two 1 pt black boxes inset 10 and 14 pt; on A4 that is an outer
     * box from (10,10) to (585,832) and an inner box from (14,14) to (581,828).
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
