/*
 * Builds a PDF homework report for one batch on one date and writes it to external storage.
 * createReport creates the output folders and opens an iText Document on a FileOutputStream. It
 * registers RedBorder so each page gets a double frame as it ends, then adds a logo, an academy
 * header read from shared preferences, title lines, and finally the table that createDataTable
 * fills from HomeworkRegisterDbAdapter. The constructor sets context and preferences, which both
 * methods rely on, and each call rewrites the same homework.pdf file and returns it.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import com.mivitra.db.HomeworkRegisterDbAdapter;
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
import java.net.URL;

public class DayHomeworkReportPDF {


	/**
	 * Shared static fonts: catFont sets the academy name in the header, and subFont sizes the
	 * blank spacer paragraph.
	 */
	public static Font smallFont = new Font(Font.FontFamily.HELVETICA, 18);
	public static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 20,Font.BOLD);
	public static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 19);
	public static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 15);
	public static Font smallBold_2 = new Font(Font.FontFamily.TIMES_ROMAN, 13);
	public static Font tableFont = new Font(Font.FontFamily.TIMES_ROMAN, 7,Font.BOLD);
	public static Font tableFontCell = new Font(Font.FontFamily.TIMES_ROMAN, 7);
	public double total = 0;
	public Context context;
	public SharedPreferences preferences;

	public DayHomeworkReportPDF(Context context){
		this.context = context;
		// The header values are read from this preferences file later, and any key that is not
		// present prints as an empty string.
		preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
	}

	/**
	 * Returns a four-column table whose first row is the header. createReport passes the batch id
	 * in as batchName, and that value and the date go unchanged to showHomeworkDetails.
	 */
	public PdfPTable createDataTable(String batchName, String date) throws DocumentException {
		PdfPTable table = new PdfPTable(4);
		// Widths are relative and sum to 3.4, so S.N takes 0.5/3.4, about 15%, of the full width
		// set below.
		float[] columnWidths = new float[] { 0.5f, 1f, 1f, 0.9f};
		table.setWidths(columnWidths);
		table.setWidthPercentage(100);
		table.addCell("S.N");
		table.addCell("Student ID");
		table.addCell("Student Name");
		table.addCell("Status");

		// The adapter is opened here and closed in the finally block together with the cursor, so
		// both are released even if adding a cell throws.
		HomeworkRegisterDbAdapter dbHelper = new HomeworkRegisterDbAdapter(context);
		dbHelper.open();
		Cursor c = dbHelper.showHomeworkDetails(batchName, date);
		// a numbers only the rows actually added, so if the second of three rows has no status the
		// output reads 1, 2 rather than 1, 3.
		int a=1;
		try {
		while (c.moveToNext()) {
			// Prefixing with an empty string turns a SQL NULL column into the text "null", and the
			// status check below depends on that. Columns are read by position, so status must
			// stay at index 5 of the query result.
			String id = ""+c.getString(0);
			String name = ""+c.getString(1);
			String status1 = ""+c.getString(2);
			String comments = ""+c.getString(3);
			String entryDatetime = ""+c.getString(4);
			String status = ""+c.getString(5);

			// rows without a status are skipped
			if(!status.equals("null")){
				table.addCell(""+a);
				table.addCell(id);
				table.addCell(name);
				table.addCell(status);
				a++;
			}
		}
		} finally {
			c.close();
			dbHelper.close();
		}

		return table;
	}

	/**
	 * Writes the report and returns the file. DocumentException and FileNotFoundException reach
	 * the caller, while a failure to close the stream is only printed.
	 */
	public File createReport(String batchName, String batchId, String date) throws DocumentException, FileNotFoundException {

		// mkdir creates one level per call, so the parents are made first. For a folder that
		// already exists, mkdir returns false and the result is ignored.
		new File(Environment.getExternalStorageDirectory()+"/TCMS").mkdir();
		new File(Environment.getExternalStorageDirectory()+"/TCMS/Reports").mkdir();
		new File(Environment.getExternalStorageDirectory()+"/TCMS/Reports/Earning Reports").mkdir();

		File file = new File(Environment.getExternalStorageDirectory()
				+ "/TCMS/Reports/Earning Reports", "homework.pdf");
		// Opening the stream truncates any earlier homework.pdf, so each report replaces the last
		// one.
		FileOutputStream output = new FileOutputStream(file);
		try {

		Document document = new Document();
		PdfWriter writer = PdfWriter.getInstance(document, output);
		// The page event is registered before any content is added, so onEndPage draws the frame
		// on every page, including the first.
		writer.setPageEvent(new RedBorder());
		document.open();

		URL logoURL = DayHomeworkReportPDF.class.getResource("/res/drawable/logo.png");

		Image image1 = null ;
		// A custom academy image on external storage takes precedence, and the bundled logo
		// resource is used only when that file does not exist.
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/TCMS/Academy","academy.jpg"); 
		boolean exists = f.exists();
		if(exists){
			try {
				image1 = Image.getInstance(f.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (image1 != null) {
				image1.scaleAbsolute(50f, 50f);
				// Absolute placement ignores the text flow: the 50x50 image spans (35,750) to
				// (85,800), which is inside the inner frame on the default A4 page.
				image1.setAbsolutePosition(35f, 750f);
				document.add(image1);
			}
		}
		else{
			try {
				image1 = Image.getInstance(logoURL);
			} catch (IOException e) {
				e.printStackTrace();
			}
			image1.scaleAbsolute(50f, 50f);
			image1.setAbsolutePosition(35f, 750f);
			document.add(image1);
		}

		// A borderless single-column table centres the name, the address and email, and the phone
		// line across the full width.
		PdfPTable table1 = new PdfPTable(1);
		table1.setWidthPercentage(100);
		PdfPCell cell1 = new PdfPCell(new Phrase(preferences.getString("user_academy_name", ""), catFont));
		cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell1.setBorder(Rectangle.NO_BORDER);
		table1.addCell(cell1);

		PdfPCell cell2 = new PdfPCell(new Phrase("Address : " + preferences.getString("user_academy_address", "") + "\n" + "Email : " + preferences.getString("use_mail", "")));
		cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell2.setBorder(Rectangle.NO_BORDER);
		table1.addCell(cell2);

		PdfPCell cell3 = new PdfPCell(new Phrase("Contact Number : " + preferences.getString("user_mobile", "")));
		cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell3.setBorder(Rectangle.NO_BORDER);
		table1.addCell(cell3);

		document.add(table1);

		// A blank 19pt line serves as vertical space between the header and the title lines.
		Paragraph paragraph = new Paragraph(new Paragraph("  ",subFont));
		paragraph.setAlignment(Element.ALIGN_CENTER);
		document.add(paragraph);


		document.add(new Paragraph("Homework Report"));
		document.add(new Paragraph("Batch Name : " + batchName));
		// Only the displayed date is formatted; the query below receives the raw value.
		document.add(new Paragraph("Date : " + MyFunctions.formatDateApp(date, context)));
		document.add(new Paragraph("Data Table"));
		document.add(createDataTable(batchId, date));
		// Closing the document flushes the pages to the stream. The finally block then closes the
		// stream whether or not building the PDF succeeded.
		document.close();
		} finally {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return file;
	}

	/**
	 * Draws two black 1pt frames on each page as it ends, inset 10 and 14 points from every edge.
	 * On A4 (595x842) the outer frame spans x 10 to 585 and y 10 to 832.
	 */
	public class RedBorder extends PdfPageEventHelper {
		@Override
		public void onEndPage(PdfWriter writer, Document document) {
			PdfContentByte canvas = writer.getDirectContent();

			float documentRight = document.getPageSize().getWidth() - 10;
			float documentTop = document.getPageSize().getHeight() - 10;
			float documentRight1 = document.getPageSize().getWidth() - 14;
			float documentTop1 = document.getPageSize().getHeight() - 14;

			Rectangle rectangl2 = new Rectangle(10, 10, documentRight, documentTop);
			rectangl2.setBorder(Rectangle.BOX);
			rectangl2.setBorderWidth(1);
			rectangl2.setBorderColor(BaseColor.BLACK);
			rectangl2.setUseVariableBorders(true);
			canvas.rectangle(rectangl2);

			Rectangle rectangl3 = new Rectangle(14, 14, documentRight1, documentTop1);
			rectangl3.setBorder(Rectangle.BOX);
			rectangl3.setBorderWidth(1);
			rectangl3.setBorderColor(BaseColor.BLACK);
			rectangl3.setUseVariableBorders(true);
			canvas.rectangle(rectangl3);
		}
	}
}
