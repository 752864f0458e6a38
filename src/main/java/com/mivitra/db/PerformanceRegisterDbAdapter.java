package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Simple performance register database access helper class. Defines the basic CRUD operations
 * for the performance table. This gets the details about the data being entered for user
 * also helps in controlling other operations like Insert, Delete, Read, etc.,
 * 
 */
public class PerformanceRegisterDbAdapter {

	public static final String DATABASE_TABLE="performance_register";
	public static final String PERFORMANCE_ID="performance_id", STUDENT_ID="student_id", STUDENT_NAME="student_name", TAG="PerformanceRegDbAdapter";
	public static final String BATCH_ID="batch_id", BATCH_NAME="batch_name", BEHAVIOUR="behaviour", INTELLIGENCE="intelligence";
	public static final String PUNCTUALITY="punctuality", DATE="date", TOTAL_RATING="total_rating", TASK_COMPLETION="task_completion";
	public static final String ADD_DATE_TIME="added_datetime";

	public DatabaseHelper DatabaseHelper;
	public SQLiteDatabase mDb;
	public final Context mCtx;
	
	/**
	 * Constructor - takes the context to allow the database to be opened/created
	 * 
	 * @param ctx the Context within which to work
	 */
	public PerformanceRegisterDbAdapter(Context ctx) {
		this.mCtx=ctx;
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an initialization call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public PerformanceRegisterDbAdapter open() {
		Log.d(TAG, "Opening the database");
		DatabaseHelper=new DatabaseHelper(mCtx);
		mDb=DatabaseHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Close the database.
	 */
	public void close() {
		Log.d(TAG, "Closing the database");
		DatabaseHelper.close();
	}
	
	/**
	 * Create a new performance record using the data provided. If the record is
	 * successfully created return the new rowId, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @param details value set to be inserted into the database
	 * @return rowId or -1 if failed
	 */
	public long insertPerformanceData(ContentValues details) {
		return mDb.insert(DATABASE_TABLE, null, details);
	}
	
	/**
	 * Delete the performance details with the given performance_id
	 * 
	 * @param PerformanceId id of performance detail to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteData(String PerformanceId) {
		return mDb.delete(DATABASE_TABLE, PERFORMANCE_ID+"=?", new String[] {PerformanceId})>0;
	}
	
	/**
	 * Delete all performance details of the given student
	 * 
	 * @param StaffID id of the student whose details are deleted
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteStudentData(String StaffID) {
		return mDb.delete(DATABASE_TABLE, STUDENT_ID+"=?", new String[] {StaffID})>0;
	}
	
	/**
	 * Return a Cursor over the list of all performance details in the database
	 * 
	 * @return Cursor over all performance details
	 */
	public Cursor fetchAllPerformanceDetails() {
		return mDb.query(DATABASE_TABLE, new String[] {PERFORMANCE_ID, STUDENT_ID,
				STUDENT_NAME, BATCH_ID, BATCH_NAME, BEHAVIOUR, INTELLIGENCE,
				PUNCTUALITY, DATE, TOTAL_RATING, TASK_COMPLETION, ADD_DATE_TIME}, null, null, null, null, null);
	}
	
	/**
	 * Return a Cursor over the performance details of the given student
	 * 
	 * @param StudentID id of the student
	 * @return Cursor over the student's performance details
	 */
	public Cursor fetchPerformanceDetails(String StudentID) {
		String[] where=new String[] {StudentID};
		return mDb.query(DATABASE_TABLE, new String[] {PERFORMANCE_ID, STUDENT_ID,
				STUDENT_NAME, BATCH_ID, BATCH_NAME, BEHAVIOUR, INTELLIGENCE,
				PUNCTUALITY, DATE, TOTAL_RATING, TASK_COMPLETION, ADD_DATE_TIME}, STUDENT_ID+"=?", where, null, null, null);
	}
	
	/**
	 * Return a Cursor over the performance details with the given performance_id
	 * 
	 * @param attendanceId id of the performance details to retrieve
	 * @return Cursor over the matching performance details
	 */
	public Cursor showPerformanceDetails(String attendanceId) {
		String[] where=new String[] {attendanceId};
		return mDb.query(DATABASE_TABLE, new String[] {PERFORMANCE_ID, STUDENT_ID,
				STUDENT_NAME, BATCH_ID, BATCH_NAME, BEHAVIOUR, INTELLIGENCE,
				PUNCTUALITY, DATE, TOTAL_RATING, TASK_COMPLETION, ADD_DATE_TIME}, PERFORMANCE_ID+"=?", where, null, null, null);
	}
	
	/**
	 * Return a Cursor over the performance details of the given student between two dates
	 * 
	 * @param staffID id of the student
	 * @param StartDate from date
	 * @param EndDate to date
	 * @return Cursor over the matching performance details
	 */
	public Cursor showPerformanceDetailsDate(String staffID, String StartDate, String EndDate) {
		String[] where=new String[] {staffID, StartDate, EndDate};
		return mDb.query(DATABASE_TABLE, new String[] {PERFORMANCE_ID, STUDENT_ID,
				STUDENT_NAME, BATCH_ID, BATCH_NAME, BEHAVIOUR, INTELLIGENCE,
				PUNCTUALITY, DATE, TOTAL_RATING, TASK_COMPLETION, ADD_DATE_TIME}, STUDENT_ID+ "=? AND "+DATE+
				" BETWEEN ? AND ?", where, null, null, null);
	}
	
	/**
	 * Return a Cursor with the average ratings and the number of records
	 * of the given student, grouped by month
	 * 
	 * @param staffID id of the student
	 * @return Cursor over the month-wise ratings
	 */
	public Cursor getTotalratingMonthWise(String staffID) {
		
		String sql="SELECT strftime('%Y',"+DATE+") as year, strftime('%m',"+DATE+") as month" +
				",SUM("+TOTAL_RATING+")/COUNT("+PERFORMANCE_ID+"),SUM("+ BEHAVIOUR+")/COUNT("+PERFORMANCE_ID+")" +
				",SUM("+INTELLIGENCE+")/COUNT("+PERFORMANCE_ID+"),SUM("+PUNCTUALITY+")/COUNT("+PERFORMANCE_ID+")" +
				",SUM("+TASK_COMPLETION+")/COUNT("+PERFORMANCE_ID+"),COUNT("+PERFORMANCE_ID+")" +
				" FROM "+DATABASE_TABLE+" WHERE "+STUDENT_ID+"=? GROUP BY year, month";
		Cursor cursor=mDb.rawQuery(sql, new String[] {String.valueOf(staffID)});

		return cursor;
	}
}
