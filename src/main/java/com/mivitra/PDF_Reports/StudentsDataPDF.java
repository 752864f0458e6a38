/*
 * Writes the details of the given students into a single landscape A4 table in StudentsData.pdf on
 * external storage. createReport stores the list in the students field, creates the output
 * folders, opens the document and calls createDataTable. createDataTable queries
 * StudentDetailsDbAdapter once per student and adds one 17-cell row per returned record below a
 * header row. The returned File is the written PDF.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.list_View_Adapter.StudentList2Model;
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
import java.util.ArrayList;

public class StudentsDataPDF {

	public Context context;
	/**
	 * Assigned by createReport and read by createDataTable, so it must be set before
	 * createDataTable runs.
	 */
	public ArrayList<StudentList2Model>students;
	
    public StudentsDataPDF(Context c) {
		this.context = c;
	}
    
    
    public PdfPTable createDataTable() throws DocumentException {
    	    	
        // The header, the width array and every data row each hold 17 entries, so adding or
        // removing a column means changing all three, or cells shift under the wrong headings. The
        // widths are relative and sum to 15.6, so Name gets 1.2/15.6, about 7.7% of the page. The
        // header is an ordinary first row and is not repeated on later pages.
        PdfPTable table = new PdfPTable(17);
        float[] columnWidths = { 0.5f,0.5f,1.2f,0.8f,1.2f,1f,1.3f,1f,.9f,.9f,.9f,.9f,.9f,.9f,.9f,.9f,.9f };
		table.setWidths(columnWidths);
		table.setWidthPercentage(100);
        // add header
        table.addCell("ID");
        table.addCell("Roll No.");
        table.addCell("Name");
        table.addCell("DOB");
        table.addCell("Parent's Name");
        table.addCell("Mobile No.");
        table.addCell("Address");
        table.addCell("Batch Name");
        table.addCell("Fees Type");
        table.addCell("Fess");
        table.addCell("Start Date");
        table.addCell("End Date");
        table.addCell("Class");
        table.addCell("Field 1");
        table.addCell("Field 2");
        table.addCell("Field 3");
        table.addCell("Enter Date");
                    
        StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(context);
       	studentDetailsDbAdapter.open();
        for (int i = 0; i <  students.size(); i++) {
			
			// Each student is queried by ID separately; every row the cursor returns becomes a
			// table row, and an ID with no match adds none.
			Cursor cursor = studentDetailsDbAdapter.showStudentDetails(students.get(i).getStudentID());
	    
	       while (cursor.moveToNext()) {
	    	   		   
			   table.addCell(cursor.getString(cursor.getColumnIndex("student_id")));
			   table.addCell(cursor.getString(cursor.getColumnIndex("student_roll_number")));
			   table.addCell(cursor.getString(cursor.getColumnIndex("student_name")));
			   // Only DOB goes through formatDateApp; the start, end and entry dates print as
			   // stored.
			   table.addCell(MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("student_dob")), context));
			   table.addCell(cursor.getString(cursor.getColumnIndex("student_guardian_name")));
			   table.addCell(cursor.getString(cursor.getColumnIndex("student_mobile")));
			   table.addCell(cursor.getString(cursor.getColumnIndex("student_address")));
			   table.addCell(cursor.getString(cursor.getColumnIndex("student_batch_name")));
			   table.addCell(cursor.getString(cursor.getColumnIndex("student_fees_type")));
			   table.addCell(cursor.getString(cursor.getColumnIndex("student_fees")));
			   table.addCell(cursor.getString(cursor.getColumnIndex("student_start_date")));
			   table.addCell(cursor.getString(cursor.getColumnIndex("student_end_date")));
			   table.addCell(cursor.getString(cursor.getColumnIndex("student_class_subject")));
			   table.addCell(cursor.getString(cursor.getColumnIndex("student_field1")));
			   table.addCell(cursor.getString(cursor.getColumnIndex("student_field2")));
			   table.addCell(cursor.getString(cursor.getColumnIndex("student_field3")));
			   table.addCell(cursor.getString(cursor.getColumnIndex("student_added_datetime")));
			   
				
			}
	       // Closed before the next ID so that each loop pass holds only one open cursor.
	       cursor.close();
        }
        studentDetailsDbAdapter.close();
        
        return table;
    }      
    
    public File createReport(ArrayList<StudentList2Model>studentList) throws DocumentException, FileNotFoundException {
    	this.students = studentList;
    	
    	// Same parent-first mkdir chain as the registration form, writing into the same Earning
    	// Reports folder.
    	new File(Environment.getExternalStorageDirectory()+"/TCMS").mkdir();
    	new File(Environment.getExternalStorageDirectory()+"/TCMS/Reports").mkdir();
    	new File(Environment.getExternalStorageDirectory()+"/TCMS/Reports/Earning Reports").mkdir();
    	
    	File pass = new File(Environment.getExternalStorageDirectory()+"/TCMS/Reports/Earning Reports","StudentsData.pdf");
        // An existing StudentsData.pdf is truncated and replaced.
        FileOutputStream file = new FileOutputStream(pass);
        try {
        Document document = new Document();  
        // Set before open() so the first page uses it; rotate() turns A4 into landscape, 842pt
        // wide, to fit the 17 columns.
        document.setPageSize(PageSize.A4.rotate());
        		 
        PdfWriter.getInstance(document, file);
        document.open();

        Paragraph paragraph= new Paragraph("Students Data");
		          
		document.add(paragraph);
		
		document.add(new Paragraph(" "));
		document.add(new Paragraph("Data Table"));
		document.add(new Paragraph(" "));
		PdfPTable dataTable = createDataTable();
		document.add(dataTable);
		
		document.close();
		} finally {
			// A failure to close is only printed, and the File is still returned.
			try { file.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		
		return pass;
		          
    }
  
}
