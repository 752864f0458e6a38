/*
 * Builds a registration-form PDF on external storage from a list of student IDs, with one form per
 * database row and a page break after each ID. createReport creates the TCMS/Reports/Earning
 * Reports folders and opens an iText document whose RedBorder page event draws a frame on every
 * finished page. It then queries StudentDetailsDbAdapter for each ID. For every row it writes a
 * logo, an academy heading taken from the shared preferences, a label/value table of the row's
 * columns, the student's photo if one is stored, and a declaration. The student-detail fields are
 * overwritten on each row, so after the call they hold only the last row read.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import com.mivitra.db.StudentDetailsDbAdapter;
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
import java.net.URL;
import java.util.ArrayList;

public class RegitrationFormPDF {

	
	 /**
	  * 5pt Helvetica, used only for the blank spacer rows between form fields so those rows stay
	  * thin.
	  */
	 public static Font smallFont = new Font(FontFamily.HELVETICA, 5);
	    public static Font catFont = new Font(FontFamily.TIMES_ROMAN, 20,
	            Font.BOLD);
	    public static Font subFont = new Font(FontFamily.TIMES_ROMAN, 18
	           );
	    /**
	     * 18pt regular, not bold; used only for the grey "Form Details" band.
	     */
	    public static Font smallBold = new Font(FontFamily.TIMES_ROMAN, 18
	           );
	    /**
	     * Values are printed in this 14pt regular font, and their labels use smallBold_bold, the
	     * same size in bold.
	     */
	    public static Font smallBold_2 = new Font(FontFamily.TIMES_ROMAN, 14
		           );
	    public static Font smallBold_bold = new Font(FontFamily.TIMES_ROMAN, 14,
		            Font.BOLD);
	    
	    public static Font tableFont = new Font(FontFamily.TIMES_ROMAN, 7,
		            Font.BOLD);
	    /**
	     * 7pt font used for the one-space paragraphs that add a small vertical gap.
	     */
	    public static Font tableFontCell = new Font(FontFamily.TIMES_ROMAN, 7);
	    
	    public Context context;
	    public double totalAmount=0;
	    public double paidAmount=0;
	    public double dueAmount=0;
	    /**
	     * These six are filled from the cursor at the start of each row and read back while that
	     * row's value cells are built; the other columns are read straight from the cursor.
	     */
	    public String studentName;
	    public String guardianName;
	    public String batchName;
	    public String studentMobile;
	    public String schoolCollege;
	    public String classSubject;
	    /**
	     * Source of the academy name, address, mail and mobile shown in every form's heading.
	     */
	    public SharedPreferences preferences;

	    /**
	     * Opens the private "TuitionClassManagementSystem" preferences once per instance; a key
	     * that is not set reads as an empty string in the heading.
	     */
	    public RegitrationFormPDF(Context context) {
			super();
			this.context = context;
			preferences = this.context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
		}
	   
	    /**
	     * Each string is used three ways: as the key for showStudentDetails, as the printed
	     * Registration No., and as the photo file name. FileNotFoundException comes from opening
	     * the output before any PDF work; once the stream is open, the finally block closes it
	     * whatever happens later.
	     */
	    public File createReport(ArrayList<String> studentsList) throws DocumentException, FileNotFoundException {
	    	
	    	// mkdir creates only one level, so the three calls go parent first; each one returns
	    	// false without error when the folder already exists.
	    	new File(Environment.getExternalStorageDirectory()+"/TCMS").mkdir();
	    	new File(Environment.getExternalStorageDirectory()+"/TCMS/Reports").mkdir();
	    	new File(Environment.getExternalStorageDirectory()+"/TCMS/Reports/Earning Reports").mkdir();
	    	
	    	File pass = new File(Environment.getExternalStorageDirectory()+"/TCMS/Reports/Earning Reports","RegistrationForm.pdf");
	        // FileOutputStream truncates an existing RegistrationForm.pdf, so each call replaces
	        // the previous report.
	        FileOutputStream file = new FileOutputStream(pass);
	        try {
	        Document document = new Document();
	        // The writer binds the document to the stream; RedBorder then runs at the end of every
	        // page and draws the double frame on the direct content.
	        PdfWriter writer = PdfWriter.getInstance(document, file);   
	        writer.setPageEvent(new RedBorder());
	        document.open();
	        
	        // Fallback logo loaded from the classpath, used on a form only when the academy
	        // picture below is not on disk.
	        URL logoUrl = RegitrationFormPDF.class.getResource("/res/drawable/logo.png");
	        // The academy picture path is the same for the whole report, so every form shows the
	        // same logo; only its existence is re-checked per row.
	        File academyPic = new File(Environment.getExternalStorageDirectory() + "/TCMS/Academy");
			File myPic = new File(academyPic, "academy.jpg");
		
			// One adapter connection serves the whole list and is closed after the last ID.
			StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(context);
			studentDetailsDbAdapter.open();
			for (int i = 0; i < studentsList.size(); i++) {
				// Each ID gets its own cursor. If it returns several rows, their forms follow one
				// another with no page break between them; an ID with no rows adds no form.
				Cursor cursor = studentDetailsDbAdapter.showStudentDetails(studentsList.get(i));
				while (cursor.moveToNext()) {
					
					// Column lookups are by name, so these strings must match the adapter's result
					// columns.
					studentName = cursor.getString(cursor.getColumnIndex("student_name"));
					guardianName = cursor.getString(cursor.getColumnIndex("student_guardian_name"));
					batchName = cursor.getString(cursor.getColumnIndex("student_batch_name"));
					studentMobile = cursor.getString(cursor.getColumnIndex("student_mobile"));
					schoolCollege = cursor.getString(cursor.getColumnIndex("student_school_college"));
					classSubject = cursor.getString(cursor.getColumnIndex("student_class_subject"));
					
			        //Academy Logo
			        if(myPic.exists()){
			        	// Academy picture: 70x70 pt with its lower-left corner at (35, 720) on the
			        	// default A4 page, so its top edge is at 790 near the top-left corner. A
			        	// load failure is only printed, and the form then has no logo.
			        	Image studentsLogo  = null;
						try {
							studentsLogo = Image.getInstance(myPic.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}    	
			        	if (studentsLogo != null) {
			        		studentsLogo.scaleAbsolute(70, 70);
			        		studentsLogo.setAbsolutePosition(35, 720);	
			        		document.add(studentsLogo);
			        	}
			        }else{
			        	// The fallback logo is larger, 100x100 at (35, 705), so its top edge
			        	// reaches 805, above the 790 of the custom picture.
			        	Image studentsLogo  = null;
			        	try {
			        		studentsLogo = Image.getInstance(logoUrl);
			            } catch (IOException e) {
			            	e.printStackTrace();
			            }    
			            if (studentsLogo != null) {
			            	studentsLogo.scaleAbsolute(100, 100);
			            	studentsLogo.setAbsolutePosition(35, 705);	
			                
			            	document.add(studentsLogo);
			            }
			        }
			
			        //Main Heading
			        PdfPTable headTable = new PdfPTable(3);
			        // The relative widths 0.4 : 2 : 0.6 sum to 3, giving the text column two
			        // thirds of the page and blank side columns of about 13% and 20%. Each heading
			        // row adds blank, text, blank, which keeps the three-column rows aligned.
			        float[] columnWidthsHead = { 0.4f, 2f, 0.6f };
			        headTable.setWidths(columnWidthsHead);
			        headTable.setWidthPercentage(100);
			        // cell1 is a single empty, borderless cell reused as the filler on both sides
			        // of every heading row.
			        PdfPCell cell1= new PdfPCell(new Phrase("" ,catFont));
			        cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
			        cell1.setBorder(0);
			        // A missing academy name falls back to an empty string, so the row is still
			        // added but prints nothing.
			        PdfPCell cell2= new PdfPCell(new Phrase(preferences.getString("user_academy_name", ""),catFont));
			        cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
			        cell2.setBorder(0);
			        
			        headTable.addCell(cell1);
			        headTable.addCell(cell2);
			        headTable.addCell(cell1);
			
			        // Address and email share one centred cell, separated by a newline.
			        PdfPCell cell3= new PdfPCell(new Phrase("Address : "+preferences.getString("user_academy_address", "")+
			        "\nEmail : "+preferences.getString("use_mail", "") ));
			        cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
			        cell3.setBorder(0);
			        	
			        headTable.addCell(cell1);
			        headTable.addCell(cell3);
			        headTable.addCell(cell1);
			
			        PdfPCell cell5= new PdfPCell(new Phrase("Contact Number : "+preferences.getString("user_mobile", "")));
			        cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
			        cell5.setBorder(0);
			        
			        headTable.addCell(cell1);
			        headTable.addCell(cell5);
			        headTable.addCell(cell1);
			           
			        document.add(headTable);
			        // Form title, added below the heading table.
			        Paragraph paragraph= new Paragraph(new Paragraph("Registration Form" ,subFont));
					paragraph.setAlignment(Element.ALIGN_CENTER);
					document.add(paragraph);
					
					// A one-space 7pt paragraph that works as a small gap before the details band.
					paragraph= new Paragraph(new Paragraph("  " ,tableFontCell));
					paragraph.setAlignment(Element.ALIGN_CENTER);
					document.add(paragraph);
					
							//Form Details
							PdfPCell cellPaymentDetail= new PdfPCell(new Phrase("Form Details" ,smallBold));
							// A light grey, full-width band added as its own one-column table
							// ahead of the data table.
							cellPaymentDetail.setBackgroundColor(new BaseColor(226,226,226));
							cellPaymentDetail.setBorder(0);
							PdfPTable paymentDetailTable = new PdfPTable(1);
							paymentDetailTable.setWidthPercentage(100);
							paymentDetailTable.addCell(cellPaymentDetail);
							
							document.add(paymentDetailTable);
							PdfPTable paymentDetailDataTable = new PdfPTable(2);
							// {0.5, 1} gives labels one third of the width and values two thirds.
							// Every field adds exactly two cells, label then value, and every
							// spacer spans both columns; a single extra cell would push each later
							// label into the value column.
							float[] columnWidths = { 0.5f, 1f };
							paymentDetailDataTable.setWidths(columnWidths);
							paymentDetailDataTable.setWidthPercentage(100);
							
							// The photo is found by student ID; for example, ID 12 reads
							// TCMS/Students Pics/12.jpg.
							File myPic2 = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics",""+studentsList.get(i)+".jpg");
		
							
							// One spacer cell is reused between all fields. Colspan 2 makes it
							// fill a whole row, and the 5pt font keeps that row short.
							PdfPCell cellBlankSpace= new PdfPCell(new Phrase("  " ,smallFont));
							cellBlankSpace.setColspan(2);
							cellBlankSpace.setBorder(0);
							cellBlankSpace.setHorizontalAlignment(Element.ALIGN_CENTER);	
									
						
							PdfPCell stuDate= new PdfPCell(new Phrase("Registration Date/Time" ,smallBold_bold));
							// Labels have no border. Values use setBorder(2), which is iText's
							// BOTTOM, so each value sits on an underline like a paper form.
							stuDate.setBorder(0);
							stuDate.setPadding(2);
							
							paymentDetailDataTable.addCell(stuDate);
							// The stored registration timestamp is passed with the context to
							// MyFunctions.formatDateTimeApp before printing.
							stuDate= new PdfPCell(new Phrase(MyFunctions.formatDateTimeApp(cursor.getString(cursor.getColumnIndex("student_added_datetime")),context).toString(),smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							
							paymentDetailDataTable.addCell(cellBlankSpace);
							
							stuDate= new PdfPCell(new Phrase("Registration No." ,smallBold_bold));
							stuDate.setBorder(0);
							paymentDetailDataTable.addCell(stuDate);
							// The registration number printed is the ID string exactly as passed
							// in.
							stuDate= new PdfPCell(new Phrase(studentsList.get(i),smallBold_2));
							stuDate.setBorder(2);
							paymentDetailDataTable.addCell(stuDate);
							
							if(myPic2.exists()){
								
								Image studentsPic  = null;
								
								try {
									studentsPic = Image.getInstance(myPic2.toString());
								} catch (Exception e1) {
									e1.printStackTrace();
								}    	
								if (studentsPic != null) {
									// The photo is 90x100 at (460, 705), covering x 460-550 and y
									// 705-805 at the top right. It lands on the page that is
									// current when it is added, which is the form's first page,
									// because the data table has not been added yet. Border 15 is
									// TOP+BOTTOM+LEFT+RIGHT, giving a 1pt blue box.
									studentsPic.scaleAbsolute(90, 100);
									studentsPic.setAbsolutePosition(460, 705);	
									studentsPic.setBorder(15);
									studentsPic.setBorderColor(BaseColor.BLUE);
									studentsPic.setBorderWidth(1);
								
									document.add(studentsPic);
								}
						        }
							
							
							paymentDetailDataTable.addCell(cellBlankSpace);
							stuDate= new PdfPCell(new Phrase("Roll Number" ,smallBold_bold));
							stuDate.setBorder(0);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							stuDate= new PdfPCell(new Phrase(cursor.getString(cursor.getColumnIndex("student_roll_number")),smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
						
							
							paymentDetailDataTable.addCell(cellBlankSpace);
									
							stuDate= new PdfPCell(new Phrase("Student Name" ,smallBold_bold));
							stuDate.setBorder(0);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							stuDate= new PdfPCell(new Phrase(studentName,smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							
							paymentDetailDataTable.addCell(cellBlankSpace);
							stuDate= new PdfPCell(new Phrase("Parent's Name" ,smallBold_bold));
							stuDate.setBorder(0);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							stuDate= new PdfPCell(new Phrase(guardianName,smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							
						
							paymentDetailDataTable.addCell(cellBlankSpace);
							stuDate= new PdfPCell(new Phrase("Address" ,smallBold_bold));
							stuDate.setBorder(0);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							stuDate= new PdfPCell(new Phrase(cursor.getString(cursor.getColumnIndex("student_address")),smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							
							paymentDetailDataTable.addCell(cellBlankSpace);
							stuDate= new PdfPCell(new Phrase("DOB" ,smallBold_bold));
							stuDate.setBorder(0);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							// DOB, and later the start and end dates, go through
							// MyFunctions.formatDateApp; the other values print exactly as stored.
							stuDate= new PdfPCell(new Phrase(MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("student_dob")),context),smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							
							paymentDetailDataTable.addCell(cellBlankSpace);
							stuDate= new PdfPCell(new Phrase("Gender" ,smallBold_bold));
							stuDate.setBorder(0);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							stuDate= new PdfPCell(new Phrase(cursor.getString(cursor.getColumnIndex("student_gender")),smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
						
							paymentDetailDataTable.addCell(cellBlankSpace);
							stuDate= new PdfPCell(new Phrase("Mobile No.(Primary)" ,smallBold_bold));
							stuDate.setBorder(0);
							paymentDetailDataTable.addCell(stuDate);
							stuDate= new PdfPCell(new Phrase(studentMobile,smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
						
							
							paymentDetailDataTable.addCell(cellBlankSpace);
							stuDate= new PdfPCell(new Phrase("Mobile No.(Emergency)" ,smallBold_bold));
							stuDate.setBorder(0);
							paymentDetailDataTable.addCell(stuDate);
							stuDate= new PdfPCell(new Phrase(cursor.getString(cursor.getColumnIndex("student_mobile_2")),smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							
							paymentDetailDataTable.addCell(cellBlankSpace);
									
							stuDate= new PdfPCell(new Phrase("Batch Name" ,smallBold_bold));
							stuDate.setBorder(0);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							stuDate= new PdfPCell(new Phrase(batchName,smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							
							paymentDetailDataTable.addCell(cellBlankSpace);
							stuDate= new PdfPCell(new Phrase("Fees Type" ,smallBold_bold));
							stuDate.setBorder(0);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							stuDate= new PdfPCell(new Phrase(cursor.getString(cursor.getColumnIndex("student_fees_type")),smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							
							paymentDetailDataTable.addCell(cellBlankSpace);
									
							stuDate= new PdfPCell(new Phrase("Fees Amount" ,smallBold_bold));
							stuDate.setBorder(0);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							stuDate= new PdfPCell(new Phrase(cursor.getString(cursor.getColumnIndex("student_fees")),smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							
							paymentDetailDataTable.addCell(cellBlankSpace);
							stuDate= new PdfPCell(new Phrase("Start Date" ,smallBold_bold));
							stuDate.setBorder(0);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							stuDate= new PdfPCell(new Phrase(MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("student_start_date")),context),smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							
							paymentDetailDataTable.addCell(cellBlankSpace);
							stuDate= new PdfPCell(new Phrase("End Date" ,smallBold_bold));
							stuDate.setBorder(0);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							stuDate= new PdfPCell(new Phrase(MyFunctions.formatDateApp(cursor.getString(cursor.getColumnIndex("student_end_date")),context),smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							
							paymentDetailDataTable.addCell(cellBlankSpace);
									
							stuDate= new PdfPCell(new Phrase("Class/Subject" ,smallBold_bold));
							stuDate.setBorder(0);
							paymentDetailDataTable.addCell(stuDate);
							stuDate= new PdfPCell(new Phrase(classSubject,smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							
							paymentDetailDataTable.addCell(cellBlankSpace);
							stuDate= new PdfPCell(new Phrase("School/College" ,smallBold_bold));
							stuDate.setBorder(0);
							paymentDetailDataTable.addCell(stuDate);
							stuDate= new PdfPCell(new Phrase(schoolCollege,smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							
							paymentDetailDataTable.addCell(cellBlankSpace);
									
							stuDate= new PdfPCell(new Phrase("Field 1" ,smallBold_bold));
							stuDate.setBorder(0);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							// The three generic columns student_field1..3 are printed under the
							// labels Field 1 to Field 3.
							stuDate= new PdfPCell(new Phrase(cursor.getString(cursor.getColumnIndex("student_field1")),smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							
							paymentDetailDataTable.addCell(cellBlankSpace);
							stuDate= new PdfPCell(new Phrase("Field 2" ,smallBold_bold));
							stuDate.setBorder(0);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							stuDate= new PdfPCell(new Phrase(cursor.getString(cursor.getColumnIndex("student_field2")),smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							
							paymentDetailDataTable.addCell(cellBlankSpace);
							stuDate= new PdfPCell(new Phrase("Field 3" ,smallBold_bold));
							stuDate.setBorder(0);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							stuDate= new PdfPCell(new Phrase(cursor.getString(cursor.getColumnIndex("student_field3")),smallBold_2));
							stuDate.setBorder(2);
							stuDate.setPadding(2);
							paymentDetailDataTable.addCell(stuDate);
							
							// A trailing spacer closes the table, and the table is then added as a
							// whole; rows that do not fit continue on the next page.
							paymentDetailDataTable.addCell(cellBlankSpace);
							document.add(paymentDetailDataTable);
							
							
							// The declaration text is added as plain paragraphs after the table,
							// so it follows the last field wherever the table ends.
							paragraph= new Paragraph(new Phrase("Declaration :",smallBold_bold));
							document.add(paragraph);
							paragraph= new Paragraph(new Phrase("I/we clarify that the above information provided by me/us is correct",smallBold_2));
							document.add(paragraph);
							
							
							paragraph= new Paragraph(new Paragraph("  " ,tableFontCell));
							paragraph.setAlignment(Element.ALIGN_CENTER);
							document.add(paragraph);
							
							// The run of spaces pushes the signature label toward the right side
							// of the same line; a larger font or a narrower page would move it or
							// wrap it onto a second line.
							paragraph= new Paragraph(new Phrase("Date................"+
									"                                                                                 " +
									"Applicant's Sign.................",smallBold_2));
							
							document.add(paragraph);
							
							}
				// The cursor is closed and a new page is started after each ID, so the next
				// student begins on a fresh page.
				cursor.close();
				document.newPage();
			}
			studentDetailsDbAdapter.close();
			// Closing the document writes out the finished PDF; the underlying stream is closed
			// separately in finally.
			document.close();
			} finally {
				// A failure to close is only printed, so the File is still returned.
				try { file.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			
	        return pass;

	               
	    }
	    
	    /**
	     * Page event that draws two black 1pt rectangles 4pt apart on every page, forming a double
	     * frame.
	     */
	    public class RedBorder extends PdfPageEventHelper {
	    	
	        @Override
	        public void onEndPage(PdfWriter writer, Document document) {
	            PdfContentByte cb = writer.getDirectContent();
	            float marginLeft = 10.0f;
	        	float marginBottom = 10.0f;
	        	float width;
	        	float height;
	            
	            
	        	// width and height are the upper-right corner, page size minus margin, so the
	        	// frame sits 10pt in from all four edges; on A4 (595x842) that is (10,10) to
	        	// (585,832).
	        	width = (document.getPageSize().getWidth()) - marginLeft;
	        	height = (document.getPageSize().getHeight()) - marginBottom;
	        							
	        	Rectangle rect1 = new Rectangle(marginLeft, marginBottom, width, height);
	        	// The four side flags are added together so that all four sides are drawn.
	        	rect1.setBorder(Rectangle.TOP + Rectangle.BOTTOM + Rectangle.LEFT + Rectangle.RIGHT);
	        	rect1.setBorderWidth(1.0f);
	        	rect1.setBorderColor(BaseColor.BLACK);
	        	rect1.setUseVariableBorders(true);
	        	cb.rectangle(rect1);
	        	
	        	// The inner frame is 14pt in, for example (14,14) to (581,828) on A4, leaving a
	        	// 4pt gap inside the outer one.
	        	float marginLeft2 = 14.0f;
	        	float marginBottom2 = 14.0f;
	        	float width2;
	        	float height2;
	            
	            
	        	width2 = (document.getPageSize().getWidth()) - marginLeft2;
	        	height2 = (document.getPageSize().getHeight()) - marginBottom2;
	        							
	        	Rectangle rect2 = new Rectangle(marginLeft2, marginBottom2, width2, height2);
	        	rect2.setBorder(Rectangle.TOP + Rectangle.BOTTOM + Rectangle.LEFT + Rectangle.RIGHT);
	        	rect2.setBorderWidth(1.0f);
	        	rect2.setBorderColor(BaseColor.BLACK);
	        	rect2.setUseVariableBorders(true);
	        	cb.rectangle(rect2);
	        }
	    }
}
