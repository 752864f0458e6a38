package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Simple batch details database access helper class. Defines the basic operations
 * for the batch_details table. A batch's status is ACTIVE or INACTIVE.
 */
public class BatchDetailsDbAdapter {

	public static final String DATABASE_TABLE="batch_details";
	public static final String BATCH_ID="batch_id", BATCH_NAME="batch_name", TAG="BatchDataDbAdapter";
	public static final String BATCH_TIME="batch_time", BATCH_STATUS="batch_status", BATCH_TEACHER="batch_teacher";

	public DatabaseHelper DatabaseHelper;
	public SQLiteDatabase mDb;
	public final Context mCtx;

	/**
	 * Constructor - takes the context to allow the database to be opened/created
	 *
	 * @param ctx the Context within which to work
	 */
	public BatchDetailsDbAdapter(Context ctx) {
		this.mCtx=ctx;
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 *
	 * @return this (self reference, allowing this to be chained in an initialization call)
	 */
	public BatchDetailsDbAdapter open() {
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
	 * Delete the given batch
	 *
	 * @param batchID id of the batch
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteData(String batchID) {
		return mDb.delete(DATABASE_TABLE, BATCH_ID+"=?", new String[] {batchID})>0;
	}

	/**
	 * Return a Cursor over all batches, in the order they were added
	 */
	public Cursor fetchAllBatchDetails() {
		return mDb.query(DATABASE_TABLE, new String[] {BATCH_ID, BATCH_NAME, BATCH_TIME,
				BATCH_STATUS, BATCH_TEACHER}, null, null, null, null, BATCH_ID+" ASC");
	}

	/**
	 * Return a Cursor over the ACTIVE batches, in the order they were added
	 */
	public Cursor fetchActiveBatchDetails() {
		return mDb.query(DATABASE_TABLE, new String[] {BATCH_ID, BATCH_NAME, BATCH_TIME,
				BATCH_STATUS, BATCH_TEACHER}, BATCH_STATUS+"=?", new String[] {"ACTIVE"}, null, null, BATCH_ID+" ASC");
	}

	/**
	 * Return a Cursor over the number of batches of each status: status in column 0, count in column 1
	 */
	public Cursor getActiveInactive() {
		String sql="SELECT "+BATCH_STATUS+", COUNT("+BATCH_ID+") FROM  "+
				DATABASE_TABLE+" GROUP BY "+BATCH_STATUS;
		return mDb.rawQuery(sql, null);
	}

	/**
	 * Insert a new batch from the given values
	 *
	 * @return the row id of the new batch, or -1 on failure
	 */
	public long insertBatchData(ContentValues values) {
		return mDb.insert(DATABASE_TABLE, null, values);
	}

	/**
	 * Update the given batch with the given values
	 *
	 * @return true if updated, false otherwise
	 */
	public boolean updateBatchData(String batchID, ContentValues values) {
		return mDb.update(DATABASE_TABLE, values, BATCH_ID+"=?", new String[] {batchID})>0;
	}

	/**
	 * Return a Cursor over the given batch
	 */
	public Cursor showBatchDetails(String batchID) {
		return mDb.query(DATABASE_TABLE, new String[] {BATCH_ID, BATCH_NAME, BATCH_TIME,
				BATCH_STATUS, BATCH_TEACHER}, BATCH_ID+"=?", new String[] {batchID}, null, null, null);
	}
}
