/*
 * Wraps ContentResolver query and update so that an SQLiteException from the provider is swallowed
 * and turned into a sentinel: null for a query, -1 for an update. Other exception types still
 * propagate, and callers must check for the sentinel before using the result.
 */
package com.zaltalia.app.player.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public class ContentResolverHelper {
	public static Cursor query(Context context, ContentResolver cr, Uri contentUri, String[] projection, String selections, String[] selectionArgs, String order) {
		Cursor cursor = null;
		try {
			cursor = cr.query(contentUri, projection, selections, selectionArgs, order);
		} catch (SQLiteException e) {
			// ignored; a failed query yields null
		}
		
		return cursor;
	}
	
	public static int update(Context context, ContentResolver cr, Uri contentUri, ContentValues cv, String selections, String[] selectionArgs) {
		int updated = -1;
		try {
			updated = cr.update(contentUri, cv, selections, selectionArgs);
		} catch (SQLiteException e) {
			// ignored; a failed update yields -1
		}
		
		return updated;
	}
}
