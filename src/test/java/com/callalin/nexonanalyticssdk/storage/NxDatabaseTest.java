/*
 * Exercises the log store from NxDatabase.getInstance, which each test locks and reopens first.
 * The main cycle adds a common-info row with a time difference, writes logs under its key, loads a
 * batch, reads the bulk JSON and the ids, then deletes by those ids. The bulk read rewrites each
 * log's t as passing time plus difference and its s from the key's sync flag. Other tests cover
 * the storage limit, summary counters, the sequence number and an upgrade from a hand-built
 * version 4 file.
 */
package com.callalin.nexonanalyticssdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The started SDK's store: a test holds its lock (the SDK's sender waits) and reopens it. */
@RunWith(RobolectricTestRunner.class)
public class NxDatabaseTest {
    /**
     * A log body whose t and s the bulk read rewrites; the assertions read back the rewritten
     * values.
     */
    private static final String LOG = "{\"t\":\"YYYY-MM-DDTHH:MM:SS.SSSZ\",\"s\":XXXXX}";
    private final Context app = RuntimeEnvironment.getApplication();
    private final NxDatabase db = NxDatabase.getInstance(app);

    /**
     * Gives each test a fresh connection, whatever earlier users of the shared instance did with
     * the old one.
     */
    private void reopen() throws Exception {
        db.close();
        db.connect();
    }

    @Test
    public void bulkLoadFillsTimeAndSyncAndListsIdsToDelete() throws Exception {
        synchronized (db) {
            reopen();
            // Adds a common-info row with a 250 ms difference and no sync; getLatestLogKey then
            // returns that row's key.
            db.insertTimeDiff(250);
            long key = db.getLatestLogKey();
            db.insertLog(LOG, key, 1000, "A", true);
            db.insertLog(LOG, key, 2000, "B", false);
            assertEquals(2, db.loadNxLogInfo(key, 10));
            JSONArray bulk = new JSONArray(db.getBulkLog());
            String ids = db.getLogIds();
            // t is passing time plus the key's difference: 1000 + 250 = 1250 ms after the epoch
            // gives 00:00:01.250Z, and 2000 + 250 gives 00:00:02.250Z.
            assertEquals("1970-01-01T00:00:01.250Z", bulk.getJSONObject(0).getString("t"));
            assertEquals("1970-01-01T00:00:02.250Z", bulk.getJSONObject(1).getString("t"));
            // s follows the key's time_sync, still off, not the true passed to insertLog for this
            // log.
            assertFalse(bulk.getJSONObject(0).getBoolean("s"));
            // Only the log inserted with true (type A) counts, so there is one entry.
            assertEquals(1, db.getBulkNxLogType().size());

            // Difference 0 and sync on show only after the batch is loaded again: 1000 + 0 gives
            // 00:00:01.000Z, and s turns true.
            db.updateTimeDiffAndTimeSync(0, true, key);
            db.loadNxLogInfo(key, 10);
            JSONObject synced = new JSONArray(db.getBulkLog()).getJSONObject(0);
            db.getLogIds();
            assertEquals("1970-01-01T00:00:01.000Z", synced.getString("t"));
            assertTrue(synced.getBoolean("s"));
            // ids came from the first load and cover both logs, so both are deleted. The next load
            // then finds none, and the key itself can be removed.
            assertEquals(2, db.deleteLog(ids));
            assertEquals(0, db.loadNxLogInfo(key, 10));
            assertTrue(db.deleteLogKey(key));
        }
    }

    @Test
    public void storageLimitDropsTheOldest() throws Exception {
        synchronized (db) {
            reopen();
            // Empties the log table, so the count below is exactly the five logs inserted here.
            db.deleteSqlQuery("log", null);
            db.insertTimeDiff(0);
            long key = db.getLatestLogKey();
            // Logs n = 1 to 5 with passing time n; substring(1) drops LOG's opening brace so that
            // n joins its fields.
            for (int i = 1; i <= 5; i++) db.insertLog("{\"n\":" + i + "," + LOG.substring(1), key, i, "T", true);
            db.setStorageLimitCount(3);
            // Count 5 minus limit 3 selects the 2 oldest logs.
            List<NxDatabaseLogData> dropped = db.getLogToDelete(db.getLogCount() - db.getStorageLimitCount());
            // Put back at once, so the shared store is not left with a limit of 3.
            db.setStorageLimitCount(1000);
            assertEquals(2, db.deleteLog(dropped));
            db.loadNxLogInfo(key, 10);
            db.getLogIds();
            JSONArray kept = new JSONArray(db.getBulkLog());
            assertEquals(3, kept.length());
            // Logs 1 and 2 were dropped, so the oldest one kept is n = 3.
            assertEquals(3, kept.getJSONObject(0).getInt("n"));
        }
    }

