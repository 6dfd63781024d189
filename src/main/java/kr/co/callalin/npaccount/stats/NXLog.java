/*
 * A process-wide singleton that configures the NexonAnalytics SDK when the application is created
 * and then forwards log, user-info and common-field calls to it; most public calls return false or
 * do nothing until initialize has succeeded. Loading the class registers an application-created
 * callback and a process lifecycle observer: the callback initializes and reports an onCreate flow
 * log, and ON_START/ON_STOP become onResume/onPause flow logs. A successful initialize also
 * subscribes to game identifier and session changes, which emit a TOY_NXCommandInfo log with the
 * current user id and identifiers. Sending paths first call restartLogSenderIfNeeded, so a restart
 * requested before initialization is carried out after it.
 */
package kr.co.callalin.npaccount.stats;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.Gson;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.android.NXPDeviceListener;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXPToySessionObserver;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXPDeviceUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.nexonanalyticssdk.INxLog;
import com.callalin.nexonanalyticssdk.NexonAnalytics;
import com.callalin.nexonanalyticssdk.NxGameClientInfo;
import com.callalin.nexonanalyticssdk.NxUserInfo;
import com.callalin.nexonanalyticssdk.feature.logfilter.NxLogFieldFilterType;
import com.callalin.platform.games.GameIdentifiers;
import com.callalin.platform.games.GameIdentifiersObserver;
import com.callalin.platform.games.Games;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.callalin.mdev.android.util.NXAdsUtil;

public class NXLog {


    private static final String KEY_OS_TYPE = "ostype";
    private static final String KEY_REASON = "reason";
    private static final String KEY_GAME_ID = "gid";
    private static final String KEY_GAME_SERVER_ID = "gsid";
    private static final String KEY_GAME_USER_ID = "guid";
    private static final String KEY_GAME_CHARACTER_ID = "gcid";
    private static final String KEY_WORLD_ID = "world_id";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_TYPE_TOY_NX_COMMAND_INFO = "TOY_NXCommandInfo";
    /**
     * Period handed to NexonAnalytics.restartLogSender together with LOG_SENDER_TIME_UNIT, so a
     * restarted sender runs every 1 second.
     */
    private final long LOG_SENDER_PERIOD = 1; // 1 second 로그 전송 주기
    private final TimeUnit LOG_SENDER_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * One shared user-info object that initialize, both setUserInfo overloads and clearUserInfo
     * each fill in part; it is passed whole to the SDK by setUserInfo().
     */
    private final NxUserInfo userInfo = new NxUserInfo();
    private boolean isInitialized = false;
    /**
     * Guards the SDK restart so it runs at most once after success; it is put back to false on
     * failure so a later call can retry.
     */
    private AtomicBoolean restartedLogSender = new AtomicBoolean(false);
    /**
     * Sticky request flag: once restartLogSender sets it, it is never cleared, and
     * restartedLogSender alone keeps the restart from repeating.
     */
    private boolean needToRestartLogSender = false;
    /**
     * Last user id reported through the session observer; initialize resets it to null, and the
     * observer compares against it to skip duplicate command-info logs.
     */
    private String lastToyUserId = null;

    /**
     * Sends a command-info log on every identifier change, with no user-change check, taking the
     * user id from whatever session is current.
     */
    private final GameIdentifiersObserver gameIdentifiersObserver = new GameIdentifiersObserver() {
        @Override
        public void onChange(GameIdentifiers gameIdentifiers) {
            NXToySession session = NXToySessionManager.getInstance().getSession();
            NXLog nxlog = NXLog.getInstance();
            nxlog.sendNXCommandInfo(session != null ? session.getUserId() : null, gameIdentifiers);
        }
    };

