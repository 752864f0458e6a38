/*
 * Reads and writes the to_do_task table through the same open(), query and close() pattern as the
 * other adapters in this package. The four date-view queries compare to_do_date with strings from
 * MyFunctions. Overdue takes dates before getDate(), today takes dates equal to it, tomorrow takes
 * dates equal to getTommorowDate(), and upcoming takes dates after that. All four sort by
 * descending priority, then by date and time. Deletion works either by id or by task name.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivitra.util.MyFunctions;

/**
 * mDb and the DatabaseHelper field stay null until open() runs, so it must be called before any
 * query or write.
 */
public class ToDoTaskDbAdapter {
	public static final String TAG = "ToDoTaskDbAdapter";
	public DatabaseHelper DatabaseHelper;
	public SQLiteDatabase mDb;

	/**
	 * to-do task table name and row field names constants.
	 */
	public static final String DATABASE_TABLE = "to_do_task";
	public static final String TO_DO_TASK_ID = "to_do_id";
	public static final String TO_DO_TASK_NAME = "to_do_name";
	public static final String TO_DO_TASK_REMARKS = "to_do_remarks";
	/**
	 * Sorted descending in the date views, so the larger stored priority value is listed first.
	 */
	public static final String TO_DO_TASK_PRIORITY = "to_do_priority";
	public static final String TO_DO_TASK_TYPE = "to_do_type";
	public static final String TO_DO_TASK_STATUS = "to_do_status";
	public static final String TO_DO_TASK_FREQUENCY = "to_do_frequency";
	/**
	 * Compared as a value against date strings from MyFunctions, so stored dates must share that
	 * format for the less-than, equals and greater-than filters to split tasks correctly.
	 */
	public static final String TO_DO_TASK_DATE = "to_do_date";
	public static final String TO_DO_TASK_TIME = "to_do_time";
	public static final String TO_DO_TASK_ADD_DATETIME = "to_do_datetime";

	/**
	 * Kept only to build the DatabaseHelper in open().
	 */
	public final Context mCtx;

	public ToDoTaskDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public void close() {
		Log.d(TAG, "Closing the database");
		DatabaseHelper.close();
	}

	/**
	 * Matches on task name, not id, so every task sharing that name is deleted at once;
	 * deleteIndex removes a single row by id.
	 */
	public boolean deleteData(String task_name) {
		return mDb.delete(DATABASE_TABLE, TO_DO_TASK_NAME + "=?", new String[] { String.valueOf(task_name) }) > 0;
	}

