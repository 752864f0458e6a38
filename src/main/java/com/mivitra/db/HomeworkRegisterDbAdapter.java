/*
 * Stores and reports per-student homework status in homework_register, using the same open(),
 * close() and mDb sequence as the other adapters, so open() must come first. insertHomeworkData
 * keeps one entry per student, batch and date by updating first and inserting only when nothing
 * matched. The reports count statuses or list them, and showHomeworkDetails lists active students
 * from student_profile alongside their status.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivitra.util.MyFunctions;

public class HomeworkRegisterDbAdapter 
{
    
    public static final String HOMEWORK_ID = "homework_id";
    public static final String STUDENT_ID = "student_id";
    public static final String STUDENT_NAME = "student_name";
    public static final String BATCH_ID = "batch_id";
    public static final String BATCH_NAME = "batch_name";
    public static final String STATUS = "status";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String ADD_DATETIME = "added_datetime";
    
 
    public static final String TAG = "HomeworkRegDbAdapter";
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    /**
     * Table name
     */
    public static final String DATABASE_TABLE = "homework_register";
    
    
    public final Context mCtx;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public HomeworkRegisterDbAdapter(Context ctx) 
    {
        this.mCtx = ctx;
    }
    
    /**
     * Open the register database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public HomeworkRegisterDbAdapter open() 
    {
    	Log.d(TAG, "Opening the database");
    	DatabaseHelper = new DatabaseHelper(mCtx);
    	mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() 
    {
    	Log.d(TAG, "Closing the database");
    	DatabaseHelper.close();
    }
    
    public boolean deleteData(int studentId) 
    {
        
        // Matches on student_id, just as deleteStudentData does; returns true when at least one
        // row was removed.
        return mDb.delete(DATABASE_TABLE, STUDENT_ID + "=" + studentId, null) > 0;
    }
    
    public boolean deleteStudentData(String studentId) 
    {
        
        return mDb.delete(DATABASE_TABLE, STUDENT_ID + "=" + studentId, null) > 0;
    }

    
    public void insertHomeworkData(ContentValues HomeworkDetails, String studentID, String batchID, String date) 
    {
    	
    	 // Tries the update first, so a row already holding this student, batch and date is
    	 // overwritten with the new values; success is true when one or more rows changed.
    	 boolean success = mDb.update(DATABASE_TABLE, HomeworkDetails,STUDENT_ID + "=? AND "+BATCH_ID + "=? AND " + DATE + "=?",
    			 new String[] { String.valueOf(studentID), String.valueOf(batchID), String.valueOf(date) }) > 0;
         
         if(!success)
         {
        	 
        	 // Reached only when nothing was updated; the timestamp is put into the caller's
        	 // ContentValues, which is changed in place, so added_datetime is set on this insert
        	 // path and not by the update.
        	 HomeworkDetails.put(ADD_DATETIME, MyFunctions.getDateTime());
             mDb.insert(DATABASE_TABLE, null, HomeworkDetails);
         }
    }
    
    public Cursor fetchAllHomeworkDetails() {

        return mDb.query(DATABASE_TABLE, new String[] { HOMEWORK_ID,STUDENT_ID,STUDENT_NAME,BATCH_ID,BATCH_NAME,STATUS,DATE,TIME,ADD_DATETIME},
        		null, null, null, null, null);

    }
    
    public Cursor fetchHomeworkDetails(String studentId)
    {
    	String[] studentIDs={studentId};
		
        return mDb.query(DATABASE_TABLE, new String[] { HOMEWORK_ID,STUDENT_ID,STUDENT_NAME,BATCH_ID,BATCH_NAME,STATUS,DATE,TIME,ADD_DATETIME},
        		STUDENT_ID + "=?", studentIDs, null, null, null);
    }
    
    public Cursor showHomeworkDetailsDate(String studentId,String fromdate,String todate)
    {
    	String[] batchIDs={studentId,fromdate,todate};
		
        // BETWEEN on the raw date column is inclusive and textual, so dates must share one format;
        // results come oldest first.
        return mDb.query(DATABASE_TABLE, new String[] { HOMEWORK_ID,STUDENT_ID,
        		STUDENT_NAME,BATCH_ID,BATCH_NAME,STATUS,DATE,TIME,ADD_DATETIME}, 
        		STUDENT_ID + "=? AND " + DATE + " BETWEEN ? AND ?", batchIDs, null, null, DATE +" ASC");
    }

    public Cursor showHomeworkDetails(String batchID,String date)
    {
              // For each active student of the batch who started on or before the date, the
              // subquery returns that day's status for the batch, or NULL when none is recorded.
              // The subquery's two ? come before the outer two, so batchID and date are passed
              // twice in that order.
              String sql = "SELECT student_id,student_name,student_class_subject,student_mobile,student_batch_name,"
              	+"(SELECT "+STATUS+" FROM "+DATABASE_TABLE+" as A WHERE A.student_id=S.student_id AND "+BATCH_ID+"=? AND "+DATE+"=?)"
              	+" FROM student_profile as S where student_batch_id=? AND student_status='ACTIVE' AND student_start_date<=?";
              
              return mDb.rawQuery(sql, new String[] { String.valueOf(batchID), String.valueOf(date),
            		  String.valueOf(batchID), String.valueOf(date) });

    }
    
    public Cursor showHomeworkTotal(String batchID,String date)
    {
              
          
          // Returns one row per distinct status with its row count for the batch on that date; for
          // example, three rows of one status and one of another give two result rows, with counts
          // 3 and 1.
          String sql = "SELECT  " +  STATUS +",COUNT("+HOMEWORK_ID+") FROM "+ DATABASE_TABLE +" WHERE " + BATCH_ID +"=?" + " AND "+ DATE +"=?"+ " GROUP BY "+ STATUS;
          
          return mDb.rawQuery(sql, new String[] { String.valueOf(batchID), String.valueOf(date) });

    }
    
    public Cursor showHomeworkTotalStudent(String studentID,String fromdate,String todate)
    {
 
          // Same status count, but for one student over an inclusive date range.
          String sql = "SELECT  " +  STATUS +",COUNT("+HOMEWORK_ID+") FROM "+ DATABASE_TABLE +" WHERE " + STUDENT_ID +"=?" + " AND "+ DATE +" BETWEEN ? AND ? GROUP BY "+ STATUS;
          
          return mDb.rawQuery(sql, new String[] { String.valueOf(studentID), String.valueOf(fromdate), String.valueOf(todate) });

    }
    
    public Cursor showStudentHomeworkDetails(String studentID,String date)
    {
 
          // date must be a year-month string in the form YYYY-MM, because it is compared with
          // strftime('%Y-%m') of the stored date; returns each status with its day.
          String sql = "SELECT " +  STATUS +","+ DATE +" FROM " + DATABASE_TABLE +" WHERE " + STUDENT_ID +"=? AND strftime('%Y-%m',"+ DATE +")=?";
          
          return mDb.rawQuery(sql, new String[] { String.valueOf(studentID), String.valueOf(date) });

    }
        
    public boolean updateHomeworkDetails(String studentid, ContentValues values) {
       
        // Applies the values to every row of the student, across all batches and dates; returns
        // true when any row changed.
        return mDb.update(DATABASE_TABLE, values, STUDENT_ID + "=" + studentid, null) > 0;  
    }
}
