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


public class ExamRegisterDbAdapter {
    public static final String STUDENT_ID = "student_id";
    public static final String STUDENT_NAME = "student_name";
    public static final String EXAM_ID = "exam_id";
    public static final String BATCH_ID = "batch_id";
    public static final String BATCH_NAME = "batch_name";
    public static final String EXAM_TOPIC = "exam_topic";
    public static final String EXAM_MAX_MARKS = "exam_max_marks";
    public static final String EXAM_MARKS = "exam_marks";
    public static final String EXAM_DATE = "exam_date";
    public static final String EXAM_REMARKS = "exam_remarks";
    public static final String ADD_DATE_TIME = "added_datetime";

    public static final String TAG = "ExamsRegDbAdapter";
    public DatabaseHelper DatabaseHelper;
    public final Context mCtx;
    public SQLiteDatabase mDb;
    public static final String DATABASE_TABLE = "exam_register";


    /**
     *  Constructor - takes the context to allow the database to be
     *  opened/created
     *
     *  @param ctx
     *            the Context within which to work
     */

    public ExamRegisterDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     *  Open the database through the DatabaseHelper.
     *
     *  @return this (self reference, allowing this to be chained in an
     *          initialisation call)
     */
    public ExamRegisterDbAdapter open() {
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
     * Create a new exam entry from the values provided. If the row is
     * successfully created return the new rowId for that data, otherwise
     * return a -1 to indicate failure.
     *
     * @param values
     *            the column values of the exam entry
     * @return rowId or -1 if failed
     *
     */
    public long insertExamData(ContentValues values) {
        long id = mDb.insert(DATABASE_TABLE, null, values);
        return id;
    }

    /**
     * return a Cursor over all exam entries in the database
     *
     * @return Cursor over all exam entries
     */
    public Cursor fetchAllDetails() {
        return mDb.query(DATABASE_TABLE, new String[]{EXAM_ID, STUDENT_ID, STUDENT_NAME,
                BATCH_ID, BATCH_NAME, EXAM_TOPIC, EXAM_MAX_MARKS, EXAM_MARKS, EXAM_MAX_MARKS,
                EXAM_DATE, EXAM_REMARKS, ADD_DATE_TIME}, null, null, null, null, null);
    }

    /**
     * return a Cursor over the entries of one exam of a batch, highest marks first
     */
    public Cursor fetchAllExamsDetails(String batchId, String topic, String date) {
        String[] args = new String[]{batchId, topic, date};
        return mDb.query(DATABASE_TABLE, new String[]{EXAM_ID, STUDENT_ID, STUDENT_NAME,
                BATCH_ID, BATCH_NAME, EXAM_TOPIC, EXAM_MAX_MARKS, EXAM_MARKS, EXAM_MAX_MARKS,
                EXAM_DATE, EXAM_REMARKS, ADD_DATE_TIME},
                BATCH_ID + "=? AND " +  EXAM_TOPIC + "=? AND " +  EXAM_DATE + "=?", args,
                null, null, "CAST("+EXAM_MARKS + " AS FLOAT) DESC");
    }

    /**
     * return a Cursor over the exam entries of the given student
     *
     * @return Cursor over the matching exam entries
     */
    public Cursor fetchExamsDetails(String studentId) {
        String[] args = new String[]{studentId};
        return mDb.query(DATABASE_TABLE, new String[]{EXAM_ID, STUDENT_ID, STUDENT_NAME,
                        BATCH_ID, BATCH_NAME, EXAM_TOPIC, EXAM_MAX_MARKS, EXAM_MARKS, EXAM_MAX_MARKS,
                        EXAM_DATE, EXAM_REMARKS, ADD_DATE_TIME},
                STUDENT_ID + "=?", args, null, null, null);
    }



    /**
     * return a Cursor over the exam entries of the given student between two dates
     *
     * @return Cursor over the matching exam entries
     */
    public Cursor fetchExamsDetails(String studentId, String startDate, String endDate) {
        String[] args = new String[]{studentId, startDate, endDate};
        return mDb.query(DATABASE_TABLE, new String[]{EXAM_ID, STUDENT_ID, STUDENT_NAME,
                        BATCH_ID, BATCH_NAME, EXAM_TOPIC, EXAM_MAX_MARKS, EXAM_MARKS, EXAM_MAX_MARKS,
                        EXAM_DATE, EXAM_REMARKS, ADD_DATE_TIME},
                STUDENT_ID + "=? AND " + EXAM_DATE + " BETWEEN ? AND ?", args, null, null, null);
    }



    /**
     * return a Cursor over the exam entry with the given id
     *
     * @return Cursor over the matching exam entry
     */
    public Cursor showExamsDetails(String examId) {
        String[] args = new String[]{examId};
        return mDb.query(DATABASE_TABLE, new String[]{EXAM_ID, STUDENT_ID, STUDENT_NAME,
                BATCH_ID, BATCH_NAME, EXAM_TOPIC, EXAM_MAX_MARKS, EXAM_MARKS, EXAM_MAX_MARKS,
                EXAM_DATE, EXAM_REMARKS, ADD_DATE_TIME},
                EXAM_ID + "=?", args, null, null, null);
    }



    /**
     * Set the new values for the exam entry with the given id.
     */
    public boolean updateDetails(String examId, ContentValues values) {
        return mDb.update(DATABASE_TABLE, values, EXAM_ID + "=?", new String[]{examId}) > 0;
    }


    /**
     * Delete row for given exam id
     *
     * @return true if deleted, false otherwise
     */
    public boolean deleteData(String examId) {
        return mDb.delete(DATABASE_TABLE, EXAM_ID + "=?", new String[]{examId}) > 0;
    }

    /**
     * Delete rows for given batch, topic and exam date
     *
     * @return true if deleted, false otherwise
     */
    public boolean deleteData(String  batchId, String topic, String examDate) {
        String[] args = new String[]{batchId, topic, examDate};
        return mDb.delete(DATABASE_TABLE, BATCH_ID + "=? AND " + EXAM_TOPIC + "=? "
                +"AND " + EXAM_DATE + "=?", args) > 0;
    }

    /**
     * Delete rows for given student id
     *
     * @return true if deleted, false otherwise
     */
    public boolean deleteStudentData(String studentId) {
        return mDb.delete(DATABASE_TABLE, STUDENT_ID + "=?", new String[]{studentId}) > 0;
    }

    /**
     * return a Cursor over the exams of a batch, one row per topic and date,
     * newest first
     *
     * @return Cursor over the grouped exams
     */
    public Cursor getGroupBy(String batchId) {
        String query = "SELECT " + EXAM_TOPIC + "," + EXAM_MAX_MARKS + ","+ EXAM_DATE + " " +
                "FROM " + DATABASE_TABLE + " WHERE " + BATCH_ID + "=?" +
                " GROUP BY "+ EXAM_TOPIC + "," + EXAM_DATE + " ORDER BY " + EXAM_DATE + " DESC";
        return mDb.rawQuery(query, new String[]{String.valueOf(batchId)});
    }




}
