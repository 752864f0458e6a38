/*
 * Builds a student's report card as a PDF file on external storage using iText. createReport
 * drives everything: it creates the output folders, calls StudentInfo to fill the student fields,
 * then adds to one Document a header, a profile table, and the exam, attendance and rating tables
 * from the three create methods, then a signature block. createDataTable adds into the
 * totalMarksObtained and totalMaxMarks fields, and createReport reads them right after that call
 * to print the final percentage, so that call must come before the percentage is computed. The
 * RedBorder page event draws a double frame on each page, and the output stream is closed in a
 * finally block.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.PerformanceRegisterDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;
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

public class PerformanceReportPDF {

    /**
     * Needed to open the database adapters, to read SharedPreferences and to format dates through
     * MyFunctions.formatDateApp.
     */
    public Context context;
	public SharedPreferences preferences;
    /**
     * The fonts are static, so every instance shares these same Font objects; most cells use
     * smallBold_2, and section banners use smallBold.
     */
    public static Font smallFont = new Font(Font.FontFamily.HELVETICA, 18);
    public static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 20,
            Font.BOLD);
    public static Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 19);
    public static Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 15);
    public static Font smallBold_2 = new Font(Font.FontFamily.TIMES_ROMAN, 13);
    public static Font tableFont = new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.BOLD);
    public static Font tableFontCell = new Font(Font.FontFamily.TIMES_ROMAN, 7);
    /**
     * Filled by StudentInfo and read when the profile table is built; they stay null if
     * StudentInfo finds no row for the id.
     */
    public String batchName,studentName,guardianName,mobileNumber,schoolCollege,classSubject;
    /**
     * The two totals are only added to, in createDataTable, and read by createReport; runningTotal
     * is reset there but not read in this class.
     */
    public double runningTotal = 0,totalMarksObtained = 0,totalMaxMarks = 0;

    /**
     * Academy name, address, mail and mobile for the header come from the
     * "TuitionClassManagementSystem" preferences opened here.
     */
    public PerformanceReportPDF(Context context)
    {
        this.context = context;
        preferences = this.context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    /**
     * Copies the student's details into the instance fields; createReport calls it before building
     * the profile table.
     */
    public void StudentInfo(String id){
        StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(context);
        studentDetailsDbAdapter.open();
        Cursor c = studentDetailsDbAdapter.showStudentDetails(id);
        // Each row overwrites the fields, so if the id matches several rows, the last row's values
        // are kept.
        while (c.moveToNext()) {
            studentName = c.getString(c
                    .getColumnIndex("student_name"));
            guardianName = c.getString(c
                    .getColumnIndex("student_guardian_name"));
            batchName = c.getString(c
                    .getColumnIndex("student_batch_name"));
            mobileNumber = c.getString(c
                    .getColumnIndex("student_mobile"));
            schoolCollege= c.getString(c
                    .getColumnIndex("student_school_college"));
            classSubject= c.getString(c
                    .getColumnIndex("student_class_subject"));

        }
        c.close();
        studentDetailsDbAdapter.close();
    }

    /**
     * Returns a 4-column table with a header row and one value row, built from counts of
     * attendance records for the student in the date range.
     */
    public PdfPTable createAttendance(String studentId,String fromDate,String toDate) throws DocumentException
    {

        // Four equal relative widths, stretched to the full page width.
        PdfPTable attendanceTable = new PdfPTable(4);
        attendanceTable.setWidths(new float[]{1, 1, 1, 1});
        attendanceTable.setWidthPercentage(100f);

        Phrase p;

        p = new Phrase("Present", smallBold_2);
        attendanceTable.addCell(p);
        p = new Phrase("Absent", smallBold_2);
        attendanceTable.addCell(p);
        p = new Phrase("Total Attendance", smallBold_2);
        attendanceTable.addCell(p);
        p = new Phrase("Present Percentage", smallBold_2);
        attendanceTable.addCell(p);

        AttendanceRegisterDbAdapter mDbHelper = new AttendanceRegisterDbAdapter(context);
        mDbHelper.open();

        Cursor cr = mDbHelper.showAttendanceDetailsDate(studentId,fromDate,toDate);

        int presentDays = 0,absentDays = 0;

        while(cr.moveToNext()){

            String status =  cr.getString(cr.getColumnIndex("status"));
            String date =  cr.getString(cr.getColumnIndex("date"));

            // Only exact "Present" or "Absent" statuses are counted; any other value adds to
            // neither count.
            if(status.equals("Present"))
                presentDays++;
            else if (status.equals("Absent"))
                absentDays++;

        }

        cr.close();
        mDbHelper.close();

        // Integer division truncates: 7 present and 3 absent give 70%, while 2 present and 1
        // absent give 66%, not 67%.
        int totalAttendance = presentDays + absentDays;
        int presentPercentage = 0;
        // Guards against division by zero; with no records every value cell shows 0 and the
        // percentage shows "0%".
        if(totalAttendance > 0)
            presentPercentage  = (presentDays*100)/totalAttendance;

        p = new Phrase(presentDays + "", smallBold_2);
        attendanceTable.addCell(p);
        p = new Phrase(absentDays + "", smallBold_2);
        attendanceTable.addCell(p);
        p = new Phrase(totalAttendance + "", smallBold_2);
        attendanceTable.addCell(p);
        p = new Phrase(presentPercentage + "%", smallBold_2);
        attendanceTable.addCell(p);

        return attendanceTable;
    }

   /**
    * Returns a 6-column table with one row per exam in the range plus a final "Total" row, and
    * adds each exam's marks into the instance totals as a side effect.
    */
   public PdfPTable createDataTable(String studentId,String fromDate,String toDate) throws DocumentException
   {

	   // Relative widths: the serial number column is a third as wide as the topic column, 0.5
	   // against 1.5.
	   PdfPTable dataTable = new PdfPTable(6);
        dataTable.setWidths(new float[]{0.5f,1.5f,1,1,1.5f,0.9f});
        dataTable.setWidthPercentage(100f);

        Phrase p;

        p = new Phrase("S.N", smallBold_2);
        dataTable.addCell(p);
        p = new Phrase("Topic Name", smallBold_2);
        dataTable.addCell(p);
        p = new Phrase("Marks Obtained", smallBold_2);
        dataTable.addCell(p);
        p = new Phrase("Max. Marks", smallBold_2);
        dataTable.addCell(p);
        p = new Phrase("Remarks", smallBold_2);
        dataTable.addCell(p);
        p = new Phrase("Date", smallBold_2);
        dataTable.addCell(p);

        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(context);
        examRegisterDbAdapter.open();

        Cursor c = examRegisterDbAdapter.fetchExamsDetails(studentId,fromDate,toDate);
        // The serial number i starts at 1 and goes up by one per exam row.
        runningTotal = 0;
		int i = 1;

        while(c.moveToNext())
        {
        	dataTable.addCell(i+"");

        	String topicName = c.getString(c
    				.getColumnIndex("exam_topic"));
        	Phrase cellPhrase = new Phrase(topicName,smallBold_2);
			dataTable.addCell(cellPhrase);

			String marksObtained = c.getString(c
    				.getColumnIndex("exam_marks"));
			Phrase cellPhrase2 = new Phrase(marksObtained,smallBold_2);
			dataTable.addCell(cellPhrase2);

			// Both values are parsed before either total changes, so if either does not parse as a
			// number, neither is added, but the raw strings are still shown in their cells.
			try
			{
				double obtained = Double.parseDouble(c.getString(c
	    				.getColumnIndex("exam_marks")));
				double max = Double.parseDouble(c.getString(c
	    				.getColumnIndex("exam_max_marks")));
				totalMarksObtained += obtained;
				totalMaxMarks += max;
			}catch(Exception e){}

			String maxMarks = c.getString(c
    				.getColumnIndex("exam_max_marks"));
			Phrase cellPhrase3 = new Phrase(maxMarks,smallBold_2);
			dataTable.addCell(cellPhrase3);

			String remarks = c.getString(c
    				.getColumnIndex("exam_remarks"));
			Phrase cellPhrase4 = new Phrase(remarks,smallBold_2);
			dataTable.addCell(cellPhrase4);

			String date = c.getString(c
    				.getColumnIndex("exam_date"));
			// The stored date goes through MyFunctions.formatDateApp, the same formatter used for
			// the range heading in createReport.
			Phrase cellPhrase6 = new Phrase(MyFunctions.formatDateApp(date, context),smallBold_2);
			dataTable.addCell(cellPhrase6);

			i++;
        }
        c.close();
        examRegisterDbAdapter.close();

        // The total row needs exactly six cells to fill the row: a blank, the label, the two sums,
        // then two blanks for Remarks and Date.
        dataTable.addCell(new Phrase("",smallBold_2));
        dataTable.addCell(new Phrase("Total",smallBold_2));
        dataTable.addCell(new Phrase(totalMarksObtained + "",smallBold_2));
        dataTable.addCell(new Phrase(totalMaxMarks + "",smallBold_2));

        dataTable.addCell(new Phrase("",smallBold_2));
        dataTable.addCell(new Phrase("",smallBold_2));

        return dataTable;
    }

    /**
     * Returns a 6-column table holding sums of each rating category over all performance records
     * in the range, plus the grand total and the maximum possible.
     */
    public PdfPTable createRatingData(String studentId,String fromDate,String toDate) throws DocumentException
    {

 	   PdfPTable dataTable = new PdfPTable(6);
         dataTable.setWidths(new float[]{1,1,1,1,1,1});
         dataTable.setWidthPercentage(100f);

         Phrase p;

         p = new Phrase("Behaviour", smallBold_2);
         dataTable.addCell(p);
         p = new Phrase("Punctuality", smallBold_2);
         dataTable.addCell(p);
         p = new Phrase("Intelligence", smallBold_2);
         dataTable.addCell(p);
         p = new Phrase("Task Completion", smallBold_2);
         dataTable.addCell(p);
         p = new Phrase("Total Obtained", smallBold_2);
         dataTable.addCell(p);
         p = new Phrase("Maximum", smallBold_2);
         dataTable.addCell(p);

         PerformanceRegisterDbAdapter mDbHelper = new PerformanceRegisterDbAdapter(context);
         mDbHelper.open();

         Cursor cr = mDbHelper.showPerformanceDetailsDate(studentId,fromDate,toDate);

			// Every sum starts at 0.0, so with no records each cell shows "0.0".
			double behaviourRating = 0,punctualityRating = 0,intelligenceRating = 0,taskCompletionRating = 0,totalRatingObtained = 0,totalMaxRatingObtained=0;

			 while(cr.moveToNext())
	         {
				 // Double.parseDouble throws NumberFormatException on a value that is not a
				 // number, and nothing here catches it, so the exception leaves this method.
				 totalRatingObtained += Double.parseDouble(cr.getString(cr.getColumnIndex("total_rating")));
				 behaviourRating += Double.parseDouble(cr.getString(cr.getColumnIndex("behaviour")));
				 intelligenceRating += Double.parseDouble(cr.getString(cr.getColumnIndex("intelligence")));
				 punctualityRating += Double.parseDouble(cr.getString(cr.getColumnIndex("punctuality")));
				 taskCompletionRating += Double.parseDouble(cr.getString(cr.getColumnIndex("task_completion")));
				 // Each record adds 20 to the maximum, so 3 records give "60.0".
				 totalMaxRatingObtained += 20;
	         }
			 cr.close();
			 mDbHelper.close();

			 p = new Phrase(behaviourRating + "", smallBold_2);
	         dataTable.addCell(p);
	         p = new Phrase(punctualityRating + "", smallBold_2);
	         dataTable.addCell(p);
	         p = new Phrase(intelligenceRating + "", smallBold_2);
	         dataTable.addCell(p);
	         p = new Phrase(taskCompletionRating + "", smallBold_2);
	         dataTable.addCell(p);

	         p = new Phrase(totalRatingObtained + "", smallBold_2);
	         dataTable.addCell(p);
	         p = new Phrase(totalMaxRatingObtained + "", smallBold_2);
	         dataTable.addCell(p);

		return dataTable;
    }

    /**
     * Writes the report and returns the file; DocumentException and FileNotFoundException go to
     * the caller, and IOException from the bundled logo is only printed.
     */
    public File createReport(String studentId,String fromDate,String toDate) throws DocumentException, FileNotFoundException
    {
    	// File.mkdir creates only the last part of a path, so the three levels are made one at a
    	// time, parent first.
    	String path = Environment.getExternalStorageDirectory() + "/TCMS" ;
	  	File file = new File(path);
		file.mkdir();

     path = Environment.getExternalStorageDirectory() + "/TCMS/Reports" ;
     file = new File(path);
     file.mkdir();

     path = Environment.getExternalStorageDirectory() + "/TCMS/Reports/Earning Reports" ;
     file = new File(path);
     file.mkdir();

     // Must run before the profile cells are made, because those cells read the fields it sets.
     StudentInfo(studentId);

     // The file name is fixed, so each run overwrites the previous Performance.pdf in that folder.
     File reportFile = new File(file,"Performance" + ".pdf");
	 FileOutputStream output = new FileOutputStream(reportFile);
     Document document = new Document();
     // Everything up to document.close runs in this try so that the finally block closes the
     // stream whatever happens.
     try {
     PdfWriter writer = PdfWriter.getInstance(document, output);
	 // Registered before document.open so that the border is drawn on every page, including the
	 // first.
	 writer.setPageEvent(new RedBorder());
	  document.open();

	  // The bundled logo, looked up on the classpath, is used only when no academy.jpg exists on
	  // storage.
	  URL url = PerformanceReportPDF.class.getResource("/res/drawable/logo.png");

	  path = Environment.getExternalStorageDirectory() + "/TCMS/Academy";
	  file = new File(path);

	    File f = new File(file,"academy" + ".jpg");


	    // Uses the academy's own image when present; if it cannot be loaded, img stays null and no
	    // logo is added.
	    if(f.exists()){

				Image img = null;
		    	try {
						img = Image.getInstance(f.toString());
				} catch (Exception e) {

					e.printStackTrace();
				}
	            // With an absolute position, the image is placed at fixed coordinates, 35 points
	            // from the left and 750 from the bottom, near the top-left of the default A4 page,
	            // instead of in the text flow.
	            if (img != null) {
	                img.scaleAbsolute(50,50);
	                img.setAbsolutePosition(35f, 750);
	                document.add(img);
	            }

		}
		else{

			Image img = null;
	    	try {
					img = Image.getInstance(url);
			} catch (IOException e) {

				e.printStackTrace();
			}
                img.scaleAbsolute(50,50);
                img.setAbsolutePosition(35f, 750);
                document.add(img);

		}

	  // A 3-column header: the blank side columns, with relative widths 0.4 and 0.6, frame the
	  // centred middle column that holds the academy text.
	  PdfPTable nested = new PdfPTable(3);

	         nested.setWidths(new float[]{0.4f,2,0.6f});
	 		 nested.setWidthPercentage(100f);
	         // One empty borderless cell object is reused as the left and right filler in each of
	         // the three header rows.
	         Phrase p = new Phrase("",catFont);
	 		 PdfPCell cell = new PdfPCell(p);

	 		 cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	 		 cell.setBorder(Rectangle.NO_BORDER);

	 		 // Missing preference keys fall back to "", so the labels still print with nothing
	 		 // after them.
	 		 p  = new Phrase(preferences.getString("user_academy_name", ""),catFont);
	 		 PdfPCell textCell = new PdfPCell(p);
	 		 textCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		     textCell.setBorder(Rectangle.NO_BORDER);
		        nested.addCell(cell);
		        nested.addCell(textCell);
		        nested.addCell(cell);

	        p = new Phrase("Address : " + preferences.getString("user_academy_address", "") + "\nEmail : " + preferences.getString("use_mail", ""));
        	textCell = new PdfPCell(p);
    		textCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        	textCell.setBorder(Rectangle.NO_BORDER);
        	nested.addCell(cell);
        	nested.addCell(textCell);
        	nested.addCell(cell);

        	p = new Phrase("Contact Number : " + preferences.getString("user_mobile", ""));
        	textCell = new PdfPCell(p);
    		textCell.setHorizontalAlignment(Element.ALIGN_CENTER);

        	textCell.setBorder(Rectangle.NO_BORDER);
        	nested.addCell(cell);
        	nested.addCell(textCell);
        	nested.addCell(cell);

        	document.add(nested);

		  Paragraph paragraph = new Paragraph("Report Card", subFont);
	      Paragraph realParaHeading = new Paragraph(paragraph);
	      realParaHeading.setAlignment(Element.ALIGN_CENTER);
	      document.add(realParaHeading);

		  Paragraph paragraph2 = new Paragraph("From " + MyFunctions.formatDateApp(fromDate, context) + " TO " + MyFunctions.formatDateApp(toDate, context), smallBold_2);
	      Paragraph realParaHeading2 = new Paragraph(paragraph2);
	      realParaHeading2.setAlignment(Element.ALIGN_CENTER);
	      document.add(realParaHeading2);

	      Paragraph paragraph3 = new Paragraph("  ", tableFontCell);
	      Paragraph space = new Paragraph(paragraph3);
	      space.setAlignment(Element.ALIGN_CENTER);
	      document.add(space);

	      // A one-cell table with a grey background and no border is used as a section banner; the
	      // same pattern is repeated for each later section.
	      nested = new PdfPTable(1);
	      nested.setWidthPercentage(100f);

	        p = new Phrase("Student Profile",smallBold);
	        cell = new PdfPCell(p);
	        cell.setBackgroundColor(new BaseColor(226,226,226));
	        cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);
	        document.add(nested);

	        // Profile table: label, value, and a third column reserved for the photo.
	        nested = new PdfPTable(3);
	        nested.setWidths(new float[]{0.5f,.7f,1});
	        nested.setWidthPercentage(100f);
	        String photoPath = Environment.getExternalStorageDirectory() + "/TCMS/Students Pics";
	      	File directory = new File(photoPath);
	      	// The photo is looked up by student id as "<id>.jpg" in the Students Pics folder.
	      	File fileStudent = new File(directory,studentId + ".jpg");

	        p = new Phrase("Student ID",smallBold_2);
	    	cell = new PdfPCell(p);
	    	cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);

	        p = new Phrase(studentId,smallBold_2);
	    	cell = new PdfPCell(p);
	    	cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);

	        // This empty cell only reserves space; the photo itself is drawn at an absolute
	        // position, not inside the cell.
	        p = new Phrase("");
	    	cell = new PdfPCell(p);
		    cell.setPaddingTop(5);
	        if(fileStudent.exists()){

				Image img = null;
		    	try {
						img = Image.getInstance(fileStudent.toString());
				} catch (Exception e) {

					e.printStackTrace();
				}
	            if (img != null) {
	                img.scaleAbsolute(110, 120);
	                // Fixed coordinates put the 110 by 120 photo over the third column, beside the
	                // profile rows.
	                img.setAbsolutePosition(410f, 544);
	                img.setBorder(Image.BOX);
	                img.setBorderColor(BaseColor.BLUE);
	                img.setBorderWidth(1);
	                document.add(img);
	            }
			}

        	// Spans all 7 profile rows (ID, name, parent, batch, mobile, class, school), so that
        	// the third column stays free for the photo.
        	cell.setRowspan(7);
        	cell.setPadding(2);
	    	cell.setBorder(Rectangle.NO_BORDER);
	        cell.setHorizontalAlignment(Element.ALIGN_CENTER);

	        nested.addCell(cell);

	        p = new Phrase("Student Name",smallBold_2);
	    	cell = new PdfPCell(p);
	    	cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);

	        p = new Phrase(studentName,smallBold_2);
	    	cell = new PdfPCell(p);
	    	cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);


	        p = new Phrase("Parent's Name",smallBold_2);
	    	cell = new PdfPCell(p);
	    	cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);

	        p = new Phrase(guardianName,smallBold_2);
	    	cell = new PdfPCell(p);
	    	cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);

	        p = new Phrase("Batch Name",smallBold_2);
	    	cell = new PdfPCell(p);
	    	cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);

	        p = new Phrase(batchName,smallBold_2);
	    	cell = new PdfPCell(p);
	    	cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);

	        p = new Phrase("Mobile Number",smallBold_2);
	    	cell = new PdfPCell(p);
	    	cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);

	        p = new Phrase(mobileNumber,smallBold_2);
	    	cell = new PdfPCell(p);
	    	cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);

	        p = new Phrase("Class/Subject",smallBold_2);
	    	cell = new PdfPCell(p);
	    	cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);

	        p = new Phrase(classSubject,smallBold_2);
	    	cell = new PdfPCell(p);
	    	cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);

	        p = new Phrase("School/College",smallBold_2);
	    	cell = new PdfPCell(p);
	    	cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);

	        p = new Phrase(schoolCollege,smallBold_2);
	    	cell = new PdfPCell(p);
	    	cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);

	        document.add(nested);

		  // A blank paragraph adds vertical space before the exam section.
		  document.add(new Paragraph(" "));

		  nested = new PdfPTable(1);
	      nested.setWidthPercentage(100f);

	        p = new Phrase("Exam Data Table",smallBold);
	        cell = new PdfPCell(p);
	        cell.setBackgroundColor(new BaseColor(226,226,226));
	        cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);
	        document.add(nested);

	        document.add(createDataTable(studentId,fromDate,toDate));

	        // For example, 45 of 60 gives 75.0, printed as "Final Result : 75%" after truncation
	        // to int; the line below prints only when both totals are above zero, so a zero
	        // maximum never reaches the page.
	        double totalResult = totalMarksObtained*100/totalMaxMarks;
	        if(totalMarksObtained > 0 && totalMaxMarks > 0){
	        	p = new Phrase("Final Result : " + (int)totalResult + "%",smallBold_2);
	        	Paragraph par = new Paragraph(p);
	        	document.add(par);
	        }

	        // The same spacer paragraph object is added again to separate the sections.
	        document.add(space);

	        nested = new PdfPTable(1);
	        nested.setWidthPercentage(100f);

	        p = new Phrase("Attendance Data",smallBold);
	        cell = new PdfPCell(p);
	        cell.setBackgroundColor(new BaseColor(226,226,226));

	        cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);
	        document.add(nested);

	        // Attendance and rating tables query the same student and date range as the exam
	        // table.
	        document.add(createAttendance(studentId,fromDate,toDate));

	        document.add(space);

	        nested = new PdfPTable(1);
	        nested.setWidthPercentage(100f);

	        p = new Phrase("Rating Data",smallBold);
	        cell = new PdfPCell(p);
	        cell.setBackgroundColor(new BaseColor(226,226,226));

	        cell.setBorder(Rectangle.NO_BORDER);
	        nested.addCell(cell);
	        document.add(nested);

	        document.add(createRatingData(studentId, fromDate, toDate));

	        document.add(space);

