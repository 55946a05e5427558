/*
 * Robolectric tests of PlaytimeDbHelper's playtimeDB table. They check a new row's defaults and
 * its three-day expiry, and that lookups, pause-time updates and deletes match on file_name across
 * duplicate rows. A last test checks that deleteExpired compares expire_date as a number. A new
 * helper is built before each test, and rows reads the table straight through SQL to see what the
 * helper's own getters would hide.
 */
package com.zaltalia.app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaytimeDbHelperTest {
    private PlaytimeDbHelper db;

    @Before
    public void setUp() {
        db = new PlaytimeDbHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads every row in id order, which is insertion order, straight from SQL as file_name=value,
     * so duplicate rows for one file all show up.
     */
    private List<String> rows(String column) {
        List<String> values = new ArrayList<String>();
        Cursor cursor = db.getReadableDatabase().rawQuery("select file_name, " + column + " from playtimeDB order by id", null);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0) + "=" + cursor.getString(1));
        }
        cursor.close();
        return values;
    }

    @Test
    public void aNewRowStartsAtZeroAndExpiresThreeDaysLater() {
        long before = System.currentTimeMillis();
        db.insertContents("첫 화", "F200");
        HashMap<String, String> row = db.getContents("F200");
        assertEquals("첫 화", row.get("contents_name"));
        assertEquals("0", row.get("pause_time"));
        long created = Long.parseLong(row.get("created_date"));
        assertTrue(created >= before && created <= System.currentTimeMillis());
        // 259200000 ms is 3 days × 86400000 ms; the 10 ms tolerance allows created_date and
        // expire_date to come from separate clock reads.
        assertEquals(259200000L, Long.parseLong(row.get("expire_date")) - created, 10);
    }

    @Test
    public void lookupsUpdatesAndDeletesActOnEveryRowOfThatFileAndNoOther() {
        db.insertContents("첫 화", "A");
        // Two rows for A: getContents returns the first row inserted, while updates and deletes
        // hit both.
        db.insertContents("첫 화 다시", "A");
        db.insertContents("둘째 화", "B");
        assertTrue(db.containsFile("A"));
        assertFalse(db.containsFile("C"));
        assertTrue(db.getContents("C").isEmpty());
        assertEquals("첫 화", db.getContents("A").get("contents_name"));

        db.updatePauseTime("A", 42000);
        // Updating a file that has no row changes nothing and does not create one.
        db.updatePauseTime("C", 1000);
        assertEquals("[A=42000, A=42000, B=0]", rows("pause_time").toString());

        db.deleteByFileName("A");
        assertFalse(db.containsFile("A"));
        assertEquals("[B=0]", rows("pause_time").toString());
    }

    @Test
    public void deleteExpiredComparesExpiryAsANumber() {
        db.insertContents("지난 영상", "OLD");
        db.insertContents("짧은 값", "SHORT");
        db.insertContents("새 영상", "NEW");
        long now = System.currentTimeMillis();
        // OLD now expires 1 ms in the past, and NEW keeps its three-day expiry.
        db.getWritableDatabase().execSQL("update playtimeDB set expire_date = ? where file_name = 'OLD'", new Object[]{now - 1});
        // "999" sorts after the current time as text but is far before it as a number.
        db.getWritableDatabase().execSQL("update playtimeDB set expire_date = '999' where file_name = 'SHORT'");

        db.deleteExpired();
        // Selecting the literal 1 makes each entry name=1, so stripping "=1" leaves only the
        // surviving file names, here just NEW.
        assertEquals("[NEW]", rows("1").toString().replace("=1", ""));
    }
}
