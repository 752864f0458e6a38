/*
 * Builds a PDF of student ID cards. For each selected student it fills an Android card layout,
 * draws that layout into a bitmap, and places the bitmaps two per row in an iText table.
 * createReport stores the caller's id list in studentList and then calls createDataTable, which
 * reads that field, so the list must be set before the table is built. Each card combines the
 * student's database row with academy details from shared preferences and with image files under
 * the TCMS folder on external storage. The PDF is always written to the same StudentsCard.pdf
 * path, replacing any earlier one.
 */
package com.mivitra.PDF_Reports;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivitra.db.StudentDetailsDbAdapter;
import com.mivitra.tuitionclassmanagementsystem.R;
import com.mivitra.util.MyFunctions;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BarcodeQRCode;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StudentsIDCardNewPDF 
{
	public Context context;
	public static Font smallFont = new Font(Font.FontFamily.HELVETICA, 8.0f);
    public static Font spaceFont = new Font(Font.FontFamily.HELVETICA, 2.0f);
    public double amount = 0.0;
    public String academyName = "ALEX";
    public String academyNumber = "ALEX";
    /**
     * Student ids read by createDataTable in list order. A duplicated id produces a duplicate
     * card, and an empty list yields a table with no cells.
     */
    public ArrayList<String> studentList = new ArrayList<String>();
    /**
     * Opened from the private "TuitionClassManagementSystem" preferences file. It supplies the row
     * toggles and the academy name, address and contact number printed on every card.
     */
    public SharedPreferences preferences;
	public StudentsIDCardNewPDF(Context context)
	{
		this.context = context;
		preferences = context.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
	}

	
	/**
	 * Returns a two-column, borderless table with one image cell for each database row found for
	 * the ids in studentList. It needs a context that can inflate R.layout.custom_student_idcard
	 * and read external storage. The helper is opened once and closed after all ids are processed.
	 * Each id's cursor is closed after its rows are read. An id with no matching row adds no cell
	 * and is not counted.
	 */
	public PdfPTable createDataTable() throws BadElementException, IOException
    {
		PdfPTable myTable = new PdfPTable(2);
		myTable.setWidthPercentage(100);
		
		myTable.getDefaultCell().setBorderWidth(0);
        
        int i = 0;
        // count tallies the cells actually added. It can differ from the list size when an id
        // matches zero rows or several rows.
        int count = 0;
		
        StudentDetailsDbAdapter myDbHelper = new StudentDetailsDbAdapter(context);
		myDbHelper.open();

        while(i < studentList.size())
        {
        	
        	Cursor cursor = myDbHelper.showStudentDetails(studentList.get(i));
        	
			while(cursor.moveToNext())
	        {
				String student_id = cursor.getString(cursor.getColumnIndex("student_id"));
				String student_name = cursor.getString(cursor.getColumnIndex("student_name"));
				String student_dob = cursor.getString(cursor.getColumnIndex("student_dob"));
				String student_guardian_name = cursor.getString(cursor.getColumnIndex("student_guardian_name"));
				String student_start_date = cursor.getString(cursor.getColumnIndex("student_start_date"));
				String student_school_college = cursor.getString(cursor.getColumnIndex("student_school_college"));
				String student_class_subject = cursor.getString(cursor.getColumnIndex("student_class_subject"));
				String student_mobile = cursor.getString(cursor.getColumnIndex("student_mobile"));
				String student_address = cursor.getString(cursor.getColumnIndex("student_address"));
				String student_batch_name = cursor.getString(cursor.getColumnIndex("student_batch_name"));
	        			
				View view;
				
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        // A fresh view is inflated for every student, so toggles and images from the
		        // previous card never carry over.
		        view = inflater.inflate(R.layout.custom_student_idcard,null);
		        LinearLayout lll = (LinearLayout) view.findViewById(R.id.lll);
		        
		        // The keys id_card_row1 to id_card_row8 switch the matching rows between VISIBLE
		        // and GONE. A missing key defaults to true, so a setup that was never configured
		        // shows all rows. GONE also removes the row's space, which makes the measured card
		        // shorter.
		        if(preferences.getBoolean("id_card_row1", true))
		        {
		        	view.findViewById(R.id.idcardRow1).setVisibility(View.VISIBLE);
		        }
		        else
		        {
		        	view.findViewById(R.id.idcardRow1).setVisibility(View.GONE);
		        }
		        
		        if(preferences.getBoolean("id_card_row2", true))
		        {
		        	view.findViewById(R.id.idcardRow2).setVisibility(View.VISIBLE);
		        }
		        else
		        {
		        	view.findViewById(R.id.idcardRow2).setVisibility(View.GONE);
		        }
		        
		        if(preferences.getBoolean("id_card_row3", true))
		        {
		        	view.findViewById(R.id.idcardRow3).setVisibility(View.VISIBLE);
		        }
		        else
		        {
		        	view.findViewById(R.id.idcardRow3).setVisibility(View.GONE);
		        }
		        
		        if(preferences.getBoolean("id_card_row4", true))
		        {
		        	view.findViewById(R.id.idcardRow4).setVisibility(View.VISIBLE);
		        }
		        else
		        {
		        	view.findViewById(R.id.idcardRow4).setVisibility(View.GONE);
		        }
		        
		        if(preferences.getBoolean("id_card_row5", true))
		        {
		        	view.findViewById(R.id.idcardRow5).setVisibility(View.VISIBLE);
		        }
		        else
		        {
		        	view.findViewById(R.id.idcardRow5).setVisibility(View.GONE);
		        }
		        
		        if(preferences.getBoolean("id_card_row6", true))
		        {
		        	view.findViewById(R.id.idcardRow6).setVisibility(View.VISIBLE);
		        }
		        else
		        {
		        	view.findViewById(R.id.idcardRow6).setVisibility(View.GONE);
		        }
		        
		        if(preferences.getBoolean("id_card_row7", true))
		        {
		        	view.findViewById(R.id.idcardRow7).setVisibility(View.VISIBLE);
		        }
		        else
		        {
		        	view.findViewById(R.id.idcardRow7).setVisibility(View.GONE);
		        }
		        
		        if(preferences.getBoolean("id_card_row8", true))
		        {
		        	view.findViewById(R.id.idcardRow8).setVisibility(View.VISIBLE);
		        }
		        else
		        {
		        	view.findViewById(R.id.idcardRow8).setVisibility(View.GONE);
		        }
		        
		        TextView idTextView = (TextView) view.findViewById(R.id.idTextView);
		        idTextView.setText(student_id);
		        
		        
		        ImageView academyImageView = (ImageView) view.findViewById(R.id.academyImageView);
			    
				File external1 = Environment.getExternalStorageDirectory();
				File folder1 = new File(external1 + "/TCMS/Academy");
				
				File mypath1 = new File(folder1,"academy.jpg");
				
				// The logo is optional. When academy.jpg is absent, the image view keeps whatever
				// the layout defines.
				if(mypath1.exists())
				{
					Bitmap bitmap = BitmapFactory.decodeFile(mypath1.toString());
					if(mypath1.exists())
					{	
						academyImageView.setImageBitmap(bitmap);
					}
				}
				
				TextView academyTextView = (TextView) view.findViewById(R.id.academyTextView);
				// Empty strings are used when a preference was never saved. The card then shows a
				// blank name and address, and only the "Contact No. : " prefix.
				academyTextView.setText(preferences.getString("user_academy_name", ""));
				
				TextView addressMainTextView = (TextView) view.findViewById(R.id.addressMainTextView);
				addressMainTextView.setText(preferences.getString("user_academy_address", ""));
				
				TextView mobileMainTextView = (TextView) view.findViewById(R.id.mobileMainTextView);
				mobileMainTextView.setText("Contact No. : " + preferences.getString("user_mobile", ""));
				
				
				ImageView studentImageView = (ImageView) view.findViewById(R.id.studentImageView);
				ImageView qrcodeImageView = (ImageView) view.findViewById(R.id.qrcodeImageView);
				
				ImageView signatureImageView = (ImageView) view.findViewById(R.id.signatureImageView);
				final File dir7 = new File(Environment.getExternalStorageDirectory() + "/TCMS/Academy");
				File file7 = new File(dir7, "sign.png");
				if(file7.exists())
				{
					Bitmap sign = BitmapFactory.decodeFile(file7.toString());
					signatureImageView.setImageBitmap(sign);
				}
				
				
				final File dir1 = new File(Environment.getExternalStorageDirectory() + "/TCMS/Students Pics");
				// Photos are looked up as <student_id>.jpg. A student without a file keeps the
				// layout's default picture.
				File file1 = new File(dir1, student_id + ".jpg");
				
				if(file1.exists())
				{
					Bitmap bitmap1 = BitmapFactory.decodeFile(file1.toString());
					if(file1.exists())
					{	
						studentImageView.setImageBitmap(bitmap1);
					}
				}
				
				// Render the student id as a QR code bitmap
				QRCodeWriter writer = new QRCodeWriter();
				try {
				    // The bitmap below is sized from the returned matrix rather than from these
				    // numbers. A WriterException is only logged: the QR view stays unset and the
				    // card is still drawn.
				    BitMatrix bitMatrix = writer.encode(student_id, BarcodeFormat.QR_CODE, 512, 512);
				    int width = bitMatrix.getWidth();
				    int height = bitMatrix.getHeight();
				    // RGB_565 has no alpha channel, which suits a pure black-and-white code. A set
				    // bit becomes Color.BLACK and a clear bit becomes Color.WHITE.
				    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

				    for (int x = 0; x < width; x++) {
				        for (int y = 0; y < height; y++) {
				            bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
				        }
				    }
				    
				    qrcodeImageView.setImageBitmap(bmp);
				} catch (WriterException e) {
				    e.printStackTrace();
				}
				
				
				
				TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
				nameTextView.setText(student_name);
				
				TextView batchTextView = (TextView) view.findViewById(R.id.batchTextView);
				batchTextView.setText(student_batch_name);
				
				TextView parentTextView = (TextView) view.findViewById(R.id.parentTextView);
				parentTextView.setText(student_guardian_name);
				
				TextView dobTextView = (TextView) view.findViewById(R.id.dobTextView);
				dobTextView.setText(MyFunctions.formatDateApp(student_dob, context));
				
				TextView classTextView = (TextView) view.findViewById(R.id.classTextView);
				classTextView.setText(student_class_subject);
				
				TextView schoolTextView = (TextView) view.findViewById(R.id.schoolTextView);
				schoolTextView.setText(student_school_college);
				
				TextView addressTextView = (TextView) view.findViewById(R.id.addressTextView);
				addressTextView.setText(student_address);
				
				TextView mobileTextView = (TextView) view.findViewById(R.id.mobileTextView);
				mobileTextView.setText(student_mobile);
				
				TextView startDateTextView = (TextView) view.findViewById(R.id.startDateTextView);
				startDateTextView.setText("Joining Date : " + MyFunctions.formatDateApp(student_start_date, context));
				
	    		
	    		Image qrcodeAsImage = (new BarcodeQRCode(student_id, 1000, 1000, null)).getImage();
	    		
	    		// Draw the inflated card layout into a bitmap for the PDF
    		    lll.setDrawingCacheEnabled(true);
    		    // The view is never attached to a window, so it must be measured and laid out by
    		    // hand. UNSPECIFIED lets it take its natural size. Without layout its size would
    		    // stay 0, leaving nothing to draw into the cache.
    		    lll.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    		    lll.layout(0, 0, lll.getMeasuredWidth(), lll.getMeasuredHeight());
    		    lll.buildDrawingCache(true);

    		    Bitmap cacheViewBitmap = lll.getDrawingCache();

    		    ByteArrayOutputStream orgstream = new ByteArrayOutputStream();
    		    // PNG is lossless, so the quality value 100 has no effect. The card reaches the
    		    // PDF as a raster picture.
    		    cacheViewBitmap.compress(CompressFormat.PNG, 100, orgstream);
    		    
    		    Image jpgFileImage = Image.getInstance(orgstream.toByteArray());
    		    
		    	// Passing true lets iText scale the card image to fit the cell. A card of any
		    	// pixel size then fills half the page width, minus the 10-point padding.
		    	PdfPCell cell = new PdfPCell(jpgFileImage, true);
		        cell.setPadding(10);
		    	cell.setBorder(0);
		    	count = count + 1;
		    	myTable.addCell(cell);
	         }
			cursor.close();
			i++;
        }
        myDbHelper.close();
        
        // Fill an odd last row so the two-column table renders completely
        if(count%2 != 0)
        {
        	// Example: three cards give count 3, and 3 % 2 is 1, so this blank cell becomes the
        	// fourth and completes the second row. With an even count nothing is added.
        	PdfPCell cell = new PdfPCell(new Phrase("",smallFont));
        	cell.setPadding(5);
        	cell.setBorder(0);
        	myTable.addCell(cell);
        }
        return myTable;
    }
	/**
	 * mkdir creates one level at a time and simply returns false when the folder exists. That is
	 * why the three folders are created in order.
	 */
	public File createReport(ArrayList<String> student_list) throws DocumentException, FileNotFoundException{
        
        // Create new Document
		studentList = student_list;
		new File(Environment.getExternalStorageDirectory() + "/TCMS").mkdir();
		new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports").mkdir();
		final File dir = new File(Environment.getExternalStorageDirectory() + "/TCMS/Reports/Expense Reports");
		dir.mkdir();	
		File file = new File(dir, "StudentsCard" + ".pdf");
		// Opening the stream truncates any earlier report at this path. The finally block closes
		// it even if building the document throws.
		FileOutputStream pdfFile = new FileOutputStream(file);
		try {
		
		Document document = new Document(); 
		PdfWriter.getInstance(document, pdfFile);
		document.open(); 
    	
        try {
			// An IOException while building the table is only logged. The document is then closed
			// holding just the blank paragraph.
			document.add(createDataTable());
			
		} catch (IOException e) {
			e.printStackTrace();
		}

        // Ensures the document has content even when no rows matched, because iText refuses to
        // close a document with no pages.
        document.add(new Paragraph(" "));
        document.close();
        } finally {
        	try { pdfFile.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        return file;		
	}
}