    private final NXPToySessionObserver sessionObserver = new NXPToySessionObserver() {
        @Override
        public void onChange(@Nullable NXToySession toySession) {
            sendNXCommandInfoIfUserChanged(toySession);
        }

        @Override
        public void onUpdate(@NonNull NXToySession toySession) {
            sendNXCommandInfoIfUserChanged(toySession);
        }

        // Nulls count as empty strings, so null and "" compare equal. Example: last id null,
        // session id "123" gives "" vs "123", changed, so "123" is stored and one log is sent; a
        // later update with "123" sends nothing. A null session always counts as a change and
        // clears the stored id.
        private void sendNXCommandInfoIfUserChanged(@Nullable NXToySession toySession) {
            boolean isChangedUserId;

            if (toySession != null) {
                isChangedUserId = !NXStringUtil.getOrEmpty(toySession.getUserId()).equals(NXStringUtil.getOrEmpty(lastToyUserId));
                if (isChangedUserId) {
                    lastToyUserId = toySession.getUserId();
                }
            } else {
                isChangedUserId = true;
                lastToyUserId = null;
            }

            if (isChangedUserId) {
                // The Games singleton is passed directly as the GameIdentifiers source for the
                // log's server, character, world and channel ids.
                Games games = Games.getInstance();

                NXLog nxlog = NXLog.getInstance();
                nxlog.sendNXCommandInfo(lastToyUserId, games);
            }
        }
    };


    public NXLog() {

    }

    /**
     * Holder idiom: the instance is created when Singleton is first touched, that is on the first
     * getInstance call.
     */
    public static NXLog getInstance() {
        return Singleton.instance;
    }


    private static class Singleton {
        private static final NXLog instance = new NXLog();
    }

    /**
     * Builds one entry per filter type (exclude, hashing, masking) from config; null or empty key
     * arrays are skipped, and each key is registered with presetCommonFieldFilter. The per-key
     * result is only written to the debug log, so a rejected key does not stop the others.
     */
    private void applyPresetFilterType() {
        ToyLog.dd("applyPresetFilterType");
        NXPApplicationConfigManager manager = NXPApplicationConfigManager.getInstance();

        Map<NxLogFieldFilterType, String[]> filterTypePresetKeys = new HashMap<>();
        filterTypePresetKeys.put(NxLogFieldFilterType.NxLogFieldFilterTypeExclude, manager.getNxLogFieldFilterTypeExclude());
        filterTypePresetKeys.put(NxLogFieldFilterType.NxLogFieldFilterTypeHashing, manager.getNxLogFieldFilterTypeHashing());
        filterTypePresetKeys.put(NxLogFieldFilterType.NxLogFieldFilterTypeMasking, manager.getNxLogFieldFilterTypeMasking());

        for (Map.Entry<NxLogFieldFilterType, String[]> entry : filterTypePresetKeys.entrySet()) {
            String[] presetKeys = entry.getValue();

            if (presetKeys != null && presetKeys.length > 0) {
                NxLogFieldFilterType filterType = entry.getKey();
                for (String key : presetKeys) {
                    ToyLog.dd("result : " + NexonAnalytics.getInstance().presetCommonFieldFilter(key, filterType)
                            + " filterType : " + filterType + " key : " + key);
                }
            }
        }
    }

    /*
     * 외부에서 전달받은 로그데이터를 map으로 deserialize한다.
     */
    private Map<String, Object> convertLogDataToMap(String logData) {
        // Stays null when parsing throws, and Gson also gives null for null or empty input;
        // callers treat null as a failed conversion. With Map.class, JSON numbers come back as
        // Double.
        Map<String, Object> bodyMap = null;
        try {
            Gson gson = new Gson();
            bodyMap = gson.fromJson(logData, Map.class);
        } catch (Exception e) {
            ToyLog.d("NXLog convertLogDataToMap exception:" + e);
        }

        return bodyMap;
    }


    // processLifecycleObserver 에서 사용됨.
    private static final String KEY_TYPE_MOBILE_APPLICATION_FLOW = "Mobile_ApplicationFlow";
    private static final String KEY_PROCESS_LIFECYCLE_EVENT = "applicationflowtype";
    /**
     * Only ON_START and ON_STOP are reported here; the create event is reported from
     * onApplicationCreated, after initialize has run.
     */
    private static final LifecycleObserver processLifecycleObserver = (LifecycleEventObserver) (source, event) -> {
        switch (event) {
            case ON_START:
            case ON_STOP:
                NXLog nxlog = NXLog.getInstance();
                nxlog.reportProcessLifecycleLog(event);
                break;
            default:
                break;
        }
    };

