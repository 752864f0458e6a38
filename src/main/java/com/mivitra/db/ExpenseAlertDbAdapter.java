package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 *  Setup basic database handling operations
 *  which supports opening of the database, insertion and deletion of rows,
 *  database calls, basic selection queries etc
 */


public class ExpenseAlertDbAdapter {
    public static final String TAG = "ExpenseDataDbAdapter";
    public DatabaseHelper DatabaseHelper;
    public final Context mCtx;
    public SQLiteDatabase mDb;
    public static final String DATABASE_TABLE = "expense_alerts";
    public static final String EXPENSE_ALERT_ID = "expense_alert_id";
    public static final String EXPENSE_ALERT_NAME = "expense_alert_name";
    public static final String EXPENSE_ALERT_REMARKS = "expense_alert_remarks";
    public static final String EXPENSE_ALERT_FREQUENCY = "expense_alert_frequency";
    public static final String EXPENSE_ALERT_DATE = "expense_alert_date";
    public static final String EXPENSE_ALERT_TIME = "expense_alert_time";
    public static final String EXPENSE_ALERT_ADD_DATETIME = "expense_alert_datetime";


    /**
     *  Constructor - takes the context to allow the database to be
     *  opened/created
     *
     *  @param ctx
     *            the Context within which to work
     */

    public ExpenseAlertDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     *  Open the database through the DatabaseHelper.
     *
     *  @return this (self reference, allowing this to be chained in an
     *          initialisation call)
     */
    public ExpenseAlertDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    /**
     *  Close the database.
     */
    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }



    /**
     * Create a new expense alert entry from the values provided. If the row
     * is successfully created, return the new rowId for that data, otherwise
     * return a -1 to indicate failure.
     *
     * @param values
     *               the column values of the expense alert
     * @return rowId or -1 if failed
     */
    public long insertAlertData(ContentValues values) {
        long id = mDb.insert(DATABASE_TABLE, null, values);
        return id;
    }



    /**
     * return a Cursor over all expense alerts in the database
     *
     * @return Cursor over all expense alerts
     */
    public Cursor fetchAllExpenseAlerts() {

        return mDb.query(DATABASE_TABLE, new String[] {EXPENSE_ALERT_ID,
                EXPENSE_ALERT_NAME,EXPENSE_ALERT_REMARKS,EXPENSE_ALERT_FREQUENCY,
                EXPENSE_ALERT_DATE,EXPENSE_ALERT_TIME,EXPENSE_ALERT_ADD_DATETIME},
                null, null, null, null, null);
    }

    public boolean updateExpenseDetails(String id, ContentValues values) {
        return mDb.update(DATABASE_TABLE, values, EXPENSE_ALERT_ID + "=?",
                new String[]{id}) > 0;
    }

    public boolean deleteData(String alertName) {
        return mDb.delete(DATABASE_TABLE, EXPENSE_ALERT_NAME + "=?", new String[]{alertName}) > 0;
    }

    public boolean deleteIndex(String index) {
        return mDb.delete(DATABASE_TABLE, EXPENSE_ALERT_ID + "=?",
                new String[]{index}) > 0;
    }
}