/*Signature*/
	  		 path = Environment.getExternalStorageDirectory() + "/TCMS/Academy";
	  		 // The signature image is looked up as sign.png in the Academy folder.
	  		 file = new File(path);

	  		 f = new File(file,"sign" + ".png");

	  		   	// The signature is scaled to 150 by 50 and added in the normal flow, just above
	  		   	// the "Authorised Signature" label.
	  		   	if(f.exists()){

	  		   			Image img3 = null;
	  				try {
	  							img3 = Image.getInstance(f.toString());
	  					} catch (Exception e) {

	  						e.printStackTrace();
	  					}
	  	            if (img3 != null) {
	  	                img3.scaleAbsolute(150,50);

	  	                document.add(img3);
	  	            }

	  			}
	  		   	else{

		  				// Without a signature image, a blank line takes its place above the label.
		  				document.add(space);
		  		}

		  	 p = new Phrase("Authorised Signature",smallBold_2);
		     Paragraph myPar = new Paragraph(p);
		     document.add(myPar);



	      // Closing the document writes the rest of the PDF to the stream; it has to happen before
	      // the stream is closed in the finally block.
	      document.close();

	      return reportFile;
	 } finally {
	      // An IOException on close is only printed, so the file is still returned to the caller.
	      try {
	          output.close();
	      } catch (IOException e) {
	          e.printStackTrace();
	      }
	 }

    }

    /**
     * An inner page event that draws two black 1-point rectangles on every page when it ends, 4
     * points apart, forming a double frame.
     */
    public class RedBorder extends PdfPageEventHelper {
	    @Override
	    public void onEndPage(PdfWriter writer, Document document) {
	        PdfContentByte cb = writer.getDirectContent();
	        // The outer frame is inset 10 points from each edge, so it ends at page width or
	        // height minus 10.
	        float width = document.getPageSize().getWidth() - 10 ;
	        float height = document.getPageSize().getHeight() - 10;
	        float width1 = document.getPageSize().getWidth() - 14;
	        float height1 = document.getPageSize().getHeight() - 14;

	        Rectangle rect = new Rectangle(10, 10,width,height);
		   	 rect.setBorder(Rectangle.BOX); // left, right, top, bottom border
		   	 rect.setBorderWidth(1);
		   	 rect.setBorderColor(BaseColor.BLACK);
		   	 rect.setUseVariableBorders(true);
		    cb.rectangle(rect);

		     // The inner frame is inset 14 points, 4 points inside the outer one.
		     rect = new Rectangle(14, 14,width1,height1);
		   	 rect.setBorder(Rectangle.BOX); // left, right, top, bottom border
		   	 rect.setBorderWidth(1);
		   	 rect.setBorderColor(BaseColor.BLACK);
		   	 rect.setUseVariableBorders(true);
		    cb.rectangle(rect);
	    }
	}
}
