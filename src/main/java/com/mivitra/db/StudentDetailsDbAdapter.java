/*
 * Gives the rest of the app read and write access to the student_profile table in the SQLite
 * database built by DatabaseHelper. A caller constructs the adapter, calls open() to create the
 * helper and keep its writable database in mDb, runs queries or writes, and then calls close().
 * Most fetch methods return a Cursor over the same 23 columns, filtered by some mix of batch id,
 * status, student id or first mobile number. The caller must close those cursors; only
 * getTotalStudents and lastID read and close their own and return a plain int. Active filters
 * compare the status column with the literal "ACTIVE".
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivitra.util.MyFunctions;

/**
 * Both mDb and the DatabaseHelper field are null until open() runs, so every method except the
 * constructor depends on open() having been called first.
 */
public class StudentDetailsDbAdapter {
	public static final String TAG = "StudentDataDbAdapter";
	/**
	 * Set only by open(); close() closes through it, which also closes the database handle kept in
	 * mDb.
	 */
	public DatabaseHelper DatabaseHelper;
	/**
	 * Writable handle that every query, insert, update and delete in this class runs against.
	 */
	public SQLiteDatabase mDb;

	/**
	 * These constants name the table and its columns for both the query() column arrays and the
	 * SQL built by string concatenation; the birthday query spells the names out literally, so
	 * renaming a constant does not change that query.
	 */
	public static final String DATABASE_TABLE = "student_profile";
	public static final String STUDENT_ID = "student_id";
	public static final String STUDENT_ROLL_NUMBER = "student_roll_number";
	public static final String STUDENT_NAME = "student_name";
	public static final String STUDENT_GUARDIAN_NAME = "student_guardian_name";
	public static final String STUDENT_DOB = "student_dob";
	public static final String STUDENT_MOBILE = "student_mobile";
	public static final String STUDENT_MOBILE_2 = "student_mobile_2";
	public static final String STUDENT_ADDRESS = "student_address";
	public static final String STUDENT_GENDER = "student_gender";
	public static final String STUDENT_BATCH_ID = "student_batch_id";
	public static final String STUDENT_BATCH_NAME = "student_batch_name";
	public static final String STUDENT_FEES_TYPE = "student_fees_type";
	public static final String STUDENT_FEES = "student_fees";
	public static final String STUDENT_FEES_INSTALLMENTS = "student_fees_installments";
	public static final String STUDENT_CLASS_SUBJECT = "student_class_subject";
	public static final String STUDENT_SCHOOL_COLLAGE = "student_school_college";
	/**
	 * Compared with the literal "ACTIVE" in several queries, so rows whose status is spelled
	 * differently (for example "Active") are left out of those results.
	 */
	public static final String STUDENT_STATUS = "student_status";
	public static final String STUDENT_FIELD1 = "student_field1";
	public static final String STUDENT_FIELD2 = "student_field2";
	public static final String STUDENT_FIELD3 = "student_field3";
	public static final String STUDENT_START_DATE = "student_start_date";
	public static final String STUDENT_END_DATE = "student_end_date";
	public static final String STUDENT_ADD_DATETIME = "student_added_datetime";

	/**
	 * Kept only so open() can pass it to the DatabaseHelper constructor.
	 */
	public final Context mCtx;

	public StudentDetailsDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Needs a prior open(); before that the helper field is still null.
	 */
	public void close() {
		Log.d(TAG, "Closing the database");
		DatabaseHelper.close();
	}

	/**
	 * The id is passed as a bound argument, not spliced into the SQL. The result is true when at
	 * least one row was removed and false when none matched.
	 */
	public boolean deleteData(String id) {
		return mDb.delete(DATABASE_TABLE, STUDENT_ID + "=?", new String[] { String.valueOf(id) }) > 0;

	}

