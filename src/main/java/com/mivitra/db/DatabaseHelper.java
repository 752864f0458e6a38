/*
 * Creates, upgrades and opens the app's SQLite database, and copies its file to and from other
 * paths for backup and restore. On a fresh install, onCreate runs the statements in the
 * db/main.sql asset through readAsset, executeSqlScript and executeSqlStatements. On an older
 * install, onUpgrade applies the SQL constants of DatabaseUpdateLog one version block at a time.
 * Every open turns on foreign keys for writable connections. backup, backupEveryTime and importDB
 * copy the database file byte for byte and use closeQuietly for cleanup, and adapters such as
 * EnquiryConversationRegisterDbAdapter build an instance of this class to get their database.
 */
package com.mivitra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TAG = "MedicineDataDbAdapter";

    /**
     * Raising this number makes the framework call onUpgrade on existing installs with their
     * stored version, so each new value needs a matching oldVersion block there. main.sql must
     * also be updated for fresh installs, because onCreate skips onUpgrade entirely.
     */
    public static final int DB_VERSION = 15;
    public static final String DB_NAME = "com.mivitra.tuitionclassmanagementsystem.db";
    /**
     * Read only by deleteDataBase; the other file methods take the path from the Context instead.
     */
    public static String DB_PATH = "/data/data/com.mivitra.tuitionclassmanagementsystem/databases/";


    /**
     * Asset path of the script onCreate runs; it must create the full current schema, because a
     * new database is stamped with DB_VERSION without passing through onUpgrade.
     */
    public String dbScriptFile = "db/main.sql";

    public final Context mCtx;
    /**
     * Set only in onCreate, and executeSqlScript runs its statements on it, so that method must
     * not be called before onCreate has stored the database here.
     */
    public SQLiteDatabase mDb;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mCtx = context;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Log.d(TAG, "Opened the database");
        super.onOpen(db);
        // Foreign-key enforcement in SQLite is a per-connection setting that starts off, so it is
        // switched on at every open; read-only connections are skipped.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Copies the live database file to the path backupname and reports the outcome with a toast.
     * Any exception, such as a missing source file or an unwritable target, is caught and shown as
     * the failure toast.
     */
    public void backup(String backupname) {
        String inFileName = mCtx.getDatabasePath(DatabaseHelper.DB_NAME).toString();
        FileInputStream fis = null;
        OutputStream output = null;
        try {
            File dbFile = new File(inFileName);
            fis = new FileInputStream(dbFile);

            output = new FileOutputStream(backupname);
            byte[] buffer = new byte[1024];
            int length;
            // Copies 1024 bytes at a time until read returns -1 at end of file; a 2500-byte file
            // takes three passes of 1024, 1024 and 452 bytes.
            while ((length = fis.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            // Close the streams
            output.flush();
            output.close();
            fis.close();
            Toast.makeText(mCtx, "Backup Completed", Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {
            Toast.makeText(mCtx, "Unable to backup database. Retry", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        } finally {
            // On success the streams were already closed and closing them again has no effect; on
            // failure this is what releases them.
            closeQuietly(output);
            closeQuietly(fis);
        }
    }

    /**
     * Same copy as backup but with no toast and no logging, so a failed copy leaves no trace for
     * the caller.
     */
    public void backupEveryTime(String backupname) {
        String inFileName = mCtx.getDatabasePath(DatabaseHelper.DB_NAME).toString();
        FileInputStream fis = null;
        OutputStream output = null;
        try {
            File dbFile = new File(inFileName);
            fis = new FileInputStream(dbFile);

            output = new FileOutputStream(backupname);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            // Close the streams
            output.flush();
            output.close();
            fis.close();

        } catch (Exception ex) {

        } finally {
            closeQuietly(output);
            closeQuietly(fis);
        }
    }

    /**
     * Overwrites the database file with the contents of the file at backupname, with toasts
     * reporting success or failure.
     */
    public void importDB(String backupname) {
        String inFileName = mCtx.getDatabasePath(DatabaseHelper.DB_NAME).toString();
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            File file = new File(backupname);
            myInput = new FileInputStream(file);
            // Path to the app's database file
            String outFileName = inFileName;
            // Open the database file as the output stream
            myOutput = new FileOutputStream(outFileName);
            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            //Close the streams
            myOutput.flush();
            myOutput.close();
            // Nulling each stream after closing it lets the finally block skip it.
            myOutput = null;
            myInput.close();
            myInput = null;
            Toast.makeText(mCtx, "Import Completed", Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {
            Toast.makeText(mCtx, "Unable to import database. Retry", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        } finally {
            closeQuietly(myOutput);
            closeQuietly(myInput);
        }
    }

    /**
     * Closes c if it is not null and discards any IOException, so cleanup in a finally block never
     * replaces the outcome already reached.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public void deleteDataBase() {
        // Passes DB_PATH joined with DB_NAME to the Context rather than the bare database name.
        mCtx.deleteDatabase(DB_PATH + DB_NAME);
    }

    public String getDatabasePath() {
        return mCtx.getDatabasePath(DB_NAME).toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Stored first because executeSqlScript reads mDb rather than taking the database as an
        // argument.
        mDb = db;
        Log.v(TAG, "About to create the database");
        try {
            // An IOException while reading the asset is only logged, while an SQL error from
            // execSQL propagates out of onCreate.
            executeSqlScript(dbScriptFile);
        } catch (IOException e) {
            Log.e(TAG, "Unable to execute SQL script:" + e.getMessage());
        }
    }

    /**
     * Upgrades the database.
     * @param db The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Blocks are cumulative and run in ascending order: an install at version 12 runs the 13,
        // 14 and 15 blocks, and one at version 3 runs all twelve. Later blocks rely on earlier
        // ones; for example, the version 10 insert reads payment_mode added in version 8, and
        // version 15 alters the staff_profile table created in version 9.
        if (oldVersion < 4) {
            String query = DatabaseUpdateLog.Version4.DATABASE_ALTER_BATCH_1;
            db.execSQL(query);


        }
        if (oldVersion < 5) {
            String query = DatabaseUpdateLog.Version5.DATABASE_ALTER_STUDENT_PROFILE_1;
            db.execSQL(query);

            query = DatabaseUpdateLog.Version5.DATABASE_CREATE_EXAM_REGSTER_1;
            db.execSQL(query);


        }
        if (oldVersion < 6) {
            String query = DatabaseUpdateLog.Version6.DATABASE_CREATE_ENQUERY_REGSTER_1;
            db.execSQL(query);

        }
        if (oldVersion < 7) {
            String query = DatabaseUpdateLog.Version7.DATABASE_ALTER_STUDENT_PROFILE_1;
            db.execSQL(query);
            query = DatabaseUpdateLog.Version7.DATABASE_ALTER_STUDENT_PROFILE_2;
            db.execSQL(query);
        }
        if (oldVersion < 8) {
            String query = DatabaseUpdateLog.Version8.DATABASE_ALTER_STUDENT_PROFILE_1;
            db.execSQL(query);
            query = DatabaseUpdateLog.Version8.DATABASE_ALTER_FEES_REGISTER_1;
            db.execSQL(query);
            query = DatabaseUpdateLog.Version8.DATABASE_ALTER_FEES_REGISTER_2;
            db.execSQL(query);
        }

        if (oldVersion < 9) {
            String query = DatabaseUpdateLog.Version9.DATABASE_CREATE_STAFF_PROFILE_1;
            db.execSQL(query);

            query = DatabaseUpdateLog.Version9.DATABASE_CREATE_STAFF_ATTENDANCE_PROFILE_1;
            db.execSQL(query);

            query = DatabaseUpdateLog.Version9.DATABASE_CREATE_SALARY_REGISTER_1;
            db.execSQL(query);

        }

        if (oldVersion < 10) {
            // income_details must exist before the next statement copies fee rows into it.
            String query = DatabaseUpdateLog.Version10.DATABASE_CREATE_INCOME_DETAILS_1;
            db.execSQL(query);

            query = DatabaseUpdateLog.Version10.DATABASE_INSERT_DATA_INCOME_DETAILS_1;
            db.execSQL(query);

            query = DatabaseUpdateLog.Version10.DATABASE_CREATE_TO_DO_TASK_1;
            db.execSQL(query);

        }

        if (oldVersion < 11) {
            String query = DatabaseUpdateLog.Version11.DATABASE_ALTER_STUDENT_PROFILE_1;
            db.execSQL(query);
            query = DatabaseUpdateLog.Version11.DATABASE_ALTER_STUDENT_PROFILE_2;
            db.execSQL(query);
            query = DatabaseUpdateLog.Version11.DATABASE_ALTER_STUDENT_PROFILE_3;
            db.execSQL(query);
            query = DatabaseUpdateLog.Version11.DATABASE_ALTER_STUDENT_PROFILE_4;
            db.execSQL(query);


        }

        if (oldVersion < 12) {
            String query = DatabaseUpdateLog.Version12.DATABASE_ALTER_ENQUIRY_1;
            db.execSQL(query);
            query = DatabaseUpdateLog.Version12.DATABASE_ALTER_ENQUIRY_2;
            db.execSQL(query);
            query = DatabaseUpdateLog.Version12.DATABASE_CREATE_ENQUIRY_CONVERSATION;
            db.execSQL(query);


        }


        if (oldVersion < 13) {
            String query = DatabaseUpdateLog.Version13.DATABASE_ALTER_STUDENT_PROFILE_1;
            db.execSQL(query);

        }



        if (oldVersion < 14) {
            String  query = DatabaseUpdateLog.Version14.DATABASE_CREATE_INSTALLMENT_PRESET_1;
            db.execSQL(query);

            query = DatabaseUpdateLog.Version14.DATABASE_CREATE_HOMEWORK_REGISTER_1;
            db.execSQL(query);

        }

        if (oldVersion< 15) {
            String  query = DatabaseUpdateLog.Version15.DATABASE_ALTER_STAFF_1;
            db.execSQL(query);

        }
    }

    /**
     * Loads an entire file from assets.
     * @param assetName The file name.
     * @return The data.
     * @throws IOException if an I/O exception occurs.
     */
    public byte[] readAsset(String assetName) throws IOException {
        Log.d(TAG, "Reading asset " + assetName);
        // Opens the named file from the app's assets; the finally block closes it whether or not
        // reading succeeds.
        InputStream stream = mCtx.getAssets().open(assetName);
        try {
            return readAllBytes(stream);
        } finally {
            stream.close();
        }
    }

    /**
     * Gathers the whole stream into memory through copyAllBytes and returns it as one array; the
     * stream itself is not closed here.
     */
    public static byte[] readAllBytes(InputStream stream) throws IOException {
        Log.d(TAG, "Reading all Bytes");
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        copyAllBytes(stream, buffer);
        return buffer.toByteArray();
    }


    /**
     * Copies in 4096-byte chunks until read returns -1 and returns the byte count. read may return
     * fewer bytes than the buffer holds, so each write uses readBytes; a 10000-byte stream totals
     * 10000 however the reads split it.
     */
    public static int copyAllBytes(InputStream in, OutputStream out) throws IOException {
        Log.d(TAG, "Copying all Bytes");
        int totalBytes = 0;
        byte[] buffer = new byte[4096];
        int readBytes;
        while ((readBytes = in.read(buffer)) != -1) {
            out.write(buffer, 0, readBytes);
            totalBytes += readBytes;
        }
        return totalBytes;
    }

    public void executeSqlScript(String assetName) throws IOException {
        Log.d(TAG, "Executing SQL script");
        byte[] scriptBytes = readAsset(assetName);
        String sqlScript = new String(scriptBytes, "UTF-8");
        // Splits wherever a semicolon is followed by optional whitespace and then a line break, so
        // "CREATE TABLE a(x);\nCREATE TABLE b(y);\n" yields the two statements without their
        // semicolons. A semicolon in the middle of a line does not split.
        String[] sqlStatements = sqlScript.split(";(\\s)*[\n\r]");
        int successfulStatements = executeSqlStatements(mDb, sqlStatements);
        Log.i(TAG, "Executed " + successfulStatements + " statements from SQL script '"
                + assetName + "'");
    }

    /**
     * Runs the statements in order, trimming each one and skipping empty pieces, and returns how
     * many ran. The first statement that fails throws, so the ones after it never run.
     */
    public static int executeSqlStatements(SQLiteDatabase db, String[] statements) {
        Log.d(TAG, "Executing statements");
        int count = 0;
        for (String statement : statements) {
            statement = statement.trim();
            if (statement.length() > 0) {
                db.execSQL(statement);
                count++;
            }
        }
        return count;
    }
}