    static {
        NXPApplicationLifeCycleManager lifeCycleManager = NXPApplicationLifeCycleManager.getInstance();
        // The callback runs once the application object exists, which is when initialize can
        // obtain its context.
        lifeCycleManager.addApplicationLifecycleCallbacks((application) -> onApplicationCreated(application));

        // process lifecycle log reporter
        ProcessLifecycleOwner.get().getLifecycle().addObserver(processLifecycleObserver);
    }


    /**
     * Warms the advertising-id cache with no listener and requests the app set id, whose result is
     * only logged. Then it initializes and reports onCreate, in that order, because sendNXLog
     * refuses to send until initialization has succeeded.
     */
    private static void onApplicationCreated(Application application) {
        ToyLog.dd("NXLog.onApplicationCreated, application:" + application);

        Context applicationContext = application.getApplicationContext();
        //For download AID cache
        NXAdsUtil.getAdvertisingIdAfterCaching(applicationContext, null);
        NXPDeviceUtil.processGetAppSetId(applicationContext, new NXPDeviceListener() {
            @Override
            public void onSuccessGetAppSetId(int appSetScope, String appSetId) {
                ToyLog.dd("onSuccessGetAppSetId() Scope[" + appSetScope + "], ID[" + appSetId + "]");
            }

            @Override
            public void onFailureGetAppSetId(int resultCode, String errorMessage) {
                ToyLog.e("onFailureGetAppSetId() : code[" + resultCode + "], message[" + errorMessage + "]");
            }
        });


        NXLog nxlog = NXLog.getInstance();
        nxlog.initialize(application);
        nxlog.reportProcessLifecycleLog(Lifecycle.Event.ON_CREATE);
    }

    /**
     * Maps the lifecycle event to a flow label. Example: ON_STOP produces
     * {"applicationflowtype":"onPause","ostype":"A"}. Any other event leaves out the flow field
     * and sends only ostype.
     */
    private void reportProcessLifecycleLog(Lifecycle.Event event) {
        Map<String, Object> logBody = new HashMap<>();

        switch (event) {
            case ON_CREATE:
                logBody.put(KEY_PROCESS_LIFECYCLE_EVENT, "onCreate");
                break;
            case ON_START:
                logBody.put(KEY_PROCESS_LIFECYCLE_EVENT, "onResume");
                break;
            case ON_STOP:
                logBody.put(KEY_PROCESS_LIFECYCLE_EVENT, "onPause");
                break;
        }

        logBody.put(KEY_OS_TYPE, "A");

        // The map is turned into a JSON string here because sendNXLog takes a string and parses it
        // back into a map when the SDK asks for the body.
        String logData = NXJsonUtil.toJsonString(logBody);

        sendNXLog(KEY_TYPE_MOBILE_APPLICATION_FLOW, logData);
    }

    /*
     * 로그 전송 재실행을 하여야 되는지 판단하고
     */
    private boolean restartLogSenderIfNeeded(boolean needToRestartLogSender) {
        // Records a request but never clears one; passing false leaves any earlier request
        // pending.
        if (needToRestartLogSender) {
            this.needToRestartLogSender = true;
        }

        // A restart asked for before init is only remembered; the first send after init calls this
        // again and performs it.
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. cannot restart LogSender.");
            return false;
        }

        // getAndSet(true) claims the restart in one step, so two calls racing past the flag check
        // cannot both restart the sender.
        if (this.needToRestartLogSender && !restartedLogSender.getAndSet(true)) {
            if (!NexonAnalytics.getInstance().restartLogSender(LOG_SENDER_PERIOD, LOG_SENDER_TIME_UNIT)) {
                ToyLog.d("NXLog : failed to restartLogSender.");
                restartedLogSender.set(false);
                return false;
            }
            ToyLog.dd("NXLog : restartLogSender succeeded.");
        }

