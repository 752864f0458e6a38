package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivitra.util.MyFunctions;

/**
 *  Setup basic database handling operations
 *  which supports opening of the database, insertion and deletion of rows,
 *  database calls, basic selection queries etc
 */


public class EnquiryRegisterDbAdapter {

    public static final String STUDENT_NAME = "student_name";
    public static final String STUDENT_MOBILE = "student_mobile";
    public static final String STUDENT_ADDRESS = "student_address";
    public static final String ENQUIRY_TOPIC = "enquiry_topic";
    public static final String ENQUIRY_DATE = "enquiry_date";
    public static final String ENQUIRY_REFERENCE = "enquiry_reference";
    public static final String ENQUIRY_CATEGORY = "enquiry_category";
    public static final String NEXT_FOLLOWUP_DATE = "next_followup_date";
    public static final String ENQUIRY_COMMENTS = "enquiry_comments";
    public static final String ENQUIRY_STATUS = "enquiry_status";
    public static final String ENQUIRY_ID = "enquiry_id";
    public static final String ADD_DATE_TIME = "added_datetime";

    public static final String TAG = "EnqueryRegDbAdapter";
    public DatabaseHelper DatabaseHelper;
    public final Context mCtx;
    public SQLiteDatabase mDb;
    public static final String DATABASE_TABLE = "enquiry_register";


    /**
     *  Constructor - takes the context to allow the database to be
     *  opened/created
     *
     *  @param ctx
     *            the Context within which to work
     */

    public EnquiryRegisterDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     *  Open the database through the DatabaseHelper.
     *
     *  @return this (self reference, allowing this to be chained in an
     *          initialisation call)
     */
    public EnquiryRegisterDbAdapter open() {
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
     * Create a new enquiry entry from the values provided. If the row is
     * successfully created return the new rowId for that data, otherwise
     * return a -1 to indicate failure.
     *
     * @param values
     *            the column values of the enquiry
     * @return rowId or -1 if failed
     *
     */
    public long insertEquiryData(ContentValues values) {
        long id = mDb.insert(DATABASE_TABLE, null, values);
        return id;
    }

    /**
     * return a Cursor over all enquiries in the database
     *
     * @return Cursor over all enquiries
     */
    public Cursor fetchAllEnquiryDetails() {
        return mDb.query(DATABASE_TABLE, new String[]{ENQUIRY_ID,
                STUDENT_NAME,STUDENT_MOBILE, STUDENT_ADDRESS, ENQUIRY_TOPIC,
                ENQUIRY_DATE, ENQUIRY_REFERENCE, ENQUIRY_CATEGORY, NEXT_FOLLOWUP_DATE,
                ENQUIRY_COMMENTS, ENQUIRY_STATUS, ADD_DATE_TIME}, null, null, null, null, null);
    }

    /**
     * return a Cursor over the enquiries with the given status
     *
     * @return Cursor over the matching enquiries
     */
    public Cursor fetchAllEnquiryDetails(String status) {
        String[] args = new String[]{status};
        return mDb.query(DATABASE_TABLE, new String[]{ENQUIRY_ID,
                STUDENT_NAME,STUDENT_MOBILE, STUDENT_ADDRESS, ENQUIRY_TOPIC,
                ENQUIRY_DATE, ENQUIRY_REFERENCE, ENQUIRY_CATEGORY, NEXT_FOLLOWUP_DATE,
                ENQUIRY_COMMENTS, ENQUIRY_STATUS, ADD_DATE_TIME}, ENQUIRY_STATUS + "=?", args, null, null, null);
    }



    /**
     * return a Cursor over the enquiries whose next follow-up date is today
     */
    public Cursor fetchAllTooday() {
        String[] args = new String[]{MyFunctions.getDate()};
        return mDb.query(DATABASE_TABLE, new String[]{ENQUIRY_ID,
                STUDENT_NAME,STUDENT_MOBILE, STUDENT_ADDRESS, ENQUIRY_TOPIC,
                ENQUIRY_DATE, ENQUIRY_REFERENCE, ENQUIRY_CATEGORY, NEXT_FOLLOWUP_DATE,
                ENQUIRY_COMMENTS, ENQUIRY_STATUS, ADD_DATE_TIME}, NEXT_FOLLOWUP_DATE + "=?", args, null, null, null);
    }


    /**
     * return a Cursor over the enquiry with the given id
     *
     * @return Cursor over the matching enquiry
     */
    public Cursor fetchEnquiryDetails(String enquiryId) {
        String[] args = new String[]{enquiryId};
        return mDb.query(DATABASE_TABLE, new String[]{ENQUIRY_ID,
                STUDENT_NAME,STUDENT_MOBILE, STUDENT_ADDRESS, ENQUIRY_TOPIC,
                ENQUIRY_DATE, ENQUIRY_REFERENCE, ENQUIRY_CATEGORY, NEXT_FOLLOWUP_DATE,
                ENQUIRY_COMMENTS, ENQUIRY_STATUS, ADD_DATE_TIME}, ENQUIRY_ID + "=?", args, null, null, null);
    }





    /**
     * Set the new values for the enquiry with the given id.
     */
    public boolean updateDetails(String enquiryId, ContentValues values) {
        return mDb.update(DATABASE_TABLE, values, ENQUIRY_ID + "=?",
                new String[]{enquiryId}) > 0;
    }


    /**
     * Delete row for given enquiry id
     *
     * @return true if deleted, false otherwise
     */
    public boolean deleteData(String enquiryId) {
        return mDb.delete(DATABASE_TABLE, ENQUIRY_ID + "=?", new String[]{enquiryId}) > 0;
    }
}
