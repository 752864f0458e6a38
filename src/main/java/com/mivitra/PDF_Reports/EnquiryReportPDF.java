/*
 * Writes a landscape PDF of the enquiry records selected by a filter string and returns the file.
 * createReport creates the output folders and opens an iText Document sized to rotated A4 on a
 * FileOutputStream. It adds the title paragraphs and then the ten-column table that
 * createDataTable fills from EnquiryRegisterDbAdapter. No logo, academy header or page border is
 * drawn.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.mivitra.db.EnquiryRegisterDbAdapter;
import com.mivitra.util.MyFunctions;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EnquiryReportPDF {

	public Context context;

	public EnquiryReportPDF(Context context){
		this.context = context;
	}

	/**
	 * filter is passed unchanged to fetchAllEnquiryDetails, which decides the rows. Each record
	 * adds exactly ten cells, so the rows stay aligned with the header.
	 */
	public PdfPTable createDataTable(String filter) throws DocumentException {
		PdfPTable table = new PdfPTable(10);
		// Relative widths sum to 9.3, so Address and Ref. each get 1.2/9.3, about 13%, of the
		// landscape width.
		float[] columnWidths = new float[] { 0.5f, 1f, 1f, 1.2f, 1.2f, 1f, 1f,0.5f,1f,0.9f};
		table.setWidths(columnWidths);
		table.setWidthPercentage(100);
		table.addCell("ID");
		table.addCell("Student Name");
		table.addCell("Mobile No.");
		table.addCell("Address");
		table.addCell("Ref.");
		table.addCell("For");
		table.addCell("Batch");
		table.addCell("Status");
		table.addCell("Comments");
		table.addCell("Date");

		EnquiryRegisterDbAdapter dbHelper = new EnquiryRegisterDbAdapter(context);
		dbHelper.open();
		// The try/finally below releases the cursor and the adapter even if building a cell
		// throws.
		Cursor c = dbHelper.fetchAllEnquiryDetails(filter);

		try {
		while (c.moveToNext()) {
			// Values are added as read, and only the date is reformatted for display.
			String id = c.getString(c.getColumnIndex("enquiry_id")); //enquiry_id
			String name = c.getString(c.getColumnIndex("student_name")); //student_name
			String mob = c.getString(c.getColumnIndex("student_mobile")); //student_mobile
			String add = c.getString(c.getColumnIndex("student_address")); //student_address
			String ref = c.getString(c.getColumnIndex("enquiry_reference")); //enquiry_reference
			String topic = c.getString(c.getColumnIndex("enquiry_topic")); //enquiry_topic
			String category = c.getString(c.getColumnIndex("enquiry_category")); //enquiry_category
			String status = c.getString(c.getColumnIndex("enquiry_status")); //enquiry_status
			String comment = c.getString(c.getColumnIndex("enquiry_comments")); //enquiry_comments
			String enquiryDate = c.getString(c.getColumnIndex("enquiry_date")); //enquiry_date

			table.addCell(id);
			table.addCell(name);
			table.addCell(mob);
			table.addCell(add);
			table.addCell(ref);
			table.addCell(topic);
			table.addCell(category);
			table.addCell(status);
			table.addCell(comment);
			table.addCell(MyFunctions.formatDateApp(enquiryDate, context));

		}	
		} finally {
			c.close();
			dbHelper.close();
		}
		return table;
	}

	/**
	 * Each call recreates the same Enquiry.pdf, truncating the previous one.
	 */
	public File createReport(String filter) throws DocumentException, FileNotFoundException {

		// Parent folders are made first because mkdir creates one level per call; folders that
		// already exist are left as they are.
		new File(Environment.getExternalStorageDirectory()+"/TCMS").mkdir();
		new File(Environment.getExternalStorageDirectory()+"/TCMS/Reports").mkdir();
		new File(Environment.getExternalStorageDirectory()+"/TCMS/Reports/Expense Reports").mkdir();

		File file = new File(Environment.getExternalStorageDirectory()
				+ "/TCMS/Reports/Expense Reports", "Enquiry.pdf");
		FileOutputStream output = new FileOutputStream(file);
		try {

		Document document = new Document();
		// Set before open so the first page is already landscape; rotated A4 is 842 by 595 points,
		// which gives the wide table room.
		document.setPageSize(PageSize.A4.rotate());

		PdfWriter.getInstance(document, output);
		document.open();

		document.add(new Paragraph("Enquiry Report"));	
		document.add(new Paragraph(" "));	
		document.add(new Paragraph("Data Table"));	
		document.add(new Paragraph(" "));	
		document.add(createDataTable(filter));	

		document.close();
		} finally {
			// Closes the stream on both success and failure, and a close error is only printed.
			try { output.close(); } catch (IOException e) { e.printStackTrace(); }
		}

		return file;
	}
}