	public boolean deleteIndex(String id) {
		return mDb.delete(DATABASE_TABLE, TO_DO_TASK_ID + "=?", new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * Returns every task with no filter or ordering, including completed ones.
	 */
	public Cursor fetchAllToDo() {
		String[] select_cols = new String[] { TO_DO_TASK_ID, TO_DO_TASK_NAME, TO_DO_TASK_REMARKS, TO_DO_TASK_PRIORITY, TO_DO_TASK_TYPE, TO_DO_TASK_STATUS, TO_DO_TASK_FREQUENCY, TO_DO_TASK_DATE, TO_DO_TASK_TIME, TO_DO_TASK_ADD_DATETIME };

		return mDb.query(DATABASE_TABLE, select_cols, null, null, null, null, null);
	}

	/**
	 * Grouping by type yields one row per distinct type; the other columns come from one task in
	 * each group, so this is used as a list of types rather than of tasks.
	 */
	public Cursor fetchAllType() {
		String[] select_cols = new String[] { TO_DO_TASK_ID, TO_DO_TASK_NAME, TO_DO_TASK_REMARKS, TO_DO_TASK_PRIORITY, TO_DO_TASK_TYPE, TO_DO_TASK_STATUS, TO_DO_TASK_FREQUENCY, TO_DO_TASK_DATE, TO_DO_TASK_TIME, TO_DO_TASK_ADD_DATETIME };
		return mDb.query(DATABASE_TABLE, select_cols, null, null, TO_DO_TASK_TYPE, null, null);
	}

	/**
	 * Filters only on date, so a task from an earlier day appears here whatever its status.
	 */
	public Cursor fetchOverDueTask() {
		String[] select_cols = new String[] { TO_DO_TASK_ID, TO_DO_TASK_NAME, TO_DO_TASK_REMARKS, TO_DO_TASK_PRIORITY, TO_DO_TASK_TYPE, TO_DO_TASK_STATUS, TO_DO_TASK_FREQUENCY, TO_DO_TASK_DATE, TO_DO_TASK_TIME, TO_DO_TASK_ADD_DATETIME };
		String select = TO_DO_TASK_DATE + "<?";
		String[] select_val = new String[] { MyFunctions.getDate() };
		String order_by = TO_DO_TASK_PRIORITY + " DESC, " + TO_DO_TASK_DATE + " ASC" + ", " + TO_DO_TASK_TIME + " ASC";
		return mDb.query(DATABASE_TABLE, select_cols, select, select_val, null, null, order_by);
	}

	public Cursor fetchToDoTask(String task_id) {
		String[] select_cols = new String[] { TO_DO_TASK_ID, TO_DO_TASK_NAME, TO_DO_TASK_REMARKS, TO_DO_TASK_PRIORITY, TO_DO_TASK_TYPE, TO_DO_TASK_STATUS, TO_DO_TASK_FREQUENCY, TO_DO_TASK_DATE, TO_DO_TASK_TIME, TO_DO_TASK_ADD_DATETIME };
		String select = TO_DO_TASK_ID + "=?";
		String[] select_val = new String[] { task_id };
		return mDb.query(DATABASE_TABLE, select_cols, select, select_val, null, null, null);
	}

	/**
	 * Equality needs the stored date to match getDate()'s string exactly; a time part or a
	 * different format gives no match.
	 */
	public Cursor fetchTodayTask() {
		String[] select_cols = new String[] { TO_DO_TASK_ID, TO_DO_TASK_NAME, TO_DO_TASK_REMARKS, TO_DO_TASK_PRIORITY, TO_DO_TASK_TYPE, TO_DO_TASK_STATUS, TO_DO_TASK_FREQUENCY, TO_DO_TASK_DATE, TO_DO_TASK_TIME, TO_DO_TASK_ADD_DATETIME };
		String select = TO_DO_TASK_DATE + "=?";
		String[] select_val = new String[] { MyFunctions.getDate() };
		String order_by = TO_DO_TASK_PRIORITY + " DESC, " + TO_DO_TASK_DATE + " ASC" + ", " + TO_DO_TASK_TIME + " ASC";
		return mDb.query(DATABASE_TABLE, select_cols, select, select_val, null, null, order_by);
	}

	public Cursor fetchTommorowTask() {
		String[] select_cols = new String[] { TO_DO_TASK_ID, TO_DO_TASK_NAME, TO_DO_TASK_REMARKS, TO_DO_TASK_PRIORITY, TO_DO_TASK_TYPE, TO_DO_TASK_STATUS, TO_DO_TASK_FREQUENCY, TO_DO_TASK_DATE, TO_DO_TASK_TIME, TO_DO_TASK_ADD_DATETIME };
		String select = TO_DO_TASK_DATE + "=?";
		String[] select_val = new String[] { MyFunctions.getTommorowDate() };
		String order_by = TO_DO_TASK_PRIORITY + " DESC, " + TO_DO_TASK_DATE + " ASC" + ", " + TO_DO_TASK_TIME + " ASC";
		return mDb.query(DATABASE_TABLE, select_cols, select, select_val, null, null, order_by);
	}

	/**
	 * Greater than tomorrow's date, so tasks for tomorrow appear only in fetchTommorowTask, not
	 * here.
	 */
	public Cursor fetchUpcommingTask() {
		String[] select_cols = new String[] { TO_DO_TASK_ID, TO_DO_TASK_NAME, TO_DO_TASK_REMARKS, TO_DO_TASK_PRIORITY, TO_DO_TASK_TYPE, TO_DO_TASK_STATUS, TO_DO_TASK_FREQUENCY, TO_DO_TASK_DATE, TO_DO_TASK_TIME, TO_DO_TASK_ADD_DATETIME };
		String select = TO_DO_TASK_DATE + ">?";
		String[] select_val = new String[] { MyFunctions.getTommorowDate() };
		String order_by = TO_DO_TASK_PRIORITY + " DESC, " + TO_DO_TASK_DATE + " ASC" + ", " + TO_DO_TASK_TIME + " ASC";
		return mDb.query(DATABASE_TABLE, select_cols, select, select_val, null, null, order_by);
	}

	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	public long insertData(ContentValues values) {
		return mDb.insert(DATABASE_TABLE, null, values);
	}

	/**
	 * Each call replaces the helper and database handle with new ones.
	 */
	public ToDoTaskDbAdapter open() {
		Log.d(TAG, "Opening the database");
		DatabaseHelper = new DatabaseHelper(mCtx);
		mDb = DatabaseHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Updates the to-do row whose id matches with the columns in values; returns true only when a
	 * row was changed.
	 */
	public boolean updateExpenseDetails(String id, ContentValues values) {
		return mDb.update(DATABASE_TABLE, values, TO_DO_TASK_ID + "=?", new String[] { String.valueOf(id) }) > 0;
	}
}
