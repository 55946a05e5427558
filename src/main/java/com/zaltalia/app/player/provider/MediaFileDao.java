/*
 * Reads and writes media-file records through the content provider at MediaFilesTable.CONTENT_URI,
 * going through ContentResolverHelper so provider failures arrive as null or -1. findByPath builds
 * a quoted path filter and turns the first matching row into a MediaFile via fromCursor.
 * saveOrUpdate looks up the row by the object's stamp (the pid column) and rewrites its columns
 * only if that row exists. fromCursor and saveOrUpdate map the same column-to-property pairs in
 * opposite directions, so a column added to one needs the matching change in the other.
 */
package com.zaltalia.app.player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaltalia.app.player.data.MediaFile;

public class MediaFileDao {
	
	public static MediaFile findByPath(Context context, String path) {
		MediaFile obj = null;
		// Doubling single quotes keeps a path such as it's.mp4 inside the SQL literal, giving
		// FILE_PATH='it''s.mp4'.
		path = path.replace("'", "''");
		String where =  "FILE_PATH='"+path+"'";
		Cursor cursor = ContentResolverHelper.query(context, context.getContentResolver(), MediaContract.MediaFilesTable.CONTENT_URI, null, where, null, null);
		
		if(cursor != null && cursor.getCount() > 0)
			obj = fromCursor(cursor);
		
		// Closed here in every case, including when no row matched, since fromCursor leaves
		// closing to its caller.
		if(cursor != null && !cursor.isClosed())
			cursor.close();
		
		return obj;
	}
	
	public static MediaFile fromCursor(Cursor cursor) {
		// Always reads the first row regardless of the cursor's current position, so callers get
		// one object even when several rows match.
		cursor.moveToFirst();
		
		MediaFile obj = new MediaFile(cursor.getString(cursor.getColumnIndex("FILE_PATH")));
		obj.setStamp(cursor.getLong(cursor.getColumnIndex("pid")));
		obj.setEndPosition(cursor.getLong(cursor.getColumnIndex("CURRENT_POSITION")));
		obj.setCaption(cursor.getString(cursor.getColumnIndex("SUBTITLE_PATH")));
		obj.setStartPosition(cursor.getLong(cursor.getColumnIndex("DURATION")));
    		obj.setPlayState(cursor.getInt(cursor.getColumnIndex("DISPLAY_REVERSE")));
		obj.setFlags(cursor.getInt(cursor.getColumnIndex("DISPLAY_SCALE")));
		obj.setOrder(cursor.getInt(cursor.getColumnIndex("CONTINUS_FILE")));
    		obj.setScaleX(cursor.getInt(cursor.getColumnIndex("VIDEO_WIDTH")));
    		obj.setScaleY(cursor.getInt(cursor.getColumnIndex("VIDEO_HEIGHT")));
    		obj.setBookmark(cursor.getLong(cursor.getColumnIndex("VIDEO_DATE")));
    		obj.setSequence(cursor.getInt(cursor.getColumnIndex("AUDIO_TRACK")));
    		obj.setPlayMode(cursor.getInt(cursor.getColumnIndex("AUDIO_TRACK_COUNT")));
    		obj.setLastPlayed(cursor.getLong(cursor.getColumnIndex("SUBTITLE_SYNC")));
    		obj.setOriginString(cursor.getString(cursor.getColumnIndex("SUBTITLE_BOLD")));
    		obj.setMarginString(cursor.getString(cursor.getColumnIndex("SUBTITLE_SIZE")));
    		obj.setPaddingString(cursor.getString(cursor.getColumnIndex("SUBTITLE_COLOR")));
    		obj.setClipString(cursor.getString(cursor.getColumnIndex("SUBTITLE_POSITION")));
		obj.setFavorite(cursor.getInt(cursor.getColumnIndex("NEW_TAG"))==1);
		return obj;
	}
	
	public static long saveOrUpdate(Context context, MediaFile fileObj) {
		long ret = -1;

	    // The stamp is a long, so it is concatenated without quoting.
	    String where = "pid=" + fileObj.getStamp();
	    boolean isExist = false;
	    
	    Cursor cursor = ContentResolverHelper.query(context, context.getContentResolver(), MediaContract.MediaFilesTable.CONTENT_URI, null, where, null, null);
	    
	    try {
	      if (cursor != null) {
	        isExist = cursor.getCount() > 0;
	        cursor.close();
	        cursor = null;
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    
		// With no existing row, or when the query failed and the cursor was null, nothing is
		// written and -1 is returned.
		if(isExist){		
			ContentValues cv = new ContentValues();
			cv.put("pid", fileObj.getStamp());
			cv.put("FILE_NAME", fileObj.getName());
			cv.put("FILE_PARENT_PATH", fileObj.getParentPath());
			cv.put("FILE_PATH", fileObj.getAbsolutePath());
			cv.put("FILE_TYPE", fileObj.getState());
			cv.put("FILE_SIZE", fileObj.getFileSize());
			cv.put("DURATION", fileObj.getStartPosition());
			cv.put("CURRENT_POSITION", fileObj.getEndPosition());
			cv.put("DISPLAY_SCALE", fileObj.getFlags());
			cv.put("DISPLAY_REVERSE", fileObj.getPlayState());
			cv.put("SUBTITLE_PATH", fileObj.getCaption());
        		cv.put("AUDIO_TRACK", fileObj.getSequence());
        		cv.put("AUDIO_TRACK_COUNT", fileObj.getPlayMode());
        		cv.put("VIDEO_WIDTH", fileObj.getScaleX());
        		cv.put("VIDEO_HEIGHT", fileObj.getScaleY());
        		cv.put("VIDEO_DATE", fileObj.getBookmark());
        		cv.put("SUBTITLE_SYNC", fileObj.getLastPlayed());
        		cv.put("SUBTITLE_BOLD", fileObj.getOriginString());
        		cv.put("SUBTITLE_SIZE", fileObj.getMarginString());
        		cv.put("SUBTITLE_COLOR", fileObj.getPaddingString());
        		cv.put("SUBTITLE_POSITION", fileObj.getClipString());
			cv.put("CONTINUS_FILE", fileObj.getOrder());
			cv.put("NEW_TAG", fileObj.isFavorite() ? 1 : 0);
			
			// Returns the provider's count of updated rows, or -1 if the update threw
			// SQLiteException.
			ret = ContentResolverHelper.update(context, context.getContentResolver(), MediaContract.MediaFilesTable.CONTENT_URI, cv, where, null);
	    }
	    
		return ret;
	}
}
