/*
 * Tests MediaFileDao against a media library content provider registered under an authority in
 * Robolectric. The install helper registers the provider and inserts one fully filled row. The
 * first test finds that row by path and checks how each column maps to a MediaFile getter. It then
 * changes some fields, saves them and reads the row again. The second test checks the results when
 * no provider is registered and when the path is unknown.
 */
package com.zaltalia.app.player.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.zaltalia.app.player.data.MediaFile;

import medialibrary.MediaLibraryProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaFileDaoTest {
    /**
     * The path contains a single quote, so the lookup in findByPath has to match it as literal
     * text.
     */
    private static final String PATH = "/sdcard/Movies/it's.mp4";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void installLibraryWithOneFile() {
        // Registers the provider under that authority. Until this runs, resolver calls for the
        // table find no provider.
        Robolectric.setupContentProvider(MediaLibraryProvider.class, "entalplayermedia");
        ContentValues row = new ContentValues();
        row.put("pid", 7001L);
        row.put("FILE_PATH", PATH);
        row.put("CURRENT_POSITION", 1500L);
        row.put("SUBTITLE_PATH", "/sdcard/Movies/it's.smi");
        row.put("DURATION", 600000L);
        row.put("DISPLAY_REVERSE", 1);
        row.put("DISPLAY_SCALE", 2);
        row.put("CONTINUS_FILE", 3);
        row.put("VIDEO_WIDTH", 1280);
        row.put("VIDEO_HEIGHT", 720);
        row.put("VIDEO_DATE", 4000L);
        row.put("AUDIO_TRACK", 1);
        row.put("AUDIO_TRACK_COUNT", 2);
        row.put("SUBTITLE_SYNC", 5000L);
        row.put("SUBTITLE_BOLD", "1|2");
        row.put("SUBTITLE_SIZE", "3|4");
        row.put("SUBTITLE_COLOR", "5|6");
        row.put("SUBTITLE_POSITION", "7|8");
        row.put("NEW_TAG", 1);
        // Column names differ from getter names. For example, DURATION 600000 comes back from
        // getStartPosition and CURRENT_POSITION 1500 from getEndPosition.
        app.getContentResolver().insert(MediaContract.MediaFilesTable.CONTENT_URI, row);
    }

    @Test
    public void findsAFileByPathAndWritesItsFieldsBack() {
        installLibraryWithOneFile();
        MediaFile file = MediaFileDao.findByPath(app, PATH);
        assertEquals(PATH, file.getAbsolutePath());
        assertEquals(7001L, file.getStamp());
        assertEquals(1500L, file.getEndPosition());
        assertEquals("/sdcard/Movies/it's.smi", file.getCaption());
        assertEquals(600000L, file.getStartPosition());
        assertEquals(1, file.getPlayState());
        assertEquals(2, file.getFlags());
        assertEquals(3, file.getOrder());
        assertEquals(1280, file.getScaleX());
        assertEquals(720, file.getScaleY());
        assertEquals(4000L, file.getBookmark());
        assertEquals(1, file.getSequence());
        assertEquals(2, file.getPlayMode());
        assertEquals(5000L, file.getLastPlayed());
        // The four subtitle string columns are read back in this order and joined with spaces.
        assertEquals("1|2 3|4 5|6 7|8", file.getOriginString() + " " + file.getMarginString() + " "
                + file.getPaddingString() + " " + file.getClipString());
        // NEW_TAG 1 reads back as favorite.
        assertTrue(file.isFavorite());

        file.setEndPosition(90000L);
        file.setStartPosition(720000L);
        file.setFlags(1);
        file.setFavorite(false);
        file.setClipString("0|0");
        // saveOrUpdate returns 1 for the single updated row. The pid stamp is unchanged
        // afterwards.
        assertEquals(1, MediaFileDao.saveOrUpdate(app, file));
        MediaFile saved = MediaFileDao.findByPath(app, PATH);
        assertEquals(90000L, saved.getEndPosition());
        assertEquals(720000L, saved.getStartPosition());
        assertEquals(1, saved.getFlags());
        assertFalse(saved.isFavorite());
        assertEquals("0|0", saved.getClipString());
        assertEquals(7001L, saved.getStamp());
    }

    @Test
    public void anUnknownFileOrNoLibraryGivesNullAndMinusOne() {
        // With no provider registered, findByPath gives null and saveOrUpdate gives -1.
        assertNull(MediaFileDao.findByPath(app, PATH));
        assertEquals(-1, MediaFileDao.saveOrUpdate(app, new MediaFile(PATH)));

        installLibraryWithOneFile();
        // With the provider installed, a path that has no row gives the same null and -1.
        assertNull(MediaFileDao.findByPath(app, "/sdcard/Movies/other.mp4"));
        assertEquals(-1, MediaFileDao.saveOrUpdate(app, new MediaFile("/sdcard/Movies/other.mp4")));
    }
}
