/*
 * Builds a PDF of student ID cards drawn entirely with iText cells. Each student becomes one
 * nested three-column table, and these are placed two per row in an outer table. createReport
 * stores the academy name and number in fields before createDataTable reads them into each card's
 * two header rows. Students come from the whole batch when student_id is empty, and otherwise from
 * the given id. Every card carries the student's photo when one loads, plus a QR code of the
 * student id.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.mivitra.db.StudentDetailsDbAdapter;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BarcodeQRCode;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StudentsIDCardPDF2 
{
	public Context context;
	public static Font smallFont = new Font(Font.FontFamily.HELVETICA, 8.0f);
    public static Font spaceFont = new Font(Font.FontFamily.HELVETICA, 2.0f);
    public double amount = 0.0;
    public String academyName = "";
    public String academyNumber = "";
	public StudentsIDCardPDF2(Context context)
	{
		this.context = context;
	}

	
	/**
	 * Returns the outer table of cards. student_id must be non-null, since equals is called on it.
	 * An empty value selects fetchAllStudentBatchId(batch_id), and any other value selects
	 * showStudentDetails(student_id).
	 */
	public PdfPTable createDataTable(String batch_id, String student_id) throws DocumentException, IOException
    {
		PdfPTable myTable = new PdfPTable(2);
		myTable.setWidthPercentage(100);
		
		myTable.getDefaultCell().setBorderWidth(0);
        
        int count = 0;
		
        StudentDetailsDbAdapter myDbHelper = new StudentDetailsDbAdapter(context);
		myDbHelper.open();

        // The cursor is assigned inside the try so the finally block closes whatever was opened.
        // It stays null if the query itself throws, which is why that block checks for null.
        Cursor cursor = null;
        try {
        if(student_id.equals(""))
        {
        	cursor = myDbHelper.fetchAllStudentBatchId(batch_id);
        }
        else
        {
        	cursor = myDbHelper.showStudentDetails(student_id);
        }
			while(cursor.moveToNext())
	        {
				String student_id_m = cursor.getString(cursor.getColumnIndex("student_id"));
				String student_name = cursor.getString(cursor.getColumnIndex("student_name"));
				String student_dob = cursor.getString(cursor.getColumnIndex("student_dob"));
				String student_guardian_name = cursor.getString(cursor.getColumnIndex("student_guardian_name"));
				String student_class_subject = cursor.getString(cursor.getColumnIndex("student_class_subject"));
				String student_mobile = cursor.getString(cursor.getColumnIndex("student_mobile"));
				String student_address = cursor.getString(cursor.getColumnIndex("student_address"));
				String student_batch_name = cursor.getString(cursor.getColumnIndex("student_batch_name"));
	        			
				PdfPTable subtable = new PdfPTable(3);
				
				// The relative widths 0.6 : 0.7 : 1 sum to 2.3. The columns therefore get about
				// 26%, 30% and 43% of the card width.
				float width[] = {0.6f, 0.7f, 1};
				subtable.setWidths(width);
				subtable.setWidthPercentage(100);
				
				// The title and contact cells each span all three columns, forming two full-width
				// header rows. The title uses iText's default font, not smallFont.
				PdfPCell titleCell = new PdfPCell(new Phrase(academyName));
		    	titleCell.setColspan(3);
		    	titleCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		    	subtable.addCell(titleCell);
		    	
				
		    	PdfPCell contactCell = new PdfPCell(new Phrase("Contact Number : " + academyNumber, smallFont));
		    	contactCell.setColspan(3);
		    	contactCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		    	subtable.addCell(contactCell);
		    	
		    	
		    	final File dir1 = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics");
		        File file = new File(dir1, student_id_m + ".jpg");
				// The cell starts as "NO IMAGE" text. It is replaced only when <student_id>.jpg
				// exists and iText loads it; otherwise the exception is logged and the text stays.
				PdfPCell cellImage = new PdfPCell(new Phrase("NO IMAGE"));
				cellImage.setPaddingTop(5);
				if(file.exists())
				{
					try {
						Image image = Image.getInstance(file.toString());
						// The photo is scaled to a fixed 50 by 43 points, whatever its pixel size
						// or aspect ratio.
						image.scaleAbsolute(50f, 43f);
						cellImage = new PdfPCell(image);
						cellImage.setPaddingTop(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Rowspan 4 makes the photo fill column one for the next four rows. The four
				// label/value pairs that follow fill columns two and three beside it.
				cellImage.setRowspan(4);
				cellImage.setPadding(2);
				cellImage.setHorizontalAlignment(Element.ALIGN_CENTER);
				subtable.addCell(cellImage);
				
				PdfPCell studIdCell = new PdfPCell(new Phrase("Student ID", smallFont));
				
				PdfPCell studIdVCell = new PdfPCell(new Phrase(student_id_m, smallFont));
				subtable.addCell(studIdCell);
				subtable.addCell(studIdVCell);
				
				PdfPCell studNameCell = new PdfPCell(new Phrase("Student Name", smallFont));
				
				PdfPCell studNameVCell = new PdfPCell(new Phrase(student_name, smallFont));
				subtable.addCell(studNameCell);
				subtable.addCell(studNameVCell);
				
				PdfPCell studDOBCell = new PdfPCell(new Phrase("DOB", smallFont));
				
				PdfPCell studDOBVCell = new PdfPCell(new Phrase(student_dob, smallFont));
				subtable.addCell(studDOBCell);
				subtable.addCell(studDOBVCell);
				
				PdfPCell studParentCell = new PdfPCell(new Phrase("Parent's/Guardian Name", smallFont));
				
				PdfPCell studParentVCell = new PdfPCell(new Phrase(student_guardian_name, smallFont));
				subtable.addCell(studParentCell);
				subtable.addCell(studParentVCell);
				
				// iText builds the QR image from the id, and it is then shrunk to 40 by 40 points
				// for the card.
				Image qrcodeAsImage = (new BarcodeQRCode(student_id_m, 1000, 1000, null)).getImage();
	    		
	    		qrcodeAsImage.scaleAbsolute(40f, 40f);
				
				PdfPCell studQRCodeCell = new PdfPCell(qrcodeAsImage);
				// Like the photo, this cell holds column one beside the next four pairs. Changing
				// the number of pairs without changing the rowspan shifts later cells into the
				// wrong columns.
				studQRCodeCell.setRowspan(4);
				studQRCodeCell.setPadding(2);
				studQRCodeCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				subtable.addCell(studQRCodeCell);
				
				PdfPCell mobileCell = new PdfPCell(new Phrase("Mobile", smallFont));
				
				PdfPCell mobileVCell = new PdfPCell(new Phrase(student_mobile, smallFont));
				subtable.addCell(mobileCell);
				subtable.addCell(mobileVCell);
				
				PdfPCell addressCell = new PdfPCell(new Phrase("Address", smallFont));
				
				PdfPCell addressVCell = new PdfPCell(new Phrase(student_address, smallFont));
				subtable.addCell(addressCell);
				subtable.addCell(addressVCell);
				
				PdfPCell batchNameCell = new PdfPCell(new Phrase("Batch Name", smallFont));
				
				PdfPCell batchNameVCell = new PdfPCell(new Phrase(student_batch_name, smallFont));
				subtable.addCell(batchNameCell);
				subtable.addCell(batchNameVCell);
				
				PdfPCell classCell = new PdfPCell(new Phrase("Class/School", smallFont));
				
				PdfPCell classVCell = new PdfPCell(new Phrase(student_class_subject, smallFont));
				subtable.addCell(classCell);
				subtable.addCell(classVCell);
				
		    	// The whole card becomes a single cell of the outer table, with padding 5 and no
		    	// border.
		    	PdfPCell cell = new PdfPCell(subtable);
		        cell.setPadding(5);
		    	cell.setBorder(0);
		    	count = count + 1;
		    	myTable.addCell(cell);
	         }
        } finally {
        	if(cursor != null)
        	{
        		cursor.close();
        	}
        	myDbHelper.close();
        }

        // Fill an odd last row so the two-column table renders completely
        if(count%2 != 0)
        {
        	// Example: one student gives count 1, and 1 % 2 is 1, so this blank cell completes the
        	// only row.
        	PdfPCell cell = new PdfPCell(new Phrase("",smallFont));
        	cell.setPadding(5);
        	cell.setBorder(0);
        	myTable.addCell(cell);
        }
        
        return myTable;
    }
	/**
	 * An IOException from building the table is rethrown as a DocumentException, so the caller
	 * sees the failure. The document is closed only on success, while the file stream is closed in
	 * the finally block either way.
	 */
	public File createReport(String batch_id, String academyName, String academyNumber, String student_id) throws DocumentException, FileNotFoundException{
        
        // Create new Document
		this.academyName = academyName;
		this.academyNumber = academyNumber;
		new File(Environment.getExternalStorageDirectory() + "/TCMS").mkdir();
		new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports").mkdir();
		final File dir = new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports/Expense Reports");
		dir.mkdir();	
		File file = new File(dir, "StudentsCard" + ".pdf");
		FileOutputStream pdfFile = new FileOutputStream(file);
		
		Document document = new Document(); 
		PdfWriter.getInstance(document, pdfFile);
		document.open(); 
    	
        try {
			document.add(createDataTable(batch_id, student_id));
			
	        // Ensures at least one page even when no students matched, because iText refuses to
	        // close an empty document.
	        document.add(new Paragraph(" "));
	        document.close();
		} catch (IOException e) {
			throw new DocumentException(e);
		} finally {
			try {
				pdfFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        return file;		
	}
}