    @Test
    public void summaryPopsItsCountsAndClears() throws Exception {
        synchronized (db) {
            reopen();
            // Pops first to clear counts left by earlier runs.
            db.popSummaryInfo();
            db.insertSummaryInfo("A", 2);
            db.insertSummaryInfo("A", 2);
            db.insertSummaryInfo("B", 2);
            NxDatabaseLogData sent = new NxDatabaseLogData();
            sent.setLogType("A");
            sent.setNxlogFlag(1);
            NxDatabaseLogData internal = new NxDatabaseLogData();
            internal.setLogType("X");
            // Bulk rows go in with type 3 and show up as sent_messages. A, flagged 1, is counted,
            // while X with no flag set is left out.
            db.insertBulkSummaryInfo(List.of(sent, internal), 3);

            Map<String, Object> summary = db.popSummaryInfo();
            // The three rows of type 2 form requested_messages: A twice and B once, 3 in all.
            assertEquals(Map.of("total", 3, "types", Map.of("A", 2, "B", 1)), summary.get("requested_messages"));
            assertEquals(Map.of("total", 1, "types", Map.of("A", 1)), summary.get("sent_messages"));
            assertFalse(summary.containsKey("failed_messages"));
            assertNull(db.popSummaryInfo());

            // A row that can't be read fails the pop and leaves no transaction open.
            db.getWritableDatabase().execSQL("INSERT INTO summary_info(log_type, summary_type) VALUES (x'00', 1)");
            assertThrows(NxDatabaseException.class, db::popSummaryInfo);
            boolean open = db.getWritableDatabase().inTransaction();
            // Ended here if left open, or the SDK's sender would wait on its lock for good.
            if (open) db.getWritableDatabase().endTransaction();
            assertFalse(open);
            // Removes the unreadable row so later pops on the shared store succeed.
            db.deleteSqlQuery("summary_info", null);
        }
    }

    @Test
    public void tableSequenceNoIsTheTablesLastKey() throws Exception {
        synchronized (db) {
            reopen();
            db.insertTimeDiff(0);
            // The latest log key is the last key SQLite handed out for log_common_info.
            assertEquals(db.getLatestLogKey(), db.getTableSequenceNo("log_common_info", db.getWritableDatabase()));
        }
    }

    /** Closes the store and leaves a version 4 one in its place, its common info with or without base_time. */
    private SQLiteDatabase version4(boolean withBaseTime) {
        db.close();
        app.deleteDatabase(NxDatabase.DATABASE_NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(NxDatabase.DATABASE_NAME), null);
        old.execSQL("CREATE TABLE log_common_info(log_key INTEGER PRIMARY KEY AUTOINCREMENT, " + (withBaseTime ? "base_time INTEGER, " : "") + "time_sync INTEGER DEFAULT 0)");
        old.execSQL("CREATE TABLE log(log_id INTEGER PRIMARY KEY AUTOINCREMENT, contents TEXT, passing_time INTEGER, log_key INTEGER, log_type TEXT, is_nxlog_type INTEGER)");
        old.execSQL("CREATE TABLE summary_info(log_type TEXT, summary_type INTEGER)");
        old.execSQL("CREATE TABLE summary_sub_info(summary_begin_time INTEGER)");
        // connect then finds user version 4 and takes the upgrade path.
        old.setVersion(4);
        return old;
    }

    @Test
    public void upgradeFromVersion4KeepsItsRowsOrRecreatesTheTablesWhenItFails() throws Exception {
        synchronized (db) {
            try (SQLiteDatabase old = version4(true)) {
                // base_time 500 becomes the key's time difference, so passing time 1000 + 500
                // gives 00:00:01.500Z; time_sync 1 gives s true.
                old.execSQL("INSERT INTO log_common_info(base_time, time_sync) VALUES (?, ?)", new Object[]{500, 1});
                old.execSQL("INSERT INTO log(contents, passing_time, log_key, log_type, is_nxlog_type) VALUES (?, ?, ?, ?, ?)",
                        new Object[]{LOG, 1000, 1, "A", 1});
            }
            db.connect();
            assertEquals(1, db.loadNxLogInfo(1, 10));
            db.getLogIds();
            JSONObject log = new JSONArray(db.getBulkLog()).getJSONObject(0);
            assertEquals("1970-01-01T00:00:01.500Z", log.getString("t"));
            assertTrue(log.getBoolean("s"));

            // Without the old base_time column the copy fails: the store starts empty instead.
            version4(false).close();
            db.connect();
            db.insertTimeDiff(0);
            // The recreated tables start their keys over, so the first new key is 1 and no old log
            // is found under it.
            assertEquals(1, db.getLatestLogKey());
            assertEquals(0, db.loadNxLogInfo(1, 10));
        }
    }
}
