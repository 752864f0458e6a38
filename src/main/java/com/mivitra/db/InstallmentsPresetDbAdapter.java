package com.mivitra.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class InstallmentsPresetDbAdapter 
{    
    public static final String INSTALLMENT_PRESET_ID = "installment_preset_id";
    public static final String INSTALLMENT_PRESET_NAME = "installment_preset_name";
    public static final String INSTALLMENTS = "installments";
    public static final String INSTALLMENT_PRESET_STATUS = "installment_preset_status";
    public static final String INSTALLMENT_PRESET_ADD_DATETIME = "installment_preset_datetime";
    
    public static final String TAG = "InstallmentsDbAdapter";
    public DatabaseHelper DatabaseHelper;
    public SQLiteDatabase mDb;

    /**
     * Table name
     */
    public static final String DATABASE_TABLE = "installment_preset";
    
    public final Context mCtx;
    
    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public InstallmentsPresetDbAdapter(Context ctx) 
    {
        this.mCtx = ctx;
    }
    
    /**
     * Open the INSTALLMENTS database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public InstallmentsPresetDbAdapter open() 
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
    
    public boolean deleteIndex(String presetId) 
    {
        
        return mDb.delete(DATABASE_TABLE, INSTALLMENT_PRESET_ID + "=" + presetId, null) > 0;
    }
    
    public boolean deleteData(String name) 
    {
        
        return mDb.delete(DATABASE_TABLE, INSTALLMENT_PRESET_NAME +"=?", new String[] { String.valueOf(name) }) > 0;
    }
    
    public long insertData(ContentValues cv) 
    {	
    	return mDb.insert(DATABASE_TABLE, null, cv);
    }

    public Cursor fetchAll() 
    {

        return mDb.query(DATABASE_TABLE, new String[] { INSTALLMENT_PRESET_ID,
        		INSTALLMENT_PRESET_NAME,INSTALLMENTS,INSTALLMENT_PRESET_STATUS,INSTALLMENT_PRESET_ADD_DATETIME},
        		null, null, null, null, null);

    }
    public Cursor fetchAllType() {

        return mDb.query(DATABASE_TABLE, new String[] { INSTALLMENT_PRESET_ID,
        		INSTALLMENT_PRESET_NAME,INSTALLMENTS,INSTALLMENT_PRESET_STATUS,INSTALLMENT_PRESET_ADD_DATETIME},
        		null, null, null, null, null);

    }
    public Cursor fetchInstallmentDeatls(String presetId) 
    {
    	String[] presetIDs={presetId};
        
        return mDb.query(DATABASE_TABLE, new String[] { INSTALLMENT_PRESET_ID,
        		INSTALLMENT_PRESET_NAME,INSTALLMENTS,INSTALLMENT_PRESET_STATUS,INSTALLMENT_PRESET_ADD_DATETIME},
        		INSTALLMENT_PRESET_ID + "=?", presetIDs, null, null, null);
    }
    
    public boolean updateDetails(String presetId,ContentValues cv)
    {
    	return mDb.update(DATABASE_TABLE, cv, INSTALLMENT_PRESET_ID + "=" + presetId, null) > 0;
    }
	
}
