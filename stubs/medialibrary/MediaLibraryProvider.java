package medialibrary;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the media library's provider behind content://entalplayermedia, which belongs to
 * another app and which nothing in this app fills. It keeps one SQLite table with the columns that
 * MediaFileDao reads and writes. The app's manifest does not register it; a test or a run does.
 */
public class MediaLibraryProvider extends ContentProvider {
    private static final String TABLE = "media";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "entalplayermedia.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table " + TABLE + " (pid integer primary key, FILE_NAME text, FILE_PARENT_PATH text,"
                        + " FILE_PATH text, FILE_TYPE integer, FILE_SIZE integer, DURATION integer, CURRENT_POSITION integer,"
                        + " DISPLAY_SCALE integer, DISPLAY_REVERSE integer, SUBTITLE_PATH text, AUDIO_TRACK integer,"
                        + " AUDIO_TRACK_COUNT integer, VIDEO_WIDTH integer, VIDEO_HEIGHT integer, VIDEO_DATE integer,"
                        + " SUBTITLE_SYNC integer, SUBTITLE_BOLD text, SUBTITLE_SIZE text, SUBTITLE_COLOR text,"
                        + " SUBTITLE_POSITION text, CONTINUS_FILE integer, NEW_TAG integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
