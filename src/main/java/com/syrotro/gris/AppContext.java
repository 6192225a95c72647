/*
 * Sets up process-wide state when the app starts and acts as the client for the approval server's
 * HTTP API. onCreate stores the singleton and then init2 runs a fixed order: preferences and
 * context holder, storage folders, font scale, server selection, version records, Home-key
 * watcher, network receiver, and last the OkHttp builder and the Retrofit service built on the
 * chosen server's base URL. Most request methods resolve an endpoint with getApiUrl, fill a
 * RequestHeaders with parameters and a GrisResponseHandler subclass, run it through HttpExecutor,
 * and report to the caller's Handler with message codes. A few calls use HttpHelper with an
 * HttpCallback, the Retrofit MovieService, or RxJava Consumers delivered on the main thread
 * instead. serverConfig, params and the BillCache statics are shared state that setTrialMode, the
 * login calls and logout change.
 */
package com.syrotro.gris;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.reflect.TypeToken;
import com.syrotro.android.tools.exception.ExceptionUtils;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.JsonUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.helpers.StorageUtils;
import com.syrotro.android.tools.http.HttpExecutor;
import com.syrotro.android.tools.http.RequestConfig;
import com.syrotro.android.tools.module.ErrorInfo;
import com.syrotro.android.tools.module.LoginUser;
import com.syrotro.android.tools.module.ServerConfigInfo;
import com.syrotro.android.tools.security.MovieService;
import com.syrotro.android.tools.security.SecurityHelper;
import com.syrotro.android.tools.security.bing.ServerConfigInfoCtl;
import com.syrotro.android.tools.security.bing.SettingInfo;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.security.vpn.l4proxy.L4ProxyVpn;
import com.syrotro.android.tools.widget.HandyTextView;
import com.syrotro.gris.download.JsonAssetReader;
import com.syrotro.gris.download.RsaEncryptor;
import com.syrotro.gris.http.ErrorInfoResponseHandler;
import com.syrotro.gris.http.GrisResponseHandler;
import com.syrotro.gris.http.RequestHeaders;
import com.syrotro.gris.http.RequestParamsFactory;
import com.syrotro.gris.module.BillCentralApprovalResult;
import com.syrotro.gris.module.BillDetail;
import com.syrotro.gris.module.BillList;
import com.syrotro.gris.module.BillLocusList;
import com.syrotro.gris.module.CheckCooperateBean;
import com.syrotro.gris.module.CopySendPersonList;
import com.syrotro.gris.module.ModelIncontrolstdInfo;
import com.syrotro.gris.module.ModelResponse;
import com.syrotro.gris.module.OperatorList;
import com.syrotro.gris.module.PostInfo;
import com.syrotro.gris.module.PostInfoList;
import com.syrotro.gris.module.ProcessComplete;
import com.syrotro.gris.module.PushBillResult;
import com.syrotro.gris.module.SLModelResponse;
import com.syrotro.gris.module.StatusMessage;
import com.syrotro.gris.module.UnitList;
import com.syrotro.gris.module.ValidatePostInfo;
import com.syrotro.gris.receiver.NetStateBroadcastReceiver;
import com.syrotro.gris.service.UrgeBillRemindService;
import com.syrotro.gris.util.AppSession;
import com.syrotro.gris.util.BillCache;
import com.syrotro.gris.util.HomeKeyWatcher;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.apache.http.Header;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Android creates this Application once per process and calls onCreate before any component, so
 * the static instance below is filled there and every request method reads serverConfig through
 * getApiUrl or getBaseUrl.
 */
public class AppContext extends Application {
    private static AppContext instance;

    /**
     * A LinkedHashMap, so keys come back in the order they were first put; the capacity of 10000
     * only presizes the table. The getter returns this same map, so changes made by callers are
     * shared, and neither logout nor clearCache empties it.
     */
    private Map<String, List<PostInfo.PostUser>> postUserMap = new LinkedHashMap<String, List<PostInfo.PostUser>>(10000);

    public Map<String, List<PostInfo.PostUser>> getPostUserMap() {
        return postUserMap;
    }

    /**
     * 服务器地址与VPN地址等设置信息
     */
    private ServerConfigInfo serverConfig;
    /**
     * Replaced by every initRetrofit call; a reference taken before a server change keeps pointing
     * at the old base URL.
     */
    private MovieService movieService;
    /**
     * Kept as a field so the watcher started in registerHomeKeyListener stays reachable for the
     * life of the process.
     */
    private HomeKeyWatcher homeKeyWatcher;

    /**
     * Preference key for the trial flag; setTrialMode writes it and isTrialMode reads it, both
     * through PrefsHelper.
     */
    private final String trialModeKey = "trialMode";
    /**
     * Computed when the object is constructed, which is before onCreate runs; createStorageDirs
     * creates the folder if it is missing.
     */
    public final String grisDir = Environment.getExternalStorageDirectory().getPath() + "/gris";
    /**
     * Session key/value store shared by screens. init2 and logout empty it completely, while
     * clearCache removes only the bill-detail entry.
     */
    public Map<String, Object> params = new HashMap<>();
    /**
     * Named after AppLog rather than this class; its output goes wherever log4j is configured, for
     * example by initLogger.
     */
    private Logger logger = Logger.getLogger(AppLog.class);

    public ServerConfigInfo getServerConfig() {
        return serverConfig;
    }

    public MovieService getMovieService() {
        return movieService;
    }

