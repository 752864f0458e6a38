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


public class ExpenseCategoryDbAdapter {


    public static final String EXPENSE_ID = "expense_id";
    public static final String EXPENSE_NAME = "expense_name";
    public static final String EXPENSE_REMARKS = "expense_remarks";
    public static final String EXPENSE_FREQUENCY = "expense_frequency";
    public static final String EXPENSE_START_DATE = "expense_start_date";
    public static final String EXPENSE_TIME = "expense_time";
    public static final String EXPENSE_ADD_DATETIME = "expense_add_datetime";
    public static final String EXPENSE_WEEK_SUN = "expense_week_sun";
    public static final String EXPENSE_WEEK_MON = "expense_week_mon";
    public static final String EXPENSE_WEEK_TUE = "expense_week_tue";
    public static final String EXPENSE_WEEK_WED = "expense_week_wed";
    public static final String EXPENSE_WEEK_THUS = "expense_week_thus";
    public static final String EXPENSE_WEEK_FRI = "expense_week_fri";
    public static final String EXPENSE_WEEK_SAT = "expense_week_sat";
    public static final String EXPENSE_LAST_NOTIFI = "expense_last_notifi";


    public static final String TAG = "ExpenseDataDbAdapter";
    public DatabaseHelper DatabaseHelper;
    public final Context mCtx;
    public SQLiteDatabase mDb;
    public static final String DATABASE_TABLE = "expense_category";


    /**
     *  Constructor - takes the context to allow the database to be
     *  opened/created
     *
     *  @param ctx
     *            the Context within which to work
     */

    public ExpenseCategoryDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     *  Open the database through the DatabaseHelper.
     *
     *  @return this (self reference, allowing this to be chained in an
     *          initialisation call)
     */
    public ExpenseCategoryDbAdapter open() {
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
     * Create a new expense category entry from the values provided.
     * If the row is successfully created return the new rowId for that data, otherwise return
     * a -1 to indicate failure.
     *
     * @param values the column values of the expense category
     * @return rowId or -1 if failed
     *
     */
    public long insertMedicineData(ContentValues values) {
        Log.d(TAG, "Inserting into com.example.developer.clinicapp.db");
        long id = mDb.insert(DATABASE_TABLE, null, values);

        return id;
    }



    /**
     * return a Cursor over all expense categories in the database
     *
     * @return Cursor over all expense categories
     */
    public Cursor fetchAllExpenseDetails() {

        return mDb.query(DATABASE_TABLE, new String[] {EXPENSE_ID,
                EXPENSE_NAME, EXPENSE_REMARKS,EXPENSE_FREQUENCY,EXPENSE_START_DATE,
                EXPENSE_TIME,EXPENSE_WEEK_SUN,EXPENSE_WEEK_MON,EXPENSE_WEEK_TUE,EXPENSE_WEEK_WED,
                EXPENSE_WEEK_THUS,EXPENSE_WEEK_FRI,EXPENSE_WEEK_SAT,EXPENSE_ADD_DATETIME, EXPENSE_LAST_NOTIFI},
                null, null, null, null, null);
    }


    public Cursor showExpenseDetails(String expenseId) {
        String[] args = new String[]{expenseId};
        return mDb.query(DATABASE_TABLE, new String[]{EXPENSE_ID, EXPENSE_NAME, EXPENSE_REMARKS,
                        EXPENSE_FREQUENCY, EXPENSE_START_DATE, EXPENSE_TIME,
                        EXPENSE_WEEK_SUN,EXPENSE_WEEK_MON,EXPENSE_WEEK_TUE,EXPENSE_WEEK_WED,
                        EXPENSE_WEEK_THUS,EXPENSE_WEEK_FRI,EXPENSE_WEEK_SAT,
                        EXPENSE_ADD_DATETIME, EXPENSE_LAST_NOTIFI}, EXPENSE_ID + "=?",
                args, null, null,
                null);


    }

    public Cursor showExpenseDetailsDate(String date) {
        String[] args = new String[]{date};
        return mDb.query(DATABASE_TABLE, new String[]{EXPENSE_ID, EXPENSE_NAME, EXPENSE_REMARKS,
                        EXPENSE_FREQUENCY, EXPENSE_START_DATE, EXPENSE_TIME,
                        EXPENSE_WEEK_SUN,EXPENSE_WEEK_MON,EXPENSE_WEEK_TUE,EXPENSE_WEEK_WED,
                        EXPENSE_WEEK_THUS,EXPENSE_WEEK_FRI,EXPENSE_WEEK_SAT,
                        EXPENSE_ADD_DATETIME, EXPENSE_LAST_NOTIFI}, EXPENSE_START_DATE + ">=?",
                args, null, null,
                null);


    }


    /**
     * Delete row for given expense id
     *
     * @return true if deleted, false otherwise
     */
    public boolean deleteData(String expenseId) {
        return mDb.delete(DATABASE_TABLE, EXPENSE_ID + "=?", new String[]{expenseId}) > 0;
    }


    public boolean updateExpenseDetails(String id, ContentValues values) {
        return mDb.update(DATABASE_TABLE, values, EXPENSE_ID + "=?",
                new String[]{id}) > 0;

    }

}
