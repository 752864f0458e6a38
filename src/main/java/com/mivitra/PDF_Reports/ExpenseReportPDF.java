/*
 * Builds a PDF of expense rows between two dates, and is reused by IncomeReportPDF through the
 * title argument. The four-argument createReport opens the expense adapter, picks a cursor for all
 * categories or for one, and hands it to the five-argument createReport. That method writes the
 * header paragraphs, then calls createDataTable, which fills the table and the shared total field.
 * The total is printed afterwards, so it must be read only after createDataTable has run.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.mivitra.db.ExpenseDetailDbAdapter;
import com.mivitra.util.MyFunctions;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExpenseReportPDF {

	/**
	 * Running sum of the amount column, reset at the start of every createDataTable call. It only
	 * holds a meaningful value after that call.
	 */
	public double total = 0;
	public Context context;

	public ExpenseReportPDF(Context context){
		this.context = context;
	}

	// rows of <prefix>_details: id, name, category, amount, remarks and date
	public PdfPTable createDataTable(Cursor c, String prefix) throws DocumentException {
		// Cells fill the table row by row, six at a time, so each record must add exactly six
		// cells. That is five from the loop below plus the date.
		PdfPTable table = new PdfPTable(6);
		table.setWidthPercentage(100);
		for (String head : new String[]{"ID", "Name", "Category", "Amount", "Remarks", "Date"}) {
			table.addCell(head);
		}
		total = 0;
		while (c.moveToNext()) {
			// Column names are the prefix plus these suffixes. With prefix "expense" the loop
			// reads expense_id, expense_name, expense_category_name, expense_amount and
			// expense_remarks.
			for (String column : new String[]{"_id", "_name", "_category_name", "_amount", "_remarks"}) {
				table.addCell(c.getString(c.getColumnIndex(prefix + column)));
			}
			table.addCell(MyFunctions.formatDateApp(c.getString(c.getColumnIndex(prefix + "_date")), context));
			// Amounts "150" and "49.5" leave total at 199.5. A null amount makes parseDouble throw
			// NullPointerException, and an empty or non-numeric one throws NumberFormatException,
			// which ends the report.
			total = total + Double.parseDouble(c.getString(c.getColumnIndex(prefix + "_amount")));
		}
		return table;
	}

	public File createReport(String categoryName, String categoryId, String startDate, String endDate) throws DocumentException, FileNotFoundException {
		ExpenseDetailDbAdapter dbHelper = new ExpenseDetailDbAdapter(context);
		dbHelper.open();
		try {
			// An empty categoryId means every category. Otherwise the filtered query is given the
			// category name, not the id.
			Cursor c = categoryId.equals("") ? dbHelper.showExpenseDetailsDate(startDate, endDate)
					: dbHelper.showExpenseDetailsDate(categoryName, startDate, endDate);
			// The nested finally blocks close the cursor first and then the adapter, whether or
			// not writing the PDF throws.
			try {
				return createReport("Expense", categoryName, startDate, endDate, c);
			} finally {
				c.close();
			}
		} finally {
			dbHelper.close();
		}
	}

	public File createReport(String title, String categoryName, String startDate, String endDate, Cursor c) throws DocumentException, FileNotFoundException {

		// The folder must exist before FileOutputStream opens the file, or that constructor throws
		// FileNotFoundException.
		new File(Environment.getExternalStorageDirectory()+"/TCMS/Reports/" + title + " Reports").mkdirs();

		// The file name depends only on the title, so each new report overwrites the previous one,
		// for example Expense Reports/Expense.pdf.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/TCMS/Reports/" + title + " Reports", title + ".pdf");
		FileOutputStream output = new FileOutputStream(file);
		try {

		Document document = new Document();
		PdfWriter.getInstance(document, output);
		document.open();

		document.add(new Paragraph(title + " Report"));
		document.add(new Paragraph("Category : " + categoryName));
		document.add(new Paragraph("Date From : " + MyFunctions.formatDateApp(startDate, context)));
		document.add(new Paragraph("Date To : " + MyFunctions.formatDateApp(endDate, context)));
		document.add(new Paragraph(" "));
		// Lower-casing the title gives the column prefix: "Expense" becomes "expense" and "Income"
		// becomes "income".
		document.add(createDataTable(c, title.toLowerCase()));
		// Printed as a double, so a sum of 200 shows as "200.0".
		document.add(new Paragraph("Total Amount : " + total));
		document.close();
		} finally {
			// The stream is closed even when building the document throws. A failure to close is
			// only printed.
			try { output.close(); } catch (IOException e) { e.printStackTrace(); }
		}

		return file;
	}
}
