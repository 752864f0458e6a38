/*
 * Produces an earnings PDF that lists fee payments between two dates, either for one batch or for
 * all batches, and writes it to external storage. createReport creates the folders and opens an
 * iText Document with the RedBorder page event. It adds the logo, the academy header from shared
 * preferences and the title lines, then calls createDataTable. That method queries
 * FeesRegisterDbAdapter and, while filling the table, accumulates the net amount into the total
 * field. The total line is added only after createDataTable returns, so that call has to come
 * first; createDataTable also resets total at its start.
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
import java.net.URL;

public class EarningReportPDF {


	public static Font smallFont = new Font(Font.FontFamily.HELVETICA, 18);
	public static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 20,Font.BOLD);
	public static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 19);
	public static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 15);
	public static Font smallBold_2 = new Font(Font.FontFamily.TIMES_ROMAN, 13);
	public static Font tableFont = new Font(Font.FontFamily.TIMES_ROMAN, 7,Font.BOLD);
	public static Font tableFontCell = new Font(Font.FontFamily.TIMES_ROMAN, 7);
	/**
	 * Running sum of amount minus discount over the rows of the last createDataTable call, which
	 * createReport reads for the closing total line.
	 */
	public double total = 0;
	public Context context;
	public SharedPreferences preferences;

	public EarningReportPDF(Context context){
		this.context = context;
		preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
	}

	/**
	 * createReport passes the batch id in as batchName, and whether it is empty decides which
	 * query runs.
	 */
	public PdfPTable createDataTable(String batchName, String launchDate, String endDate) throws DocumentException {
		PdfPTable table = new PdfPTable(8);
		// Relative widths sum to 7.2, so Student Name gets 1.5/7.2, about 21%, of the page width.
		float[] columnWidths = new float[] { 0.5f, 1.5f, 1f, 0.9f, 0.9f, 0.7f,0.7f,1f};
		table.setWidths(columnWidths);
		table.setWidthPercentage(100);
		table.addCell("ID");
		table.addCell("Student Name");
		table.addCell("Batch Name");
		table.addCell("From");
		table.addCell("To");
		table.addCell("Amount");
		table.addCell("Discount");
		table.addCell("Entry Date/Time");

		FeesRegisterDbAdapter dbHelper = new FeesRegisterDbAdapter(context);
		dbHelper.open();
		Cursor c;
		// An empty batch value selects the two-argument query over all batches in the date range;
		// any other value narrows the query to that batch.
		if(batchName.equals("")){
			c = dbHelper.showEarningDetailsDate(launchDate, endDate);	
		}
		else{
			c = dbHelper.showEarningDetailsDate(batchName, launchDate, endDate);	
		}
		// Resetting here keeps a second call on the same instance from adding onto the previous
		// report's sum.
		total = 0;
		while (c.moveToNext()) {
			// Columns are looked up by name, so their order in the query result does not matter,
			// but every named column must be present.
			String id = c.getString(c.getColumnIndex("fees_id")); //fees_id
			String name = c.getString(c.getColumnIndex("student_name")); //student_name
			String s_batch = c.getString(c.getColumnIndex("batch_name")); //batch_name
			String fromDate = c.getString(c.getColumnIndex("fees_from_date")); //fees_from_date
			String toDate = c.getString(c.getColumnIndex("fees_to_date")); //fees_to_date
			String amount = c.getString(c.getColumnIndex("amount")); //amount
			String discount = c.getString(c.getColumnIndex("discount")); //discount
			// Amount and discount must be numeric text. Double.parseDouble throws
			// NumberFormatException on other text and NullPointerException on a null column, which
			// ends the report. For example, rows of 500 with 50 off and 300 with 0 off give a
			// total of 750.0.
			Double dis = Double.parseDouble(discount);
			this.total = this.total + Double.parseDouble(amount) - dis;
			String dateTime = c.getString(c.getColumnIndex("added_datetime")); //added_datetime

			table.addCell(id);
			table.addCell(name);
			table.addCell(s_batch);
			// The dates are shown in the app's display format, while the amount and discount cells
			// keep the raw stored text.
			table.addCell(MyFunctions.formatDateApp(fromDate, context));
			table.addCell(MyFunctions.formatDateApp(toDate, context));
			table.addCell(amount);
			table.addCell(discount);
			table.addCell(MyFunctions.formatDateTimeApp(dateTime, context));
		}
		c.close();
		dbHelper.close();

		return table;
	}

	/**
	 * batchName only appears in the title line, and batchId drives the query. The output is always
	 * Earning.pdf, which is truncated when the stream opens.
	 */
	public File createReport(String batchName, String batchId, String startDate, String endDate) throws DocumentException, FileNotFoundException {

		new File(Environment.getExternalStorageDirectory()+"/TCMS").mkdir();
		new File(Environment.getExternalStorageDirectory()+"/TCMS/Reports").mkdir();
		new File(Environment.getExternalStorageDirectory()+"/TCMS/Reports/Earning Reports").mkdir();

		File file = new File(Environment.getExternalStorageDirectory()
				+ "/TCMS/Reports/Earning Reports", "Earning.pdf");
		FileOutputStream output = new FileOutputStream(file);
		try {

		Document document = new Document();
		PdfWriter writer = PdfWriter.getInstance(document, output);
		// Registered before any content is added, so every page, including the first, gets the
		// double frame.
		writer.setPageEvent(new RedBorder());
		document.open();

		URL logoURL = EarningReportPDF.class.getResource("/res/drawable/logo.png");

		Image image1 = null ;
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/TCMS/Academy","academy.jpg"); 
		boolean exists = f.exists();
		// The academy image from external storage wins, and the bundled logo is used only when
		// that file does not exist. If the file exists but fails to load, the header has no image.
		if(exists){
			try {
				image1 = Image.getInstance(f.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (image1 != null) {
				image1.scaleAbsolute(50f, 50f);
				image1.setAbsolutePosition(35f, 750f);
				// The image is placed absolutely at (35,750) at 50x50 points, independent of the
				// text flow.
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

		PdfPTable table1 = new PdfPTable(1);
		table1.setWidthPercentage(100);
		PdfPCell cell1 = new PdfPCell(new Phrase(preferences.getString("user_academy_name", ""), catFont));
		cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell1.setBorder(Rectangle.NO_BORDER);
		table1.addCell(cell1);

		// Missing preference keys become empty strings, which leaves only the labels.
		PdfPCell cell2 = new PdfPCell(new Phrase("Address : " + preferences.getString("user_academy_address", "") + "\n" + "Email : " + preferences.getString("use_mail", ""))); 
		cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell2.setBorder(Rectangle.NO_BORDER);
		table1.addCell(cell2);

		PdfPCell cell3 = new PdfPCell(new Phrase("Contact Number : " + preferences.getString("user_mobile", ""))); 
		cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell3.setBorder(Rectangle.NO_BORDER);
		table1.addCell(cell3);

		document.add(table1);

		// A blank 19pt line adds spacing before the title block.
		Paragraph paragraph = new Paragraph(new Paragraph("  ",subFont));
		paragraph.setAlignment(Element.ALIGN_CENTER);
		document.add(paragraph);


		document.add(new Paragraph("Earning Report"));
		document.add(new Paragraph("Batch : " + batchName));
		document.add(new Paragraph("Date From : " + MyFunctions.formatDateApp(startDate, context)));
		document.add(new Paragraph("Date To : " + MyFunctions.formatDateApp(endDate, context)));
		document.add(new Paragraph(" "));
		document.add(new Paragraph("Data Table"));
		// This call has to run before the total line below, because it is what fills total.
		document.add(createDataTable(batchId, startDate, endDate));		
		// Concatenating the double prints its raw value, for example 750.0, with no rounding or
		// currency formatting.
		document.add(new Paragraph("Total Amount : " + total));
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
	 * Draws black 1pt boxes inset 10 and 14 points at the end of each page. On A4 the inner box
	 * runs from (14,14) to (581,828).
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