	/**
	 * Filters on status only, with no ordering, so rows come back in whatever order SQLite returns
	 * them.
	 */
	public Cursor fetchAllActiveStudent() {
		String[] select_cols = new String[] { STUDENT_ID, STUDENT_ROLL_NUMBER, STUDENT_NAME, STUDENT_GUARDIAN_NAME, STUDENT_DOB, STUDENT_MOBILE, STUDENT_MOBILE_2, STUDENT_ADDRESS, STUDENT_GENDER, STUDENT_BATCH_ID, STUDENT_BATCH_NAME, STUDENT_FEES_TYPE, STUDENT_FEES, STUDENT_FEES_INSTALLMENTS, STUDENT_CLASS_SUBJECT, STUDENT_SCHOOL_COLLAGE, STUDENT_STATUS, STUDENT_FIELD1, STUDENT_FIELD2, STUDENT_FIELD3, STUDENT_START_DATE, STUDENT_END_DATE, STUDENT_ADD_DATETIME };
		String select = STUDENT_STATUS + "=?";
		String[] select_value = new String[] { "ACTIVE" };
		return mDb.query(DATABASE_TABLE, select_cols, select, select_value, null, null, null);
	}

	/**
	 * Runs the same query as fetchAllStudentBatchIdActive; the two-argument fetchAllStudentBatchId
	 * does the same for any status value.
	 */
	public Cursor fetchAllActiveStudentBatchId(String batch_id) {
		String[] select_cols = new String[] { STUDENT_ID, STUDENT_ROLL_NUMBER, STUDENT_NAME, STUDENT_GUARDIAN_NAME, STUDENT_DOB, STUDENT_MOBILE, STUDENT_MOBILE_2, STUDENT_ADDRESS, STUDENT_GENDER, STUDENT_BATCH_ID, STUDENT_BATCH_NAME, STUDENT_FEES_TYPE, STUDENT_FEES, STUDENT_FEES_INSTALLMENTS, STUDENT_CLASS_SUBJECT, STUDENT_SCHOOL_COLLAGE, STUDENT_STATUS, STUDENT_FIELD1, STUDENT_FIELD2, STUDENT_FIELD3, STUDENT_START_DATE, STUDENT_END_DATE, STUDENT_ADD_DATETIME };
		String select = STUDENT_BATCH_ID + "=? AND " + STUDENT_STATUS + "=?";
		String[] select_value = new String[] { batch_id, "ACTIVE" };
		return mDb.query(DATABASE_TABLE, select_cols, select, select_value, null, null, null);
	}

	/**
	 * Both conditions must hold, so a student id that exists under a different batch yields an
	 * empty cursor, not that student's row.
	 */
	public Cursor fetchAllStudentBatchData(String batch_id, String student_id) {
		String[] select_cols = new String[] { STUDENT_ID, STUDENT_ROLL_NUMBER, STUDENT_NAME, STUDENT_GUARDIAN_NAME, STUDENT_DOB, STUDENT_MOBILE, STUDENT_MOBILE_2, STUDENT_ADDRESS, STUDENT_GENDER, STUDENT_BATCH_ID, STUDENT_BATCH_NAME, STUDENT_FEES_TYPE, STUDENT_FEES, STUDENT_FEES_INSTALLMENTS, STUDENT_CLASS_SUBJECT, STUDENT_SCHOOL_COLLAGE, STUDENT_STATUS, STUDENT_FIELD1, STUDENT_FIELD2, STUDENT_FIELD3, STUDENT_START_DATE, STUDENT_END_DATE, STUDENT_ADD_DATETIME };
		String select = STUDENT_BATCH_ID + "=? AND " + STUDENT_ID + "=?";
		String[] select_value = new String[] { batch_id, student_id };
		return mDb.query(DATABASE_TABLE, select_cols, select, select_value, null, null, null);
	}

