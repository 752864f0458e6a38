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


public class ExpenseDetailDbAdapter {

    public static final String EXPENSE_ID = "expense_id";
    public static final String EXPENSE_NAME = "expense_name";
    public static final String EXPENSE_CATEGORY_ID = "expense_category_id";
    public static final String EXPENSE_CATEGORY_NAME = "expense_category_name";
    public static final String EXPENSE_AMOUNT = "expense_amount";
    public static final String EXPENSE_DATE = "expense_date";
    public static final String EXPENSE_ADD_DATETIME = "expense_add_datetime";
    public static final String EXPENSE_REMARKS = "expense_remarks";

    // Database table
    public static final String DATABASE_TABLE = "expense_details";

    public static final String TAG = "ExpenseDataDbAdapter";
    public DatabaseHelper DatabaseHelper;
    public final Context mCtx;
    public SQLiteDatabase mDb;

    /**
     *  Constructor - takes the context to allow the database to be
     *  opened/created
     *
     *  @param ctx
     *            the Context within which to work
     */

    public ExpenseDetailDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     *  Open the database through the DatabaseHelper.
     *
     *  @return this (self reference, allowing this to be chained in an
     *          initialisation call)
     */
    public ExpenseDetailDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    /**
     *  Close the expense database.
     */
    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    /**
     * Create a new expense entry from the values provided.
     * If the row is successfully created return the new rowId for that data, otherwise return
     * a -1 to indicate failure.
     *
     * @param values the column values of the expense
     * @return rowId or -1 if failed
     *
     */
    public long insertData(ContentValues values) {
        Log.d(TAG, "Inserting into com.example.developer.clinicapp.db");
        long id = mDb.insert(DATABASE_TABLE, null, values);
        return id;
    }

    /**
     * return a Cursor over all expenses in the database
     *
     * @return Cursor over all expenses
     */
    public Cursor fetchAllExpenseDetails() {

        return mDb.query(DATABASE_TABLE, new String[] {EXPENSE_ID,
                EXPENSE_NAME, EXPENSE_CATEGORY_ID,EXPENSE_CATEGORY_NAME,EXPENSE_AMOUNT,EXPENSE_DATE,
                EXPENSE_REMARKS, EXPENSE_ADD_DATETIME},
                null, null, null, null, null);
    }

    /**
     * return a Cursor over the expense with the given id
     *
     * @return Cursor over the matching expense
     */
    public Cursor showExpenseDetails(String expenseId) {

        String[] args = new String[]{expenseId};

        return mDb.query(DATABASE_TABLE, new String[] {EXPENSE_ID,
                EXPENSE_NAME, EXPENSE_CATEGORY_ID,EXPENSE_CATEGORY_NAME,EXPENSE_AMOUNT,EXPENSE_DATE,
                        EXPENSE_REMARKS, EXPENSE_ADD_DATETIME}, EXPENSE_ID + "=?",
                args, null, null,
                null);


    }


    public Cursor showExpenseDetailsDate(String categoryName, String startDate, String endDate) {

        String[] args = new String[]{categoryName, startDate, endDate};

        return mDb.query(DATABASE_TABLE, new String[] {EXPENSE_ID,
                        EXPENSE_NAME, EXPENSE_CATEGORY_ID,EXPENSE_CATEGORY_NAME,EXPENSE_AMOUNT,EXPENSE_DATE,
                        EXPENSE_REMARKS, EXPENSE_ADD_DATETIME}, EXPENSE_CATEGORY_NAME + "=? AND "+
                        EXPENSE_DATE+" BETWEEN ? AND ?",
                args, null, null,
                null);


    }


    public Cursor showExpenseDetailsDate(String startDate, String endDate) {

        String[] args = new String[]{startDate, endDate};

        return mDb.query(DATABASE_TABLE, new String[] {EXPENSE_ID,
                        EXPENSE_NAME, EXPENSE_CATEGORY_ID,EXPENSE_CATEGORY_NAME,EXPENSE_AMOUNT,EXPENSE_DATE,
                        EXPENSE_REMARKS, EXPENSE_ADD_DATETIME},
                EXPENSE_DATE+" BETWEEN ? AND ?",
                args, null, null,
                null);


    }

    /**
     * Update the expense with the given id with the values provided.
     *
     * @return true if successfully updated, false otherwise
     */
    public boolean updateExpenseDetails(String id, ContentValues values) {
        return mDb.update(DATABASE_TABLE, values, EXPENSE_ID + "=?",
                new String[]{id}) > 0;

    }

    /**
     * Delete row for given expense id
     *
     * @return true if deleted, false otherwise
     */
    public boolean deleteData(String expenseId) {
        return mDb.delete(DATABASE_TABLE, EXPENSE_ID + "=?", new String[]{expenseId}) > 0;
    }

    /**
     * return a Cursor with one row per expense category name
     *
     * @return Cursor over the expense categories in use
     */
    public Cursor fetchAllExpenseCategories() {
        return mDb.query(DATABASE_TABLE, new String[] {EXPENSE_ID,
                        EXPENSE_NAME, EXPENSE_CATEGORY_ID,EXPENSE_CATEGORY_NAME,EXPENSE_AMOUNT,EXPENSE_DATE,
                        EXPENSE_REMARKS, EXPENSE_ADD_DATETIME},
                EXPENSE_CATEGORY_NAME+" IS NOT NULL", null, EXPENSE_CATEGORY_NAME, null, null);

    }

    public Cursor getTotalExpense() {
        String query = "SELECT SUM("+ EXPENSE_AMOUNT + ") AS 'EXPENSE' FROM "+ DATABASE_TABLE ;
        return mDb.rawQuery(query, null);
    }


    public Cursor getTotalExpense(String startDate, String endDate) {

        String query = "SELECT SUM("+ EXPENSE_AMOUNT + ") AS 'INCOME' FROM "+ DATABASE_TABLE +
                " WHERE "+ EXPENSE_DATE +" BETWEEN ? AND ?" ;
        return mDb.rawQuery(query, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
    }


}