    /**
     * instance is set before any other step so that code run from init2 onward, or by other
     * components, can already reach getInstance.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        AppException.getInstance().init(instance);

        // Runs all local setup and builds the Retrofit service before JPush starts.
        init2();

        /**
         * initialize JPush push service
         */
        JPushInterface.setDebugMode(true);
        // JPush is given this Application as its context after debug logging has been switched on.
        JPushInterface.init(this);
    }

    /**
     * Returns null until onCreate has run, so static initialisers of other classes must not depend
     * on it.
     */
    public static synchronized AppContext getInstance(){
        return instance;
    }

    /**
     * The order of steps matters: preferences first because later steps read them, server
     * selection before initService because the base URL is taken from serverConfig, and the HTTP
     * builder before Retrofit.
     */
    private void init2() {
        // Must come first: initFontScale, loadServerConfig, isVersionChanged and
        // updateVersionRecord all call PrefsHelper.getInstance().
        PrefsHelper.init(getApplicationContext());
        // createStorageDirs resolves folder names through ContextHolder.getString2, so the context
        // is set before it.
        ContextHolder.setAppContext(getApplicationContext());
        // Starts each process with an empty session store.
        params.clear();

        createStorageDirs();

        initFontScale();

        // getBaseUrl, called by initService below, reads serverConfig, so this step has to leave a
        // server selected.
        loadServerConfig();

        updateVersionRecord();

        registerHomeKeyListener();

        // A manifest CONNECTIVITY_ACTION receiver is no longer called, so the network watcher is
        // registered at the app's start, a fresh one per change as the manifest entry gave.
        registerReceiver(new android.content.BroadcastReceiver() {
            // Each broadcast is handed to a new NetStateBroadcastReceiver, so no receiver state
            // survives between network changes.
            @Override
            public void onReceive(Context context, Intent intent) {
                new NetStateBroadcastReceiver().onReceive(context, intent);
            }
        }, new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

        /**
         * 初始化Http Client 与 Retrofit service
         */
        initHttpClient();
        // initRetrofit builds its client from httpClientBuilder, so initHttpClient has to run
        // first.
        initService();
    }

    /**
     * 初始化Http Client
     */
    public void initHttpClient() {
        // A new builder replaces any earlier one, so settings added to the old builder are lost;
        // the change only takes effect the next time initRetrofit builds a client.
        httpClientBuilder = new OkHttpClient.Builder();
        // 60 * 1000 ms is a 60 second connect timeout; read and write timeouts stay at the OkHttp
        // defaults.
        httpClientBuilder.connectTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        httpClientBuilder.retryOnConnectionFailure(true);
    }

    public void initService() {
        // The base URL is read from serverConfig at this moment, so this must be called again
        // whenever serverConfig changes, as setTrialMode does.
        initRetrofit(getBaseUrl());

    }

    public void initRetrofit(String baseUrl) {
        // Retrofit rejects a base URL whose path does not end in a slash, which getBaseUrl
        // guarantees; responses are decoded with Gson and calls return RxJava 2 types.
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();

        // The new service replaces the previous one, so later calls through getMovieService use
        // the new base URL.
        movieService=retrofit.create(MovieService.class);
    }

    // 创建所需要的目录
    public void createStorageDirs() {
        // Three folders are made: the app folder under external storage and the signature and
        // voice folders named by string resources. mkdirs also creates missing parents, and its
        // result is not checked, so a folder that could not be made shows up only when a later
        // write fails.
        File dir = new File(grisDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(StorageUtils.getExternalStoragePath() + ContextHolder.getString2(R.string.approval_sign_path));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(StorageUtils.getExternalStoragePath() + ContextHolder.getString2(R.string.approval_voice_path));
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
    /**
     * 初始化log4j
     */
    public void initLogger() {
        // The log file sits in the folder named by the log_path resource under external storage,
        // and the root level is DEBUG while everything under org.apache is kept to ERROR.
        String logPath = StorageUtils.getExternalStoragePath() + ContextHolder.getString2(R.string.log_path) + "log.txt";
        LogConfigurator logConfigurator = new LogConfigurator();
        logConfigurator.setFileName(logPath);
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setLevel("org.apache", Level.ERROR);
        // 5 * 1024 * 1024 = 5,242,880 bytes is the size at which the file is rolled over.
        logConfigurator.setMaxFileSize(5 * 1024 * 1024L);
        logConfigurator.setMaxBackupSize(10);
        logConfigurator.configure();
    }

    // 重置字体缩放配置，再按用户设置调整字体大小
    private void initFontScale() {
        // setToDefaults resets font scale and the other fields, and updateConfiguration applies
        // that to this app's resources, so the system font-size setting no longer enlarges text
        // here; HandyTextView then applies its own factor.
        Resources res = getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());

        // The preference defaults to false, so without a stored choice text stays at scale 1.0;
        // when it is true, text is drawn at 1.3.
        boolean isUserBigFontSize = PrefsHelper.getInstance().getBoolean("isUserBigFontSize", false);
        if (isUserBigFontSize) {
            HandyTextView.fontScale = 1.3f;
        }
        else {
            HandyTextView.fontScale = 1.0f;
        }
    }

    /**
     * Picks the active server from three sources in turn: the saved selection, then the current
     * user's stored settings when they have a non-empty user name, then the bundled
     * server_config.json asset. Only when a saved selection exists is the version-change migration
     * of stored URLs run.
     */
    private void loadServerConfig() {
        serverConfig = ServerConfigInfoCtl.getSelectionServerConfigInfo(getApplicationContext());
        ServerConfigInfoCtl configCtl = new ServerConfigInfoCtl();
        if (serverConfig == null) {
            // Reached only when nothing is selected; the user's saved server and VPN fields are
            // turned into a new selected entry named as the default server.
            SettingInfo settingInfo = SecurityHelper.getCurrUserSettingInfo();
            if (settingInfo != null && !settingInfo.getUserName().equals("")) {
                serverConfig = new ServerConfigInfo();
                serverConfig.setName("默认服务器");
                serverConfig.setHttpUrl(settingInfo.getHttpUrl());
                serverConfig.setUseVpn(settingInfo.isUseVpn());
                serverConfig.setVpnHost(settingInfo.getVpnHost());
                serverConfig.setVpnPort(settingInfo.getVpnPort());
                serverConfig.setVpnUserName(settingInfo.getVpnUserName());
                serverConfig.setVpnPassword(settingInfo.getVpnPassword());
                serverConfig.setSelect(true);

                // Hands the new entry to ServerConfigInfoCtl so that it is held with the other
                // server entries.
                configCtl.add(serverConfig);
            }
            else {
                try {
                    // Every element of the asset's array becomes an entry and all are added, but
                    // serverConfig is left pointing at the last element whatever its select flag
                    // says. With an empty array serverConfig stays null; any exception is only
                    // printed, keeping whatever was set before it.
                    String configJson = JsonAssetReader.readAsset(this, "server_config.json");
                    JSONArray configArray = JSONObject.parseArray(configJson);
                    for (int i = 0; i < configArray.size(); i++) {
                        serverConfig = new ServerConfigInfo();
                        JSONObject jObj = configArray.getJSONObject(i);

                        serverConfig.setName(JsonUtils.getString(jObj, "defult_server_config_name"));
                        serverConfig.setHttpUrl(JsonUtils.getString(jObj, "defult_server_config_gris_host"));
                        serverConfig.setUseVpn(JsonUtils.getBoolean(jObj, "defult_server_config_user_vpn"));
                        serverConfig.setVpnHost(JsonUtils.getString(jObj, "defult_server_config_vpn_host"));
                        serverConfig.setVpnPort(JsonUtils.getString(jObj, "defult_server_config_vpn_port"));
                        serverConfig.setVpnUserName(JsonUtils.getString(jObj, "defult_server_config_vpn_user_name"));
                        serverConfig.setVpnPassword(JsonUtils.getString(jObj, "defult_server_config_vpn_password"));
                        serverConfig.setSelect(JsonUtils.getBoolean(jObj, "defult_server_config_is_select"));
                        // Any VPN type other than exactly l4ProxyVpn, including an empty value, is
                        // stored as sangVpn.
                        if (JsonUtils.getString(jObj, "defult_server_config_vpn_type").equals("l4ProxyVpn")) {
                            serverConfig.setVpnType("l4ProxyVpn");
                        }
                        else {
                            serverConfig.setVpnType("sangVpn");
                        }

                        configCtl.add(serverConfig);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }
        }
        else {  // 只有版本有变化才处理
            // isVersionChanged is only reached when a saved selection exists, so on a first start,
            // which takes one of the branches above, version_code is not written and the check
            // runs on a later start.
            if (isVersionChanged()) {
                // Each stored entry is checked: a URL on the portal domain that is not one of the
                // three listed hosts is rewritten to the portal root, and entries on other domains
                // are left alone.
                List<ServerConfigInfo> configList = configCtl.get();
                boolean hasSave = false;

                for (ServerConfigInfo serverConfigInfo : configList) {
                    logger.info("服务地址：" + serverConfigInfo.getHttpUrl());
                    if (serverConfigInfo.getHttpUrl().contains("corp.example")
                            && !(serverConfigInfo.getHttpUrl().equals("https://portal.corp.example"))
                            && !serverConfigInfo.getHttpUrl().equals("https://branch-a.corp.example")
                            && !serverConfigInfo.getHttpUrl().equals("https://branch-b.corp.example")) {
                        serverConfigInfo.setHttpUrl("https://portal.corp.example");
                        hasSave = true;
                    }
                }
                // The list is written back only when at least one URL was rewritten.
                if (hasSave) {
                    configCtl.save(configList);
                }

                String newVersion = "3.3.3.3";
                // Storing the version makes isVersionChanged false on the next start, so the
                // rewrite runs once per version change.
                saveNewVersion(newVersion);
            }
        }
    }

    /**
     * Compares a fixed version string with the stored version_code, which defaults to "0"; with
     * nothing stored the result is true. The logger lines record both values and the outcome.
     */
    private boolean isVersionChanged() {
        String newVersion = "3.3.3.3";
        logger.info("当前版本：" + newVersion);
        String oldVersion = PrefsHelper.getInstance().getString(
                "version_code", "0");
        logger.info("旧版本：" + oldVersion);
        logger.info("版本更新：" + !newVersion.equals(oldVersion));
        boolean isUpdated = !newVersion.equals(oldVersion);
        return isUpdated;
    }

    /**
     * Stored under version_code, the key isVersionChanged reads.
     */
    private void saveNewVersion(String newVersion) {
        PrefsHelper.getInstance().put("version_code", newVersion);
    }

    /**
     * Keeps its own key, currVersionNo, separate from version_code; it defaults to "0.0" and is
     * written only when it differs from the fixed version string, so later starts leave it
     * untouched.
     */
    private void updateVersionRecord() {
        PrefsHelper prefsHelper = PrefsHelper.getInstance();
        String currVersionNo = prefsHelper.getString("currVersionNo", "0.0");
        String newVersionNo = "3.3.3.3";
        if (!currVersionNo.equals(newVersionNo)) {
            prefsHelper.put("currVersionNo", newVersionNo);
        }
    }

    /**
     * A short Home press calls AppSession.recordStart, while a long press is only logged; start()
     * begins watching for both.
     */
    private void registerHomeKeyListener() {
        homeKeyWatcher = new HomeKeyWatcher(this);
        homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomeKey() {
                android.util.Log.d("LoadingActitity", "----> 按Home键");
                AppSession.recordStart();
            }

            @Override
            public void onLongHomeKey() {
                android.util.Log.d("LoadingActitity", "----> 长按Home键");
            }
        });
        homeKeyWatcher.start();
    }

    /**
     * Never returns null: without stored settings a blank entry with an empty user name is made.
     * Either way the server and VPN fields are overwritten from serverConfig, so any server stored
     * with the user is replaced by the active one.
     */
    public SettingInfo getCurrentSettingInfo() {
        SettingInfo settingInfo = SecurityHelper.getCurrUserSettingInfo();
        if (settingInfo == null) {
            settingInfo = new SettingInfo();
            settingInfo.setUserName("");
        }

        fillServerInfo(settingInfo);
        return settingInfo;
    }

    /**
     * Same as getCurrentSettingInfo but looked up by name, and a missing entry keeps the requested
     * user name instead of an empty one.
     */
    public SettingInfo getSettingInfoByUser(String userName) {
        SettingInfo settingInfo = SecurityHelper.getSettingInfo(userName);
        if (settingInfo == null) {
            settingInfo = new SettingInfo();
            settingInfo.setUserName(userName);
        }

        fillServerInfo(settingInfo);
        return settingInfo;
    }

    /**
     * Nothing is saved and fillServerInfo is not called, so the result carries no server address
     * until a caller fills it.
     */
    public SettingInfo createTestSettingInfo() {
        SettingInfo testSettingInfo = new SettingInfo();
        testSettingInfo.setUserName("test");
        testSettingInfo.setUseVpn(false);
        testSettingInfo.setLockPattern(false);
        testSettingInfo.setSaveAccount(false);
        testSettingInfo.setSavePassword(false);
        return testSettingInfo;
    }

    /**
     * Passes straight through to SecurityHelper.saveSettingInfo.
     */
    public void saveSettingInfo(SettingInfo settingInfo) {
        SecurityHelper.saveSettingInfo(settingInfo);
    }

    /**
     * A null argument is only reported as a printed stack trace, not thrown, so callers continue
     * with nothing filled. A non-null argument needs serverConfig to be set, since every field is
     * read from it.
     */
    public void fillServerInfo(SettingInfo settingInfo) {
        if (settingInfo == null) {
            ThrowableExtension.printStackTrace(new Exception("settingInfo 不能为null"));
        }
        else {
            settingInfo.setHttpUrl(serverConfig.getHttpUrl());
            settingInfo.setUseVpn(serverConfig.isUseVpn());
            settingInfo.setVpnHost(serverConfig.getVpnHost());
            settingInfo.setVpnPort(serverConfig.getVpnPort());
            settingInfo.setVpnUserName(serverConfig.getVpnUserName());
            settingInfo.setVpnPassword(serverConfig.getVpnPassword());
            settingInfo.setVpnType(serverConfig.getVpnType());
        }
    }

    /**
     * Only swaps the field; the Retrofit service keeps the old base URL until initService is
     * called again, as setTrialMode does.
     */
    public void setServerConfig(ServerConfigInfo serverConfig) {
        this.serverConfig = serverConfig;
    }

    public String getApiUrl(int id) {
        String baseUrl = getBaseUrl();
        // Any base URL containing the portal host, including one reached through a VPN proxy, is
        // replaced by the fixed portal root, dropping any path it had.
        if (baseUrl.indexOf("portal.corp.example") != -1 ) {
            // 门户服务器统一使用固定地址
            baseUrl = "https://portal.corp.example/";
        }
        // The path must be non-empty, because substring(0, 1) below throws on an empty string.
        String url = getResources().getString(id);

        int length = baseUrl.length();
        String endWith = baseUrl.substring(length - 1);
        String startWith = url.substring(0, 1);

        if (endWith.equals("/") && startWith.equals("/")) {    //处理双斜线
            url = String.format("%s%s", baseUrl, url.substring(1));
        }
        else {
            url=baseUrl + getResources().getString(id);   //仅一个斜线
        }
        return url;
    }

    /**
     * Chooses the address, adds a trailing slash when missing, and returns it; getApiUrl and
     * initService both depend on that trailing slash.
     */
    private String getBaseUrl() {
        String url = serverConfig.getHttpUrl();
        // With the l4ProxyVpn type, traffic goes to the local proxy address from L4ProxyVpn
        // instead of the configured HTTP URL.
        if ("l4ProxyVpn".equals(serverConfig.getVpnType())) {
            url = L4ProxyVpn.getL4ProxyUrl();
        }

        String suffix = url.substring(url.length() - 1, url.length());
        if (!suffix.equals("/")) {
            url += "/";
        }
        return url;
    }

    /**
     * The flag is saved before serverConfig is swapped. Trial mode uses the test_url resource
     * without VPN; leaving trial mode reloads the saved selection, which can be null. Retrofit is
     * rebuilt for the server chosen.
     */
    public void setTrialMode(boolean isTrial) {
        PrefsHelper.getInstance().put(trialModeKey, isTrial);
        if (isTrial) {
            ServerConfigInfo trialConfig = new ServerConfigInfo();
            trialConfig.setName("试用服务器");
            trialConfig.setHttpUrl(getResources().getString(R.string.test_url));
            trialConfig.setUseVpn(false);
            trialConfig.setVpnType("sangVpn");
            trialConfig.setSelect(false);
            setServerConfig(trialConfig);
        }
        else {
            ServerConfigInfo selectedConfig = ServerConfigInfoCtl.getSelectionServerConfigInfo(getApplicationContext());
            setServerConfig(selectedConfig);
        }
        initService();
    }

    /**
     * Only the stored flag is read. loadServerConfig does not consult it, so after a restart
     * serverConfig comes from the saved selection until setTrialMode is called again.
     */
    public boolean isTrialMode() {
        boolean isTrial = PrefsHelper.getInstance().getBoolean(trialModeKey, false);
        return isTrial;
    }

    /**
     * Null until initHttpClient runs; initRetrofit builds a new client from it each time it is
     * called.
     */
    private OkHttpClient.Builder httpClientBuilder = null;
    /**
     * Rebuilt by each initRetrofit call; movieService is created from the newest one.
     */
    private Retrofit retrofit = null;

    /**
     * Returns the shared PrefsHelper singleton, which init2 set up.
     */
    public synchronized PrefsHelper getPrefs() {
        return PrefsHelper.getInstance();
    }

    /**
     * Writes into the shared session map; a later put with the same key replaces the value.
     */
    public void putParam(String key, Object value) {
        this.params.put(key, value);
    }

    /**
     * Resets session state in three steps: the params map, the user-specific preference keys
     * together with BillCache's stored keys, and the in-memory bill cache. The login calls run
     * this before reporting success, so the previous session's data is gone when the new user
     * continues.
     */
    public void logout() {
        this.params.clear();
        clearUserPrefs();
        if (BillCache.currentCache != null)
            BillCache.currentCache = null;
    }

    /**
     * Drops the in-memory caches: the cached bill detail in params and BillCache.currentCache. The
     * session params and preferences stay.
     */
    public void clearCache() {
        this.params.remove(getString(R.string.BILL_DETAIL_DATA));
        BillCache.currentCache = null;
    }

    /**
     * Values are overwritten with empty strings instead of being removed, so later reads of these
     * keys return "" rather than their defaults. The BillCache keys are read before
     * BillCache.clear() runs, because after the clear they could no longer be listed.
     */
    private void clearUserPrefs() {
        PrefsHelper prefs = PrefsHelper.getInstance();
        prefs.put("DWDH", "");
        Set<String> keys = BillCache.getKeys();
        if (keys != null) {
            for (String key : keys) {
                prefs.put(key, "");
            }
        }
        BillCache.clear();
    }


    /**
     * 修改密码
     *
     * @param oldPwd
     * @param newPwd
     * @param context
     */
    public void changePassword(String oldPwd, String newPwd, final Context context, final Handler handler) {
        // Needs a logged-in user, since the user code, company id and login name are read from
        // LoginHandle.getUser(). On success the handler gets what=1 with the server's reply as a
        // string; the old and new passwords are sent as given, with the isEncrypt flag set to
        // "true".
        String url = getApiUrl(R.string.url_change_pwd);
        Map<String, Object> requestParams = new HashMap<String, Object>();
        LoginUser user = LoginHandle.getUser();
        requestParams.put("usercode", user.getUserCode());
        requestParams.put("compId", user.getCompanyId());
        requestParams.put("username", user.getLoginUserName());
        requestParams.put("oldPwd", oldPwd);
        requestParams.put("newPwd", newPwd);
        requestParams.put("isEncrypt", "true");
        // clearHeaders removes whatever the factory added, so this request carries no
        // authorization header.
        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.clearHeaders();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setTag("服务器异常，请稍后重试");
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "正在处理，请稍候") {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                String result = responseEntity.getData().toString();
                Log.d("doChangePwd", responseEntity.getData().toString());
                try {
                    // obtainMessage takes a Message bound to this handler from the pool; any
                    // exception while sending is shown in an error dialog together with the raw
                    // reply.
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg); // 发送消息
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("数据解析出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }
        });
        // ErrorInfoResponseHandler is set as the executor's response handler, and the same pattern
        // closes most calls below.
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 登录
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void login(final Context context, final Handler handler, final Map<String, Object> requestParams) {
        // Sends the caller's parameters with only the productType header. The reply is parsed into
        // a LoginUser that the handler receives as msg.obj: what=256 when a password change is
        // required, what=2 on success, what=3 for code -5. Any other code only shows the server's
        // message in a toast and sends nothing.
        String url = getApiUrl(R.string.login_url);
        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.clearHeaders();
        requestHeaders.addHeader("productType", "android");
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setTag("登录失败! 系统发生错误");
        requestHeaders.setListener(new GrisResponseHandler(context, 0, ContextHolder.getString2(R.string.logging)) {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                Log.d("login", responseEntity.getData().toString());
                try {
                    LoginUser user = LoginUser.parse(responseEntity.getData().toString());
                    Message msg = new Message();
                    // When the server returns no login name, the name typed by the user under the
                    // userName key is used; a missing key makes it the text "null" through
                    // String.valueOf.
                    if (user.getLoginUserName() == null || "".equals(user.getLoginUserName())) {
                        user.setYhmc(String.valueOf(requestParams.get("userName")));
                    }
                    msg.obj = user;

                    if (user.getCode() == 1) {
                        String isneedchgpwd = user.getIsneedchgpwd();
                        // The flag matches "1" ignoring case; an empty or missing flag counts as
                        // no change needed.
                        if (!TextUtils.isEmpty(isneedchgpwd) && isneedchgpwd.equalsIgnoreCase("1")) {    // 需要修改密码
                            msg.what = 256;
                            handler.sendMessage(msg);
                        }
                        else {
                            // The reminder service is started or stopped to match the
                            // isUseUrgeBillRemind preference, which defaults to off, so a user who
                            // never enabled it gets a stop call.
                            boolean isUseUrgeBillRemiand = getPrefs().getBoolean("isUseUrgeBillRemind", false);
                            Intent intent = new Intent(context, UrgeBillRemindService.class);
                            if (isUseUrgeBillRemiand) {
                                context.startService(intent);
                            } else {
                                context.stopService(intent);
                            }
                            // logout() runs before the success message, so params and the bill
                            // caches are empty when the handler moves on; the new user travels
                            // only in msg.obj.
                            logout();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    } else if (user.getCode() == -5) {
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } else {
                        // No message is sent here, so a screen waiting on the handler gets nothing
                        // beyond the toast.
                        DialogUtils.showToast(context, user.getMessage());
                    }
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("登陆数据解析出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }
        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 第三方登录
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void thirdLogin(final Context context, final Handler handler, final Map<String, Object> requestParams) {
        // Works like login with three differences: the RequestHeaders is created directly and then
        // given an authorization header, a toast shows the login URL, and an unrecognised code
        // sends a message with the default what=0 after the toast.
        String url = getApiUrl(R.string.third_login_url);

        RequestHeaders requestHeaders = new RequestHeaders();

        requestHeaders.clearHeaders();
        requestHeaders.addHeader("productType", "android");
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setTag("登录失败! 系统发生错误");

        // Shown with the Application as context, so it appears even if the calling screen is
        // closing.
        Toast.makeText(this,"单点登录地址:"+url, Toast.LENGTH_LONG).show();


        requestHeaders.setListener(new GrisResponseHandler(context, 0, ContextHolder.getString2(R.string.logging)) {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                Log.d("thirdLogin", responseEntity.getData().toString());
                try {
                    LoginUser user = LoginUser.parse(responseEntity.getData().toString());
                    Message msg = new Message();
                    msg.obj = user;

                    if (user.getCode() == 1) {
                        boolean isUseUrgeBillRemiand = getPrefs().getBoolean("isUseUrgeBillRemind", false);
                        Intent intent = new Intent(context, UrgeBillRemindService.class);
                        if (isUseUrgeBillRemiand) {
                            context.startService(intent);
                        } else {
                            context.stopService(intent);
                        }
                        logout();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } else if (user.getCode() == -5) {
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } else {
                        DialogUtils.showToast(context, user.getMessage());
                        // Unlike login, the handler hears about the failure: msg.what keeps its
                        // default of 0 and msg.obj holds the parsed user.
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("登陆数据解析出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }
        });

        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }
    /**
     * 第三方登录-用户名试登陆
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void thirdLoginWithUserName(final Context context, final Handler handler, final Map<String, Object> requestParams) {
        // Posts to the same endpoint as thirdLogin but through the factory and without an
        // authorization header, and applies login's user-name fallback. An unrecognised code only
        // shows a toast, and failures go through the inherited onFailure.
        String url = getApiUrl(R.string.third_login_url);
        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.clearHeaders();
        requestHeaders.addHeader("productType", "android");
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setTag("登录失败! 系统发生错误");
        requestHeaders.setListener(new GrisResponseHandler(context, 0, ContextHolder.getString2(R.string.logging)) {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {
                    LoginUser user = LoginUser.parse(responseEntity.getData().toString());
                    Message msg = new Message();
                    if (user.getLoginUserName() == null || "".equals(user.getLoginUserName())) {
                        user.setYhmc(String.valueOf(requestParams.get("userName")));
                    }
                    msg.obj = user;

                    if (user.getCode() == 1) {
                        boolean isUseUrgeBillRemiand = getPrefs().getBoolean("isUseUrgeBillRemind", false);
                        Intent intent = new Intent(context, UrgeBillRemindService.class);
                        if (isUseUrgeBillRemiand) {
                            context.startService(intent);
                        } else {
                            context.stopService(intent);
                        }
                        logout();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } else if (user.getCode() == -5) {
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } else {
                        DialogUtils.showToast(context, user.getMessage());
                    }
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("登陆数据解析出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }

            @Override
            public void onFailure(RequestConfig responseEntity) {
                super.onFailure(responseEntity);
            }
        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 获取待办单据数量
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void getTodoCount(final Context context, final Handler handler,
                             final Map<String, Object> requestParams) {
        // The handler sees what=1 before the connection and what=5 after it, with what=2 carrying
        // the count in between when parsing succeeds.
        String url = getApiUrl(R.string.bill_todo_count);

        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context) {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {
                    Message msg = new Message();
                    Log.i("count", responseEntity.getData().toString());
                    // The body must be plain integer text: "12" gives 12, while "12.0" or a JSON
                    // object throws and shows the error dialog instead of a what=2 message.
                    int count = Integer.parseInt(responseEntity.getData().toString());
                    msg.what = 2;
                    msg.obj = count;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("单据待办数量获取失败");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }

            @Override
            public void onBeforeConnection(RequestConfig responseEntity) {
                // Sent before the request starts so the screen can show its own loading state.
                super.onBeforeConnection(responseEntity);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onAfterConnection(RequestConfig responseEntity) {
                // Sent whether or not the request succeeded, so the screen can always end its
                // loading state.
                super.onAfterConnection(responseEntity);
                Message msg = new Message();
                msg.what = 5;
                handler.sendMessage(msg);
            }
        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 获取单据列表
     *
     * @param context
     * @param requestParams
     * @param handler
     */
    public void getTodoList(final Context context, final Handler handler,
                            final Map<String, Object> requestParams) {
        // Same message sequence as getTodoCount, with what=2 carrying the parsed BillList.
        String url = getApiUrl(R.string.todolist_url);
        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context) {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {
                    Message msg = new Message();
                    Log.i("bill", responseEntity.getData().toString());
                    BillList billList = BillList.parse(responseEntity
                            .getData().toString());
                    msg.what = 2;
                    msg.obj = billList;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("单据列表数据解析出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }

            @Override
            public void onBeforeConnection(RequestConfig responseEntity) {
                super.onBeforeConnection(responseEntity);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onAfterConnection(RequestConfig responseEntity) {
                super.onAfterConnection(responseEntity);
                Message msg = new Message();
                msg.what = 5;
                handler.sendMessage(msg);
            }
        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 获取单据明细
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void getBillDetail(final Context context, final Handler handler,
                              final Map<String, Object> requestParams, boolean isQuery, final int showBilltype) {
        // showBilltype 1 selects the account-bill endpoint; every other value uses the normal
        // bill-detail endpoint. isQuery is passed on unchanged to GrisResponseHandler.
        String url;
        if (showBilltype == 1) {     // 科目
            url = getApiUrl(R.string.account_bill_detail_url);
        } else {
            url = getApiUrl(R.string.bill_detail_url);
        }
        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context, isQuery, 0, "正在加载单据...") {

            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {
                    // Logged through log4j at debug level, so it appears only where log4j is
                    // configured, for example by initLogger.
                    logger.debug(responseEntity.getData().toString());
                    BillDetail billDetail = BillDetail.parse(responseEntity.getData().toString());

                    Message msg = new Message();
                    msg.obj = billDetail;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("单据明细数据解析出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }
        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 获得流程轨迹
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void getProcessLocus(final Context context, final Handler handler,
                                final Map<String, Object> requestParams) {
        // what=2 carries the parsed BillLocusList; a parse error shows a dialog and sends nothing.
        String url = getApiUrl(R.string.process_locus_url);
        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "正在加载单据流程轨迹...") {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {
                    Log.d("ProcessLocus", responseEntity.getData().toString());
                    BillLocusList locusList = BillLocusList.parse(responseEntity.getData().toString());
                    Message msg = new Message();
                    msg.obj = locusList;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("流程轨迹列表数据解析出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }
        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 不带分页的已办列表
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void getDoneList(final Context context, final Handler handler,
                            final Map<String, Object> requestParams) {
        // Same message sequence as getTodoList (1, then 2 with a BillList, then 5) against the
        // done-list endpoint.
        String url = getApiUrl(R.string.donelist_url);

        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context) {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {
                    Message msg = new Message();
                    BillList billList = BillList.parse(responseEntity
                            .getData().toString());
                    Log.i("gris", responseEntity.getData().toString());
                    msg.what = 2;
                    msg.obj = billList;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("已办列表数据解析出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }

            @Override
            public void onBeforeConnection(RequestConfig responseEntity) {
                super.onBeforeConnection(responseEntity);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onAfterConnection(RequestConfig responseEntity) {
                super.onAfterConnection(responseEntity);
                Message msg = new Message();
                msg.what = 5;
                handler.sendMessage(msg);
            }
        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * @param context
     * @param ecpKey
     */
    public void getEcpInfo(final Context context, String ecpKey, HttpCallback callback) {
        // The ecpKey is wrapped in a JSONObject and parsed back into a plain Map because
        // HttpHelper.post takes a Map; the reply is decoded as ModelResponse and handed to the
        // callback instead of a Handler.
        String url = getApiUrl(R.string.get_ecp_xtcs);
        Type type = new TypeToken<ModelResponse>() {
        }.getType();
        JSONObject jo = new JSONObject();
        jo.put("ecpKey", ecpKey);
        String json = jo.toJSONString();
        Map<String, Object> map = JSONObject.parseObject(json, Map.class);
        HttpHelper.post(url, context, map, "正在操作...", 0, type, "application/json", callback);
    }


    /**
     * @param context
     * @param handler
     * @param requestParams
     */
    public void getCopySendPersonList(final Context context, final Handler handler,
                                      final Map<String, Object> requestParams) {
        // what=2 carries the parsed CopySendPersonList; a parse error shows a dialog and sends
        // nothing.
        String url = getApiUrl(R.string.get_copy_send_Person);

        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "正在加载...") {

            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {
                    Message msg = new Message();
                    Log.i("gris", responseEntity.getData().toString());
                    CopySendPersonList copySendPersonList = CopySendPersonList.parse(responseEntity
                            .getData().toString());
                    msg.obj = copySendPersonList;
                    msg.what = 2;
                    handler.sendMessage(msg);

                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("获取抄送人出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }

        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 检查是否需要提交
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void validatePostInfo(final Context context, final Handler handler,
                                 final Map<String, Object> requestParams) {
        // what=2 carries the parsed ValidatePostInfo, which the caller checks before pushing a
        // bill.
        String url = getApiUrl(R.string.bill_validate_postInfo);

        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "正在加载流程信息...") {

            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {
                    Message msg = new Message();
                    Log.i("gris", responseEntity.getData().toString());
                    ValidatePostInfo validatePostInfo = ValidatePostInfo.parse(responseEntity
                            .getData().toString());
                    msg.obj = validatePostInfo;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("流程审批信息数据解析出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }


        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 发送流程到下一个流程
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void pushNewBill(final Context context, final Handler handler,
                            final Map<String, Object> requestParams) {
        // what=2 carries the parsed PushBillResult.
        String url = getApiUrl(R.string.push_new_bill);


        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "正在推送单据到下一流程...") {


            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {
                    Message msg = new Message();
                    Log.i("gris", responseEntity.getData().toString());
                    PushBillResult pushBillResult = PushBillResult.parse(responseEntity
                            .getData().toString());
                    msg.obj = pushBillResult;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("信息数据解析出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }

        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * @param context
     * @param handler
     * @param requestParams
     */
    public void getPostOperator(final Context context, final Handler handler,
                                final Map<String, Object> requestParams) {
        // what=2 carries the parsed OperatorList; the reply string is parsed once into that
        // object.
        String url = getApiUrl(R.string.get_post_operator);


        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "正在获取岗位接收人...") {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {
                    Message msg = new Message();
                    Log.i("gris", responseEntity.getData().toString());
                    String json = responseEntity.getData().toString();
                    OperatorList operatorList = OperatorList.parse(responseEntity
                            .getData().toString());
                    msg.obj = operatorList;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("信息数据解析出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }
        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * Sends an empty parameter map, so the result depends only on the authorization header; what=2
     * carries the UnitList.
     */
    public void getUnitList(final Context context,
                            final Handler handler) {
        String url = getApiUrl(R.string.process_unit_list_url);
        Map<String, Object> requestParams = new HashMap<String, Object>();

        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "正在加载单位数据...") {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {
                    UnitList unitList = UnitList.parse(responseEntity.getData().toString());
                    Log.i("gris", "unit :" + responseEntity.getData().toString());
                    Message msg = new Message();
                    msg.obj = unitList;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("单位数据解析出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }
        });

        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();

    }

    /**
     * what=2 carries the parsed PostInfoList.
     */
    public void getPostIntoList(final Context context,
                                final Handler handler, final Map<String, Object> requestParams) {
        String url = getApiUrl(R.string.process_post_into_url);


        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "正在加载岗位数据...") {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {
                    PostInfoList pL = PostInfoList.parse(responseEntity.getData().toString());
                    Log.i("gris", responseEntity.getData().toString());
                    Message msg = new Message();
                    msg.obj = pL;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("岗位数据解析出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }
        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 检测是否可以额外处理
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void canExtraPass(final Context context, final Handler handler,
                             final Map<String, Object> requestParams) {
        // The handler receives only the "code" field of the JSON reply, as a string, in msg.obj
        // with what=2; a reply that is not a JSON object shows the error dialog.
        String url = getApiUrl(R.string.can_extra_pass_url);

        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "加载中...") {

            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {
                    JSONObject json = JSONObject.parseObject(responseEntity.getData().toString());

                    String code = json.getString("code");
                    Log.i("gris", responseEntity.getData().toString());
                    Message msg = new Message();
                    msg.obj = code;
                    msg.what = 2;
                    handler.sendMessage(msg);

                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("数据解析出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }

        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();

    }

    /**
     * 检测是否可以合作处理
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void canCooperatePass(final Context context, final Handler handler, final Map<String, Object> requestParams) {
        // Same shape as canExtraPass: what=2 with the reply's "code" field as a string.
        String url = getApiUrl(R.string.can_cooperate_pass_url);


        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "加载中...") {

            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {
                    JSONObject json = JSONObject.parseObject(responseEntity.getData().toString());

                    String code = json.getString("code");
                    Log.i("gris", responseEntity.getData().toString());
                    Message msg = new Message();
                    msg.obj = code;
                    msg.what = 2;
                    handler.sendMessage(msg);

                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("数据解析出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }
        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();

    }

    /**
     * 查询额外处理岗位
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void getExtraCooperatePostList(final Context context, final Handler handler, final Map<String, Object> requestParams) {
        // Parsing into a JSONArray and serialising it again checks that the reply is an array; the
        // handler receives a JSON string, not objects, and any other reply shows the error dialog.
        String url = getApiUrl(R.string.extra_cooperate_post_list_url);


        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context) {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                Message msg = new Message();
                try {
                    Log.d("getPostList", responseEntity.getData().toString());
                    JSONArray jsonArray = JSONArray.parseArray(responseEntity.getData().toString());
                    msg.obj = jsonArray.toJSONString();
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("获取岗位列表出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }

        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 查询额外操作员
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void getExtraCooperateOperatorList(final Context context, final Handler handler, final Map<String, Object> requestParams) {
        // Same shape as getExtraCooperatePostList: what=2 with the operator array re-serialised as
        // a JSON string.
        String url = getApiUrl(R.string.extra_cooperate_operator_list_url);


        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context) {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                Message msg = new Message();
                try {
                    Log.d("getOperrationList", responseEntity.getData().toString());
                    JSONArray jsonArray = JSONArray.parseArray(responseEntity.getData().toString());
                    msg.obj = jsonArray.toJSONString();
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("获取操作员列表出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }


        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 获取单位列表
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void getCompanyList(final Context context, final Handler handler, final Map<String, Object> requestParams) {
        // Same shape again: what=2 with the company array as a JSON string.
        String url = getApiUrl(R.string.get_company_list_url);


        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context) {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                Message msg = new Message();
                try {
                    Log.d("getOperrationList", responseEntity.getData().toString());
                    JSONArray jsonArray = JSONArray.parseArray(responseEntity.getData().toString());
                    msg.obj = jsonArray.toJSONString();
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("获取单位列表出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }


        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * what=2 carries the "code" field of the reply as a string.
     */
    public void passExtraBill(final Context context,
                              final Handler handler, final Map<String, Object> requestParams) {
        String url = getApiUrl(R.string.pass_extra_url);

        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "传递中...") {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                Message msg = new Message();
                try {
                    Log.d("processExtraBill", responseEntity.getData().toString());
                    JSONObject json = JSONObject.parseObject(responseEntity.getData().toString());
                    String code = json.getString("code");
                    msg.obj = code;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("单据审批出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }

        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 传递合作处理
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void passCooperateBill(final Context context,
                                  final Handler handler, final Map<String, Object> requestParams) {
        // Same shape as passExtraBill against the cooperate endpoint.
        String url = getApiUrl(R.string.pass_cooperate_url);


        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "传递中...") {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                Message msg = new Message();
                try {

                    Log.d("processCooperateBill", responseEntity.getData().toString());
                    JSONObject json = JSONObject.parseObject(responseEntity.getData().toString());
                    String code = json.getString("code");
                    msg.obj = code;
                    msg.what = 2;
                    handler.sendMessage(msg);

                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("单据审批出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }
        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 检测合作处理是否完成
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void checkIsCooperate(final Context context,
                                 final Handler handler, final Map<String, Object> requestParams) {
        // what=2 carries the reply mapped onto CheckCooperateBean by fastjson; a failed request
        // sends what=3 with the request's tag in msg.obj.
        String url = getApiUrl(R.string.check_is_cooperate_url);


        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "传递中...") {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                Message msg = new Message();
                try {
                    Log.d("checkIsCooperateConfirm", responseEntity.getData().toString());
                    String json = responseEntity.getData().toString();
                    Log.e("checkIsCooperateConfirm", "onSuccess: " + json);
                    CheckCooperateBean cooperateBean = JSONObject.parseObject(json, CheckCooperateBean.class);
                    msg.obj = cooperateBean;
                    msg.what = 2;
                    handler.sendMessage(msg);

                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("单据审批出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }

            @Override
            public void onFailure(RequestConfig responseEntity) {
                super.onFailure(responseEntity);
                Message msg = new Message();
                msg.what = 3;
                // The tag is whatever text was set on the request; this call sets none itself, so
                // it carries any tag the factory supplied.
                msg.obj = responseEntity.getTag();
                handler.sendMessage(msg);
            }
        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 完成合作处理
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void finishCooperate(final Context context,
                                final Handler handler, final Map<String, Object> requestParams) {
        // what=2 carries the "code" field of the reply as a string.
        String url = getApiUrl(R.string.finish_cooperate_url);

        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "传递中...") {


            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                Message msg = new Message();
                try {

                    Log.d("finishCooperate", responseEntity.getData().toString());
                    String json = responseEntity.getData().toString();
                    Log.e("finishCooperate", "onSuccess: -----------" + json);
                    JSONObject json1 = JSONObject.parseObject(json);
                    String code = json1.getString("code");
                    msg.obj = code;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("单据审批出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }
        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 订阅出错时显示异常堆栈，确认后结束进程
     *
     * @param context
     * @return
     */
    private Consumer<Throwable> createErrorHandler(final Context context) {
        // Builds the subscriber error consumer used by processBill. The text is the throwable's
        // message followed directly by every stack frame, each ending in a newline; a message
        // "timeout" with two frames gives "timeout" + frame1 + "\n" + frame2 + "\n", with no break
        // after the message, and a null message appears as "null".
        Consumer<Throwable> consumer = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handle(throwable);
            }

            public void handle (Throwable throwable) throws Exception{
                StackTraceElement[] stackTrace = throwable.getStackTrace();
                StringBuffer buffer = new StringBuffer();
                buffer.append(throwable.getMessage());
                for (int i=0; i< stackTrace.length; i++) {
                    buffer.append(stackTrace[i].toString()).append("\n");
                }

                showOperationError(buffer.toString(),context);
            }
        };
        return consumer;
    }

    /**
     * Shows the error dialog, and once the user dismisses it through the callback the whole
     * process is killed, so nothing after this call can count on the app staying alive.
     */
    private void showOperationError(String stackTrace, Context context) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setMessage("操作失败，请点击箭头查看更多信息");
        errorInfo.setStackTrace(stackTrace);
        DialogUtils.showErrorInfoWithCallback(context, errorInfo, new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * Passing null key and trust managers makes SSLContext use the platform defaults. Any failure
     * is swallowed and null is returned, so callers must handle a null factory.
     */
    public SSLSocketFactory createTrustSocketFactory() {
        SSLSocketFactory ssf = null;
        try {
            // 使用系统默认的证书校验
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());

            ssf = sc.getSocketFactory();
        } catch (Exception ex) {
        }
        return ssf;
    }

    /**
     * 信任所有证书
     */
    public class TrustAllManager implements X509TrustManager {
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }
    }

    /**
     * Compared by processBill and adjustUrl, ignoring case, to choose how requests are built.
     */
    public static final String LM_APP_FLAG = "vendorApp";

    /**
     * 处理单据并传递
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void processBill(final Context context, final Handler handler,
                            final Map<String, Object> requestParams) {
        // With partnerApp or vendorApp the form-posting HttpExecutor path in oldProcessBill is
        // used; any other value goes through the Retrofit service below.
        if (LM_APP_FLAG.equalsIgnoreCase("partnerApp") || LM_APP_FLAG.equalsIgnoreCase("vendorApp")) {
            oldProcessBill(context, handler, requestParams);
            return;
        }

        // 提示正在提交
        io.reactivex.Observable.just("正在提交，请稍等").subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            // Observed on the main thread, so the toast is shown there even when processBill is
            // called from another thread.
            @Override
            public void accept(String mess) throws Exception {
                Toast.makeText(context, mess, Toast.LENGTH_LONG).show();
            }
        });

        // 空值替换为空串后转成json请求体
        for (String key : requestParams.keySet()) {
            // Nulls are replaced in the caller's own map. Putting a new value for an existing key
            // does not change the map's structure, so iterating keySet here does not throw;
            // fastjson drops null values when serialising, so the replacement keeps every key in
            // the JSON as "".
            if (requestParams.get(key) == null) {
                requestParams.put(key, "");
            }
        }
        // The JSON body is built on every call but only sent when the flag is independence;
        // otherwise the map itself is passed to the service.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), com.alibaba.fastjson.JSONObject.toJSONString(requestParams));

        (LM_APP_FLAG.equalsIgnoreCase("independence") ? movieService.processBill(requestBody) : movieService.processBill(requestParams))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject entity) throws Exception {
                // A null reply ends the call silently, so the handler receives nothing.
                if (entity == null) {
                   return;
                }

                Message msg = new Message();
                try {
                    Log.d("processBill", entity.toString());
                    // On success what=2 carries the ProcessComplete; network and subscriber errors
                    // go to createErrorHandler, whose dialog ends the process.
                    ProcessComplete pc = ProcessComplete.parse(entity.toString());

                    msg.obj = pc;
                    msg.what = 2;
                    handler.sendMessage(msg);

                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("单据审批出错");
                    errorInfo.setStackTrace(entity.toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }
        }, createErrorHandler(context));
    }

    /**
     * Posts the approval form to bill_process_url through HttpExecutor with a retry count of 1;
     * what=2 carries the ProcessComplete and parse errors show a dialog.
     */
    private void oldProcessBill(final Context context, final Handler handler,
                                 final Map<String, Object> requestParams) {
        String url = getApiUrl(R.string.bill_process_url);
        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        // Mode 1 posts multipart, so the signature stream and voice file reach the server.
        requestHeaders.setRetryCount(1);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "传递中...") {


            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                Message msg = new Message();
                try {

                    Log.d("processBill", responseEntity.getData().toString());
                    ProcessComplete pc = ProcessComplete.parse(responseEntity
                            .getData().toString());
                    msg.obj = pc;
                    msg.what = 2;
                    handler.sendMessage(msg);

                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("单据审批出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }
        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * 获取单据太门户平台
     *
     * @param context
     * @param handler       接收返回结果
     * @param requestParams http post 的相关key-value
     */
    public void getBillForCentralApproval(final Context context, final Handler handler,
                                          final Map<String, Object> requestParams) {
        // Posts to the same endpoint as oldProcessBill, but with retry count 2 and no
        // ErrorInfoResponseHandler. Every callback sends exactly one message: what=2 with the
        // parsed result (handle code "0" when the reply can't be read), or what=3 with a result
        // whose handle code is "0" (failure).
        String url = getApiUrl(R.string.bill_process_url);
        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setRetryCount(2);
        requestHeaders.setListener(new GrisResponseHandler(context) {
            // A single field shared by both callbacks; each callback replaces it before sending,
            // so the handler always receives the object built for that outcome.
            BillCentralApprovalResult result = null;

            @Override
            public void onSuccess(RequestConfig requestConfig) {
                super.onSuccess(requestConfig);
                Message msg = new Message();
                try {
                    Log.d("BillForCentralApproval", requestConfig.getData().toString());

                    result = BillCentralApprovalResult.parse(requestConfig.getData().toString());
                    msg.what = 2;
                } catch (Exception ex) {
                    result = new BillCentralApprovalResult();
                    result.setHandleCode("0");
                    result.setHandleResultMsg(ex.getMessage());
                    result.setHandleStackTrace(ExceptionUtils.getStackTraceString(ex));
                    msg.what = 3;
                }
                msg.obj = result;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(RequestConfig requestConfig) {
                super.onFailure(requestConfig);
                Message msg = new Message();
                msg.what = 3;

                result = new BillCentralApprovalResult();
                result.setHandleCode("0");
                result.setHandleResultMsg(requestConfig.getTag());
                // The request's error is wrapped in a new Exception so the stored stack trace
                // shows it as the cause.
                result.setHandleStackTrace(ExceptionUtils.getStackTraceString(new Exception(requestConfig.getError())));
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
        // Run without ErrorInfoResponseHandler, so every outcome reaches the handler through the
        // listener above.
        new HttpExecutor(context, requestHeaders).execute();
    }

    /**
     * 催办或撤回流程单据
     *
     * @param context
     * @param handler
     * @param requestParams
     * @param typeNum 0 : 催办 1 ： 撤回
     */
    public void urgeOrRebackBill(final Context context, final Handler handler,
                                 final Map<String, Object> requestParams, final int typeNum) {
        // typeNum 0 selects the urge endpoint and 1 the reback endpoint; any other value leaves
        // the URL null.
        String url = null;
        if (typeNum == 0) {
            url = getApiUrl(R.string.urge_bill_url);
        } else if (typeNum == 1) {
            url = getApiUrl(R.string.reback_bill_url);
        }
        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "正在处理单据,请稍候...") {


            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {
                    Log.d("gris", "urgeAndRebackBill Success：" + responseEntity.getData().toString());
                    StatusMessage result = StatusMessage.parse(responseEntity.getData().toString());
                    Message msg = new Message();
                    msg.obj = result;
                    // msg.what is typeNum itself, so the handler tells the two operations apart by
                    // 0 and 1, not by the usual 2.
                    msg.what = typeNum;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    if (typeNum == 0) {
                        errorInfo.setMessage("催办出错");
                    } else if (typeNum == 1) {
                        errorInfo.setMessage("撤回出错");
                    }
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }

            }

        });
        // No ErrorInfoResponseHandler is attached here, unlike most calls above.
        new HttpExecutor(context, requestHeaders).execute();
    }

    /**
     * 获取审批签批语音
     *
     * @param context
     * @param handler
     * @param requestParams
     * @return HttpExecutor 控制提交任务的管理
     */
    public HttpExecutor getApprovalSignVoice(final Context context, final Handler handler, final Map<String, Object> requestParams) {
        // Returns the executor without starting it, so the caller must call execute(). No
        // ErrorInfoResponseHandler is attached, and the handler receives what=2 with the raw
        // bytes, or what=3 when the download fails.
        String url = getApiUrl(R.string.approval_singn_voice_url);
        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();

        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setResponseType(3);
        requestHeaders.setListener(new GrisResponseHandler(context) {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                // The executor must deliver raw bytes for this response type; any other data type
                // makes the cast throw.
                byte[] data = (byte[])responseEntity.getData();
                Message msg = new Message();
                msg.obj = data;
                msg.what = 2;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(RequestConfig responseEntity) {
                super.onFailure(responseEntity);
                handler.sendEmptyMessage(3);
            }
        });

        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        return httpExecutor;
    }


    /**
     * 提交意见，可附带签名和语音
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void submitSuggestion(final Context context, final Handler handler,
                                 final Map<String, Object> requestParams) {
        String url = getApiUrl(R.string.suggestion_url);
        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        // false is passed as the isQuery argument that getBillDetail lets its caller choose.
        requestHeaders.setListener(new GrisResponseHandler(context, false, 0, "正在提交意见...") {

            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {

                    JSONObject jsonObj = JSONObject.parseObject(responseEntity.getData().toString());

                    Message msg = new Message();
                    String code = jsonObj.getString("code");
                    String message = jsonObj.getString("message");
                    // The server's message is shown for success and failure alike before the
                    // handler is told the outcome.
                    DialogUtils.showToast(context, message);
                    // Code "0" means success here and sends what=2; any other code sends what=3.
                    if ("0".equals(code)) {
                        msg.what = 2;
                    } else {
                        msg.what = 3;
                    }
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("提交意见出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }
        });
        // Code "0" is this call's success, which ErrorInfoResponseHandler would show as an error:
        // the executor's own text handler passes every code on.
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        httpExecutor.execute();
    }


    /**
     * 获取催办列表
     *
     * @param context
     * @param handler
     * @param requestParams
     */
    public void getUrgeBillList(final Context context, final Handler handler,
                                final Map<String, Object> requestParams) {
        // The message keeps the default what=0 and carries the parsed BillList; a parse error
        // sends nothing and shows nothing.
        String url = getApiUrl(R.string.urge_bill_list_url);
        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context) {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                try {
                    Log.d("UrgeBillList", responseEntity.getData().toString());
                    BillList list = BillList.parse(responseEntity.getData().toString());
                    Message msg = new Message();
                    msg.obj = list;
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                }

            }

        });
        new HttpExecutor(context, requestHeaders).execute();
    }

    /**
     * 更新催办单据列表
     *
     * @param context
     * @param requestParams
     */
    public void updateUrgeBill(final Context context,
                               final Map<String, Object> requestParams) {
        // Nothing is reported back to the caller; the reply is only logged before the base handler
        // runs.
        String url = getApiUrl(R.string.update_urge_bill_url);
        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.addAuthorizationHeader();
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context) {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                Log.d("updateUrgeBill", responseEntity.getData().toString());
                super.onSuccess(responseEntity);
            }

        });
        new HttpExecutor(context, requestHeaders).execute();

    }

    /**
     * 验证手机和验证码是否比对成功
     *
     * @param context
     * @param domainAccountSuffix
     * @param domainAccount
     * @param code
     * @param successCallback
     * @param errorCallback
     */
    public void checkPhoneCode(Context context, String domainAccountSuffix, String domainAccount
            , String code, final Consumer<String> successCallback, final Consumer<String> errorCallback) throws Exception {
        // The address comes straight from a string resource, not getApiUrl, so it ignores the
        // selected server, and no authorization header is added.
        String getURL = this.getResources().getString(R.string.a_syrotro_com_check_phone);
        // The account suffix is put into the query unencoded, so it must already be URL-safe.
        String theUrl = adjustUrl(String.format("%s?DomainAccountSuffix=%s", String.format("%s", getURL), domainAccountSuffix));
        // Account and code are each encrypted with RsaEncryptor and then URL-encoded so the
        // encrypted text keeps its characters in a query string.
        String authCode = RsaEncryptor.encrypt(domainAccount);
        String verifyCode = RsaEncryptor.encrypt(code);

        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("DomainAccount", java.net.URLEncoder.encode(authCode, "utf-8"));
        requestParams.put("Code", java.net.URLEncoder.encode(verifyCode, "utf-8"));

        // The two values are appended as query parameters; HashMap iteration order is not defined,
        // so DomainAccount and Code can appear in either order after the suffix.
        for (String key : requestParams.keySet()) {
            theUrl += "&" + key + '=' + requestParams.get(key);
        }

        // The map is emptied after its values moved into the URL, so they are not sent a second
        // time as request parameters.
        requestParams.clear();

        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.setUrl(theUrl);
        requestHeaders.setRetryCount(1);
        requestHeaders.setParams(requestParams);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "正在处理，请稍候") {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                // The result is dispatched before the base handler's onSuccess runs, and reaches
                // the callback on the main thread.
                dispatchResult(responseEntity.getData().toString(), successCallback);
                super.onSuccess(responseEntity);
            }

            @Override
            public void onFailure(RequestConfig responseEntity) {
                // The error text falls back in order: the response data, then the error's
                // toString, then the fixed "service failed" text.
                Object log = responseEntity.getData();
                if (log == null) {
                    log = "服务访问失败";
                    if (responseEntity.getError() != null) {
                        Throwable t = responseEntity.getError();
                        log = t.toString();
                    }
                }
                dispatchResult(log.toString(), errorCallback);
                super.onFailure(responseEntity);
            }
        });
        new HttpExecutor(context, requestHeaders).execute();


    }


    /**
     * 发送短信验证码
     *
     * @param context
     * @param domainAccount
     * @param successCallback
     * @param errorCallback
     */
    public void sendSmsCode(Context context, String domainAccount, final Consumer<String> successCallback, final Consumer<String> errorCallback) throws Exception {

        // The account joined with a random UUID by "@" makes every request key unique, even for
        // repeated requests from the same account.
        String requestKey = String.format("%s@%s", domainAccount, UUID.randomUUID().toString());
        String encryptString = RsaEncryptor.encrypt(requestKey);

        String smsCode = URLEncoder.encode(encryptString, "utf-8");

        String sendMSM = this.getResources().getString(R.string.a_syrotro_com_send_msm);
        // DTime carries the current time in milliseconds, so each request URL differs.
        String theUrl = adjustUrl(String.format("%s?DTime=%d&DomainAccount=%s", String.format("%s", sendMSM), System.currentTimeMillis(), smsCode));


        HashMap<String, Object> prms = new HashMap<String, Object>();
        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.setUrl(theUrl);
        requestHeaders.setRetryCount(2);
        requestHeaders.setParams(prms);
        requestHeaders.setListener(new GrisResponseHandler(context) {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                String result = responseEntity.getData().toString();
                // Scans every response header for the session cookie so its value can be returned
                // with the body.
                for (Header header : responseEntity.getResponseHeaders()) {
                    Log.i("doSendYgchangePwdMSM", String.format("header:%s", header.getName()));
                    if (header.getName().equals("Set-Cookie")) {
                        String setCookie = header.getValue();
                        // The first check ignores case but the per-part check is case-sensitive,
                        // so only parts spelled exactly SessID are used.
                        if (setCookie.toLowerCase().contains("SessID".toLowerCase())) {
                            String[] cookies = setCookie.split(";");
                            for (String cookie : cookies) {
                                if (cookie.indexOf("SessID") != -1) {
                                    // For a body "ok" and a header "SessID=abc; Path=/", the part
                                    // "SessID=abc" adds ",abc", so the callback receives "ok,abc";
                                    // changePwdSubmit later needs that value.
                                    result = result + "," + cookie.split("=")[1];             // 把sessionid 跟短信短信一起返回出去
                                }
                            }
                        }

                    }
                }

                dispatchResult(result, successCallback);
                super.onSuccess(responseEntity);
            }

            @Override
            public void onFailure(RequestConfig responseEntity) {
                Object log = responseEntity.getData();
                if (log == null) {
                    log = "服务访问失败";
                    if (responseEntity.getError() != null) {
                        Throwable t = responseEntity.getError();
                        log = t.toString();
                    }
                }
                dispatchResult(log.toString(), errorCallback);
                super.onFailure(responseEntity);
            }
        });
        new HttpExecutor(context, requestHeaders).execute();

    }

    // 预留的地址处理，目前原样返回
    private String adjustUrl(String url) {
        if (LM_APP_FLAG.equalsIgnoreCase("vendroApp")) {
        }
        return url;
    }


    /**
     * 提交交新密码
     *
     * @param context
     * @param newPwd
     * @param verifyCode
     * @param sessionID
     * @param successCallback
     * @param errorCallback
     * @throws Exception
     */
    public void changePwdSubmit(Context context, String newPwd, String verifyCode, String sessionID, final Consumer<String> successCallback, final Consumer<String> errorCallback) throws Exception {
        // The new password and SMS code are encrypted with RsaEncryptor, URL-encoded and sent in
        // the query string of the change-password address from resources.
        String pwd = RsaEncryptor.encrypt(newPwd);
        String vCode = RsaEncryptor.encrypt(verifyCode);

        String password = URLEncoder.encode(pwd, "utf-8");
        String verifiedCode = URLEncoder.encode(vCode, "utf-8");
        String changePwd = this.getResources().getString(R.string.a_syrotro_com_pwd_chg_submit);
        String theUrl = adjustUrl(String.format("%s?Password=%s&SmsCode=%s", String.format("%s", changePwd), password, verifiedCode));


        HashMap<String, Object> prms = new HashMap<String, Object>();
        RequestHeaders requestHeaders = RequestParamsFactory.create();
        requestHeaders.setUrl(theUrl);
        requestHeaders.setRetryCount(1);
        requestHeaders.setParams(prms);
        // sessionID is the value sendSmsCode appended after the comma; sending it back as the
        // SessID cookie ties this request to that SMS session.
        requestHeaders.addHeader("Cookie", "SessID=" + sessionID);
        requestHeaders.setListener(new GrisResponseHandler(context, 0, "正在提交,请稍候") {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                dispatchResult(responseEntity.getData().toString(), successCallback);
                super.onSuccess(responseEntity);
            }

            @Override
            public void onFailure(RequestConfig responseEntity) {
                Object log = responseEntity.getData();
                if (log == null) {
                    log = "服务访问失败";
                    if (responseEntity.getError() != null) {
                        Throwable t = responseEntity.getError();
                        log = t.toString();
                    }
                }
                dispatchResult(log.toString(), errorCallback);
                super.onFailure(responseEntity);
            }
        });
        new HttpExecutor(context, requestHeaders).execute();
    }

    /**
     * Uses the string resource directly rather than getApiUrl, so the selected server does not
     * apply, and passes fixed credentials to HttpHelper.getWithCredentials. The encrypted value is
     * sent as encryptedString with an empty device field, and the reply is decoded as
     * SLModelResponse.
     */
    public void getSlUserName(final Context context, String mac, HttpCallback callback) {
        String url = getString(R.string.sl_get_user_name);
        Type type = new TypeToken<SLModelResponse>() {}.getType();
        JSONObject jo = new JSONObject();
        jo.put("encryptedString", mac);
        jo.put("device", "");
        String json = jo.toJSONString();
        Map<String, Object> map = JSONObject.parseObject(json, Map.class);
        HttpHelper.getWithCredentials(url, context, map, "正在获取用户信息...", 0, "operator", "YOUR_PASSWORD", type, "application/json", callback);
    }

    /**
     * Same flow as thirdLogin against its own endpoint, but without the authorization header, the
     * URL toast or the user-name fallback; an unrecognised code only shows a toast and sends
     * nothing.
     */
    public void loginFor4A(final Context context, final Handler handler, final Map<String, Object> requestParams) {
        String url = getApiUrl(R.string.ecp_user_list_by_third_user_servlet2);
        RequestHeaders requestHeaders = new RequestHeaders();
        requestHeaders.clearHeaders();
        requestHeaders.addHeader("productType", "android");
        requestHeaders.setUrl(url);
        requestHeaders.setParams(requestParams);
        requestHeaders.setTag("登录失败! 系统发生错误");
        requestHeaders.setListener(new GrisResponseHandler(context, 0, ContextHolder.getString2(R.string.logging)) {
            @Override
            public void onSuccess(RequestConfig responseEntity) {
                super.onSuccess(responseEntity);
                Log.d("login4AForSL", responseEntity.getData().toString());
                try {
                    LoginUser user = LoginUser.parse(responseEntity.getData().toString());
                    Message msg = new Message();
                    msg.obj = user;

                    if (user.getCode() == 1) {
                        boolean isUseUrgeBillRemiand = getPrefs().getBoolean("isUseUrgeBillRemind", false);
                        Intent intent = new Intent(context, UrgeBillRemindService.class);
                        if (isUseUrgeBillRemiand) {
                            context.startService(intent);
                        } else {
                            context.stopService(intent);
                        }
                        logout();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } else if (user.getCode() == -5) {
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } else {
                        DialogUtils.showToast(context, user.getMessage());
                    }
                } catch (Exception ex) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setMessage("登陆数据解析出错");
                    errorInfo.setStackTrace(responseEntity.getData().toString() + "\n" + ExceptionUtils.getStackTraceString(ex));
                    DialogUtils.showErrorInfo(context, errorInfo);
                }
            }
        });
        HttpExecutor httpExecutor = new HttpExecutor(context, requestHeaders);
        ErrorInfoResponseHandler errorHandler = new ErrorInfoResponseHandler(requestHeaders, context);
        httpExecutor.setResponseHandler(errorHandler);
        httpExecutor.execute();
    }

    /**
     * The argument names map onto different keys: dwdm is sent as activityId, bh as postid, id as
     * gid and lsh as ywid. The reply is decoded as ModelResponse of ModelIncontrolstdInfo and
     * handed to the callback.
     */
    public void getIncontrolstdInfo(String dwdm, String bh, String id, String lsh, Context context, HttpCallback callback) {
        String url = getApiUrl(R.string.appv3_incontrolstd_info_servlet);
        Map<String, Object> parms = new HashMap<>();
        parms.put("activityId", dwdm);
        parms.put("postid", bh);
        parms.put("gid", id);
        parms.put("ywid", lsh);
        Type type = new TypeToken<ModelResponse<ModelIncontrolstdInfo>>() {}.getType();
        HttpHelper.get(url, context, parms, "正在加载...", 0, type, callback);
    }

    /**
     * Copies five fields of the model into a JSON object, turns it into a Map for
     * HttpHelper.getWithTag, and decodes the reply as a plain ModelResponse.
     */
    public void saveIncontrolstdInfo(ModelIncontrolstdInfo model, Context context, HttpCallback callback) {
        String url = getApiUrl(R.string.appv3_incontrolstd_save_servlet);
        Type type = new TypeToken<ModelResponse>() {}.getType();
        JSONObject jo = new JSONObject();
        jo.put("ywid", model.getYwid());
        jo.put("activityId", model.getActivityId());
        jo.put("billid", model.getBillid());
        jo.put("postid", model.getPostId());
        jo.put("context", model.getContext());
        String json = jo.toJSONString();
        Map<String, Object> map = JSONObject.parseObject(json, Map.class);
        HttpHelper.getWithTag(url, context, map, "正在操作...", 0, type, "application/json", callback);
    }

    /**
     * Emits the value once and calls the callback on the main thread, whatever thread the executor
     * reported from. No error consumer is given, so an exception thrown by the callback goes to
     * RxJava's global error handler.
     */
    private <T> void dispatchResult(T log, Consumer<T> callback) {
        io.reactivex.Observable.just(log).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }
}