	/**
	 * Applies no status filter, so students of every status in the batch are included.
	 */
	public Cursor fetchAllStudentBatchId(String batch_id) {
		String[] select_cols = new String[] { STUDENT_ID, STUDENT_ROLL_NUMBER, STUDENT_NAME, STUDENT_GUARDIAN_NAME, STUDENT_DOB, STUDENT_MOBILE, STUDENT_MOBILE_2, STUDENT_ADDRESS, STUDENT_GENDER, STUDENT_BATCH_ID, STUDENT_BATCH_NAME, STUDENT_FEES_TYPE, STUDENT_FEES, STUDENT_FEES_INSTALLMENTS, STUDENT_CLASS_SUBJECT, STUDENT_SCHOOL_COLLAGE, STUDENT_STATUS, STUDENT_FIELD1, STUDENT_FIELD2, STUDENT_FIELD3, STUDENT_START_DATE, STUDENT_END_DATE, STUDENT_ADD_DATETIME };
		String select = STUDENT_BATCH_ID + "=?";
		String[] select_value = new String[] { batch_id };
		return mDb.query(DATABASE_TABLE, select_cols, select, select_value, null, null, null);
	}

	/**
	 * Generalises fetchAllStudentBatchIdActive: passing "ACTIVE" as student_status gives the same
	 * rows.
	 */
	public Cursor fetchAllStudentBatchId(String batch_id, String student_status) {
		String[] select_cols = new String[] { STUDENT_ID, STUDENT_ROLL_NUMBER, STUDENT_NAME, STUDENT_GUARDIAN_NAME, STUDENT_DOB, STUDENT_MOBILE, STUDENT_MOBILE_2, STUDENT_ADDRESS, STUDENT_GENDER, STUDENT_BATCH_ID, STUDENT_BATCH_NAME, STUDENT_FEES_TYPE, STUDENT_FEES, STUDENT_FEES_INSTALLMENTS, STUDENT_CLASS_SUBJECT, STUDENT_SCHOOL_COLLAGE, STUDENT_STATUS, STUDENT_FIELD1, STUDENT_FIELD2, STUDENT_FIELD3, STUDENT_START_DATE, STUDENT_END_DATE, STUDENT_ADD_DATETIME };
		String select = STUDENT_BATCH_ID + "=? AND " + STUDENT_STATUS + "=?";
		String[] select_value = new String[] { batch_id, student_status };
		return mDb.query(DATABASE_TABLE, select_cols, select, select_value, null, null, null);
	}

	public Cursor fetchAllStudentBatchIdActive(String batch_id) {
		String[] select_cols = new String[] { STUDENT_ID, STUDENT_ROLL_NUMBER, STUDENT_NAME, STUDENT_GUARDIAN_NAME, STUDENT_DOB, STUDENT_MOBILE, STUDENT_MOBILE_2, STUDENT_ADDRESS, STUDENT_GENDER, STUDENT_BATCH_ID, STUDENT_BATCH_NAME, STUDENT_FEES_TYPE, STUDENT_FEES, STUDENT_FEES_INSTALLMENTS, STUDENT_CLASS_SUBJECT, STUDENT_SCHOOL_COLLAGE, STUDENT_STATUS, STUDENT_FIELD1, STUDENT_FIELD2, STUDENT_FIELD3, STUDENT_START_DATE, STUDENT_END_DATE, STUDENT_ADD_DATETIME };
		String select = STUDENT_BATCH_ID + "=? AND " + STUDENT_STATUS + "=?";
		String[] select_value = new String[] { batch_id, "ACTIVE" };
		return mDb.query(DATABASE_TABLE, select_cols, select, select_value, null, null, null);
	}

	/**
	 * Matches only the student_mobile column; a number stored in student_mobile_2 does not match.
	 */
	public Cursor fetchAllStudentBatchIdMobileNumber(String batch_id, String mobile_number) {
		String[] select_cols = new String[] { STUDENT_ID, STUDENT_ROLL_NUMBER, STUDENT_NAME, STUDENT_GUARDIAN_NAME, STUDENT_DOB, STUDENT_MOBILE, STUDENT_MOBILE_2, STUDENT_ADDRESS, STUDENT_GENDER, STUDENT_BATCH_ID, STUDENT_BATCH_NAME, STUDENT_FEES_TYPE, STUDENT_FEES, STUDENT_FEES_INSTALLMENTS, STUDENT_CLASS_SUBJECT, STUDENT_SCHOOL_COLLAGE, STUDENT_STATUS, STUDENT_FIELD1, STUDENT_FIELD2, STUDENT_FIELD3, STUDENT_START_DATE, STUDENT_END_DATE, STUDENT_ADD_DATETIME };
		String select = STUDENT_BATCH_ID + "=? AND " + STUDENT_MOBILE + "=?";
		String[] select_value = new String[] { batch_id, mobile_number };
		return mDb.query(DATABASE_TABLE, select_cols, select, select_value, null, null, null);
	}

