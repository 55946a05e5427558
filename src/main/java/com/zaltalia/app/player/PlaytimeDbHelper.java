/*
 * Keeps a small SQLite table of per-file playback records. Each record holds a content name, a
 * file name, full and pause times, and creation and expiry stamps set three days apart. Every
 * public method opens its own database handle and closes it before returning, so no connection is
 * shared between calls. Lookups, pause-time updates and deletes all match on file_name.
 * insertContents does not check for an existing row, so the same file name can appear more than
 * once.
 */
package com.zaltalia.app.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;

public class PlaytimeDbHelper extends SQLiteOpenHelper {

  public PlaytimeDbHelper(Context context) { 
    // Version 1; raising it runs onUpgrade, which drops the table and loses every stored row.
    super(context, "yesfileShorcutDB", null, 1); 
  }
 
    @Override
  public void onCreate(SQLiteDatabase db) { 
    // Column order matters: getContents reads values by position, with id at 0 and contents_name
    // through expire_date at 1 to 6.
    String CREATE_CONTENTS_TABLE = "create table playtimeDB (id integer primary key autoincrement, contents_name text, file_name text not null, full_time integer, pause_time integer, created_date long, expire_date long);"; 
    db.execSQL(CREATE_CONTENTS_TABLE); 
    Log.d("MySQLite:", "Database tables created");
  }
 
  @Override 
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
    String DROP_CONTENTS_TABLE = "drop table if exists playtimeDB"; 
 
    db.execSQL(DROP_CONTENTS_TABLE); 
    this.onCreate(db);
  }
   
  public void insertContents(String contents_name, String file_name) { 
    SQLiteDatabase db = this.getWritableDatabase(); 
    ContentValues values = new ContentValues();
    values.put("contents_name", contents_name);
    values.put("file_name", file_name);
    values.put("full_time", 0);
    values.put("pause_time", 0);
    Long created_date = System.currentTimeMillis();
    // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms (three days), which fits in int before being
    // widened for the addition.
    Long expire_date = System.currentTimeMillis() + (3 * 24 * 60 * 60 * 1000);
    // Stored as digit strings, but the declared long type gives the column numeric affinity in
    // SQLite, so they are kept as integers and deleteExpired compares them numerically.
    values.put("created_date", String.valueOf(created_date));
    values.put("expire_date", String.valueOf(expire_date));
    long result = db.insert("playtimeDB", null, values); 
    if (db != null) {
      db.close(); // Closing database connection 
    }
    Log.d("MySQLite:", "New contents inserted into sqlite: " + result + " " + created_date + " " + expire_date);
  }

  public void deleteExpired() {
      SQLiteDatabase db = this.getReadableDatabase();
      long timeNow = System.currentTimeMillis();
      // Removes every row whose expiry is at or before now; for example, a row inserted at time T
      // is deleted by any call from about T + 259,200,000 ms on.
      db.delete("playtimeDB","expire_date<=?", new String[]{String.valueOf(timeNow)});
      Log.d("MySQLite:", "Delete Contents: <=" + new Date(timeNow));
      if (db != null) {
        db.close(); // Closing database connection
      }
  }
    
  public HashMap<String, String> getContents(String file_name) { 
    Cursor cursor = null;
  	HashMap<String, String> contentsList = new HashMap<String, String>();
  	// Select All Query 
  	String selectQuery = "SELECT  * FROM playtimeDB where file_name = ?";
  	SQLiteDatabase db = this.getReadableDatabase();
    try {
	  	cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(file_name)}); 
	  	// With several rows for the same file name only the first returned is read; with none, the
	  	// map stays empty rather than null.
	  	cursor.moveToFirst(); 
	    Log.d("MySQLite:", "Fetching mydata from Sqlite: " + cursor.getCount());
		if (cursor.getCount() > 0) {
		contentsList.put("contents_name", cursor.getString(1)); 
		contentsList.put("file_name", cursor.getString(2));
		contentsList.put("full_time", cursor.getString(3));
		contentsList.put("pause_time", cursor.getString(4));
		contentsList.put("created_date", cursor.getString(5));
		contentsList.put("expire_date", cursor.getString(6));
		}
      Log.d("MySQLite:", "Fetching mydata from Sqlite: " + contentsList.toString());
	} finally {
      if (cursor != null) {
          cursor.close();
      }
      if (db != null) {
        db.close(); // Closing database connection
      }
	} 
  	return contentsList;
  }

  public boolean containsFile(String file_name) { 
    Cursor cursor = null;
  	String selectQuery = "SELECT  * FROM playtimeDB where file_name = ?"; 
  	SQLiteDatabase db = this.getReadableDatabase();
    try {
	  	cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(file_name)}); 
	  	cursor.moveToFirst(); 
	    Log.d("MySQLite:", "Fetching mydata from Sqlite: " + cursor.getCount());
  	  	// The result is computed before the finally block closes the cursor and the database.
  	  	return cursor.getCount() > 0;
	} finally {
      if (cursor != null) {
          cursor.close();
      }
      if (db != null) {
        db.close(); // Closing database connection
      }
	} 
  }
  public void deleteByFileName(String file_name){
      SQLiteDatabase db = this.getReadableDatabase();
      db.delete("playtimeDB", "file_name= ? ", new String[]{file_name});
      if (db != null) {
        db.close(); // Closing database connection
      }
      Log.d("MySQLite:", "DELETE: "+ file_name);
  }
  public void updatePauseTime(String file_name, int pause_time){
      SQLiteDatabase db = this.getReadableDatabase();
      ContentValues cv=new ContentValues();
      cv.put("pause_time", pause_time);
      // Changes every row with this file name; if none matches, nothing is written and no error is
      // raised.
      db.update("playtimeDB", cv, "file_name= ? ", new String[]{file_name});
      if (db != null) {
        db.close(); // Closing database connection
      }
      Log.d("MySQLite:", "Edit Contents: " + file_name + ", "+pause_time+"수정");
  }
}
