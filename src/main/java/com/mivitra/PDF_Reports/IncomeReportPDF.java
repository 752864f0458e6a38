/*
 * Builds the income report with ExpenseReportPDF's PDF writer. It queries the income adapter and
 * passes the title "Income", so the file is Income Reports/Income.pdf and the columns read are
 * income_id, income_amount and so on.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.database.Cursor;

import com.mivitra.db.IncomeDetailDbAdapter;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;

public class IncomeReportPDF extends ExpenseReportPDF {

	public IncomeReportPDF(Context context){
		super(context);
	}

	// IncomeReport passes the category name as its id ("" for all categories)
	@Override
	public File createReport(String categoryName, String categoryId, String startDate, String endDate) throws DocumentException, FileNotFoundException {
		IncomeDetailDbAdapter dbHelper = new IncomeDetailDbAdapter(context);
		dbHelper.open();
		// Unlike the expense version, the filtered query receives categoryId. An empty value again
		// selects all categories.
		Cursor c = categoryId.equals("") ? dbHelper.showIncomeDetailsDate(startDate, endDate)
				: dbHelper.showIncomeDetailsDate(categoryId, startDate, endDate);
		// The cursor and then the adapter are closed after the shared writer returns or throws.
		try {
			return createReport("Income", categoryName, startDate, endDate, c);
		} finally {
			c.close();
			dbHelper.close();
		}
	}
}
