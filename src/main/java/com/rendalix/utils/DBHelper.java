/*
 * Stores a per-match push on/off flag in a pushesInfo table of an SQLite database at schema
 * version 33. Each call opens the database, does its work and closes it again, then clears mDb so
 * the next call reopens it.
 */
package com.rendalix.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	

	 
	public DBHelper(Context context) {
		super(context, Const.DB_NAME, null, 33);
		this.context = context;
	}
	
	protected Context context;
	
	private SQLiteDatabase mDb = null;
	
	public void firstTime(){
		
	}
    
    private boolean mIsPushes;
    
    /**
     * Deleting before inserting leaves at most one row per trimmed match name. Errors are logged,
     * and the database is closed either way.
     */
    public void setPushes(String groupName, boolean isPushes){
    	if(mDb == null) mDb = getWritableDatabase();
    	android.util.Log.e("IMAGE", mDb.getPath());
    	try{
    		ContentValues values = new ContentValues();
    		values.put("Match", groupName.trim());
    		values.put("isPush", isPushes);
    		mDb.delete("pushesInfo", "Match=?", new String[]{groupName.trim()});
			mDb.insert("pushesInfo", "", values);
			mIsPushes = isPushes;
    	}catch(Exception e){
    		android.util.Log.e(this.getClass() + " :: insert() ::", e.toString());
    	}finally{
        	mDb.close();
        	mDb = null;
        }
    }
    
    /**
     * Returns false when no row matches or the query fails. With several rows, the last one read
     * wins.
     */
    public boolean isPushes(String groupName){
    	mIsPushes = false;
    	if(mDb == null) mDb = getReadableDatabase();
    	try{
			Cursor cur = mDb.rawQuery("SELECT isPush from pushesInfo where Match = ?", new String[]{groupName});
			cur.moveToPosition(-1);
			if (cur.getCount() == 0)
				return mIsPushes;
			while (cur.moveToNext()) {
				mIsPushes = cur.getInt(0) != 0;
			}			
		}catch (Exception e) {
			android.util.Log.e(getClass() + " :: query() ::", e.toString());
		}finally{
			mDb.close();
			mDb = null;
		}
    	return mIsPushes;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       mDb = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