	/**
	 * Without a selection or ORDER BY this returns every student in unspecified order.
	 */
	public Cursor fetchAllStudentDetails() {
		String[] select_cols = new String[] { STUDENT_ID, STUDENT_ROLL_NUMBER, STUDENT_NAME, STUDENT_GUARDIAN_NAME, STUDENT_DOB, STUDENT_MOBILE, STUDENT_MOBILE_2, STUDENT_ADDRESS, STUDENT_GENDER, STUDENT_BATCH_ID, STUDENT_BATCH_NAME, STUDENT_FEES_TYPE, STUDENT_FEES, STUDENT_FEES_INSTALLMENTS, STUDENT_CLASS_SUBJECT, STUDENT_SCHOOL_COLLAGE, STUDENT_STATUS, STUDENT_FIELD1, STUDENT_FIELD2, STUDENT_FIELD3, STUDENT_START_DATE, STUDENT_END_DATE, STUDENT_ADD_DATETIME };
		return mDb.query(DATABASE_TABLE, select_cols, null, null, null, null, null);
	}

	public Cursor fetchAllStudentDetails(String student_status) {
		String select = STUDENT_STATUS + "=?";
		String[] select_value = new String[] { student_status };
		String[] select_cols = new String[] { STUDENT_ID, STUDENT_ROLL_NUMBER, STUDENT_NAME, STUDENT_GUARDIAN_NAME, STUDENT_DOB, STUDENT_MOBILE, STUDENT_MOBILE_2, STUDENT_ADDRESS, STUDENT_GENDER, STUDENT_BATCH_ID, STUDENT_BATCH_NAME, STUDENT_FEES_TYPE, STUDENT_FEES, STUDENT_FEES_INSTALLMENTS, STUDENT_CLASS_SUBJECT, STUDENT_SCHOOL_COLLAGE, STUDENT_STATUS, STUDENT_FIELD1, STUDENT_FIELD2, STUDENT_FIELD3, STUDENT_START_DATE, STUDENT_END_DATE, STUDENT_ADD_DATETIME };
		return mDb.query(DATABASE_TABLE, select_cols, select, select_value, null, null, null);
	}

	/**
	 * Searches the whole table, across all batches and statuses, and again only on the first
	 * mobile column.
	 */
	public Cursor fetchAllStudentDetailsMobile(String mobile_number) {
		String[] select_cols = new String[] { STUDENT_ID, STUDENT_ROLL_NUMBER, STUDENT_NAME, STUDENT_GUARDIAN_NAME, STUDENT_DOB, STUDENT_MOBILE, STUDENT_MOBILE_2, STUDENT_ADDRESS, STUDENT_GENDER, STUDENT_BATCH_ID, STUDENT_BATCH_NAME, STUDENT_FEES_TYPE, STUDENT_FEES, STUDENT_FEES_INSTALLMENTS, STUDENT_CLASS_SUBJECT, STUDENT_SCHOOL_COLLAGE, STUDENT_STATUS, STUDENT_FIELD1, STUDENT_FIELD2, STUDENT_FIELD3, STUDENT_START_DATE, STUDENT_END_DATE, STUDENT_ADD_DATETIME };
		String select = STUDENT_MOBILE + "=?";
		String[] select_value = new String[] { mobile_number };
		return mDb.query(DATABASE_TABLE, select_cols, select, select_value, null, null, null);
	}

