/*
 * Wraps the fees_register table: open() builds a DatabaseHelper and stores its writable database
 * in mDb, which every other method uses, so open() must come before them and close() after. Rows
 * go in through insertFeesData and out through the two delete methods. The rest are reports that
 * return Cursors the caller must close, except getTotalFamilyEarning(String), which closes its own
 * cursor and returns a number. Date-range reports cut added_datetime to its day before comparing,
 * and several queries join student_profile on student_id.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class FeesRegisterDbAdapter 
{    
    /**
     * The full projections below list these thirteen columns in this order, so cursor column
     * indexes follow it.
     */
    public static final String FEES_ID = "fees_id";
    public static final String STUDENT_ID = "student_id";
    public static final String STUDENT_NAME = "student_name";
    public static final String BATCH_ID = "batch_id";
    public static final String BATCH_NAME = "batch_name";
    public static final String FEES_FROM_DATE = "fees_from_date";
    public static final String FEES_TO_DATE = "fees_to_date";
    public static final String FEES_AMOUNT = "fees_amount";
    public static final String AMOUNT = "amount";
    public static final String DISCOUNT = "discount";
    public static final String PAYMENT_MODE = "payment_mode";
    public static final String REMARKS = "remarks";
    public static final String ADD_DATETIME = "added_datetime";
    
    
    public static final String TAG = "FeesRegDbAdapter";
    public DatabaseHelper DatabaseHelper;
    /**
     * Null until open() runs, so any query or write before that throws NullPointerException.
     */
    public SQLiteDatabase mDb;

    /**
     * Table name
     */
    public static final String DATABASE_TABLE = "fees_register";    
    
    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public FeesRegisterDbAdapter(Context ctx) 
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
    public FeesRegisterDbAdapter open() 
    {
    	Log.d(TAG, "Opening the database");
    	// Each call makes a new helper and overwrites this field, so pair each open() with one
    	// close().
    	DatabaseHelper = new DatabaseHelper(mCtx);
    	mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() 
    {
    	Log.d(TAG, "Closing the database");
    	DatabaseHelper.close();
    }
    
    public boolean deleteData(String feesId) 
    {
        
        // True when at least one row with this fees_id was removed; the id text is placed into the
        // clause as given.
        return mDb.delete(DATABASE_TABLE, FEES_ID + "=" + feesId, null) > 0;
    }
    
    public boolean deleteStudentData(String studentId) 
    {
        
        return mDb.delete(DATABASE_TABLE, STUDENT_ID + "=" + studentId, null) > 0;
    }
    
    public long insertFeesData(ContentValues cv) 
    {
    	// Returns the new row id, or -1 if the insert fails.
    	return mDb.insert(DATABASE_TABLE, null, cv);
    }
    
    public Cursor fetchAllAttendanceDetails() {

        return mDb.query(DATABASE_TABLE, new String[] { FEES_ID,
        		STUDENT_ID,STUDENT_NAME,BATCH_ID,BATCH_NAME,FEES_FROM_DATE,FEES_TO_DATE,FEES_AMOUNT,AMOUNT,DISCOUNT,PAYMENT_MODE,REMARKS,ADD_DATETIME},
        		null, null, null, null, null);

    }
    
    public Cursor fetchFeesDetailsID(String feesId) 
    {
    	String[] logID={feesId};
        
        return mDb.query(DATABASE_TABLE, new String[] { FEES_ID,STUDENT_ID,STUDENT_NAME,BATCH_ID,BATCH_NAME,FEES_FROM_DATE,FEES_TO_DATE,FEES_AMOUNT,AMOUNT,DISCOUNT,PAYMENT_MODE,REMARKS,ADD_DATETIME},
        		FEES_ID + "=?", logID, null, null, FEES_ID+" DESC","1");
    }
    
	public Cursor fetchLastFeesDetails(String studentID)
	{
		String[] studentIDs={studentID};
		
		// Ordering by fees_id descending with limit "1" yields the student's row with the largest
		// fees_id, or an empty cursor if the student has none.
		return mDb.query(DATABASE_TABLE, new String[] { FEES_ID,STUDENT_ID,STUDENT_NAME,BATCH_ID,BATCH_NAME,FEES_FROM_DATE,FEES_TO_DATE,FEES_AMOUNT,AMOUNT,DISCOUNT,PAYMENT_MODE,REMARKS,ADD_DATETIME}, 
				STUDENT_ID+"=?",studentIDs, null, null,FEES_ID+" DESC","1");
	}
	
	public Cursor showEarningDetailsDate(String batchId,String fromdate,String todate)
	{
		String[] batchIDs={batchId,fromdate,todate};
		
	    // strftime('%Y-%m-%d') drops the time part, so a payment added late on the todate day
	    // still matches; a full date-time is textually greater than the bare date and would fall
	    // outside BETWEEN. Both bounds are inclusive and must be YYYY-MM-DD text.
	    return mDb.query(DATABASE_TABLE, new String[] { FEES_ID,STUDENT_ID,STUDENT_NAME,BATCH_ID,BATCH_NAME,FEES_FROM_DATE,FEES_TO_DATE,FEES_AMOUNT,AMOUNT,DISCOUNT,PAYMENT_MODE,REMARKS,ADD_DATETIME}, 
	            BATCH_ID + "=? AND strftime('%Y-%m-%d', "+ADD_DATETIME +") BETWEEN ? AND ?", batchIDs, null, null, null);

	}
	
	public Cursor showFeesDetails(String batchID,String date)
	{
	          // DATE is the student's latest fees_to_date, or student_start_date when no fees row
	          // exists, since MAX over no rows is NULL and ifnull falls back. The WHERE repeats
	          // that expression to keep only active students of the batch whose DATE is on or
	          // before the given date; the comparison is textual, so both sides need one format.
	          String sql = "SELECT student_id,student_name,student_class_subject,student_fees,student_batch_name,"
		              	+"ifnull((SELECT MAX("+FEES_TO_DATE+") FROM "+DATABASE_TABLE+" as A WHERE A."+STUDENT_ID+"=S."+STUDENT_ID+")," +
		              			"student_start_date) as DATE"
		              	+" FROM student_profile as S where student_status='ACTIVE' AND student_batch_id=? AND " +
		              					"ifnull((SELECT MAX("+FEES_TO_DATE+") FROM "+DATABASE_TABLE+" as A WHERE A."+STUDENT_ID+"=S."+STUDENT_ID+")," +
		              							"student_start_date)<=?";
		          
		          return mDb.rawQuery(sql, new String[] { String.valueOf(batchID), String.valueOf(date) });
	
	}
	
	public Cursor showFeesDetails(String date)
	{
	          String sql = "SELECT student_id,student_name,student_class_subject,student_fees,student_batch_name,"
		              	+"ifnull((SELECT MAX("+FEES_TO_DATE+") FROM "+DATABASE_TABLE+" as A WHERE A."+STUDENT_ID+"=S."+STUDENT_ID+")," +
		              			"student_start_date) as DATE"
		              	+" FROM student_profile as S where student_status='ACTIVE' AND " +
		              					"ifnull((SELECT MAX("+FEES_TO_DATE+") FROM "+DATABASE_TABLE+" as A WHERE A."+STUDENT_ID+"=S."+STUDENT_ID+")," +
		              							"student_start_date)<=?";
		          
		          return mDb.rawQuery(sql, new String[] { String.valueOf(date) });
	
	}
	
	public Cursor showEarningDetailsDate(String fromdate,String todate)
	{
		String[] batchIDs={fromdate,todate};
		
	    return mDb.query(DATABASE_TABLE, new String[] { FEES_ID,STUDENT_ID,STUDENT_NAME,BATCH_ID,BATCH_NAME,FEES_FROM_DATE,FEES_TO_DATE,FEES_AMOUNT,AMOUNT,DISCOUNT,PAYMENT_MODE,REMARKS,ADD_DATETIME}, 
	            "strftime('%Y-%m-%d', "+ADD_DATETIME +") BETWEEN ? AND ?", batchIDs, null, null, null);

	}
	
	public Cursor showStudentFeesDetailsDate(String studentId,String fromdate,String todate)
	{
		String[] batchIDs={studentId,fromdate,todate};
		
	    return mDb.query(DATABASE_TABLE, new String[] { FEES_ID,STUDENT_ID,STUDENT_NAME,BATCH_ID,BATCH_NAME,FEES_FROM_DATE,FEES_TO_DATE,FEES_AMOUNT,AMOUNT,DISCOUNT,PAYMENT_MODE,REMARKS,ADD_DATETIME}, 
	    		STUDENT_ID + "=? AND strftime('%Y-%m-%d', "+ADD_DATETIME +") BETWEEN ? AND ?", batchIDs, null, null, null);

	}
	
	/**
	 * Net per batch is SUM(amount) minus SUM(discount); for example, amounts 500 and 300 with
	 * discounts 50 and 0 give 750. If all of a batch's discounts are NULL, that SUM is NULL and so
	 * is the difference. Only from and to are bound as parameters.
	 */
	public Cursor getBatchWisePercentage(String batchId,String from,String to)
	{
		    // batchId is a comma-separated list of ids placed inside IN (...)
		    String sql = "SELECT "+ BATCH_ID + ","+ BATCH_NAME + " ,SUM(" + AMOUNT + ") - SUM(" + DISCOUNT + ") AS 'AMOUNT'"
		    +" FROM "+ DATABASE_TABLE 
		    +" WHERE " + BATCH_ID + " IN ("+batchId+") AND strftime('%Y-%m-%d', "+ADD_DATETIME +") BETWEEN ? AND ?"
		    +" GROUP BY " + BATCH_ID;
		    
		    return mDb.rawQuery(sql, new String[] { String.valueOf(from), String.valueOf(to) });
	}
	
	public Cursor getInstallmentsPaid(String studentId, String toDate)
	{
		    // Fixing both the student and fees_to_date makes GROUP BY give at most one row,
		    // summing every instalment row that ends on that date.
		    String sql = "SELECT "+ FEES_TO_DATE + ",SUM(" + FEES_AMOUNT + ") AS 'TOTAL' ," +
		    "SUM(" + AMOUNT + ") AS 'PAID', SUM(" + DISCOUNT + ") AS 'DISCOUNT'" +
		    		" FROM "+ DATABASE_TABLE + " WHERE "+ STUDENT_ID +"=?" +
		    		" AND "+ FEES_TO_DATE +"=?" +
		    		" GROUP BY "+ FEES_TO_DATE;
		    
		    return mDb.rawQuery(sql, new String[] { String.valueOf(studentId), String.valueOf(toDate) });
	}
	
	public double getTotalFamilyEarning(String mobile)
	{
		double total = 0;
	    // The WHERE on B.student_mobile drops fees rows without a matching profile, so only
	    // students with this mobile count, and they are summed together if several share it.
	    String sql = "SELECT (SUM(A."+ AMOUNT +")-SUM(A."+ DISCOUNT +")) AS 'TOTAL' FROM fees_register A"
	    		+" LEFT JOIN student_profile B"
	    		+" ON A.student_id = B.student_id"
	    		+" WHERE B.student_mobile=?";
	    Cursor mCursor = mDb.rawQuery(sql, new String[] { String.valueOf(mobile) });
	    
	    try 
        {
            while (mCursor.moveToNext()) 
            {
                // The single aggregate value is prefixed with "0" before parsing, so "150.5"
                // becomes "0150.5", which is 150.5. With no matching rows SUM is NULL, "0null"
                // fails to parse, and the swallowed exception leaves total at 0.
                total = Double.parseDouble("0" + mCursor.getString(0));
            } 
        }catch (Exception e) {
        } finally {
            mCursor.close();
        }
	    return total;
	}
	
	public Cursor getTotalFamilyEarning(String mobile, String from, String to)
	{
	    // SELECT * returns the fees_register columns followed by the student_profile columns, so
	    // student_id appears twice in the cursor.
	    String sql = "SELECT * FROM fees_register A"
	    		+" LEFT JOIN student_profile B"
	    		+" ON A.student_id = B.student_id"
	    		+" WHERE B.student_mobile=?"
	    		+"  AND  strftime('%Y-%m-%d', A."+ ADD_DATETIME +") BETWEEN ? AND ?";
	    return mDb.rawQuery(sql, new String[] { String.valueOf(mobile), String.valueOf(from), String.valueOf(to) });
	}
	
	public Cursor getTotalFeesPaid(String studentId)
	{
		    // Gives one row for the student's whole history; fees_from_date and fees_to_date come
		    // from one of the grouped rows.
		    String sql = "SELECT "+ FEES_FROM_DATE + ","+ FEES_TO_DATE + ",SUM(" + FEES_AMOUNT + ") AS 'TOTAL' ," +
		    "SUM(" + AMOUNT + ") AS 'PAID', SUM(" + DISCOUNT + ") AS 'DISCOUNT'" +
		    		" FROM "+ DATABASE_TABLE + " WHERE "+ STUDENT_ID +"=?" +
		    		" GROUP BY "+ STUDENT_ID;
		    
		    return mDb.rawQuery(sql, new String[] { String.valueOf(studentId) });
	}
	
	public Cursor getTotalFeesPaid()
	{
		    // Sums amount alone, without discounts; the single row holds NULL when the table is
		    // empty.
		    String sql = "SELECT SUM(" + AMOUNT + ") AS 'PAID'" +
		    		" FROM "+ DATABASE_TABLE;
		    
		    return mDb.rawQuery(sql, null);
	}
	
	public Cursor getTotalFeesPaid(String studentId,String from,String to)
	{
		    String sql = "SELECT "+ FEES_FROM_DATE + ","+ FEES_TO_DATE + ",SUM(" + FEES_AMOUNT + ") AS 'TOTAL' ," +
		    "SUM(" + AMOUNT + ") AS 'PAID', SUM(" + DISCOUNT + ") AS 'DISCOUNT'" +
		    		" FROM "+ DATABASE_TABLE + " WHERE "+ STUDENT_ID +"=?" +
		    		"  AND  strftime('%Y-%m-%d', "+ADD_DATETIME +") BETWEEN ? AND ?" +
		    		" GROUP BY "+ STUDENT_ID;
		    
		    return mDb.rawQuery(sql, new String[] { String.valueOf(studentId), String.valueOf(from), String.valueOf(to) });
	}
		
	public final Context mCtx;
}
