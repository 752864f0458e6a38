package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivitra.util.MyFunctions;

/**
 * Simple staff attendance register database access helper class. Defines the basic CRUD operations
 * for the staff_attendance_register table. This gets the details about the data being entered for user
 * also helps in controlling other operations like Insert, Delete, Read, etc.,
 * 
 */
public class StaffAttendanceRegisterDbAdapter {

	public static final String DATABASE_TABLE="staff_attendance_register";
	public static final String ATTENDANCE_ID="attendance_id", STAFF_ID="staff_id", STAFF_NAME="staff_name", TAG="StaffAttenRegDbAdapter";
	public static final String STATUS="status";
	public static final String DATE="date", TIME="time", ADD_DATETIME="added_datetime";
	
	public DatabaseHelper DatabaseHelper;
	public SQLiteDatabase mDb;
	public final Context mCtx;
	
	/**
	 * Constructor - takes the context to allow the database to be opened/created
	 * 
	 * @param ctx the Context within which to work
	 */
	public StaffAttendanceRegisterDbAdapter(Context ctx) {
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
	public StaffAttendanceRegisterDbAdapter open() {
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
	 * Update the attendance of the given staff on the given date. If no record
	 * exists for that day, a new one is inserted with the current date and time.
	 * 
	 * @param details value set to be stored in the database
	 * @param StudentID id of the staff
	 * @param DateString attendance date
	 */
	public void insertAttendanceData(ContentValues details, String StudentID, String DateString) {
		boolean update=mDb.update(DATABASE_TABLE, details, STAFF_ID+"=? AND "+DATE+"=?",
				new String[] {String.valueOf(StudentID), String.valueOf(DateString)})>0;
		if (!update){
			details.put(ADD_DATETIME, MyFunctions.getDateTime());
			mDb.insert(DATABASE_TABLE, null, details);
		}
	}
	
	/**
	 * Update the attendance details of the given staff
	 * 
	 * @param StaffID id of the staff whose details are updated
	 * @param details value to update the attendance details with
	 * @return true if the details were successfully updated, false otherwise
	 */
	public boolean updateAttendanceDetails(String StaffID, ContentValues details) {
		return mDb.update(DATABASE_TABLE, details, STAFF_ID+"=?", new String[] {StaffID})>0;
	}
	
	/**
	 * Delete the attendance details of the given staff
	 * 
	 * @param attendanceId id of the staff whose details are deleted
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteData(int attendanceId) {
		return mDb.delete(DATABASE_TABLE, STAFF_ID+"="+attendanceId, null)>0;
	}
	
	/**
	 * Delete the attendance details of the given staff
	 * 
	 * @param StaffID id of the staff whose details are deleted
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteStaffData(String StaffID) {
		return mDb.delete(DATABASE_TABLE, STAFF_ID+"=?", new String[] {StaffID})>0;
	}
	
	/**
	 * Return a Cursor over the list of all staff attendance details in the database
	 * 
	 * @return Cursor over all attendance details
	 */
	public Cursor fetchAllAttendanceDetails() {
		return mDb.query(DATABASE_TABLE, new String[] {ATTENDANCE_ID, STAFF_ID, STAFF_NAME,
				STATUS, DATE, TIME, ADD_DATETIME}, null, null, null, null, null);
	}
	
	/**
	 * Return a Cursor over the attendance details of the given staff
	 * 
	 * @param staffID id of the staff
	 * @return Cursor over the staff's attendance details
	 */
	public Cursor fetchAttendanceDetails(String staffID) {
		String[] where=new String[] {staffID};
		return mDb.query(DATABASE_TABLE, new String[] {ATTENDANCE_ID, STAFF_ID, STAFF_NAME,
				STATUS, DATE, TIME, ADD_DATETIME}, STAFF_ID+"=?", where, null, null, null);
	}
	
	/**
	 * Return a Cursor over all active staff who had started by the given date,
	 * together with their attendance status on that date
	 * 
	 * @param attendanceId attendance date
	 * @return Cursor over the staff and their attendance status
	 */
	public Cursor showAttendanceDetails(String attendanceId) {

		String sql="SELECT "+STAFF_ID+","+STAFF_NAME+","+StaffDetailsDbAdapter.STAFF_SPECIALISATION+","+
				"" +StaffDetailsDbAdapter.STAFF_MOBILE+","+StaffDetailsDbAdapter.STAFF_TYPE+","+
				"(SELECT "+STATUS+" FROM "+DATABASE_TABLE+" as A " +
				"WHERE A."+STAFF_ID+"=S."+STAFF_ID+" " +
						" AND "+DATE+"=?)" +
				" FROM "+StaffDetailsDbAdapter.DATABASE_TABLE+" as S where " +
						" "+StaffDetailsDbAdapter.STAFF_STATUS+"='ACTIVE'" +
						" AND "+StaffDetailsDbAdapter.STAFF_START_DATE+"<=?";
		Cursor cursor=mDb.rawQuery(sql, new String[] {String.valueOf(attendanceId), String.valueOf(attendanceId)});
		
		return cursor;
	}
	
	/**
	 * Return a Cursor over the attendance details of the given staff between two dates
	 * 
	 * @param studentID id of the staff
	 * @param StartDate from date
	 * @param EndDate to date
	 * @return Cursor over the matching attendance details
	 */
	public Cursor showAttendanceDetailsDate(String studentID, String StartDate, String EndDate) {
		String selection=STAFF_ID+"=? AND "+DATE+
				" BETWEEN ? AND ?";
		String[] selectionArgs = {studentID, StartDate, EndDate};
		
		return mDb.query(DATABASE_TABLE, new String[] {ATTENDANCE_ID, STAFF_ID, STAFF_NAME,
				STATUS, DATE, TIME, ADD_DATETIME}, selection, selectionArgs, null, null, null);
	}
	
	/**
	 * Return a Cursor over the attendance status and date of the given staff in one month
	 * 
	 * @param studentID id of the staff
	 * @param fromdate month in the form yyyy-MM
	 * @return Cursor over the staff's attendance in that month
	 */
	public Cursor showStudentAttendanceDetails(String studentID, String fromdate) {
		
		Cursor cursor=mDb.rawQuery("SELECT "+STATUS+","+DATE
				+ " FROM "+DATABASE_TABLE+" WHERE "+STAFF_ID+"=? AND "+
				"strftime('%Y-%m',"+DATE+")=?", new String[] {String.valueOf(studentID), String.valueOf(fromdate)} );
		
		return cursor;
	}
}