	/**
	 * Compares month and day only, so a stored date of 2010-03-15 matches on every 15 March. 'now'
	 * in SQLite is UTC, and strftime yields NULL for a value it cannot parse, so such rows never
	 * match. Only active students are considered.
	 */
	public Cursor fetchAllStudentTodayBirthday() {
		return mDb.rawQuery("SELECT student_id,student_name,student_class_subject,student_mobile,student_batch_name,student_dob,student_class_subject FROM student_profile where student_status='ACTIVE' AND strftime('%m-%d',student_dob) = strftime('%m-%d','now')", null);
	}

	public Cursor fetchAllStudentTodayBirthday1() {
		String[] select_cols = new String[] { STUDENT_ID, STUDENT_ROLL_NUMBER, STUDENT_NAME, STUDENT_GUARDIAN_NAME, STUDENT_DOB, STUDENT_MOBILE, STUDENT_MOBILE_2, STUDENT_ADDRESS, STUDENT_GENDER, STUDENT_BATCH_ID, STUDENT_BATCH_NAME, STUDENT_FEES_TYPE, STUDENT_FEES, STUDENT_FEES_INSTALLMENTS, STUDENT_CLASS_SUBJECT, STUDENT_SCHOOL_COLLAGE, STUDENT_STATUS, STUDENT_FIELD1, STUDENT_FIELD2, STUDENT_FIELD3, STUDENT_START_DATE, STUDENT_END_DATE, STUDENT_ADD_DATETIME };
		String select = STUDENT_DOB + "=?";
		String[] select_value = new String[] {};
		return mDb.query(DATABASE_TABLE, select_cols, select, select_value, null, null, null);
	}

	/**
	 * A row is returned when it is ACTIVE, its fees type is exactly "Course Basis", and its end
	 * date is at or before the string from MyFunctions.getDate(). Because the end date is compared
	 * with that string, both must use a format that sorts in date order.
	 */
	public Cursor fetchCourseCompletedStudent() {
		String[] select_cols = new String[] { STUDENT_ID, STUDENT_ROLL_NUMBER, STUDENT_NAME, STUDENT_GUARDIAN_NAME, STUDENT_DOB, STUDENT_MOBILE, STUDENT_MOBILE_2, STUDENT_ADDRESS, STUDENT_GENDER, STUDENT_BATCH_ID, STUDENT_BATCH_NAME, STUDENT_FEES_TYPE, STUDENT_FEES, STUDENT_FEES_INSTALLMENTS, STUDENT_CLASS_SUBJECT, STUDENT_SCHOOL_COLLAGE, STUDENT_STATUS, STUDENT_FIELD1, STUDENT_FIELD2, STUDENT_FIELD3, STUDENT_START_DATE, STUDENT_END_DATE, STUDENT_ADD_DATETIME };
		String select = STUDENT_STATUS + "=? AND " + STUDENT_FEES_TYPE + "=? AND " + STUDENT_END_DATE + "<= ?";
		String[] select_value = new String[] { "ACTIVE", "Course Basis", MyFunctions.getDate() };
		return mDb.query(DATABASE_TABLE, select_cols, select, select_value, null, null, null);
	}

	/**
	 * Returns one row per distinct status with its student count; with 3 ACTIVE and 2 INACTIVE
	 * students the cursor holds two rows, ("ACTIVE", 3) and ("INACTIVE", 2).
	 */
	public Cursor getActiveInactive() {
		return mDb.rawQuery("SELECT " + STUDENT_STATUS + ", COUNT(" + STUDENT_ID + ") FROM  " + DATABASE_TABLE + " GROUP BY " + STUDENT_STATUS, null);
	}

	/**
	 * Groups students by first mobile number and counts each group. SQLite takes the guardian name
	 * and address for a group from one of its rows, so siblings stored with different guardian
	 * spellings still show as one group with a single name.
	 */
	public Cursor getStudentsFamilyGroup() {
		return mDb.rawQuery("SELECT " + STUDENT_GUARDIAN_NAME + "," + STUDENT_ADDRESS + "," + STUDENT_MOBILE + ", COUNT(" + STUDENT_ID + ") FROM  " + DATABASE_TABLE + " GROUP BY " + STUDENT_MOBILE, null);
	}

