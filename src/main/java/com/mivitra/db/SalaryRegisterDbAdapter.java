package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Simple salary register database access helper class. Defines the basic CRUD operations
 * for the salary register table. This gets the details about the data being entered for user
 * also helps in controlling other operations like Insert, Delete, Read, etc.,
 * 
 */
public class SalaryRegisterDbAdapter {

	public static final String DATABASE_TABLE="salary_register";
	public static final String SALARY_ID="salary_id", STAFF_ID="staff_id", STAFF_NAME="staff_name", TAG="SalaryRegDbAdapter";
	public static final String SALARY_FROM_DATE="salary_from_date", SALARY_TO_DATE="salary_to_date";
	public static final String SALARY_TYPE="salary_type", SALARY_AMOUNT="salary_amount";
	public static final String AMOUNT="amount", DEDUCTION="deduction", PAYMENT_MODE="payment_mode", REMARKS="remarks";
	public static final String ADD_DATETIME="added_datetime";

	public DatabaseHelper DatabaseHelper;
	public SQLiteDatabase mDb;
	public final Context mCtx;
	
	/**
	 * Constructor - takes the context to allow the database to be opened/created
	 * 
	 * @param ctx the Context within which to work
	 */
	public SalaryRegisterDbAdapter(Context ctx) {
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
	public SalaryRegisterDbAdapter open() {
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
	 * Create a new salary record using the data provided. If the record is
	 * successfully created return the new rowId, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @param details value set to be inserted into the database
	 * @return rowId or -1 if failed
	 */
	public long insertSalaryData(ContentValues details) {
		return mDb.insert(DATABASE_TABLE, null, details);
	}
	
	/**
	 * Delete the salary details with the given salary_id
	 * 
	 * @param PerformanceId id of the salary detail to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteData(String PerformanceId) {
		return mDb.delete(DATABASE_TABLE, SALARY_ID+"=?", new String[] {PerformanceId})>0;
	}
	
	/**
	 * Delete all salary details of the given staff
	 * 
	 * @param StaffID id of the staff whose details are deleted
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteStaffData(String StaffID) {
		return mDb.delete(DATABASE_TABLE, STAFF_ID+"=?", new String[] {StaffID})>0;
	}
	
	/**
	 * Return a Cursor over the list of all salary details in the database
	 * 
	 * @return Cursor over all salary details
	 */
	public Cursor fetchAllAttendanceDetails() {
		return mDb.query(DATABASE_TABLE, new String[] {SALARY_ID, STAFF_ID, STAFF_NAME,
				SALARY_TYPE, SALARY_FROM_DATE, SALARY_TO_DATE, SALARY_AMOUNT,
				AMOUNT, DEDUCTION, PAYMENT_MODE, REMARKS, ADD_DATETIME},
				null, null, null, null, null);
	}
	
	/**
	 * Return a Cursor over the salary details of the given staff, oldest first
	 * 
	 * @param StaffID id of the staff
	 * @return Cursor over the staff's salary details
	 */
	public Cursor fetchAllSalaryDetails(String StaffID) {
		String selection=STAFF_ID+"=?";
		String[] selectionArgs = {StaffID};
		
		return mDb.query(DATABASE_TABLE, new String[] {SALARY_ID, STAFF_ID, 
				SALARY_TYPE, SALARY_FROM_DATE, SALARY_TO_DATE, SALARY_AMOUNT,
				AMOUNT, DEDUCTION, PAYMENT_MODE, REMARKS, ADD_DATETIME},
				selection, selectionArgs, null, null, SALARY_ID+" ASC", null);
	}
	
	/**
	 * Return a Cursor over the most recent salary detail of the given staff
	 * 
	 * @param StaffID id of the staff
	 * @return Cursor over the last salary detail
	 */
	public Cursor fetchLastSalaryDetails(String StaffID) {
		String selection=STAFF_ID+"=?";
		String[] selectionArgs = {StaffID};
		
		return mDb.query(DATABASE_TABLE, new String[] {SALARY_ID, STAFF_ID, 
				SALARY_TYPE, SALARY_FROM_DATE, SALARY_TO_DATE, SALARY_AMOUNT,
				AMOUNT, DEDUCTION, PAYMENT_MODE, REMARKS, ADD_DATETIME},
				selection, selectionArgs, null, null, SALARY_ID+" DESC", "1");
	}
}
