/*
 * Reads and writes the enquiry_conversation table. open() builds a DatabaseHelper and gets a
 * writable database, then insertData, deleteData and fetchDetails run against it until close()
 * releases the helper. Rows are deleted and fetched by enquiry_id, so each call covers every
 * message of one enquiry.
 */
package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class EnquiryConversationRegisterDbAdapter {
    public static final String TAG = "ConvRegDbAdapter";

    public static final String CONVERSATION_ID = "conversation_id";
    public static final String ENQUIRY_ID = "enquiry_id";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String MESSAGE_FROM = "message_from";
    public static final String ADD_MESSAGE_FROMTIME = "added_datetime";


    public static final String DATABASE_TABLE = "enquiry_conversation";

    public final Context mCtx;
    /**
     * This field shares its type's name, so DatabaseHelper.close() below calls the field, while
     * new DatabaseHelper(...) still names the class.
     */
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    public EnquiryConversationRegisterDbAdapter(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Opens the database.
     *
     * @throws android.database.SQLException if database cannot be opened.
     */
    public EnquiryConversationRegisterDbAdapter open() {
        Log.d(TAG, "Opening the database");
        DatabaseHelper = new DatabaseHelper(mCtx);
        // Must run before any other method, since they all use mDb and it stays null until this
        // sets it.
        mDb = DatabaseHelper.getWritableDatabase();

        return this;
    }

    /**
     * Closes the database.
     */
    public void close() {
        Log.d(TAG, "Closing the database");
        DatabaseHelper.close();
    }

    public long insertData(ContentValues cv) {
        return mDb.insert(DATABASE_TABLE, null, cv);

    }

    public boolean deleteData(int _ID) {
        // The number is written into the SQL text and every message of that enquiry is deleted;
        // the result is true when at least one row was removed.
        return mDb.delete(DATABASE_TABLE, ENQUIRY_ID + "=" + _ID, null) > 0;
    }

    public boolean deleteData(String id) {
        // A null id matches no row
        if (id == null) {
            return false;
        }
        return mDb.delete(DATABASE_TABLE, ENQUIRY_ID + "=?", new String[]{id}) > 0;
    }


    public Cursor fetchDetails(String id) {
        String where = ENQUIRY_ID + "=?";
        String myArgs[] = {id};

        // Passing null for orderBy leaves the order of messages to SQLite; the caller owns the
        // returned cursor and must close it.
        Cursor cursor = mDb.query(DATABASE_TABLE, new String[]{
                        CONVERSATION_ID, ENQUIRY_ID, MESSAGE, MESSAGE_TYPE, MESSAGE_FROM, ADD_MESSAGE_FROMTIME},
                where, myArgs, null, null, null);
        return cursor;
    }

}
