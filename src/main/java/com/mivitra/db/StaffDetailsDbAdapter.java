package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Simple staff details database access helper class. Defines the basic CRUD operations
 * for the staff table, and gives the ability to list all staff details as well as
 * retrieve or modify a specific detail.
 * 
 */
public class StaffDetailsDbAdapter {

	public static final String DATABASE_TABLE="staff_profile";
	public static final String STAFF_ID="staff_id", STAFF_NAME="staff_name", TAG="StaffDataDbAdapter";
	public static final String STAFF_GUARDIAN_NAME="staff_guardian_name", STAFF_MOBILE="staff_mobile";
	public static final String STAFF_ADDRESS="staff_address", STAFF_GENDER="staff_gender", STAFF_TYPE="staff_type";
	public static final String STAFF_SPECIALISATION="staff_specialisation", STAFF_QUALIFICATION="staff_qualification";
	public static final String STAFF_SALARY="staff_salary", STAFF_SALARY_TYPE="staff_salary_type";
	public static final String STAFF_ACCESS="staff_access", STAFF_STATUS="staff_status", STAFF_START_DATE="staff_start_date";
	public static final String STAFF_ADD_DATETIME="staff_added_datetime";
	
	public DatabaseHelper DatabaseHelper;
	public SQLiteDatabase mDb;
	public final Context mCtx;
	
	/**
	 * Constructor - takes the context to allow the database to be opened/created
	 * 
	 * @param ctx the Context within which to work
	 */
	public StaffDetailsDbAdapter(Context ctx) {
		this.mCtx=ctx;
	}

	/**
	 * Open the staff database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an initialization call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public StaffDetailsDbAdapter open() {
		Log.d(TAG, "Opening the database");
		DatabaseHelper=new DatabaseHelper(mCtx);
		mDb= DatabaseHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Close the staff details database.
	 */
	public void close() {
		Log.d(TAG, "Closing the database");
		DatabaseHelper.close();
	}
	
	/**
	 * Create a new staff record using the details provided. If the record is
	 * successfully created return the new rowId, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @param details value set to be inserted into the database
	 * @return rowId or -1 if failed
	 */
	public long insertStaffData(ContentValues details) {
		return mDb.insert(DATABASE_TABLE, null, details);
	}
	
	/**
	 * Return the highest staff id in the table, or 0 if there is none.
	 */
	public int lastID() {
        int maxId=0;
        Cursor cursor=mDb.query(DATABASE_TABLE, new String[] {STAFF_ID}, null, null, null, null, STAFF_ID+" DESC", "1");
        while (cursor.moveToNext()) {
        	maxId=cursor.getInt(cursor.getColumnIndex(STAFF_ID));
        }
        cursor.close();
        return maxId;
    }
	
	/**
	 * Update the staff details using the details provided.
	 * 
	 * @param StaffName id of the staff whose details are updated
	 * @param details value to update staff details with
	 * @return true if the details were successfully updated, false otherwise
	 */
	public boolean updateStaffDetails(String StaffName, ContentValues details) {
		return mDb.update(DATABASE_TABLE, details, STAFF_ID+"=?", new String[] {StaffName})>0;
	}
	
	/**
	 * Delete the staff details with the given staff_id
	 * 
	 * @param StaffID id of the staff detail to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteData(String StaffID) {
		return mDb.delete(DATABASE_TABLE, STAFF_ID+"=?", new String[] {StaffID})>0;
	}
	
	/**
	 * Return a Cursor with the number of staff per status
	 * 
	 * @return Cursor over the staff count by status
	 */
	public Cursor getActiveInactive() {

		String sql="SELECT "+STAFF_STATUS+", COUNT("+STAFF_ID+") FROM  "+
				DATABASE_TABLE+" GROUP BY "+STAFF_STATUS;
		Cursor cursor=mDb.rawQuery(sql, null);
		return cursor;
	}
	
	/**
	 * Return a Cursor over the list of all staff details in the database
	 * 
	 * @return Cursor over all staff details
	 */
	public Cursor fetchAllStaffDetails() {
		return mDb.query(DATABASE_TABLE, new String[] {STAFF_ID, STAFF_NAME,
				STAFF_GUARDIAN_NAME, STAFF_MOBILE, STAFF_ADDRESS, STAFF_GENDER,
				STAFF_ACCESS, STAFF_TYPE, STAFF_SALARY_TYPE, STAFF_SALARY,
				STAFF_SPECIALISATION, STAFF_QUALIFICATION, STAFF_STATUS,
				STAFF_START_DATE, STAFF_ADD_DATETIME},
				null, null, null, null, null);
	}
	
	/**
	 * Return a Cursor over the list of all active staff details in the database
	 * 
	 * @return Cursor over all active staff details
	 */
	public Cursor fetchAllActiveSaff() {
		String selection=STAFF_STATUS+"=?";
		String[] selectionArgs={"ACTIVE"};
		return mDb.query(DATABASE_TABLE, new String[] {STAFF_ID, STAFF_NAME,
				STAFF_GUARDIAN_NAME, STAFF_MOBILE, STAFF_ADDRESS, STAFF_GENDER,
				STAFF_ACCESS, STAFF_TYPE, STAFF_SALARY_TYPE, STAFF_SALARY,
				STAFF_SPECIALISATION, STAFF_QUALIFICATION, STAFF_STATUS,
				STAFF_START_DATE, STAFF_ADD_DATETIME},
				selection, selectionArgs, null, null, null);
	}
	
	/**
	 * Return a Cursor over all active staff that have an access value set
	 * 
	 * @return Cursor over the matching staff details
	 */
	public Cursor fetchAllAccessStaff() {
		String selection=STAFF_STATUS+"=? AND "+STAFF_ACCESS+"!=?";
		String[] selectionArgs={"ACTIVE", ""};
		return mDb.query(DATABASE_TABLE, new String[] {STAFF_ID, STAFF_NAME,
				STAFF_GUARDIAN_NAME, STAFF_MOBILE, STAFF_ADDRESS, STAFF_GENDER,
				STAFF_ACCESS, STAFF_TYPE, STAFF_SALARY_TYPE, STAFF_SALARY,
				STAFF_SPECIALISATION, STAFF_QUALIFICATION, STAFF_STATUS,
				STAFF_START_DATE, STAFF_ADD_DATETIME},
				selection, selectionArgs, null, null, null);
	}
	
	/**
	 * Return a Cursor over the staff details with the given staff_id
	 * 
	 * @param staffID id of the staff details to retrieve
	 * @return Cursor over the matching staff details
	 */
	public Cursor showStaffDetails(String staffID) {
		String selection=STAFF_ID+"=?";
		String[] selectionArgs = {staffID};
		
		return mDb.query(DATABASE_TABLE, new String[] {STAFF_ID, STAFF_NAME,
				STAFF_GUARDIAN_NAME, STAFF_MOBILE, STAFF_ADDRESS, STAFF_GENDER,
				STAFF_ACCESS, STAFF_TYPE, STAFF_SALARY_TYPE, STAFF_SALARY,
				STAFF_SPECIALISATION, STAFF_QUALIFICATION, STAFF_STATUS,
				STAFF_START_DATE, STAFF_ADD_DATETIME},
				selection, selectionArgs, null, null, null);
	}
}
