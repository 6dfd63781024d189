package com.callalin.nexonanalyticssdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface.ServerType;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXStringUtil;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.logfilter.NxLogFieldFilterType;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.storage.NxDatabaseLogData;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The analytics client. initialize opens the log store (NxDatabase), starts this run's log key and
 * a log sender on a schedule. Each enqueue builds one log's JSON text, with the common and user
 * fields of that moment, and stores it; the sender posts the oldest key's logs to the Analytics
 * server and deletes those the server took. The store is used from one thread, in call order.
 */
public class NexonAnalytics {
    /** Filled by NxDatabase.fillInLogContents when the log is loaded to be sent. */
    private static final String TIME_PLACEHOLDER = "YYYY-MM-DDTHH:MM:SS.SSSZ";
    private static final String TIME_SYNC_PLACEHOLDER = "XXXXX";
    /** The summary_type values NxDatabase.popSummaryInfo counts. */
    private static final int SUMMARY_FAILED = 1;
    private static final int SUMMARY_REQUESTED = 2;
    private static final int SUMMARY_SENT = 3;
    private static final int SUMMARY_DELETED = 4;
    private static final int BULK_LOG_LIMIT = 100;
    private static final String LOG_PATH = "/logs";
    private static final String PREFERENCE_NAME = "NxAnalytics";
    private static final Gson GSON = new Gson();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "NxLogSender");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, NxLogFieldFilterType> fieldFilters = new HashMap<>();
    private final Map<String, String> extraCommonFields = new LinkedHashMap<>();
    private final Map<String, Object> userExtraInfo = new LinkedHashMap<>();
    private Map<String, Object> userFields;
    private String currGameState;
    private int devLogLevel = 0;
    private long senderPeriod = 3;
    private TimeUnit senderTimeUnit = TimeUnit.SECONDS;

    private volatile boolean initialized = false;
    private Context context;
    private NxGameClientInfo clientInfo;
    private DatabaseContext databaseContext;
    private ScheduledFuture<?> sender;

    // Used on the executor's thread only.
    private NxDatabase database;
    private long logKey;
    private int run = 0;
    private boolean sending = false;

    public static NexonAnalytics getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Opens the store in the application's files and starts the sender. Called again with another
     * application (a test host brings a new one), it moves to that application's store.
     */
    public synchronized void initialize(@NonNull Context context, @NonNull NxGameClientInfo clientInfo) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.context = application;
        this.clientInfo = clientInfo;
        if (databaseContext == null) {
            databaseContext = new DatabaseContext(application);
        }
        databaseContext.current = application;
        final NxDatabase nxDatabase = NxDatabase.getInstance(databaseContext);
        initialized = true;
        executor.execute(() -> open(nxDatabase));
        startSender(senderPeriod);
    }

    private void open(NxDatabase nxDatabase) {
        // Answers to posts of an earlier run are dropped from here on.
        run++;
        sending = false;
        database = nxDatabase;
        try {
            synchronized (nxDatabase) {
                nxDatabase.close();
                nxDatabase.connect();
            }
            nxDatabase.insertTimeDiff(0);
            logKey = nxDatabase.getLatestLogKey();
            enqueueSummary();
        } catch (Exception e) {
            NxExceptionManager.getInstance().writeException(e);
        }
    }

    /** The counts since the summary began go out as a log of their own; a new summary begins. */
    private void enqueueSummary() throws Exception {
        long now = System.currentTimeMillis();
        long beginTime = database.getSummaryBeginTime();
        if (beginTime == 0) {
            database.insertSummaryBeginTime(now);
            return;
        }
        Map<String, Object> summary = database.popSummaryInfo();
        if (summary == null) return;
        summary.put("begin_time", NxUtils.convertToTimeString(beginTime));
        summary.put("end_time", NxUtils.convertToTimeString(now));
        database.updateSummaryBeginTime(now);
        store(buildLog("summary", "NxSummary", summary), "NxSummary", now, false);
    }

    /** Runs the sender again, now at the given period, starting at once. */
    public synchronized boolean restartLogSender(long period, TimeUnit timeUnit) {
        if (!initialized || period <= 0 || timeUnit == null) return false;
        senderPeriod = period;
        senderTimeUnit = timeUnit;
        startSender(0);
        return true;
    }

    private void startSender(long initialDelay) {
        if (sender != null) sender.cancel(false);
        sender = executor.scheduleWithFixedDelay(this::sendLogs, initialDelay, senderPeriod, senderTimeUnit);
    }

    // ---- logs

    public boolean enqueueNxLog(INxLog log) {
        return log != null && enqueue("nxlog", log.getTypeName(), log.getNxLogBody(), true);
    }

    public boolean enqueueLog(String typeName, Map<String, Object> body) {
        return enqueue("nxlog", typeName, body, true);
    }

    /** Enqueues a log of this type once per install; later calls return false. */
    public boolean enqueueLogOnlyOnce(String typeName, Map<String, Object> body) {
        if (!initialized || NXStringUtil.isNullOrEmpty(typeName)) return false;
        synchronized (this) {
            SharedPreferences sent = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            if (sent.getBoolean("once." + typeName, false)) {
                NxLogcat.i("already sent once : " + typeName);
                return false;
            }
            sent.edit().putBoolean("once." + typeName, true).apply();
        }
        return enqueue("nxlog", typeName, body, true);
    }

    public boolean enqueueFunnelLog(String typeName, @Nullable Map<String, Object> body) {
        return enqueue("funnel", typeName, body, true);
    }

    public boolean enqueueStageLog(int confId, String log) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("conf_id", confId);
        body.put("message", log);
        return enqueue("stage", "NxStage", body, false);
    }

    public boolean enqueueErrorLog(int errorCode, String errorDesc) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error_code", errorCode);
        body.put("error_desc", errorDesc);
        return enqueue("error", "NxError", body, false);
    }

    public boolean enqueueSystemInfoLog(Object userInfo) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("manufacturer", Build.MANUFACTURER);
        body.put("sdk_int", Build.VERSION.SDK_INT);
        body.put("user_info", userInfo);
        return enqueue("system", "NxSystemInfo", body, false);
    }

    /** Dev logs below the dev log level are dropped, and false returned. */
    public boolean enqueueDevLog(int level, String log) {
        if (level < devLogLevel) return false;
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("level", level);
        body.put("message", log);
        return enqueue("dev", "NxDevLog", body, false);
    }

    public boolean setDevLogLevel(int level) {
        if (level < 0) return false;
        devLogLevel = level;
        return true;
    }

    private boolean enqueue(String category, String typeName, @Nullable Map<?, ?> body, boolean isNxType) {
        if (!initialized || NXStringUtil.isNullOrEmpty(typeName)) return false;
        long logTime = System.currentTimeMillis();
        String contents = buildLog(category, typeName, body);
        executor.execute(() -> store(contents, typeName, logTime, isNxType));
        return true;
    }

    private synchronized String buildLog(String category, String typeName, @Nullable Map<?, ?> body) {
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("type", typeName);
        log.put("category", category);
        log.put("body", body);
        Map<String, Object> common = commonFields();
        for (Map.Entry<String, NxLogFieldFilterType> filter : fieldFilters.entrySet()) {
            String key = filter.getKey();
            if (common.get(key) == null) continue;
            String value = String.valueOf(common.get(key));
            switch (filter.getValue()) {
                case NxLogFieldFilterTypeExclude:
                    common.remove(key);
                    break;
                case NxLogFieldFilterTypeHashing:
                    common.put(key, NXCrypto.sha256HexString(value));
                    break;
                case NxLogFieldFilterTypeMasking:
                    common.put(key, value.replaceAll("(?s).", "*"));
                    break;
            }
        }
        log.put("common", common);
        Map<String, Object> user = new LinkedHashMap<>();
        if (userFields != null) user.putAll(userFields);
        user.putAll(userExtraInfo);
        log.put("user", user);
        // The placeholders lead the text, so that no value of the log comes before them.
        return "{\"time\":\"" + TIME_PLACEHOLDER + "\",\"time_sync\":" + TIME_SYNC_PLACEHOLDER + ","
                + GSON.toJson(log).substring(1);
    }

    private void store(String contents, String typeName, long logTime, boolean isNxType) {
        try {
            database.insertLog(contents, logKey, logTime, typeName, isNxType);
            if (isNxType) database.insertSummaryInfo(typeName, SUMMARY_REQUESTED);
            // Past the storage limit the oldest logs go.
            int excess = database.getLogCount() - database.getStorageLimitCount();
            if (excess > 0) {
                List<NxDatabaseLogData> dropped = database.getLogToDelete(excess);
                database.deleteLog(dropped);
                database.insertBulkSummaryInfo(dropped, SUMMARY_DELETED);
            }
        } catch (Exception e) {
            NxExceptionManager.getInstance().writeException(e);
        }
    }

    // ---- sender

    private void sendLogs() {
        if (sending || database == null) return;
        final String logIds;
        final List<NxDatabaseLogData> nxLogTypes;
        final JsonElement logs;
        // The load's buffers are taken together, before another load can refill them.
        synchronized (database) {
            try {
                while (true) {
                    long oldestKey = database.getOldestLogKey();
                    if (oldestKey == 0) return;
                    if (database.loadNxLogInfo(oldestKey, BULK_LOG_LIMIT) > 0) break;
                    // An earlier run's key with no logs left goes; this run's key stays.
                    if (oldestKey == logKey || !database.deleteLogKey(oldestKey)) return;
                }
                logs = JsonParser.parseString(database.getBulkLog());
                logIds = database.getLogIds();
                nxLogTypes = new ArrayList<>(database.getBulkNxLogType());
            } catch (Exception e) {
                NxExceptionManager.getInstance().writeException(e);
                // A failed load may leave text in the buffers, which the next load would follow.
                database.getBulkLog();
                database.getLogIds();
                return;
            }
        }
        sending = true;
        final int sentRun = run;
        NXToyRequestPostman.getInstance().postRequest(new LogRequest(logs),
                result -> executor.execute(() -> onSent(sentRun, result, logIds, nxLogTypes)));
    }

    private void onSent(int sentRun, NXToyResult result, String logIds, List<NxDatabaseLogData> nxLogTypes) {
        if (sentRun != run) return;
        sending = false;
        try {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                NxLogcat.w("sending logs failed : " + result.errorCode + " " + result.errorText);
                database.insertBulkSummaryInfo(nxLogTypes, SUMMARY_FAILED);
                return;
            }
            database.deleteLog(logIds);
            database.insertBulkSummaryInfo(nxLogTypes, SUMMARY_SENT);
            LogResult.Result answer = result instanceof LogResult ? ((LogResult) result).result : null;
            if (answer != null && answer.serverTime > 0) {
                // The server's clock sets this run's offset; its logs then carry a synced time.
                database.updateTimeDiffAndTimeSync(answer.serverTime - System.currentTimeMillis(), true, logKey);
            }
        } catch (Exception e) {
            NxExceptionManager.getInstance().writeException(e);
        }
    }

    // ---- common fields and the user

    public synchronized boolean presetCommonFieldFilter(String key, NxLogFieldFilterType filterType) {
        if (NXStringUtil.isNullOrEmpty(key) || filterType == null) return false;
        fieldFilters.put(key, filterType);
        return true;
    }

    public synchronized boolean setExtraCommonField(String key, String value) {
        if (NXStringUtil.isNullOrEmpty(key) || value == null) return false;
        extraCommonFields.put(key, value);
        return true;
    }

    public synchronized boolean removeExtraCommonField(String key) {
        return extraCommonFields.remove(key) != null;
    }

    /** A common field's value as set, before the filters. */
    @Nullable
    public synchronized String getCommonField(@NonNull String key) {
        Object value = clientInfo == null ? null : commonFields().get(key);
        return value == null ? null : String.valueOf(value);
    }

    public synchronized boolean setCurrGameState(@Nullable String stateMessage) {
        currGameState = stateMessage;
        return true;
    }

    private Map<String, Object> commonFields() {
        Map<String, Object> common = new LinkedHashMap<>();
        common.put("service_id", clientInfo.serviceId);
        common.put("mid", clientInfo.mid);
        common.put("app_locale", clientInfo.appLocale);
        common.put("country", clientInfo.countryName);
        common.put("toy_version", clientInfo.toyVersion);
        common.put("os", "Android");
        common.put("os_version", Build.VERSION.RELEASE);
        common.put("device_model", Build.MODEL);
        common.put("curr_game_state", currGameState);
        common.putAll(extraCommonFields);
        return common;
    }

    /** The user of the logs that follow; null clears it (the extra infos stay). */
    public synchronized void setUserInfo(@Nullable NxUserInfo userInfo) {
        if (userInfo == null) {
            userFields = null;
            return;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("npsn", userInfo.npsn);
        fields.put("nexon_sn", userInfo.nexonSn);
        fields.put("account_no", userInfo.accountNo);
        fields.put("session_id", userInfo.sessionId);
        fields.put("umk", userInfo.umk);
        fields.put("tpa_type", userInfo.tpaType);
        userFields = fields;
    }

    /** A user field of the logs that follow; a null value removes it. */
    public boolean setUserExtraInfo(String key, @Nullable String value) {
        return assignInfoUser(key, value);
    }

    public synchronized boolean assignInfoUser(String key, @Nullable Object value) {
        if (NXStringUtil.isNullOrEmpty(key)) return false;
        if (value == null) {
            userExtraInfo.remove(key);
        } else {
            userExtraInfo.put(key, value);
        }
        return true;
    }

    /** NxDatabase keeps the first context it gets; through this one it finds the current application's store. */
    private static final class DatabaseContext extends ContextWrapper {
        volatile Context current;

        DatabaseContext(Context base) {
            super(base);
            current = base;
        }

        @Override
        public File getDatabasePath(String name) {
            return current.getDatabasePath(name);
        }
    }

    /** A post of stored logs, {"logs": [...]}, to the Analytics server. */
    private static final class LogRequest extends NXToyRequest {
        LogRequest(JsonElement logs) {
            super(ServerType.Analytics, LOG_PATH, LogResult.class);
            body.put("logs", logs);
        }
    }

    /** The Analytics server's answer, with its time. */
    static final class LogResult extends NXToyResult {
        Result result;

        static final class Result {
            long serverTime;
        }
    }

    private static final class Holder {
        private static final NexonAnalytics INSTANCE = new NexonAnalytics();
    }
}