        return true;
    }

    /**
     * Builds the body with reason always empty and gid from the configured service id; every other
     * field maps null to an empty string, so each key is always present.
     */
    private void sendNXCommandInfo(@Nullable String toyUserId, @NonNull GameIdentifiers identifiers) {
        Map<String, String> logBody = new HashMap<>();

        NXPApplicationConfigManager manager = NXPApplicationConfigManager.getInstance();

        logBody.put(KEY_REASON, "");
        logBody.put(KEY_GAME_ID, manager.getServiceId());
        logBody.put(KEY_GAME_SERVER_ID, NXStringUtil.getOrEmpty(identifiers.getNXCMDServerID()));
        logBody.put(KEY_GAME_USER_ID, NXStringUtil.getOrEmpty(toyUserId));
        logBody.put(KEY_GAME_CHARACTER_ID, NXStringUtil.getOrEmpty(identifiers.getCharacterID()));
        logBody.put(KEY_WORLD_ID, NXStringUtil.getOrEmpty(identifiers.getWorldID()));
        logBody.put(KEY_CHANNEL_ID, NXStringUtil.getOrEmpty(identifiers.getChannelID()));

        // Pretty-printed JSON only affects the debug line below; sendNXLog parses it back into a
        // map anyway.
        String logData = NXJsonUtil.toPrettyPrintingJsonString(logBody);
        ToyLog.dd(KEY_TYPE_TOY_NX_COMMAND_INFO + " : " + logData);

        sendNXLog(KEY_TYPE_TOY_NX_COMMAND_INFO, logData);
    }

    public boolean assignInfoUser(String key, Object value) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        ToyLog.dd("NXLog enqueue assignInfoUser.");
        return NexonAnalytics.getInstance().assignInfoUser(key, value);
    }

    /**
     * Only accountNo and sessionId are reset locally; npsn, umk, nexonSn and tpaType keep their
     * values, while the SDK's user info is set to null.
     */
    public void clearUserInfo() {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return;
        }

        // User 정보 삭제
        userInfo.accountNo = null;
        userInfo.sessionId = null;

        NexonAnalytics.getInstance().setUserInfo(null);
    }


    //에러로그
    public boolean enqueueErrorLog(int errorCode, String errorDesc) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        ToyLog.dd("NXLog enqueue ErrorLog.");
        // Restart outcome is ignored; the error log is enqueued whether or not a pending restart
        // succeeded.
        restartLogSenderIfNeeded(false);
        return NexonAnalytics.getInstance().enqueueErrorLog(errorCode, errorDesc);
    }


    public boolean enqueueLog(String typeName, String log) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        ToyLog.dd("NXLog enqueue Log.");
        restartLogSenderIfNeeded(false);

        // Invalid JSON makes this method return false, but only after any pending restart has
        // already been tried.
        Map<String, Object> bodyMap = convertLogDataToMap(log);
        if (bodyMap == null) {
            return false;
        }

        return NexonAnalytics.getInstance().enqueueLog(typeName, bodyMap);
    }

    public boolean enqueueLogOnlyOnce(String typeName, String log) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        // Unlike enqueueLog, the body is parsed before the restart check, so invalid JSON returns
        // false without triggering a pending restart.
        Map<String, Object> bodyMap = convertLogDataToMap(log);
        if (bodyMap == null) {
            return false;
        }

        ToyLog.dd("NXLog enqueue Log only once.");
        restartLogSenderIfNeeded(false);

        return NexonAnalytics.getInstance().enqueueLogOnlyOnce(typeName, bodyMap);
    }

    public boolean enqueueStageLog(int confId, String log) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        ToyLog.dd("NXLog enqueue StageLog.");
        restartLogSenderIfNeeded(false);
        return NexonAnalytics.getInstance().enqueueStageLog(confId, log);
    }

    public boolean enqueueSystemInfoLog(Object userInfo) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        ToyLog.dd("NXLog enqueue SystemInfoLog.");
        // No restart check here, so a pending restart waits for a later send.
        return NexonAnalytics.getInstance().enqueueSystemInfoLog(userInfo);
    }

    /**
     *CommonField
     *
     * the property is commonfield key(String)
     */
    @Nullable
    public String getCommonField(@NonNull String key) {

        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return null;
        }

        ToyLog.dd("NXLog enqueue getCommonField.");
        return NexonAnalytics.getInstance().getCommonField(key);
    }

    /**
     * NexonAnalytics를 구동하기 위한 준비 작업을 한다.
     * 어플리케이션 시작시에 root context로 한번만 호출되어야 한다.
     */
    public void initialize(Application application) {
        // Analytics settings are gathered from config and preferences, then the SDK is initialized
        // before the observers are added, so their first logs find it ready.
        final Application context = application;

        NXPApplicationConfigManager manager = NXPApplicationConfigManager.getInstance();

        // Filter presets are applied before the null checks, so they are registered even when
        // initialization then fails.
        applyPresetFilterType();

        NxGameClientInfo nxGameClientInfo = new NxGameClientInfo();

        nxGameClientInfo.serviceId = manager.getAnalyticsServiceID();
        String toyServiceID = manager.getServiceId();
        // npsn and nexonSn are reset to 0 even if initialization fails below.
        userInfo.npsn = 0L;
        userInfo.nexonSn = 0L;


        if (context == null ||
                NXStringUtil.isNull(nxGameClientInfo.serviceId) ||
                NXStringUtil.isNull(toyServiceID)) {
            ToyLog.d("NXLog : context or analyticsServiceId or toyServiceID is null, NXlog init fail.");
            return;
        }

        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        // Uses an empty mid when no preference store is available instead of reading the UUID.
        nxGameClientInfo.mid = commonPreferenceController.getPreference() == null ? "" : commonPreferenceController.getUUID();
        String region = manager.getAnalyticsRegionHost();
        if (NXStringUtil.isNotEmpty(region)) {
            // Left at the NxGameClientInfo default when config gives no region host.
            nxGameClientInfo.regionDomain = region;
        }

        nxGameClientInfo.appLocale = commonPreferenceController.getLocale();

        // The initial country takes priority; the current country is used only when the initial
        // one is empty.
        if (NXStringUtil.isNotEmpty(commonPreferenceController.getInitialCountry())) {
            nxGameClientInfo.countryName = commonPreferenceController.getInitialCountry();
        } else {
            nxGameClientInfo.countryName = commonPreferenceController.getCountry();
        }

        nxGameClientInfo.toyVersion = "1.5.61";

        NexonAnalytics.getInstance().initialize(context, nxGameClientInfo);
        Games.getInstance().addGameIdentifiersChangeObserver(this.gameIdentifiersObserver);
        NXToySessionManager.getInstance().addToySessionObserver(this.sessionObserver);

        ToyLog.d("NXLog : initialized with Toy service ID : " + toyServiceID +
                ", analyticsServiceId :" + nxGameClientInfo.serviceId +
                ", nxlog version : 2.3.15.0");

        // Clearing the last id makes the first session callback after init count as a change,
        // unless its user id is null or empty, which compares equal to the cleared value.
        lastToyUserId = null;
        // Set last, so every guarded method keeps refusing until the SDK and both observers are in
        // place.
        isInitialized = true;
    }


    //수동으로 CommonField를 삭제한다.
    public boolean removeExtraCommonField(String extraKey) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        boolean removed = NexonAnalytics.getInstance().removeExtraCommonField(extraKey);
        ToyLog.dd("NXLog removeExtraCommonField. key : \"" + extraKey + "\" result : " + removed);
        return removed;
    }


    /**
     * 로그 전송을 재시작한다.
     */
    public boolean restartLogSender() {
        // Public entry point that records the request; it returns false when not yet initialized
        // or when the SDK restart fails.
        return restartLogSenderIfNeeded(true);
    }

    public boolean sendDevLog(int level, String log) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog must be initialized before setting log level. Failed to set log level.");
            return false;
        }

        ToyLog.dd("NXLog enqueue sendDevLog.");
        return NexonAnalytics.getInstance().enqueueDevLog(level, log);
    }

    /*
     * 지정한 type으로 로그를 전송한다.
     * logData는 JsonString 형태이며, 전송 시점에 map으로 변환된다.
     */
    public boolean sendNXLog(final String type, final String logData) {
        // Uses ToyLog.d instead of dd, so this refusal is logged at a different level from the
        // others.
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            return false;
        }

        restartLogSenderIfNeeded(false);
        ToyLog.dd("NXLog.sendNXLog");
        // The body is not parsed now: the SDK calls getNxLogBody later, and invalid JSON then
        // yields a null body instead of a false return here.
        return NexonAnalytics.getInstance().enqueueNxLog(new INxLog() {
            @Override
            public String getTypeName() {
                return type;
            }

            @Override
            public Map getNxLogBody() {
                return convertLogDataToMap(logData);
            }
        });
    }


    /**
     * Funnel 로그를 전송한다. log가 null이면 body 없이 전송한다.
     */
    public boolean sendFunnel(String typeName, String log) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        restartLogSenderIfNeeded(false);

        // When NXStringUtil.isNull reports the log as null, the funnel log is enqueued without a
        // body; invalid JSON, by contrast, drops the call and returns false.
        if (NXStringUtil.isNull(log)) {
            return NexonAnalytics.getInstance().enqueueFunnelLog(typeName, null);
        }

        Map<String, Object> bodyMap = convertLogDataToMap(log);
        if (bodyMap == null) {
            return false;
        }

        ToyLog.dd("NXLog : enqueueLog " + log);
        return NexonAnalytics.getInstance().enqueueFunnelLog(typeName, bodyMap);
    }


    public boolean setCurrentGameState(@Nullable String stateMessage) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        boolean success = NexonAnalytics.getInstance().setCurrGameState(stateMessage);
        ToyLog.dd("NXLog enqueue setCurrentGameState. stateMessage : " + stateMessage + " success : " + success);
        return success;
    }

    /*
     * CommonField 추가
     */
    public boolean setExtraCommonField(String key, String value) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        boolean result = NexonAnalytics.getInstance().setExtraCommonField(key, value);
        ToyLog.dd("NXLog setExtraCommonField. key : \"" + key + "\" value : \"" + value + "\" result : " + result);
        return result;
    }

    /**
     * Only refuses before init; the level check itself is left to NexonAnalytics.setDevLogLevel.
     */
    public boolean setNexonAnalyticsDevLogLevel(int level) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog should be initialized before setting log level. Failed to set log level.");
            return false;
        }


        return NexonAnalytics.getInstance().setDevLogLevel(level);
    }

    /*
     * NexonAnalytics.setUserExtraInfo()를 호출한다.
     */
    public boolean setUserExtraInfo(String key, String value) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return false;
        }

        ToyLog.dd("NXLog enqueue setUserExtraInfo.");
        return NexonAnalytics.getInstance().setUserExtraInfo(key, value);
    }


    /*
    * UserInfo Setting
    * @Parameter
    * accoutNo: 회원 accountNo
    * sessionId: 회원 세션ID
     */
    public void setUserInfo(String accountNo, String sessionId) {
        // The session id is masked as "***" in the debug log, and only its presence is shown.
        ToyLog.dd("NXLog : setUserInfo.accountNo:" + accountNo + ", sessionId:" + (sessionId == null ? "null" : "***"));

        // User 정보 저장.
        userInfo.accountNo = accountNo;
        userInfo.sessionId = sessionId;

        setUserInfo();
    }


    /*
    * UserInfo 세팅.
     */
    public void setUserInfo() {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return;
        }

        NXToySession session = NXToySessionManager.getInstance().getSession();
        // With no session, user info is cleared on both sides instead of being filled with
        // defaults.
        if(session == null) {
            clearUserInfo();
            return;
        }

        // An empty or null session user id falls back to "0", giving npsn 0. Example: "12345"
        // parses to 12345L.
        String userID = "0";
        if (!NXStringUtil.isNullOrEmpty(session.getUserId())) {
            userID = session.getUserId();
        }
        userInfo.npsn = Long.parseLong(userID);
        userInfo.umk = session.getUMKey();
        userInfo.nexonSn = session.getNexonSn();
        userInfo.tpaType = session.getType();

        ToyLog.dd("NXLog : userInfo.npsn:"+userInfo.npsn+", userInfo.umk:"+userInfo.umk+", userInfo.nexonSn:"+userInfo.nexonSn+", userInfo.tpaType:"+userInfo.tpaType);

        NexonAnalytics.getInstance().setUserInfo(userInfo);

        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        // Goes through the singleton, which is this same instance, so setUserExtraInfo's own init
        // check applies; it has already passed here.
        NXLog nxlog = NXLog.getInstance();
        nxlog.setUserExtraInfo("countryname", commonPreferenceController.getInitialCountry());
    }
}
