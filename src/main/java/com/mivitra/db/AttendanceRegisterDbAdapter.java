package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivitra.util.MyFunctions;

/**
 * Simple student attendance register database access helper class. Defines the basic operations
 * for the attendance_register table. A student has at most one record per batch and date; its
 * status is Present, Absent, Leave or Holiday.
 */
public class AttendanceRegisterDbAdapter {

	public static final String DATABASE_TABLE="attendance_register";
	public static final String ATTENDANCE_ID="attendance_id", STUDENT_ID="student_id", STUDENT_NAME="student_name", TAG="AttenRegDbAdapter";
	public static final String BATCH_ID="batch_id", BATCH_NAME="batch_name", STATUS="status";
	public static final String DATE="date", TIME="time", ADD_DATETIME="added_datetime";

	public DatabaseHelper DatabaseHelper;
	public SQLiteDatabase mDb;
	public final Context mCtx;

	/**
	 * Constructor - takes the context to allow the database to be opened/created
	 *
	 * @param ctx the Context within which to work
	 */
	public AttendanceRegisterDbAdapter(Context ctx) {
		this.mCtx=ctx;
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 *
	 * @return this (self reference, allowing this to be chained in an initialization call)
	 */
	public AttendanceRegisterDbAdapter open() {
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
	 * Update the attendance of the given student in the given batch on the given date. If no
	 * record exists for that day, a new one is inserted with the current date and time.
	 *
	 * @param details value set to be stored in the database
	 * @param studentID id of the student
	 * @param batchID id of the batch
	 * @param date attendance date
	 */
	public void insertAttendanceData(ContentValues details, String studentID, String batchID, String date) {
		boolean update=mDb.update(DATABASE_TABLE, details, STUDENT_ID+"=? AND "+BATCH_ID+"=? AND "+DATE+"=?",
				new String[] {String.valueOf(studentID), String.valueOf(batchID), String.valueOf(date)})>0;
		if (!update){
			details.put(ADD_DATETIME, MyFunctions.getDateTime());
			mDb.insert(DATABASE_TABLE, null, details);
		}
	}

	/**
	 * Delete the attendance details of the given student
	 *
	 * @param studentID id of the student whose details are deleted
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteStudentData(String studentID) {
		return mDb.delete(DATABASE_TABLE, STUDENT_ID+"=?", new String[] {studentID})>0;
	}

	/**
	 * Return a Cursor over the attendance details of the given student
	 *
	 * @param studentID id of the student
	 * @return Cursor over the student's attendance details
	 */
	public Cursor fetchAttendanceDetails(String studentID) {
		return mDb.query(DATABASE_TABLE, new String[] {ATTENDANCE_ID, STUDENT_ID, STUDENT_NAME,
				BATCH_ID, BATCH_NAME, STATUS, DATE, TIME, ADD_DATETIME}, STUDENT_ID+"=?",
				new String[] {studentID}, null, null, null);
	}

	/**
	 * Return a Cursor over the active students of the given batch who had started by the given
	 * date, with their attendance status on that date (null when not set). Columns: student id,
	 * name, class/subject, mobile, batch name, status.
	 *
	 * @param batchID id of the batch
	 * @param date attendance date
	 * @return Cursor over the students and their attendance status
	 */
	public Cursor showAttendanceDetails(String batchID, String date) {
		String sql="SELECT student_id,student_name,student_class_subject,student_mobile,student_batch_name,"
				+"(SELECT "+STATUS+" FROM "+DATABASE_TABLE+" as A WHERE A."+STUDENT_ID+"=S.student_id AND A."
				+BATCH_ID+"=? AND A."+DATE+"=?)"
				+" FROM student_profile as S where student_batch_id=? AND student_status='ACTIVE' AND student_start_date<=?";
		return mDb.rawQuery(sql, new String[] {String.valueOf(batchID), String.valueOf(date),
				String.valueOf(batchID), String.valueOf(date)});
	}

	/**
	 * Return a Cursor over the number of records of each status in the given batch on the given
	 * date: status in column 0, count in column 1
	 */
	public Cursor showAttendanceTotal(String batchID, String date) {
		String sql="SELECT "+STATUS+",COUNT("+ATTENDANCE_ID+") FROM "+DATABASE_TABLE+" WHERE "+BATCH_ID+"=?"
				+" AND "+DATE+"=? GROUP BY "+STATUS;
		return mDb.rawQuery(sql, new String[] {String.valueOf(batchID), String.valueOf(date)});
	}

	/**
	 * Return a Cursor over the attendance details of the given student between two dates, by date
	 *
	 * @param studentID id of the student
	 * @param startDate from date
	 * @param endDate to date
	 */
	public Cursor showAttendanceDetailsDate(String studentID, String startDate, String endDate) {
		return mDb.query(DATABASE_TABLE, new String[] {ATTENDANCE_ID, STUDENT_ID, STUDENT_NAME,
				BATCH_ID, BATCH_NAME, STATUS, DATE, TIME, ADD_DATETIME}, STUDENT_ID+"=? AND "+DATE+" BETWEEN ? AND ?",
				new String[] {studentID, startDate, endDate}, null, null, DATE+" ASC");
	}

	/**
	 * Return a Cursor over the attendance details of all students between two dates
	 *
	 * @param startDate from date
	 * @param endDate to date
	 */
	public Cursor showAttendanceDetailsDate(String startDate, String endDate) {
		return mDb.query(DATABASE_TABLE, new String[] {ATTENDANCE_ID, STUDENT_ID, STUDENT_NAME,
				BATCH_ID, BATCH_NAME, STATUS, DATE, TIME, ADD_DATETIME}, DATE+" BETWEEN ? AND ?",
				new String[] {startDate, endDate}, null, null, null);
	}

	/**
	 * Return a Cursor over the attendance status and date of the given student in one month
	 *
	 * @param studentID id of the student
	 * @param month month in the form yyyy-MM
	 */
	public Cursor showStudentAttendanceDetails(String studentID, String month) {
		return mDb.rawQuery("SELECT "+STATUS+","+DATE+" FROM "+DATABASE_TABLE+" WHERE "+STUDENT_ID+"=? AND "
				+"strftime('%Y-%m',"+DATE+")=? ORDER BY "+DATE+" ASC", new String[] {String.valueOf(studentID), String.valueOf(month)});
	}
}
