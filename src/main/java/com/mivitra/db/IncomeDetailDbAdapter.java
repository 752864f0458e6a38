/*
 * Manages the income_details table through the same open(), close() and mDb sequence as the other
 * adapters. It inserts rows, deletes and updates them by income_id, lists them by id, category or
 * date range, and sums income_amount overall, over a date range or per month of a year. Each query
 * returns a Cursor the caller must close. Date filters compare income_date as stored; only the
 * monthly report applies strftime.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class IncomeDetailDbAdapter 
{ 
    public static final String INCOME_ID = "income_id";
    public static final String INCOME_NAME = "income_name";    
    public static final String INCOME_TRANSACTION_TYPE = "income_transaction_type";    
    public static final String INCOME_AMOUNT = "income_amount";
    public static final String INCOME_CATEGORY_NAME = "income_category_name";
    public static final String INCOME_DATE = "income_date";    
    public static final String INCOME_REMARKS = "income_remarks";    
    public static final String INCOME_ADD_DATETIME = "income_add_datetime";
        
    public static final String TAG = "IncomeDataDbAdapter";
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    /**
     * Table name
     */
    public static final String DATABASE_TABLE = "income_details";
    
    
    public final Context mCtx;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public IncomeDetailDbAdapter(Context ctx) 
    {
        this.mCtx = ctx;
    }
    
    /**
     * Open the income database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public IncomeDetailDbAdapter open() 
    {
    	Log.d(TAG, "Opening the database");
    	DatabaseHelper = new DatabaseHelper(mCtx);
    	mDb = DatabaseHelper.getWritableDatabase();
        return this;
    }

    public void close() 
    {
    	Log.d(TAG, "Closing the database");
    	DatabaseHelper.close();
    }
    
    public boolean deleteData(String incomeId) 
    {
        
        // True when at least one row with this income_id was removed; the id text is placed into
        // the clause as given.
        return mDb.delete(DATABASE_TABLE, INCOME_ID + "=" + incomeId, null) > 0;
    }
    
    public long insertData(ContentValues cv) 
    {
    	// Returns the new row id, or -1 if the insert fails.
    	return mDb.insert(DATABASE_TABLE, null, cv);
    }

    public Cursor fetchAllIncomeDetails() {

        return mDb.query(DATABASE_TABLE, new String[] { INCOME_ID, INCOME_NAME, INCOME_TRANSACTION_TYPE, INCOME_CATEGORY_NAME,
        		INCOME_AMOUNT, INCOME_DATE,INCOME_REMARKS, INCOME_ADD_DATETIME},
        		null, null, null, null, null);

    }
    
    public Cursor fetchAllIncomeCategories() {

        // GROUP BY category together with the IS NOT NULL filter gives one row per distinct
        // non-null category; the other columns come from one row of each group.
        return mDb.query(DATABASE_TABLE, new String[] { INCOME_ID, INCOME_NAME, INCOME_TRANSACTION_TYPE, INCOME_CATEGORY_NAME,
        		INCOME_AMOUNT, INCOME_DATE,INCOME_REMARKS, INCOME_ADD_DATETIME},
        		INCOME_CATEGORY_NAME + " IS NOT NULL", null, INCOME_CATEGORY_NAME, null,null);

    }
    
    public Cursor showIncomeDetails(String incomeId) 
    {
    	String[] empIDs={incomeId};

        return mDb.query(DATABASE_TABLE, new String[] { INCOME_ID, INCOME_NAME, INCOME_TRANSACTION_TYPE, INCOME_CATEGORY_NAME,
        		INCOME_AMOUNT, INCOME_DATE,INCOME_REMARKS, INCOME_ADD_DATETIME}, 
                INCOME_ID + "=?", empIDs, null, null, null);
    }
    
    /**
     * The category must match exactly; the income_date range is inclusive at both ends and
     * compared as text.
     */
    public Cursor showIncomeDetailsDate(String category,String fromdate,String todate)
    {
    	String[] batchIDs={category,fromdate,todate};
		
        return mDb.query(DATABASE_TABLE, new String[] { INCOME_ID,INCOME_NAME, INCOME_TRANSACTION_TYPE,
        		INCOME_CATEGORY_NAME,INCOME_AMOUNT, INCOME_DATE, INCOME_REMARKS, INCOME_ADD_DATETIME}, 
                INCOME_CATEGORY_NAME + "=? AND " + INCOME_DATE + " BETWEEN ? AND ?", batchIDs, null, null, null);
    }
    /**
     * Update the income entry with the given id using the values provided.
     */
    public boolean updateIncomeDetails(String incomeId, ContentValues args) {
       
        // Uses the same id-in-clause form as deleteData; returns true if any row changed.
        return mDb.update(DATABASE_TABLE, args, INCOME_ID + "=" + incomeId, null) > 0;  
    }
    
    public Cursor getTotalIncome()
	{
		    // Returns a single row; INCOME is NULL rather than 0 when the table has no rows.
		    String sql = "SELECT SUM(" + INCOME_AMOUNT + ") AS 'INCOME'"
		    		+ " FROM " + DATABASE_TABLE;
		    
		    return mDb.rawQuery(sql, null);
	}
    
    public Cursor getTotalIncomeByMonths(String year)
	{
		    // year is a four-digit string matched against strftime('%Y'). Each result row pairs a
		    // month's sum with its two-digit month, such as '03'. Months with no income are
		    // absent, so callers cannot assume twelve rows.
		    String sql = "SELECT SUM(" + INCOME_AMOUNT + ") AS 'INCOME', strftime('%m', "+ INCOME_DATE + ") as 'MONTH'"
		    		+ " FROM " + DATABASE_TABLE + " WHERE strftime('%Y', "+ INCOME_DATE +") =? " +
		    				 " group by strftime('%m', "+ INCOME_DATE + ")";
		    // Writes the built SQL text to the info log on every call.
		    Log.i("MARLOW", sql);
		    return mDb.rawQuery(sql, new String[] { String.valueOf(year) });
	}
    
    public Cursor getTotalIncome(String from,String to)
	{
		    // Applies an inclusive range on the raw income_date; with no match, the single row's
		    // INCOME is NULL.
		    String sql = "SELECT SUM(" + INCOME_AMOUNT + ") AS 'INCOME'"
		    		+ " FROM " + DATABASE_TABLE + " WHERE "+ INCOME_DATE +" BETWEEN ? AND ?";
		    
		    return mDb.rawQuery(sql, new String[] { String.valueOf(from), String.valueOf(to) });
	}
    
    public Cursor showIncomeDetailsDate(String fromdate,String todate)
    {
    	String[] batchIDs={fromdate,todate};
		
        // Covers all categories over the inclusive date range, with no ordering.
        return mDb.query(DATABASE_TABLE, new String[] { INCOME_ID,INCOME_NAME, INCOME_TRANSACTION_TYPE,
        		INCOME_CATEGORY_NAME,INCOME_AMOUNT, INCOME_DATE, INCOME_REMARKS, INCOME_ADD_DATETIME}, 
                INCOME_DATE + " BETWEEN ? AND ?", batchIDs, null, null, null);
    }
    
    
}
