package com.callalin.nexonanalyticssdk.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.feature.summary.NxLogSummaryInfos;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Synchronized methods lock on the one shared instance, which serializes access to dbConnection
 * and to the load buffers filled by loadNxLogInfo.
 */
public class NxDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "nxlog";
    /**
     * onUpgrade runs a step for old versions 1 and 3, and it calls renameColumn when the target
     * version is 5.
     */
    private static final int DATABASE_VERSION = 5;

    private static final String TABLE_NAME_LOG = "log";
    private static final String TABLE_NAME_LOG_COMMON_INFO = "log_common_info";

    private static final String COLUMN_LOGID = "log_id";
    private static final String COLUMN_CONTENTS = "contents";
    private static final String COLUMN_LOG_TIME = "log_time";
    private static final String COLUMN_LOG_KEY = "log_key";
    private static final String COLUMN_LOG_TYPE = "log_type";
    private static final String COLUMN_IS_NXLOG_TYPE = "is_nxlog_type";
    private static final String COLUMN_TIME_DIFF = "time_diff";
    private static final String COLUMN_TIMESYNC = "time_sync";

    private static final String TABLE_NAME_SUMMARY_INFO = "summary_info";
    private static final String TABLE_NAME_SUMMARY_SUB_INFO = "summary_sub_info";
    private static final String COLUMN_SUMMARY_TYPE = "summary_type";
    private static final String COLUMN_SUMMARY_BEGIN_TIME = "summary_begin_time";

    private static final String TABLE_NAME_FUNNELS = "funnels";

    private final String QUERY_PRAGMA_SYNC = "PRAGMA synchronous=";
    private final String QUERY_PRAGMA_JOURNAL = "PRAGMA journal_mode=";
    /**
     * AUTOINCREMENT gives the table an entry in sqlite_sequence, and renameColumn edits that entry
     * when it carries ids across an upgrade.
     */
    private final String QUERY_CREATE_LOG_TABLE = "CREATE TABLE log(log_id INTEGER PRIMARY KEY AUTOINCREMENT, contents TEXT, log_time INTEGER, log_key INTEGER, log_type TEXT, is_nxlog_type INTEGER, FOREIGN KEY(log_key) REFERENCES log_common_info (log_key));";
    private final String QUERY_CREATE_LOG_COMMON_INFO_TABLE = "CREATE TABLE log_common_info(log_key INTEGER PRIMARY KEY AUTOINCREMENT, time_diff INTEGER, time_sync INTEGER DEFAULT 0)";
    private final String QUERY_CREATE_SUMMARY_INFO_TABLE = "CREATE TABLE summary_info(log_type TEXT, summary_type INTEGER );";
    private final String QUERY_CREATE_SUMMARY_SUB_INFO_TABLE = "CREATE TABLE summary_sub_info(summary_begin_time INTEGER );";
    /**
     * The table name sits inside quotes, so a drop of a missing table is harmless because of IF
     * EXISTS.
     */
    private final String QUERY_DROP_TABLE = "DROP TABLE IF EXISTS '%s'";
    private final String QUERY_SELECT_TIME_DIFF = "SELECT time_diff FROM log_common_info WHERE log_key = %d ";
    private final String QUERY_SELECT_COUNT = "SELECT COUNT(log_id) FROM log";
    private final String QUERY_SELECT_LOG_KEY = "SELECT log_key FROM log_common_info ORDER BY log_key ASC LIMIT 1;";
    private final String QUERY_SELECT_LAST_LOG_KEY = "SELECT log_key FROM log_common_info ORDER BY log_key DESC LIMIT 1";
    /**
     * There is no ORDER BY, so the rows come back in whatever order SQLite scans the table.
     */
    private final String QUERY_SELECT_LOG_INFO_WITH_LIMIT = "SELECT log_id, log_type, is_nxlog_type FROM log LIMIT %d;";
    /**
     * Returns the logs of one log_key, oldest log_id first, each with the time_diff and time_sync
     * of its common info row.
     */
    private final String QUERY_SELECT_LOG = "SELECT log.log_id, log.contents, log.log_time, log.log_type, log.is_nxlog_type, log_common_info.time_diff, log_common_info.time_sync FROM log INNER JOIN log_common_info ON log.log_key = log_common_info.log_key WHERE log_common_info.log_key = %d ORDER BY log.log_id ASC LIMIT %d ;";
    private final String QUERY_SELECT_SUMMARY_INFO = "SELECT log_type, summary_type FROM summary_info";
    /**
     * Only rowid 1 is read, and updateSummaryBeginTime also targets rowid 1, so the first row
     * inserted by insertSummaryBeginTime is the one that counts.
     */
    private final String QUERY_SELECT_SUMMARY_BEGIN_TIME = "SELECT summary_begin_time FROM summary_sub_info WHERE ROWID = 1";

    private final String QUERY_INSERT_TIME_DIFF = "INSERT INTO log_common_info (time_diff) VALUES ( %d );";
    /**
     * The two %s placeholders sit inside quotes, and callers pass those values through
     * escapeSqlString first.
     */
    private final String QUERY_INSERT_LOG = "INSERT INTO log ( contents, log_time, log_key, log_type, is_nxlog_type) VALUES ( '%s', %d, %d, '%s', %d );";
    private final String QUERY_INSERT_SUMMARY_INFO = "INSERT INTO summary_info ( log_type, summary_type ) VALUES ( '%s', %d )";
    private final String QUERY_INSERT_SUMMARY_BEGIN_TIME = "INSERT INTO summary_sub_info ( summary_begin_time ) VALUES ( %d )";
    /**
     * %s receives a comma-separated list of ('type',n) tuples built by insertBulkSummaryInfo, in
     * column order log_type, summary_type.
     */
    private final String QUERY_INSERT_BULK_SUMMARY_INFO = "INSERT INTO summary_info VALUES %s;";

    private final String QUERY_UPDATE_TIME_DIFF_AND_TIMESYNC = "UPDATE log_common_info SET time_diff = %d, time_sync = %d  WHERE log_key = %d;";
    private final String QUERY_UPDATE_SUMMARY_BEGIN_TIME = "UPDATE summary_sub_info SET summary_begin_time = %d WHERE rowid = 1";

    private final String QUERY_DELETE_SUMMARY_INFO = "DELETE FROM summary_info";
    /**
     * This and the next constant are WHERE fragments handed to SQLiteDatabase.delete and not full
     * statements.
     */
    private final String QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY = "log_key = %d";
    private final String QUERY_DELETE_LOG_WHERE_SELECTED_LOGID = "log_id IN ( %s )";

    /**
     * Holds the ids from the last loadNxLogInfo as "id,id,…", ending in a space after a load;
     * getLogIds drains it.
     */
    private StringBuilder logIdCounterBuilder;
    /**
     * loadNxLogInfo appends a bracketed list of contents here without clearing it first, so
     * getBulkLog must drain it before the next load or the lists pile up.
     */
    private StringBuilder logContentBuilder;
    /**
     * Entries for loaded rows whose nxlog flag is 1; the list is cleared at the start of each
     * non-empty load.
     */
    private ArrayList<NxDatabaseLogData> loadedNxLogType;
    /**
     * Stays null until connect() stores the writable database.
     */
    private SQLiteDatabase dbConnection = null;
    /**
     * Defaults to 1000; within this class it is only set and read through its accessors.
     */
    private int storageLimitCount;

    private static NxDatabase instance = null;

    interface JournalMode {
        String OFF = "OFF";
        String TRUNCATE = "TRUNCATE";
        String PERSIST = "PERSIST";
        String WAL = "WAL";
    }

    interface SyncLevel {
        int OFF = 0;
        int NORMAL = 1;
        int FULL = 2;
        int EXTRA = 3;
    }

    /**
     * No database is opened here; SQLiteOpenHelper opens it only when connect() calls
     * getWritableDatabase.
     */
    private NxDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // The initial capacities of 2K and 40K characters only reduce regrowth while loadNxLogInfo
        // fills the buffers.
        this.logIdCounterBuilder = new StringBuilder(2 * 1024);
        this.logContentBuilder = new StringBuilder(40 * 1024);
        this.loadedNxLogType = new ArrayList<>();

        this.dbConnection = null;
        this.storageLimitCount = 1000;
    }

    /**
     * A null context yields null; otherwise the first non-null context creates the instance, and
     * later contexts are ignored.
     */
    public static NxDatabase getInstance(Context context) {
        if (context == null){
            return null;
        }
        if(instance == null) {
            instance = new NxDatabase(context);
        }
        return instance;
    }

    /**
     * Any failure is logged together with the query text and rethrown as an NxDatabaseException
     * built by NxExceptionManager.
     */
    private void executeSqlQuery(String sqlStr) throws NxDatabaseException{
        try{
            this.dbConnection.execSQL(sqlStr);
        }catch (Exception e){
            NxLogcat.e("Exception " + e.toString() + ", Query : " + sqlStr);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
    }

    /**
     * Exceptions propagate unchanged; each caller opens the cursor in try-with-resources and
     * converts failures itself.
     */
    private Cursor executeSqlQueryForCursor(String sqlStr){
        return this.dbConnection.rawQuery(sqlStr, null);
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal.
    private static String escapeSqlString(String value) {
        // A null value stays null, and String.format then writes the text null inside the quotes,
        // so the column stores 'null' rather than SQL NULL.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Upgrade step from version 1. If summary_info already exists it returns true without changes;
     * otherwise it adds log_type and is_nxlog_type to log and creates both summary tables. Any
     * exception returns false, which makes onUpgrade wipe and recreate the database.
     */
    public boolean addSummaryDB(SQLiteDatabase db) {
        final String QUERY_CHECK_TABLE = "SELECT name FROM sqlite_master WHERE type='table' AND name ='%s'";
        String getSummaryInfoSqlStr = QUERY_CHECK_TABLE;
        getSummaryInfoSqlStr = String.format(getSummaryInfoSqlStr, TABLE_NAME_SUMMARY_INFO);

        try(Cursor cursor = db.rawQuery(getSummaryInfoSqlStr, null)){
            cursor.moveToFirst();
            // After moveToFirst on an empty result the cursor is already after the last row, so
            // this branch means summary_info is absent.
            if (cursor.isAfterLast()) {
                db.execSQL("ALTER TABLE " + TABLE_NAME_LOG  +" ADD COLUMN " + COLUMN_LOG_TYPE + " TEXT " );
                db.execSQL("ALTER TABLE " + TABLE_NAME_LOG  +" ADD COLUMN " + COLUMN_IS_NXLOG_TYPE + " INTEGER " );
            } else {
                return true;
            }
            db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
            db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
        } catch (Exception e) {
            NxLogcat.e(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The first open runs onConfigure, then onCreate, onUpgrade or onDowngrade as the stored
     * version requires, before the connection is kept.
     */
    public void connect() throws NxDatabaseException {
        try{
            this.dbConnection = this.getWritableDatabase();
        } catch (Exception e){
            NxLogcat.e("DB connection Exception :" + e.toString());
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
    }

    /**
     * Builds "id,id," and turns the last comma into a space; for example ids 7 and 9 give "7,9 ",
     * which ends up in log_id IN ( 7,9  ). Null or empty input returns 0 without touching the
     * database.
     */
    public int deleteLog(List<NxDatabaseLogData> dataList) throws NxDatabaseException{
        if(dataList == null || dataList.isEmpty()){
            NxLogcat.w("delete DataList null or empty : " + dataList);
            return 0;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for(NxDatabaseLogData data : dataList){
            stringBuilder.append(data.getLogId()).append(",");
        }
        stringBuilder.setCharAt(stringBuilder.length() -1, ' ');
        return deleteLog(stringBuilder.toString());
    }

    /**
     * Removes only the log_common_info row; rows in log that use the key are not touched by this
     * statement. Returns true only when exactly one row was deleted.
     */
    public synchronized boolean deleteLogKey(long logKey) throws NxDatabaseException{
        String whereStr = String.format(QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY, logKey);
        return deleteSqlQuery(TABLE_NAME_LOG_COMMON_INFO, whereStr) == 1;
    }

    /**
     * Returns the number of rows SQLiteDatabase.delete removed; failures are logged and wrapped.
     */
    public synchronized  int deleteSqlQuery(String tableName, String whereStr) throws NxDatabaseException {
        try{
            return dbConnection.delete(tableName, whereStr, null);
        } catch (Exception e){
            NxLogcat.e("Exception " + e.toString());
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
    }

    /**
     * Replaces the first 24-character timestamp placeholder and the first "XXXXX" found at or
     * after startIndex, so records earlier in the builder stay untouched. The contents must hold
     * both placeholders: a missing one makes indexOf return -1 and replace throw. For example,
     * "s":XXXXX with timeSync true becomes "s":true.
     */
    public void fillInLogContents(int startIndex, StringBuilder builder, long logTime, boolean timeSync){
        int timeStampKeyIndex = builder.indexOf("YYYY-MM-DDTHH:MM:SS.SSSZ", startIndex);
        String timeStampString = NxUtils.convertToTimeString(logTime);
        builder.replace(timeStampKeyIndex, timeStampKeyIndex + 24, timeStampString);

        int timeSyncKeyIndex = builder.indexOf("XXXXX", startIndex);
        String timeSyncString = String.valueOf(timeSync);
        builder.replace(timeSyncKeyIndex, timeSyncKeyIndex + 5, timeSyncString);
    }

    /**
     * Returns the buffer and resets it, so a second call before the next load returns an empty
     * string.
     */
    public String getBulkLog(){
        String ret = this.logContentBuilder.toString();
        logContentBuilder.setLength(0);
        return ret;
    }

    /**
     * Returns the live list and not a copy, so its contents change on the next non-empty load.
     */
    public List<NxDatabaseLogData> getBulkNxLogType(){
        return this.loadedNxLogType;
    }

    /**
     * Reads the highest log_key, which is normally the row just created by insertTimeDiff, and
     * returns 0 when log_common_info is empty.
     */
    public synchronized long getLatestLogKey() throws NxDatabaseException{
        long latestLogKey = 0;
        String selectLogKeyQuery = QUERY_SELECT_LAST_LOG_KEY;

        try (Cursor cursor = executeSqlQueryForCursor(selectLogKeyQuery)) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                latestLogKey = cursor.getLong(0);
            }
        } catch (Exception e){
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + selectLogKeyQuery);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }

        return latestLogKey;
    }

    /**
     * Counts every row of log, including rows whose contents are null.
     */
    public synchronized int getLogCount() throws NxDatabaseException{
        int logCount = 0;
        String selectLogCountQuery = QUERY_SELECT_COUNT;

        try (Cursor cursor = executeSqlQueryForCursor(selectLogCountQuery)) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                logCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + selectLogCountQuery);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
        return logCount;
    }

    /**
     * The returned text, such as "4,5 ", fits straight into deleteLog(String); the buffer is then
     * cleared.
     */
    public String getLogIds(){
        String ret = this.logIdCounterBuilder.toString();
        this.logIdCounterBuilder.setLength(0);
        return ret;
    }

    /**
     * A non-positive count returns null rather than an empty list; otherwise it returns up to
     * logcount rows, each with its id, type and nxlog flag.
     */
    public synchronized List<NxDatabaseLogData> getLogToDelete(int logcount) throws NxDatabaseException {
        if(logcount <= 0) {
            NxLogcat.e("Delete count less than 0.");
            return null;
        }

        String getLogsToDeleteQuery = QUERY_SELECT_LOG_INFO_WITH_LIMIT;
        getLogsToDeleteQuery = String.format(getLogsToDeleteQuery,logcount);

        try(Cursor cursor = executeSqlQueryForCursor(getLogsToDeleteQuery)){
            cursor.moveToFirst();
            List<NxDatabaseLogData> dataList = new ArrayList<>();
            while (!cursor.isAfterLast()){
                NxDatabaseLogData data = new NxDatabaseLogData();
                data.setLogId(cursor.getLong(0));
                data.setLogType(cursor.getString(1));
                data.setNxlogFlag(cursor.getInt(2));
                dataList.add(data);
                cursor.moveToNext();
            }
            return dataList;
        }catch (Exception e){
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + getLogsToDeleteQuery);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
    }

    /**
     * Reads the lowest log_key, or 0 for an empty table; the value is read with getInt and widened
     * to long.
     */
    public synchronized long getOldestLogKey() throws NxDatabaseException{
        long oldestLogKey = 0;
        String selectLogKeyQuery = QUERY_SELECT_LOG_KEY;

        try (Cursor cursor = executeSqlQueryForCursor(selectLogKeyQuery)) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                oldestLogKey = cursor.getInt(0);
            }
        } catch (Exception e){
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + selectLogKeyQuery);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }

        return oldestLogKey;
    }

    public int getStorageLimitCount(){
        return this.storageLimitCount;
    }

    /**
     * Returns 0 when summary_sub_info has no row with rowid 1.
     */
    public synchronized long getSummaryBeginTime() throws NxDatabaseException{
        long summaryBeginTime = 0;
        String getSummaryBeginTimeSqlStr = QUERY_SELECT_SUMMARY_BEGIN_TIME;
        try (Cursor cursor = executeSqlQueryForCursor(getSummaryBeginTimeSqlStr)){
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                summaryBeginTime = cursor.getLong(0);
            }
        } catch (Exception e){
            NxLogcat.e("Exception : " + e.toString() + getSummaryBeginTimeSqlStr);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
        return summaryBeginTime;
    }

    /**
     * Uses the db passed in rather than dbConnection, because renameColumn calls it during an
     * upgrade. Returns 0 when sqlite_sequence has no entry for the name; exceptions are not caught
     * here.
     */
    public long getTableSequenceNo(String tableName, SQLiteDatabase db){
        String query = String.format("SELECT * from sqlite_sequence where name = '%s';", tableName);
        long seq = 0;
        try(Cursor cursor = db.rawQuery(query, null)){
            if (cursor.moveToFirst())
                seq = cursor.getLong(cursor.getColumnIndexOrThrow("seq"));
        }
        return seq;
    }

    /**
     * Returns 0 when no log_common_info row has the key.
     */
    public synchronized long getTimeDiff(long logKey) throws NxDatabaseException{
        long timeDiff = 0;
        String selectTimeDiffQuery = QUERY_SELECT_TIME_DIFF;

        selectTimeDiffQuery = String.format(selectTimeDiffQuery, logKey);

        try (Cursor cursor = executeSqlQueryForCursor(selectTimeDiffQuery)) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                timeDiff = cursor.getLong(0);
            }
        } catch (Exception e){
            NxLogcat.e("Exception : " + e.toString() + ", Query : " + selectTimeDiffQuery);
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }

        return timeDiff;
    }

    /**
     * Only entries whose nxlog flag is 1 are inserted, at most 500 tuples per INSERT statement.
     * For example, 1200 flagged entries run three statements of 500, 500 and 200 rows. No
     * transaction wraps the batches, so batches already run stay in place if a later one fails.
     */
    public synchronized void insertBulkSummaryInfo(List<NxDatabaseLogData> dataList, int summaryType) throws NxDatabaseException {
        if(dataList == null || dataList.size() == 0) return;

        /* Bulk Insert Query */
        StringBuilder builder = new StringBuilder();

        int dataCnt = 0;
        for(NxDatabaseLogData data : dataList){
            if(data.getNxlogFlag() != 1) continue;

            String logType = data.getLogType();
            // Each tuple ends in a comma; the last comma of a batch is turned into a space before
            // the statement is formatted.
            builder.append("('").append(escapeSqlString(logType)).append("',").append(summaryType).append("),");
            dataCnt++;
            if(dataCnt >= 500){
                builder.setCharAt(builder.length() - 1, ' ');
                String insertBulkSummaryQuery = String.format(QUERY_INSERT_BULK_SUMMARY_INFO, builder.toString());
                executeSqlQuery(insertBulkSummaryQuery);
                builder.setLength(0);
                NxLogcat.i("Do insert Bulk Summary Log .. 500 count upper, dataCnt : " + dataCnt);
                dataCnt = 0;
            }
        }
        NxLogcat.i("Bulk insert dataCnt : " + dataCnt);
        // The count is 0 here when nothing was flagged or the total was an exact multiple of 500;
        // the builder is then empty, and setCharAt on it would throw.
        if(dataCnt == 0) return;

        builder.setCharAt(builder.length() - 1, ' ');
        String insertBulkSummaryQuery = String.format(QUERY_INSERT_BULK_SUMMARY_INFO, builder.toString());
        executeSqlQuery(insertBulkSummaryQuery);
    }

    /**
     * The boolean is stored as 1 or 0. logKey should name an existing log_common_info row, because
     * loadNxLogInfo only finds logs through an inner join on that key.
     */
    public synchronized void insertLog(String contents, long logKey, long logTime, String logType, boolean isNxType) throws NxDatabaseException {
        int nxLogFlag = isNxType ? 1 : 0;
        String insertLogQuery = QUERY_INSERT_LOG;
        insertLogQuery = String.format(insertLogQuery, escapeSqlString(contents), logTime, logKey, escapeSqlString(logType), nxLogFlag);
        executeSqlQuery(insertLogQuery);
    }

    /**
     * Each call adds a row, but this class only reads and updates the row with rowid 1.
     */
    public synchronized void  insertSummaryBeginTime(long beginTime) throws NxDatabaseException{
        String insertSummaryBeginTimeQuery = QUERY_INSERT_SUMMARY_BEGIN_TIME;
        insertSummaryBeginTimeQuery = String.format(insertSummaryBeginTimeQuery, beginTime);
        executeSqlQuery(insertSummaryBeginTimeQuery);
    }

    public synchronized void insertSummaryInfo(String logType, int summaryType) throws NxDatabaseException{
        String insertSummaryQuery = QUERY_INSERT_SUMMARY_INFO;
        insertSummaryQuery = String.format(insertSummaryQuery, escapeSqlString(logType), summaryType);
        executeSqlQuery(insertSummaryQuery);
    }

    /**
     * Creates a new log_common_info row with time_sync at its default of 0; its new key can be
     * read back with getLatestLogKey.
     */
    public synchronized void insertTimeDiff(long timeDiff) throws NxDatabaseException{
        String insertTimeDiffQuery = QUERY_INSERT_TIME_DIFF;
        insertTimeDiffQuery = String.format(insertTimeDiffQuery,timeDiff);
        executeSqlQuery(insertTimeDiffQuery);
    }

    // Loads up to logLimit logs of the given log key into the bulk buffers before sending.
    public synchronized int loadNxLogInfo(long logKey, int logLimit) throws NxDatabaseException {
        // The key and the limit are formatted into QUERY_SELECT_LOG, so at most logLimit rows of
        // that key come back, oldest id first.
        String loadlogsQuery = QUERY_SELECT_LOG;
        loadlogsQuery = String.format(loadlogsQuery,logKey, logLimit);

        /* load if there are logs to send*/

        try(Cursor cursor =executeSqlQueryForCursor(loadlogsQuery)) {
            cursor.moveToFirst();
            // The returned count includes rows with null contents, even though those rows add only
            // their id to the buffers.
            int logCount = cursor.getCount();
            // An empty result returns before any buffer is cleared, so data from the previous load
            // stays available.
            if (logCount == 0) {
                return 0;
            } else {
                this.loadedNxLogType.clear();
                this.logIdCounterBuilder.setLength(0);

                this.logContentBuilder.append("[");
                while (!cursor.isAfterLast()) {
                    long logId = cursor.getLong(0);
                    String contents = cursor.getString(1);
                    /* discard broken Log Contents: only their ids are listed, to be deleted*/
                    if (contents == null) {
                        this.logIdCounterBuilder.append(logId + ",");
                        cursor.moveToNext();
                        continue;
                    }
                    long logTime = cursor.getLong(2);
                    String logType = cursor.getString(3);
                    int nxLogFlag = cursor.getInt(4);
                    long timeDiff = cursor.getLong(5);
                    boolean timeSync = cursor.getInt(6) == 1;
                    // Records where this record starts, so fillInLogContents searches for
                    // placeholders only inside it.
                    int startIndex = this.logContentBuilder.length();

                    this.logContentBuilder.append(contents);
                    // The stored time is shifted by the key's offset; for example logTime 1000 and
                    // timeDiff 250 format the time 1250.
                    fillInLogContents(startIndex, logContentBuilder, logTime + timeDiff, timeSync);
                    this.logContentBuilder.append(",");
                    this.logIdCounterBuilder.append(logId + ",");

                    // Only rows flagged 1 produce an entry, and those entries carry the type and
                    // flag but no log id.
                    if(nxLogFlag == 1){
                        NxDatabaseLogData data = new NxDatabaseLogData();
                        data.setNxlogFlag(nxLogFlag);
                        data.setLogType(logType);
                        this.loadedNxLogType.add(data);
                    }
                    cursor.moveToNext();
                }
                // The trailing comma becomes a space and the opening "[" gets its closing "]". For
                // example, ids "4,5," become "4,5 " and contents "[a,b," become "[a,b]"; with only
                // broken rows, "[" becomes "[]".
                this.logIdCounterBuilder.setCharAt(logIdCounterBuilder.length() -1, ' ');
                if (this.logContentBuilder.charAt(logContentBuilder.length() -1) == '[') this.logContentBuilder.append(' ');
                this.logContentBuilder.setCharAt(logContentBuilder.length() -1, ']');
                return logCount;
            }
        } catch (Exception e){
            // Any failure, including a missing placeholder in fillInLogContents, is wrapped
            // without being logged here.
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db){
        setJournalMode(db, JournalMode.OFF);
        setSynchronous(db, SyncLevel.OFF);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        NxLogcat.i("DB tables are created.");
        db.execSQL(QUERY_CREATE_LOG_COMMON_INFO_TABLE);
        db.execSQL(QUERY_CREATE_LOG_TABLE);
        db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
        db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NxLogcat.i("DB downgrade, Old DB Version : " + oldVersion + ", Current DB version : " + DATABASE_VERSION);
        removeAllTables(db);
        onCreate(db);
        NxInternalStage.getInstance().sendInternalStageLog(31, "The Database Downgrade is completed.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NxLogcat.i("DB Upgrade, Old DB Version : " + oldVersion + ", Current DB version : " + DATABASE_VERSION);
        boolean result = true;
        switch (oldVersion) {
            case 1:
                result = addSummaryDB(db);
                break;
            case 3:
                result = removeFunnelDB(db);
                break;
        }
        // When the target is 5, renameColumn runs and its result replaces the result of the switch
        // step.
        if(newVersion == 5){
            result = renameColumn(db);
        }
        // On failure every table is dropped and recreated empty, reported with stage code 33;
        // success reports code 32.
        if(result) {
            NxInternalStage.getInstance().sendInternalStageLog(32, "The Database Upgrade succeeded.");
        } else {
            removeAllTables(db);
            onCreate(db);
            NxInternalStage.getInstance().sendInternalStageLog(33, "The DB is recreated after removal, due to DB upgrade failure.");
        }
        NxLogcat.i("DB New Version : " + newVersion + ", Upgrade Success : " + result);
    }

    /**
     * Reads every summary_info row and tallies it per log type and per category, then empties the
     * table in the same transaction and builds the result map. For example, rows (A,1),(A,1),(B,3)
     * give failed {A:2} with sum 2 and sent {B:1} with sum 1. Types other than 1 to 4 are skipped,
     * and null is returned when the map stays empty.
     */
    public synchronized Map<String, Object> popSummaryInfo() throws NxDatabaseException {
        Map<String, Object> summaryInfos = new HashMap<>();

        Map<String, Integer> failedMessages = new HashMap<>();
        Map<String, Integer> sentMessages = new HashMap<>();
        Map<String, Integer> requestedMessages = new HashMap<>();
        Map<String, Integer> deletedMessages = new HashMap<>();

        int failedSum = 0;
        int sentSum = 0;
        int requestedSum = 0;
        int deletedSum = 0;

        String getSummaryInfoSqlStr = QUERY_SELECT_SUMMARY_INFO;

        try (Cursor cursor = executeSqlQueryForCursor(getSummaryInfoSqlStr);){
            dbConnection.beginTransaction();
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                String logType = cursor.getString(0);
                int summaryType = cursor.getInt(1);
                switch(summaryType) {
                    case 1:
                        // This increments the existing count for logType or starts it at 1.
                        failedMessages.put(logType, failedMessages.containsKey(logType) ? failedMessages.get(logType) + 1 : 1);
                        failedSum++;
                        break;
                    case 2:
                        requestedMessages.put(logType, requestedMessages.containsKey(logType) ? requestedMessages.get(logType) + 1 : 1);
                        requestedSum++;
                        break;
                    case 3:
                        sentMessages.put(logType, sentMessages.containsKey(logType) ? sentMessages.get(logType) + 1 : 1);
                        sentSum++;
                        break;
                    case 4:
                        deletedMessages.put(logType, deletedMessages.containsKey(logType) ? deletedMessages.get(logType) + 1 : 1);
                        deletedSum++;
                        break;
                }
                cursor.moveToNext();
            }
            // The delete runs only after all rows have been read, so the rows that were counted
            // are the ones removed when the transaction commits.
            executeSqlQuery(QUERY_DELETE_SUMMARY_INFO);
            dbConnection.setTransactionSuccessful();
            dbConnection.endTransaction();
        } catch (Exception e){
            // A failed read or delete ends the transaction without committing it.
            if (dbConnection.inTransaction()) dbConnection.endTransaction();
            NxLogcat.e("Exception : " + e.getMessage());
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
        // Each category map is passed with its output key and total; the output map only gains
        // what checkAndSetSummary adds.
        NxLogSummaryInfos summaryToSend = NxLogSummaryInfos.getInstance();
        summaryToSend.checkAndSetSummary(failedMessages, summaryInfos, "failed_messages", failedSum);
        summaryToSend.checkAndSetSummary(requestedMessages, summaryInfos, "requested_messages", requestedSum);
        summaryToSend.checkAndSetSummary(sentMessages, summaryInfos, "sent_messages", sentSum);
        summaryToSend.checkAndSetSummary(deletedMessages, summaryInfos, "deleted_messages", deletedSum);
        return summaryInfos.isEmpty() ? null : summaryInfos;
    }

    /**
     * Drops every table this class has ever used, including the legacy funnels table. IF EXISTS
     * makes a missing table harmless, but the first SQLException skips the remaining drops and is
     * only logged.
     */
    public void removeAllTables(SQLiteDatabase db){
        NxLogcat.w("Sqlite All table Remove.");
        try {
            //for version 3
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_FUNNELS));
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_SUMMARY_INFO));
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_SUMMARY_SUB_INFO));
            // log is dropped before log_common_info, which it references.
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_LOG));
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_LOG_COMMON_INFO));
        } catch (SQLException ex){
            NxLogcat.e(ex.toString());
        }
    }

    /**
     * Upgrade step from version 3; it returns false only when the drop throws an SQLException.
     */
    public boolean removeFunnelDB(SQLiteDatabase db) {
        NxLogcat.i("Sqlite table funnel Remove.");
        try {
            //for version 3
            db.execSQL(String.format(QUERY_DROP_TABLE, TABLE_NAME_FUNNELS));
        } catch (SQLException ex) {
            NxLogcat.e(ex.toString());
            return false;
        }
        return true;
    }

    /**
     * Rebuilds log and log_common_info in the version 5 layout: it renames the old tables, creates
     * new ones, copies the rows with their ids, and drops the old ones. It returns false after
     * recording the exception, and onUpgrade then wipes the database.
     */
    public boolean renameColumn(SQLiteDatabase db) {
        String oldTmpLog = "tmp_log";
        String oldTmpLogCommonInfo = "tmp_log_common_info";

        try {
            db.execSQL(String.format("ALTER TABLE %s RENAME TO %s;", TABLE_NAME_LOG, oldTmpLog));
            db.execSQL(String.format("ALTER TABLE %s RENAME TO %s;", TABLE_NAME_LOG_COMMON_INFO, oldTmpLogCommonInfo));
            db.execSQL(QUERY_CREATE_LOG_COMMON_INFO_TABLE);
            db.execSQL(QUERY_CREATE_LOG_TABLE);

            long seq_log = 0;
            long seq_common = 0;

            // LIMIT 1 without ORDER BY takes the id of whichever row SQLite returns first.
            try(Cursor cur_log = db.rawQuery(String.format("SELECT %s FROM %s LIMIT 1", COLUMN_LOGID, oldTmpLog), null);
                Cursor cur_common = db.rawQuery(String.format("SELECT %s FROM %s LIMIT 1", COLUMN_LOG_KEY, oldTmpLogCommonInfo), null)){
                // For an empty old table the counter comes from the sqlite_sequence entry under
                // the temporary name, or 0 if there is none.
                seq_log = cur_log.moveToFirst() ? cur_log.getLong(0) : getTableSequenceNo(oldTmpLog, db);
                seq_common = cur_common.moveToFirst() ? cur_common.getLong(0) : getTableSequenceNo(oldTmpLogCommonInfo, db);
            } catch (Exception e) {
                throw NxExceptionManager.getInstance().createNxDatabaseException(e);
            }

            // This writes the counters found above into the sqlite_sequence entries of the new
            // tables.
            db.execSQL(String.format("UPDATE sqlite_sequence SET seq = %d WHERE NAME = '%s'", seq_log, TABLE_NAME_LOG));
            db.execSQL(String.format("UPDATE sqlite_sequence SET seq = %d WHERE NAME = '%s'", seq_common, TABLE_NAME_LOG_COMMON_INFO));

            // The old base_time column fills time_diff, and log_key and time_sync are copied
            // unchanged.
            db.execSQL(String.format("INSERT INTO %s(%s, %s, %s) SELECT %s, %s, %s FROM %s",
                    TABLE_NAME_LOG_COMMON_INFO, COLUMN_LOG_KEY, COLUMN_TIME_DIFF, COLUMN_TIMESYNC,
                    COLUMN_LOG_KEY, "base_time", COLUMN_TIMESYNC, oldTmpLogCommonInfo));

            // The old passing_time column fills log_time, and every other column, log_id included,
            // keeps its value.
            db.execSQL(String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s) SELECT %s, %s, %s, %s, %s, %s FROM %s",
                    TABLE_NAME_LOG, COLUMN_LOGID, COLUMN_CONTENTS, COLUMN_LOG_TIME, COLUMN_LOG_KEY, COLUMN_LOG_TYPE, COLUMN_IS_NXLOG_TYPE,
                    COLUMN_LOGID, COLUMN_CONTENTS, "passing_time", COLUMN_LOG_KEY, COLUMN_LOG_TYPE, COLUMN_IS_NXLOG_TYPE, oldTmpLog));

            // The temporary tables are dropped only after both copies succeed.
            db.execSQL(String.format(QUERY_DROP_TABLE, oldTmpLog));
            db.execSQL(String.format(QUERY_DROP_TABLE, oldTmpLogCommonInfo));
        } catch (NxDatabaseException | SQLException e) {
            NxExceptionManager.getInstance().writeException(e);
            return false;
        }
        return true;
    }

    public void setJournalMode(SQLiteDatabase db, String enable){
        String value = QUERY_PRAGMA_JOURNAL + enable;
        try (Cursor cursor = db.rawQuery(value, null);){
            cursor.moveToFirst();
        } catch (Exception e) {
            NxLogcat.e(e.getMessage());
        }
    }

    /**
     * Zero or negative limits are ignored, and the current value is kept.
     */
    public void setStorageLimitCount(int limitCount){
        if (limitCount <= 0)
            return;
        this.storageLimitCount = limitCount;
    }

    /**
     * Values outside 0..3 are logged and ignored; an execSQL failure propagates to the caller,
     * which is onConfigure.
     */
    public void setSynchronous(SQLiteDatabase db, int enable){
        if(enable < SyncLevel.OFF || enable > SyncLevel.EXTRA){
            NxLogcat.w("Sqlite Sync level Out of range.");
            return;
        }
        String value = QUERY_PRAGMA_SYNC + String.valueOf(enable);
        db.execSQL(value);
    }

    /**
     * Only rowid 1 is updated; if that row does not exist nothing changes and no error is raised.
     */
    public synchronized void updateSummaryBeginTime(long beginTime) throws NxDatabaseException{
        String updateSummaryBeginTimeSqlStr = QUERY_UPDATE_SUMMARY_BEGIN_TIME;
        updateSummaryBeginTimeSqlStr = String.format(updateSummaryBeginTimeSqlStr,beginTime);
        executeSqlQuery(updateSummaryBeginTimeSqlStr);
    }
    /**
     * timeSync is stored as 1 or 0; an unknown logKey updates nothing.
     */
    public synchronized void updateTimeDiffAndTimeSync(long timeDiff, boolean timeSync, long logKey) throws NxDatabaseException{
        String updateTimeDiffAndTimeSyncQuery = QUERY_UPDATE_TIME_DIFF_AND_TIMESYNC;
        updateTimeDiffAndTimeSyncQuery = String.format(updateTimeDiffAndTimeSyncQuery, timeDiff, timeSync?1:0, logKey);
        executeSqlQuery(updateTimeDiffAndTimeSyncQuery);
    }

    /**
     * The text goes into log_id IN ( … ) as given, so it must be a comma-separated id list such as
     * the output of getLogIds.
     */
    public int deleteLog(String logIdsToDelete)throws NxDatabaseException{
        String deleteLogWhereStr = String.format(QUERY_DELETE_LOG_WHERE_SELECTED_LOGID, logIdsToDelete);
        return deleteSqlQuery(TABLE_NAME_LOG, deleteLogWhereStr);
    }
}