	/**
	 * COUNT always yields exactly one row, so the loop runs once and total keeps that value; an
	 * empty table gives 0.
	 */
	public int getTotalStudents() {
		int total = 0;
		Cursor mCursor = mDb.rawQuery("SELECT  COUNT(" + STUDENT_ID + ") FROM  " + DATABASE_TABLE, null);
		while (mCursor.moveToNext()) {
			total = mCursor.getInt(0);
		}
		mCursor.close();
		return total;
	}

	/**
	 * Stores whatever columns the caller placed in values. SQLiteDatabase.insert returns the new
	 * row id, or -1 when the insert fails.
	 */
	public long insertStudentData(ContentValues values) {
		return mDb.insert(DATABASE_TABLE, null, values);
	}

	/**
	 * Sorting by student_id descending with limit "1" reads only the highest id; an empty table
	 * leaves the result at 0.
	 */
	public int lastID() {
		int id = 0;
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { STUDENT_ID }, null, null, null, null, STUDENT_ID + " DESC", "1");
		while (mCursor.moveToNext()) {
			id = mCursor.getInt(mCursor.getColumnIndex(STUDENT_ID));
		}
		mCursor.close();
		return id;
	}

	/**
	 * Returns this so that construction and opening can be chained. Each call creates a new helper
	 * and overwrites the previous one, so a repeated open() leaves the earlier helper unclosed by
	 * close().
	 */
	public StudentDetailsDbAdapter open() {
		Log.d(TAG, "Opening the database");
		DatabaseHelper = new DatabaseHelper(mCtx);
		mDb = DatabaseHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Returns at most the rows whose student_id equals id; the caller reads the first row for the
	 * profile.
	 */
	public Cursor showStudentDetails(String id) {
		String[] select_cols = new String[] { STUDENT_ID, STUDENT_ROLL_NUMBER, STUDENT_NAME, STUDENT_GUARDIAN_NAME, STUDENT_DOB, STUDENT_MOBILE, STUDENT_MOBILE_2, STUDENT_ADDRESS, STUDENT_GENDER, STUDENT_BATCH_ID, STUDENT_BATCH_NAME, STUDENT_FEES_TYPE, STUDENT_FEES, STUDENT_FEES_INSTALLMENTS, STUDENT_CLASS_SUBJECT, STUDENT_SCHOOL_COLLAGE, STUDENT_STATUS, STUDENT_FIELD1, STUDENT_FIELD2, STUDENT_FIELD3, STUDENT_START_DATE, STUDENT_END_DATE, STUDENT_ADD_DATETIME };
		String select = STUDENT_ID + "=?";
		String[] select_value = new String[] { id };
		return mDb.query(DATABASE_TABLE, select_cols, select, select_value, null, null, null);
	}

	/**
	 * Applies values to every student in the batch, not just active ones; what changes depends on
	 * the columns the caller puts in values. The statement is the same as in
	 * updateStudentBatchName.
	 */
	public boolean updateInactveAllStudents(String batch_id, ContentValues values) {
		return mDb.update(DATABASE_TABLE, values, STUDENT_BATCH_ID + "=?", new String[] { String.valueOf(batch_id) }) > 0;
	}

	/**
	 * Keeps a batch's students in step after a batch change, for example when values holds a new
	 * student_batch_name.
	 */
	public boolean updateStudentBatchName(String batch_id, ContentValues values) {
		return mDb.update(DATABASE_TABLE, values, STUDENT_BATCH_ID + "=?", new String[] { String.valueOf(batch_id) }) > 0;
	}

	/**
	 * Returns true when the id matched a row, false when it matched nothing.
	 */
	public boolean updateStudentDetails(String sid, ContentValues values) {
		return mDb.update(DATABASE_TABLE, values, STUDENT_ID + "=?", new String[] { String.valueOf(sid) }) > 0;
	}
}
