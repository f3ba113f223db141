/*
 * A single process-wide object connects the game to a channel SDK: it starts up, logs in, pays,
 * exits, and forwards the Application and Activity lifecycle callbacks. Most Application callbacks
 * go to an ApplicationDelegate and then to IApplicationListener instances built by class name from
 * meta-data. Most Activity callbacks go to the native delegate and then to the plugin delegate,
 * unless ChannelActivityHelper reports that callback point as injected. Game-facing calls made off
 * the main thread are posted to it. Results come back through the on*Result and on*Response
 * methods, which pass them to every registered IFusionSDKListener. Init waits until a listener
 * exists, and an event receiver chains the configure request, the upgrade check and the final
 * ready call.
 */
package com.galsavan.android.fusion;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.facebook.soloader.SoLoader;
import com.galsavan.android.common.ChannelActivityHelper;
import com.galsavan.android.common.HashMapParcelable;
import com.galsavan.android.common.LogUtil;
import com.galsavan.android.common.MainThreadChecker;
import com.galsavan.android.common.Numeric;
import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.common.network.NetworkListener;
import com.galsavan.android.event.EventPublisher;
import com.galsavan.android.event.EventSubscribe;
import com.galsavan.android.fusion.lifecycle.ApplicationDelegate;
import com.galsavan.android.fusion.delegate.FusionActivityDelegate;
import com.galsavan.android.fusion.delegate.NativeActivityDelegate;
import com.galsavan.android.fusion.network.NetworkRequester;
import com.galsavan.android.fusion.network.model.UserInfo;
import com.galsavan.android.fusion.network.model.ZoneInfo;
import com.galsavan.android.fusion.network.request.AuthRequest;
import com.galsavan.android.fusion.network.request.ConfigureRequest;
import com.galsavan.android.fusion.open.helper.FusionPluginPayHelper;
import com.galsavan.android.fusion.open.helper.FusionPluginUserHelper;
import com.galsavan.android.fusion.open.iface.IActivityCallback;
import com.galsavan.android.fusion.open.iface.IApplicationListener;
import com.galsavan.android.fusion.open.iface.IFusionSDKListener;
import com.galsavan.android.fusion.open.network.SequenceNumber;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;
import com.galsavan.android.fusion.open.parameters.FusionParameters;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.galsavan.android.fusion.open.response.InitResponse;
import com.galsavan.android.fusion.open.utils.FusionAider;
import com.galsavan.android.fusion.open.utils.FusionTools;
import com.galsavan.android.fusion.options.AssistActivity;
import com.galsavan.android.fusion.plugin.PluginFactory;
import com.galsavan.android.stat.StatReporter;
import com.galsavan.android.utils.LazyDevice;
import com.sydevo.android.database.DatabaseManager;
import com.sydevo.android.netcore.NetcoreClient;
import com.sydevo.android.upgrade.UpgradeHelper;
import com.sydevo.android.utils.ActivityTracker;
import com.sydevo.android.utils.ApplicationContextHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * There is only one instance. The constructor is private, and getInstance returns the instance
 * held in InstanceHolder.
 */
public class FusionSDK {

    private static final String TAG = FusionSDK.class.getSimpleName();
    /**
     * Receives the Application callbacks (attach, create, configuration, memory, terminate). It
     * always runs before the application listeners.
     */
    private final ApplicationDelegate appHelper = new ApplicationDelegate();
    /**
     * The constructor also registers this as ChannelActivityHelper's bridge. It receives every
     * forwarded Activity callback, including the four that the plugin delegate never sees.
     */
    private final NativeActivityDelegate activityHelper = new NativeActivityDelegate();
    /**
     * Target of every game-facing operation (login, pay, exit, forum and so on) and of the shared
     * Activity callbacks. It is always called after activityHelper.
     */
    private final FusionActivityDelegate pluginDelegate = new FusionActivityDelegate();
    /**
     * Loaded in onAppAttachBaseContext. It is null before that, so each getter below checks for
     * null and falls back to a default.
     */
    private FusionParameters sdkParams;
    private Bundle metaData;
    private Application application;
    private Handler mainHandler;
    /**
     * Set only by startInit on the first init, so it stays null until init runs. Both getContext
     * and getMainContext return it.
     */
    private Activity context;
    /**
     * A copy of the successful init response. startInit replays it when init is called again after
     * it has completed.
     */
    private InitResponse initResponse;
    /**
     * Null until the first authorization result or logout. onLogout replaces it with a freshly
     * constructed FusionToken.
     */
    private FusionToken fusionToken;
    private String accessSdkVersionCode;
    /**
     * Filled by putOrderExtraParameter. Getters return filtered copies rather than this map.
     */
    private HashMap<String, String> orderExtraParameters;
    private HashMap<String, String> orderSignatureExtraParameters;
    /**
     * Set by doInit when init arrives before any listener. addListener clears it and runs init
     * again.
     */
    private AtomicBoolean initPending;
    /**
     * Held weakly, so a deferred init does not keep the activity alive. If it has been collected,
     * the deferred init is dropped.
     */
    private WeakReference<Activity> pendingActivity;
    /**
     * The server value from the configure response, or "" after a failed configure. Getters fall
     * back to the configured value when it is empty.
     */
    private String zoneId;
    private String zoneDesc;

    static {
        // Runs when the class is initialized, so the native methods declared below have their
        // library loaded before any instance exists.
        SoLoader.loadLibrary("fusion-jni");
    }

    /**
     * Static, so the netcore client is created and started at most once per process, whichever
     * instance path calls startNetcore.
     */
    private static AtomicBoolean netcoreStarted = new AtomicBoolean(false);
    private List<IFusionSDKListener> listeners;
    private AtomicInteger initState; /* 初始化状态  -1 初始化未调用 0 初始化中 1 初始化完成 */
    private List<IApplicationListener> applicationListeners;
    /**
     * Static switch read by the deprecated onCreate(Activity). It is false until
     * setOnCreateCompatible(true).
     */
    private static AtomicBoolean onCreateCompatible = new AtomicBoolean(false);
    /**
     * The platform plugins' helpers, set by the plugin delegate once the plugins are built; null
     * on the native channel.
     */
    private static volatile FusionPluginUserHelper userHelper;
    private static volatile FusionPluginPayHelper payHelper;

    private FusionSDK() {
        mainHandler = null;
        fusionToken = null;
        accessSdkVersionCode = "";
        orderExtraParameters = new HashMap();
        orderSignatureExtraParameters = new HashMap();
        initPending = new AtomicBoolean(false);
        pendingActivity = new WeakReference(null);
        initState = new AtomicInteger(-1);
        zoneId = null;
        zoneDesc = null;
        // Receiver for the startup event chain. Event 65281 triggers configure. Configure
        // publishes 65282, which triggers the upgrade check. Event 65283 publishes 268500737,
        // which reaches onFusionReady and the plugin delegate.
        mReceiver = new FusionEventReceiver() {
            // configure publishes this event on both success and failure, so the upgrade check
            // runs whether or not zone data arrived.
            @EventSubscribe(event = 65282)
            void onConfigureReady(String extra) {
                UpgradeHelper.checkUpgrade(context);
            }

            @EventSubscribe(event = 65283)
            void onUpgradeFinished(String extra) {
                // Republishes under the id that onFusionReady subscribes to.
                EventPublisher.getDefault().publish(268500737, "");
            }

            @EventSubscribe(event = 65281)
            void onLazyDeviceReady(String extra) {
                // Both calls use the Activity stored by init.
                FusionSDK.configure(context);
                StatReporter.reportDeviceInfo(FusionSDK.this.context, 0);
            }

            @EventSubscribe(event = 130818)
            void onLazyDeviceMiitReady(String extra) {
                // The second device report (argument 1) is sent only when the SDK version code is
                // 1018 or higher.
                if (VersionInfo.getVersionCode() >= 1018) {
                    StatReporter.reportDeviceInfo(context, 1);
                }
            }

            @EventSubscribe(event = 268500737)
            void onFusionReady(String extra) {
                Log.i(TAG, "# >>> [F] Fusion ready");
                // Posting runs the plugin delegate's ready call on the main looper, whatever
                // thread published the event.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pluginDelegate.onFusionReady(context);
                    }
                });
            }
        };
        Log.i(TAG, "##F II: Fusion SDK Version Code: " + FusionSDK.versionCode());

        // Registered in the constructor, so the bridge is in place from the first getInstance
        // call.
        ChannelActivityHelper.get().setActivityDelegateBridge(activityHelper);

        // Only logs when the first getInstance call comes from another thread. Construction still
        // continues.
        checkMainThread("constructor");

        // Bound to the main looper, so runOnMainThread and postDelayed reach the UI thread from
        // any caller.
        mainHandler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList();
        // Starts with capacity 2. Entries are added in onAppAttachBaseContext.
        applicationListeners = new ArrayList(2);
    }


    /*方法对外提供*/
    @KeepIt
    public static void startNetcore() {
        // getAndSet flips the flag atomically, so repeated or concurrent calls (onAppCreate calls
        // this too) create and start the client only once.
        if (!netcoreStarted.getAndSet(true)) {
            NetcoreClient.getInstance().create();
            NetcoreClient.getInstance().start();
        }
    }

    @KeepIt
    public static void stopNetcore() {
        // Stops and destroys only after a successful start. The flag itself is left as it is.
        if (netcoreStarted.get()) {
            NetcoreClient.getInstance().stop();
            NetcoreClient.getInstance().destroy();
        }
    }

    @KeepIt
    public static int versionCode() {
        return VersionInfo.getVersionCode();
    }

    @KeepIt
    public static String versionName() {
        return VersionInfo.getVersionName();
    }

    @KeepIt
    public static void setPluginHelpers(FusionPluginUserHelper user, FusionPluginPayHelper pay) {
        // Both helpers are replaced together. Volatile makes the new references visible to the
        // other threads that read them.
        userHelper = user;
        payHelper = pay;
    }

    static FusionPluginUserHelper getUserHelper() {
        // Package-private accessor. It returns null until setPluginHelpers has run.
        return userHelper;
    }

    /**
     * Hands an order the Fusion server has created to the platform's pay plugin.
     */
    @KeepIt
    public static void doChannelPay(Context context, String orderId, String cpOrderId, String uKey, String tm,
                                    String specialPara, String signPara, String sign, String ext,
                                    PaymentParameters parameters) {
        Log.i(TAG, "##F II: doChannelPay: " + orderId + " (" + cpOrderId + ")");
        // The volatile field is read once into a local, so the null check and the call use the
        // same helper.
        FusionPluginPayHelper helper = payHelper;
        if (helper != null) {
            // The plugin receives uKey, ext, specialPara, tm, sign and parameters in that order,
            // which is not the parameter order of this method.
            helper.channelPay(uKey, ext, specialPara, tm, sign, parameters);
        } else {
            Log.e(TAG, "##F EE: doChannelPay: no pay plugin");
            // With no pay plugin, every listener receives pay result 11 with the text "no pay
            // plugin".
            getInstance().onPayResult(11, "no pay plugin");
        }
    }

    public static void configure(Activity activity) {
        LogUtil.i("Life cycle tracking: %s:%s", TAG, "configure");
        Log.i(TAG, "##F II: configure");

        // Any exception thrown inside the try is caught and discarded. In that case no event 65282
        // is published.
        try {
            // Cancels an earlier request of type 1 first, so only the newest configure request is
            // pending.
            SequenceNumber.getInstance().cancelRequest(1);

            // Numbers are turned into text by concatenation. An unset app id, for example, is sent
            // as "0".
            ConfigureRequest params = new ConfigureRequest("" + getInstance().getAppId(), getInstance().getAppKey(),
                    "" + getInstance().getChannelId(), "" + versionCode(), getInstance().getAccessSdkVersionCode());
            // The request carries the configured zone values, not the server values that the
            // response will set.
            params.setZoneId(getInstance().computeZoneId());
            params.setZoneDesc(getInstance().computeZoneDesc());

            // The new sequence number is registered under type 1, so cancelRequest(1) can find it.
            // Both callbacks remove it when done.
            int sequenceNumber = SequenceNumber.getInstance().getSequenceNumber();
            SequenceNumber.getInstance().addSequenceNumber(sequenceNumber, 1);

            NetworkRequester.sendRequest(activity, sequenceNumber, params, new NetworkListener<ZoneInfo>() {
                public void onError(int sequenceNumber, int errorCode, String errorMessage, Bundle errorArgs) {
                    SequenceNumber.getInstance().removeSequenceNumber(sequenceNumber);
                    Log.e(TAG, "##F EE: configure: failed");
                    // Storing "" makes getZoneId and getZoneDesc fall back to the configured
                    // values.
                    getInstance().setZoneId("");
                    getInstance().setZoneDesc("");
                    EventPublisher.getDefault().publish(65282, "");
                }

                public void onFinish(int sequenceNumber, ZoneInfo response, Bundle args) {
                    SequenceNumber.getInstance().removeSequenceNumber(sequenceNumber);
                    Log.i(TAG, "##F II: configure: finished");
                    // Response values replace any earlier zone data. An empty value still falls
                    // back in the getters.
                    getInstance().setZoneId(response.getZoneId());
                    getInstance().setZoneDesc(response.getZoneDesc());
                    EventPublisher.getDefault().publish(65282, "");
                }
            });
        } catch (Exception e) {

        }
    }


    public static String getApi(String apiPath) {
        // Delegates to NetworkRequester with no changes here.
        return NetworkRequester.getApi(apiPath);
    }

    @KeepIt
    public void attachBaseContext(Activity context, Context ctx) {
        // Only the native delegate receives attachBaseContext. The plugin delegate is not called
        // for this callback.
        if (!ChannelActivityHelper.get().isInjected(context, ChannelActivityHelper.ATTACH_BASE_CONTEXT_POST)) {
            activityHelper.attachBaseContext(context, ctx);
        }
    }

    @KeepIt
    public void cleanupOrderExtraParameters() {
        orderExtraParameters.clear();
    }

    @KeepIt
    public void cleanupOrderSignatureExtraParameters() {
        orderSignatureExtraParameters.clear();
    }

    @KeepIt
    public void exit(final Activity context) {
        // The same pattern recurs in every public operation below. On the main thread the work
        // runs at once. Otherwise checkMainThread logs an error and the work is posted to the main
        // handler, so it runs after this method returns.
        if (checkMainThread("exit")) {
            doExit(context);
        } else {
            runOnMainThread(new Runnable() {
                public void run() {
                    Log.i(TAG, "##F II: fixed exit");
                    doExit(context);
                }
            });
        }
    }

    @KeepIt
    public String getAccessSdkVersionCode() {
        return accessSdkVersionCode;
    }

    @KeepIt
    public int getAppId() {
        // Returns 0 when unset. configure and authorize send that 0 as the app id.
        if (sdkParams != null && sdkParams.contains("fusion_app_id")) {
            return sdkParams.getInt("fusion_app_id");
        }

        return 0;
    }

    @KeepIt
    public String getAppKey() {
        if (sdkParams != null && sdkParams.contains("fusion_app_key")) {
            return sdkParams.getString("fusion_app_key");
        }

        return "";
    }

    @KeepIt
    public Application getApplication() {
        return application;
    }

    @KeepIt
    public String getAuthURL() {
        // Without a configured fusion_auth_url, the value comes from NetworkRequester.getApi for
        // the "user/gettoken" path.
        if (sdkParams != null && sdkParams.contains("fusion_auth_url")) {
            return sdkParams.getString("fusion_auth_url");
        }

        return NetworkRequester.getApi("user/gettoken");
    }

    @KeepIt
    public int getChannelId() {
        if (sdkParams != null && sdkParams.contains("fusion_channel")) {
            return sdkParams.getInt("fusion_channel");
        }

        return 0;
    }

    @KeepIt
    public Activity getContext() {
        return context;
    }

    @KeepIt
    public FusionToken getFusionToken() {
        return fusionToken;
    }

    @KeepIt
    public String getFusionUrl() {
        if (sdkParams != null && sdkParams.contains("fusion_url")) {
            return sdkParams.getString("fusion_url");
        }

        // Null when unset. onAppAttachBaseContext kills the process when this value is null or
        // empty.
        return null;
    }

    @KeepIt
    public Context getMainContext() {
        // Returns the same Activity field as getContext, typed as Context.
        return context;
    }

    @KeepIt
    public Bundle getMetaData() {
        return metaData;
    }

    @KeepIt
    public HashMap<String, String> getOrderExtraParameters() {
        // Builds a new map from a snapshot of the keys and skips null or empty values. For example
        // {a:"1", b:""} gives {a:"1"}. Changes to the result do not affect the stored map.
        HashMap parameters = new HashMap();
        Object[] keys = orderExtraParameters.keySet().toArray();
        int count = keys.length;

        for (int index = 0; index < count; ++index) {
            String key = (String) keys[index];
            String value = orderExtraParameters.get(key);

            if (!TextUtils.isEmpty(value)) {
                parameters.put(key, value);
            }
        }

        return parameters;
    }

    @KeepIt
    public HashMap<String, String> getOrderSignatureExtraParameters() {
        // Same filtering as getOrderExtraParameters, applied to the signature map.
        HashMap parameters = new HashMap();
        Object[] keys = orderSignatureExtraParameters.keySet().toArray();
        int count = keys.length;

        for (int index = 0; index < count; ++index) {
            String key = (String) keys[index];
            String value = orderSignatureExtraParameters.get(key);

            if (!TextUtils.isEmpty(value)) {
                parameters.put(key, value);
            }
        }

        return parameters;
    }

    @KeepIt
    public int getSDKParameter(String key, int defaultValue) {
        // The int and boolean overloads return the caller's default when the key or the parameters
        // are missing. The String overload below returns "".
        if (sdkParams != null && sdkParams.contains(key)) {
            return sdkParams.getInt(key);
        }

        return defaultValue;
    }

    public String getSDKParameter(String key) {
        if (sdkParams != null && sdkParams.contains(key)) {
            return sdkParams.getString(key);
        }

        return "";
    }

    @KeepIt
    public boolean getSDKParameter(String key, boolean defaultValue) {
        if (sdkParams != null && sdkParams.contains(key)) {
            return sdkParams.getBoolean(key);
        }

        return defaultValue;
    }

    @KeepIt
    public FusionParameters getSDKParams() {
        return sdkParams;
    }

    @KeepIt
    public String getVersionCode() {
        if (sdkParams != null && sdkParams.contains("fusion_sdk_version_code")) {
            return sdkParams.getString("fusion_sdk_version_code");
        }

        return "";
    }

    @KeepIt
    public String getZoneDesc() {
        // Prefers the server value from configure. An empty or null value falls back to
        // fusion_zone_desc, or "" when that is absent.
        if (!TextUtils.isEmpty(zoneDesc)) {
            return zoneDesc;
        }

        return computeZoneDesc();
    }

    @KeepIt
    public String getZoneId() {
        // Before configure finishes, or after it fails, the value comes from computeZoneId. For
        // example, a missing fusion_zone_id gives "-1".
        if (!TextUtils.isEmpty(zoneId)) {
            return zoneId;
        }

        return computeZoneId();
    }

    @KeepIt
    public boolean hasForum() {
        // False when the parameters are not loaded, when has_forum is missing, or when it reads as
        // null. hasVPlayer below follows the same rules for has_vplayer.
        boolean returnValue = false;

        if (sdkParams != null) {
            Boolean flag = Boolean.valueOf(false);

            if (sdkParams.contains("has_forum")) {
                flag = sdkParams.getBoolean("has_forum");
            }

            Log.i(TAG, "##F II: hasForum: " + flag);
            returnValue = flag != null ? flag.booleanValue() : false;
        }

        return returnValue;
    }

    @KeepIt
    public boolean hasVPlayer() {
        boolean returnValue = false;

        if (sdkParams != null) {
            Boolean flag = Boolean.valueOf(false);

            if (sdkParams.contains("has_vplayer")) {
                flag = sdkParams.getBoolean("has_vplayer");
            }

            Log.i(TAG, "##F II: hasVPlayer: " + flag);
            returnValue = flag != null ? flag.booleanValue() : false;
        }

        return returnValue;
    }

    @KeepIt
    public void init(final Activity context) {
        LogUtil.i("Life cycle tracking: %s:%s", TAG, "initialize");

        // doInit decides whether init starts now or waits for a listener.
        if (checkMainThread("init")) {
            doInit(context);
        } else {
            runOnMainThread(new Runnable() {
                public void run() {
                    Log.i(TAG, "##F II: fixed init");
                    doInit(context);
                }
            });
        }
    }

    @KeepIt
    public boolean initialized() {
        // True only after onInitResponse has moved the state from in-progress to complete.
        return initState.get() == 1;
    }

    @KeepIt
    public boolean isAuth() {
        // Depends only on getAuthURL returning a non-null value.
        return getAuthURL() != null;
    }

    @KeepIt
    public boolean isDebugMode() {
        return readDebugMode();
    }

    public boolean isSplashRequired() {
        boolean returnValue = false;

        // Accepts "true" or "1" in any letter case. For example, "TRUE" gives true and "yes" gives
        // false.
        if (sdkParams != null && sdkParams.contains("fusion_splash")) {
            String value = sdkParams.getString("fusion_splash");

            if ("true".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value)) {
                returnValue = true;
            }
        }

        return returnValue;
    }


    public boolean launcherActivityIsSplashActivity() {
        boolean returnValue = false;

        try {
            // Before init stores an Activity, getContext() is null. The resulting exception is
            // caught and the method returns false. The same happens when no launcher activity
            // resolves.
            String packageName = FusionSDK.getInstance().getContext().getPackageName();
            Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.setPackage(packageName);
            intent.addCategory("android.intent.category.LAUNCHER");
            ActivityInfo ai = FusionSDK.getInstance().getContext().getPackageManager().resolveActivity(intent, 0).activityInfo;
            String activityName = ai.name;

            // Compares against the fully qualified SplashActivity class name.
            if ("com.galsavan.android.fusion.options.SplashActivity".equals(activityName)) {
                returnValue = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;
    }


    @KeepIt
    public void login(final Activity context) {
        if (checkMainThread("login")) {
            pluginDelegate.login(context);
        } else {
            runOnMainThread(new Runnable() {
                public void run() {
                    Log.i(TAG, "##F II: fixed login");
                    pluginDelegate.login(context);
                }
            });
        }
    }

    @KeepIt
    public void logout(final Activity context) {
        if (checkMainThread("logout")) {
            pluginDelegate.logout(context);
        } else {
            runOnMainThread(new Runnable() {
                public void run() {
                    Log.i(TAG, "##F II: fixed logout");
                    pluginDelegate.logout(context);
                }
            });
        }
    }

    public native void nativeFusionSDKParametersParse(String paramString);

    public native String nativeGetFusionSDKParameter(String paramString);

    public native void nativePlatformSDKParametersParse(String paramString);

    public void onActivityFinish(int requestCode, int resultCode, int flow) {
        f(requestCode, resultCode, flow);
    }

    @KeepIt
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        // Like every callback below that goes to both delegates, the native delegate is called
        // first and the plugin delegate second.
        if (!ChannelActivityHelper.get().isInjected(context, ChannelActivityHelper.ACTIVITY_RESULT_POST)) {
            activityHelper.onActivityResult(context, requestCode, resultCode, data);
            pluginDelegate.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    @KeepIt
    public void onAppAttachBaseContext(Application app, Context ctx) {
        Log.i(TAG, "##F II: onAppAttachBaseContext");
        // The application delegate attaches first. Clearing the listener list keeps a repeated
        // call from registering the same listeners twice.
        appHelper.attachBaseContext(app, ctx);
        application = app;
        applicationListeners.clear();

        try {
            // Any exception from this initialization is printed and ignored, so startup continues.
            JLibrary.InitEntry(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The plugin configuration is loaded before the two reads below take parameters and
        // meta-data from PluginFactory.
        PluginFactory.getInstance().loadPluginConfig(ctx);
        sdkParams = PluginFactory.getInstance().getFusionSDKParameters(ctx);
        metaData = PluginFactory.getInstance().getMetaData(ctx);

        String fusionURL = getFusionUrl();

        // Without a fusion_url, the process kills itself after logging a request to check the
        // configuration file.
        if (TextUtils.isEmpty(fusionURL)) {
            Log.e(TAG, "##F EE: 请检查配置文件");

            Process.killProcess(Process.myPid());
        } else {
            NetworkRequester.setBaseUrl(fusionURL);
            String className;
            String[] classNames;
            int index;
            int count;

            if (metaData.containsKey("fusion_application_proxy")) {
                className = metaData.getString("fusion_application_proxy");
                if (!TextUtils.isEmpty(className)) {
                    // The value is a comma-separated list. For example ".A,,com.x.B" gives two
                    // attempts, and the empty entry is skipped. An entry whose class cannot be
                    // created yields null and is not added.
                    classNames = className.split(",");

                    count = classNames.length;

                    for (index = 0; index < count; ++index) {
                        String proxyClass = classNames[index];

                        if (!TextUtils.isEmpty(proxyClass)) {
                            Log.i(TAG, "##F II: add a new application listener: " + proxyClass);
                            IApplicationListener proxyLister = createApplicationListener(app, proxyClass);

                            if (proxyLister != null) {
                                applicationListeners.add(proxyLister);
                            }
                        }
                    }
                }
            }

            IApplicationListener appListener;

            // The game application listener is appended after the proxies, so it receives each
            // application callback last.
            if (metaData.containsKey("fusion_game_application")) {
                className = metaData.getString("fusion_game_application");
                appListener = createApplicationListener(app, className);
                if (appListener != null) {
                    Log.i(TAG, "##F II: add a game application listener: " + className);
                    applicationListeners.add(appListener);
                } else {
                    Log.e(TAG, "##F EE: add a game application listener: " + className + " failed!");
                }
            }

            // Runs only on the branch where fusion_url is set, after every listener has been
            // created.
            for (IApplicationListener item : applicationListeners) {
                item.attachBaseContext(ctx);
            }
        }
    }

    @KeepIt
    public void onAppConfigurationChanged(Application application, Configuration config) {
        // The application delegate runs before the listeners, in the same order as in
        // onAppAttachBaseContext.
        appHelper.onConfigurationChanged(application, config);

        for (IApplicationListener listener : applicationListeners) {
            listener.onConfigurationChanged(config);
        }
    }

    @KeepIt
    public void onAppCreate(Application app) {
        application = app;
        ApplicationContextHelper.initApplicationContext(app.getApplicationContext());
        ApplicationContextHelper.initApplication(app);

        // The tracking result is passed to the plugin delegate. When it is false, the game must
        // drive ActivityTracker itself.
        boolean tracking = ActivityTracker.get().beginTrackingIfPossible(app);

        pluginDelegate.setActivityTrackingAvailable(tracking);

        if (!tracking) {
            Log.w(TAG, "##F II: Automatic activity tracking not available on this API level, " + "caller must invoke ActivityTracker methods manually!");
        }

        appHelper.onCreate(app);
        DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().closeDatabase();
        // Netcore starts before the listeners receive onCreate.
        startNetcore();

        for (IApplicationListener listener : applicationListeners) {
            listener.onCreate();
        }
    }

    public void onAuthResult(FusionToken token) {
        // The token is stored before the event is published and listeners are called, so
        // getFusionToken inside a listener returns the new token.
        fusionToken = token;

        // Logs success or failure only in debug mode.
        if (FusionAider.isDebugMode()) {
            if (token.isSuccess()) {
                Log.d(TAG, "##F DD: authorized success");
            } else {
                Log.e(TAG, "##F EE: authorization failed");
            }
        }

        // The token is published as an event payload before the listener callbacks run.
        EventPublisher.getDefault().publish(16781324, token);

        for (IFusionSDKListener listener : listeners) {
            listener.onAuthResponse(token);
        }
    }

    @KeepIt
    public void onBackPressed(Activity context) {
        if (!ChannelActivityHelper.get().isInjected(context, ChannelActivityHelper.BACK_PRESSED_POST)) {
            activityHelper.onBackPressed(context);
            pluginDelegate.onBackPressed(context);
        }
    }

    @KeepIt
    public void onConfigurationChanged(Activity context, Configuration config) {
        if (!ChannelActivityHelper.get().isInjected(context, ChannelActivityHelper.CONFIGURATION_CHANGED_POST)) {
            activityHelper.onConfigurationChanged(context, config);
            pluginDelegate.onConfigurationChanged(context, config);
        }
    }

    @Deprecated
    @KeepIt
    public void onCreate(Activity context) {
        // Forwards with a null Bundle only after setOnCreateCompatible(true). Otherwise it logs
        // the same request at four levels and does nothing else.
        if (onCreateCompatible.get()) {
            onCreate(context, null);
        } else {
            Log.i(TAG, "##F II: 请调用onCreate(Activity activity, Bundle savedInstanceState)");
            Log.d(TAG, "##F DD: 请调用onCreate(Activity activity, Bundle savedInstanceState)");
            Log.w(TAG, "##F WW: 请调用onCreate(Activity activity, Bundle savedInstanceState)");
            Log.e(TAG, "##F EE: 请调用onCreate(Activity activity, Bundle savedInstanceState)");
        }
    }

    @KeepIt
    public void onCreate(Activity context, Bundle savedInstanceState) {
        if (!ChannelActivityHelper.get().isInjected(context, ChannelActivityHelper.CREATE_POST)) {
            activityHelper.onCreate(context, savedInstanceState);
            pluginDelegate.onCreate(context, savedInstanceState);
        }
    }

    @KeepIt
    public void onDestroy(Activity context) {
        if (!ChannelActivityHelper.get().isInjected(context, ChannelActivityHelper.DESTROY_POST)) {
            activityHelper.onDestroy(context);
            pluginDelegate.onDestroy(context);
        }
    }

    @KeepIt
    public void onExitResult(boolean continueGame) {
        // When the game continues, every pending request is cancelled before the listeners are
        // told.
        if (continueGame) {
            SequenceNumber.getInstance().cancelRequestAll();
        }

        Log.i(TAG, "##F II: onExitResult: [" + listeners.size() + "] call");
        for (IFusionSDKListener listener : listeners) {
            // Each listener runs in its own try, so one that throws does not stop the rest. The
            // code is 601 when the game continues and 602 otherwise.
            try {
                if (continueGame) {
                    Log.i(TAG, "##F II: onExitResult: [" + listeners.size() + "] continue");
                    listener.onExitResponse(601, "");
                } else {
                    Log.i(TAG, "##F II: onExitResult: [" + listeners.size() + "] cancel");
                    listener.onExitResponse(602, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "##F II: onExitResult: [" + listeners.size() + "] called");
    }

    @KeepIt
    public void onInitResponse(int initResult, InitResponse initParams) {
        Log.i(TAG, "##F II: onInitResponse: [" + listeners.size() + "] -> " + initParams.getExtension());
        // Result 1 stores a copy and moves the state from 0 to 1 only if init is in progress.
        // Result 2 resets the state to -1 so init can be started again. Other results leave the
        // state unchanged. Listeners always receive the original initParams.
        if (initResult == 1) {
            initResponse = new InitResponse(initParams.isSDKExit(), initParams.getExtension());

            initState.compareAndSet(0, 1);
        } else if (initResult == 2) {
            initState.set(-1);
        }
        if (listeners.size() <= 0) {
            Log.e(TAG, "# >>> [F] mListeners empty!");
        }

        for (IFusionSDKListener listener : listeners) {
            listener.onInitResponse(initResult, initParams);
        }
    }

    @Deprecated
    @KeepIt
    public void onLoginResult(int value, String message) {
        // Passes the message as both the auth code and the login extension.
        onLoginResult(value, message, message);
    }


    public void onLoginResult(int result, String opAuthCode, String loginExtension) {
        for (IFusionSDKListener listener : listeners) {
            listener.onLoginResponse(result, opAuthCode);
        }

        // Listeners are notified first. An authorization follows only for result 4, and only when
        // an auth URL is available. The third argument, the platform's login extension, is sent as
        // the auth code.
        if (result == 4 && isAuth()) {
            authorize(loginExtension);
        }
    }

    @KeepIt
    public void onLogout(int result, String msg) {
        // A fresh token replaces the old one before listeners hear of the logout.
        fusionToken = new FusionToken();
        for (IFusionSDKListener listener : listeners) {
            listener.onLogoutResponse(result, msg);
        }
    }

    @KeepIt
    public void onLowMemory(Application app) {
        appHelper.onLowMemory(app);
    }

    @KeepIt
    public void onNewIntent(Activity context, Intent intent) {
        if (!ChannelActivityHelper.get().isInjected(context, ChannelActivityHelper.NEW_INTENT_POST)) {
            activityHelper.onNewIntent(context, intent);
            pluginDelegate.onNewIntent(context, intent);
        }
    }

    @KeepIt
    public void onPause(Activity context) {
        if (!ChannelActivityHelper.get().isInjected(context, ChannelActivityHelper.PAUSE_POST)) {
            activityHelper.onPause(context);
            pluginDelegate.onPause(context);
        }
    }

    /**
     * @param result  支付结果值
     * @param message 支付结果信息
     */
    @KeepIt
    public void onPayResult(int result, String message) {
        // Every listener receives the same result and message. With no listeners, nothing happens.
        for (IFusionSDKListener listener : listeners) {
            listener.onPayResponse(result, message);
        }
    }

    @KeepIt
    public void onRequestPermissionsResult(Activity context, int requestCode, String permissions[], int[] grantResults) {
        if (!ChannelActivityHelper.get().isInjected(context, ChannelActivityHelper.REQUEST_PERMISSIONS_RESULT_POST)) {
            activityHelper.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
            pluginDelegate.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        }
    }

    @KeepIt
    public void onRestart(Activity context) {
        if (!ChannelActivityHelper.get().isInjected(context, ChannelActivityHelper.RESTART_POST)) {
            activityHelper.onRestart(context);
            pluginDelegate.onRestart(context);
        }
    }

    @KeepIt
    public void onRestoreInstanceState(Activity context, Bundle savedInstanceState) {
        if (!ChannelActivityHelper.get().isInjected(context, ChannelActivityHelper.RESTORE_INSTANCE_STATE_POST)) {
            // Only the native delegate receives restored state. The same holds for
            // onSaveInstanceState and onWindowFocusChanged.
            activityHelper.onRestoreInstanceState(context, savedInstanceState);
        }
    }

    @KeepIt
    public void onResume(Activity context) {
        if (!ChannelActivityHelper.get().isInjected(context, ChannelActivityHelper.RESUME_POST)) {
            activityHelper.onResume(context);
            pluginDelegate.onResume(context);
        }
    }

    @KeepIt
    public void onSaveInstanceState(Activity context, Bundle outState) {
        if (!ChannelActivityHelper.get().isInjected(context, ChannelActivityHelper.SAVE_INSTANCE_STATE_POST)) {
            activityHelper.onSaveInstanceState(context, outState);
        }
    }

    @KeepIt
    public void onStart(Activity context) {
        if (!ChannelActivityHelper.get().isInjected(context, ChannelActivityHelper.START_POST)) {
            activityHelper.onStart(context);
            pluginDelegate.onStart(context);
        }
    }

    @KeepIt
    public void onStop(Activity context) {
        if (!ChannelActivityHelper.get().isInjected(context, ChannelActivityHelper.STOP_POST)) {
            activityHelper.onStop(context);
            pluginDelegate.onStop(context);
        }
    }

    @Deprecated
    @KeepIt
    public void onSwitchAccount() {
        // Notifies listeners only. No authorization follows, unlike the overload that takes an
        // auth code.
        for (IFusionSDKListener listener : listeners) {
            listener.onSwitchAccount();
        }
    }

    @KeepIt
    public void onSwitchAccount(String opAuthCode) {
        for (IFusionSDKListener listener : listeners) {
            listener.onSwitchAccount();
        }

        // After the listeners are notified, a non-empty code starts a new authorization. An empty
        // or null code does not.
        if (!TextUtils.isEmpty(opAuthCode)) {
            authorize(opAuthCode);
        }
    }

    @KeepIt
    public void onTerminate(Application app) {
        // Pending requests are cancelled before the application listeners receive onTerminate.
        appHelper.onTerminate(app);
        SequenceNumber.getInstance().cancelRequestAll();

        for (IApplicationListener listener : applicationListeners) {
            listener.onTerminate();
        }
    }

    @KeepIt
    public void onTrimMemory(Application app, int level) {
        // Memory callbacks go only to the application delegate, not to the listeners.
        appHelper.onTrimMemory(app, level);
    }

    @KeepIt
    public void onWindowFocusChanged(Activity context, boolean hasFocus) {
        if (!ChannelActivityHelper.get().isInjected(context, ChannelActivityHelper.WINDOW_FOCUS_CHANGED_POST)) {
            activityHelper.onWindowFocusChanged(context, hasFocus);
        }
    }

    @KeepIt
    public void openCustomerService(final Activity context) {
        if (checkMainThread("openCustomerService")) {
            openCustomerServiceInternal(context);
        } else {
            runOnMainThread(new Runnable() {
                public void run() {
                    Log.i(TAG, "# >>> [F] fixed openCustomerService");
                    openCustomerServiceInternal(context);
                }
            });
        }
    }

    @KeepIt
    public void openForum(final Activity context) {
        Log.i(TAG, "##F II: call openForum");
        if (checkMainThread("openForum")) {
            doOpenForum(context);
        } else {
            runOnMainThread(new Runnable() {
                public void run() {
                    Log.i(TAG, "##F II: fixed openForum");
                    doOpenForum(context);
                }
            });
        }
    }

    @KeepIt
    public void openUserCenter(final Activity context) {
        if (checkMainThread("openUserCenter")) {
            openUserCenterInternal(context);
        } else {
            runOnMainThread(new Runnable() {
                public void run() {
                    Log.i(TAG, "# >>> [F] fixed openUserCenter");
                    openUserCenterInternal(context);
                }
            });
        }
    }

    @KeepIt
    public void openVPlayer(final Activity context) {
        Log.i(TAG, "##F II: call openVPlayer");
        if (checkMainThread("openVPlayer")) {
            doOpenVPlayer(context);
        } else {
            runOnMainThread(new Runnable() {
                public void run() {
                    Log.i(TAG, "##F II: fixed openVPlayer");
                    doOpenVPlayer(context);
                }
            });
        }
    }

    @KeepIt
    public void pay(final Activity context, final PaymentParameters payParameters) {
        if (checkMainThread("pay")) {
            pluginDelegate.pay(context, payParameters);
        } else {
            runOnMainThread(new Runnable() {
                public void run() {
                    Log.i(TAG, "##F II: fixed pay");
                    pluginDelegate.pay(context, payParameters);
                }
            });
        }
    }

    @KeepIt
    public void postDelayed(Runnable runnable, long delayMillis) {
        // With no handler, the runnable is logged as dropped and never runs.
        if (mainHandler != null) {
            mainHandler.postDelayed(runnable, delayMillis);
        } else {
            Log.e(TAG, "##F EE: handler is null");
        }
    }

    @KeepIt
    public void preprocessing() {
        // Uses the Activity stored by init, so it should run after init.
        LazyDevice.getInstance().initialize(context);
    }

    @KeepIt
    public void putOrderExtraParameter(String key, String paramater) {
        // Empty or null values are stored but left out by the getter's filter.
        orderExtraParameters.put(key, paramater);
    }

    @KeepIt
    public void putOrderSignatureExtraParameter(String key, String parameter) {
        orderSignatureExtraParameters.put(key, parameter);
    }

    @KeepIt
    public String removeOrderExtraParameter(String key) {
        // Returns the previous value, or null when the key was absent.
        return orderExtraParameters.remove(key);
    }

    @KeepIt
    public String removeOrderSignatureExtraParameter(String key) {
        return orderSignatureExtraParameters.remove(key);
    }

    @KeepIt
    public void runOnMainThread(Runnable runnable) {
        // Prefers the main handler. If the handler is null, it falls back to the init Activity,
        // whose runOnUiThread runs immediately when already on the UI thread. If both are null,
        // the runnable is dropped.
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else if (context != null) {
            context.runOnUiThread(runnable);
        }
    }

    @KeepIt
    public void setAccessSdkVersionCode(String accessSdkVersionCode) {
        this.accessSdkVersionCode = accessSdkVersionCode;
    }

    @KeepIt
    public void setActivityCallback(IActivityCallback callback) {
        pluginDelegate.setActivityCallback(callback);
    }

    @KeepIt
    public void setOnCreateCompatible(boolean compatible) {
        onCreateCompatible.set(compatible);
    }

    @KeepIt
    public void setSDKListener(final IFusionSDKListener listener) {
        Log.i(TAG, "##F II: set listener");
        // setSDKListener also releases a deferred init, through addListener.
        if (checkMainThread("set listener")) {
            addListener(listener);
        } else {
            runOnMainThread(new Runnable() {
                public void run() {
                    Log.i(TAG, "##F II: fixed set listener");
                    addListener(listener);
                }
            });
        }
    }

    @KeepIt
    public void submitExtraData(final Activity context, final ExtraParameters extraParameters) {
        Log.d(TAG, "##F DD: Extra: " + extraParameters.toString());

        try {
            // Reports the user key only for a successful token. Otherwise it reports "".
            String uid = (fusionToken != null && fusionToken.isSuccess()) ? fusionToken.getUKey() : "";
            // A failure in stat reporting is caught and discarded, so the submit below still goes
            // to the plugin delegate.
            StatReporter.reportExtraData(uid, extraParameters);
        } catch (Exception e) {

        }

        if (checkMainThread("submit")) {
            pluginDelegate.submitExtraData(context, extraParameters);
        } else {
            runOnMainThread(new Runnable() {
                public void run() {
                    Log.i(TAG, "##F II: fixed submit");
                    pluginDelegate.submitExtraData(context, extraParameters);
                }
            });
        }
    }

    @KeepIt
    public void switchLogin(final Activity context) {
        if (checkMainThread("switch")) {
            pluginDelegate.switchLogin(context);
        } else {
            runOnMainThread(new Runnable() {
                public void run() {
                    Log.i(TAG, "##F II: fixed switch");
                    pluginDelegate.switchLogin(context);
                }
            });
        }
    }

    /* 本地方法 */

    public static native void f(int what, int args1, int args2);

    public static native int gpd(String type, HashMapParcelable args);

    public static native void a(Context context, String appId, String appKey, String channelId,
                                String zoneId, String playerId, String orderId, String orderTime,
                                String orderSign, PaymentParameters parameters);

    public static native void i(FusionPluginUserHelper userHelper,
                                FusionPluginPayHelper payHelper);

    public static native void r(String type);

    public static native String re(String content);

    public static native String s(String content);

    private boolean checkMainThread(String name) {
        boolean flag = false;

        // Returns true on the main thread. Elsewhere it logs an error naming the caller and
        // returns false. Every public operation uses the result to choose between running now and
        // posting.
        if (!MainThreadChecker.isMainThread()) {
            Log.e(TAG, "##F EE: [" + name + "] 必须在主线程中执行！");
        } else {
            flag = true;
        }

        return flag;
    }

    private String computeZoneId() {
        String returnValue;

        if (sdkParams != null && sdkParams.contains("fusion_zone_id")) {
            // The configured text is parsed with -1 as the default and turned back into text. A
            // missing key gives "-1".
            returnValue = String.valueOf(Numeric.convertToNumber(sdkParams.getString("fusion_zone_id"), -1));
        } else {
            returnValue = "-1";
        }

        return returnValue;
    }

    private String computeZoneDesc() {
        String returnValue;

        if (sdkParams != null && sdkParams.contains("fusion_zone_desc")) {
            returnValue = sdkParams.getString("fusion_zone_desc");
        } else {
            returnValue = "";
        }

        return returnValue;
    }

    private void doInit(Activity context) {
        Log.i(TAG, "##F II: Call init");
        // With no listener registered, the init result would reach nobody. The activity and a
        // pending flag are stored instead, and addListener calls init again later.
        if (listeners.size() <= 0) {
            Log.w(TAG, "##F WW: init must be delayed");
            pendingActivity = new WeakReference(context);
            initPending.set(true);
        } else {
            startInit(context);
        }
    }

    private void doOpenForum(Activity context) {
        // Opens the forum only when has_forum is true. Otherwise it logs a warning. doOpenVPlayer
        // applies the same rule to has_vplayer.
        if (!hasForum()) {
            Log.w(TAG, "##F WW: Check configuration file or wrong call!");
        } else {
            pluginDelegate.openForum(context);
        }
    }

    private void doOpenVPlayer(Activity context) {
        if (!hasVPlayer()) {
            Log.w(TAG, "##F WW: Check configuration file or wrong call!");
        } else {
            pluginDelegate.openVPlayer(context);
        }
    }

    private void doExit(Activity context) {
        Log.i(TAG, "##F II: Call Exit");
        pluginDelegate.exit(context);
    }

    private void openUserCenterInternal(Activity context) {
        Log.i(TAG, "# >>> [F] Call openUserCenter");
        pluginDelegate.openUserCenter(context);
    }

    private void openCustomerServiceInternal(Activity context) {
        Log.i(TAG, "# >>> [F] Call openCustomerService");
        pluginDelegate.openCustomerService(context);
    }

    private static class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, and the JVM initializes a
         * class only once, so the constructor runs a single time.
         */
        private final static FusionSDK INSTANCE = new FusionSDK();
    }


    /**
     * Assigned in the constructor to the anonymous receiver that carries the event handlers.
     */
    @KeepIt
    FusionEventReceiver mReceiver;


    @KeepIt
    public static FusionSDK getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /* 按类名创建应用监听器，以 "." 开头的类名相对于 com.galsavan.android.fusion 包 */
    private IApplicationListener createApplicationListener(Application application, String proxy) {
        // The class must be loadable and have an accessible no-argument constructor. On a missing
        // class, a failed instantiation or an illegal access, the trace is printed and null is
        // returned, so the caller skips it. Example: ".Foo" becomes
        // "com.galsavan.android.fusion.Foo".
        IApplicationListener returnValue = null;

        // The isNullOrEmpty check rejects an empty name before any class lookup.
        if (proxy != null && !FusionTools.isNullOrEmpty(proxy)) {
            String proxyClass = proxy;

            if (proxyClass.startsWith(".")) {
                proxyClass = "com.galsavan.android.fusion" + proxyClass;
            }

            try {
                Class clazzApplication = Class.forName(proxyClass);

                returnValue = (IApplicationListener) clazzApplication.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return returnValue;
    }

    private void setZoneId(String zid) {
        zoneId = zid;
    }

    private void setZoneDesc(String zdesc) {
        zoneDesc = zdesc;
    }

    private void authorize(final String opAuthCode) {
        // Cancels a pending request of type 4, then registers the new sequence number under type
        // 4, so only the latest authorization is pending.
        SequenceNumber.getInstance().cancelRequest(4);

        int sequenceNumber = SequenceNumber.getInstance().getSequenceNumber();
        SequenceNumber.getInstance().addSequenceNumber(sequenceNumber, 4);
        // Sends the app id, app key, channel id, auth code, SDK version code as text, the access
        // SDK version, the auth URL, and null as the last argument.
        AuthRequest params = new AuthRequest(getInstance().getAppId(), getInstance().getAppKey(),/*渠道号*/getInstance().getChannelId(), opAuthCode,
                versionCode() + "", accessSdkVersionCode, getInstance().getAuthURL(), /*获取用户验证地址*/null);

        // Uses the Activity stored by init as the request context.
        NetworkRequester.sendRequest(context, sequenceNumber, params, new NetworkListener<UserInfo>() {
            public void onError(int sequenceNumber, int errorCode, String errorMessage, Bundle errorArgs) {
                SequenceNumber.getInstance().removeSequenceNumber(sequenceNumber);
                Log.e(TAG, "##F EE: authorize failed: " + getInstance().getAuthURL() + " - " + errorMessage + "(" + errorCode + ")");
                // On error, a default token goes to onAuthResult, so listeners still receive an
                // authorization response.
                FusionToken token = new FusionToken();
                onAuthResult(token);
            }

            public void onFinish(int sequenceNumber, UserInfo response, Bundle args) {
                SequenceNumber.getInstance().removeSequenceNumber(sequenceNumber);

                // Every field of the token is copied from the server response.
                FusionToken token = new FusionToken(response.getState(), response.getUserId(),
                        response.getUKey(), response.getUserName(),
                        response.getToken(), response.getSdkUserId(),
                        response.getExtension());
                onAuthResult(token);
            }
        });
    }

    private void startInit(Activity context) {
        // compareAndSet from -1 to 0 lets exactly one caller begin init. It stores the Activity
        // and starts AssistActivity.
        if (initState.compareAndSet(-1, 0)) {
            this.context = context;
            Log.i(TAG, "# >>> [F] mContext Ready");

            AssistActivity.start(context);
        } else {
            // While init is in progress (0), a repeat call only warns. After completion (1), each
            // listener receives onInitResponse(1) with the stored response again.
            switch (initState.get()) {
                case 0:
                    Log.w(TAG, "##F WW: Initialization is in progress, please do not call again");
                    break;
                case 1:
                    Log.w(TAG, "##F WW: Initialization is complete, please do not call again");
                    for (IFusionSDKListener listener : listeners) {
                        listener.onInitResponse(1, initResponse);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void addListener(IFusionSDKListener listener) {
        // Only logs when called off the main thread. Registration still continues.
        checkMainThread("set listener inside");

        // Null and duplicate listeners are ignored, so setting the same listener twice registers
        // it once.
        if (!listeners.contains(listener) && listener != null) {
            listeners.add(listener);
        }

        // getAndSet(false) consumes the pending flag before init runs again, so a deferred init is
        // replayed at most once per deferral.
        if (initPending.getAndSet(false)) {
            Activity activityCtx = pendingActivity.get();

            if (activityCtx != null) {
                Log.i(TAG, "##F II: delayed call init");

                init(activityCtx);
            }
        }
    }

    private boolean readDebugMode() {
        boolean returnValue = false;

        if (sdkParams != null && sdkParams.contains("fusion_debug_mode")) {
            // False when the parameters are not loaded or fusion_debug_mode is missing.
            returnValue = sdkParams.getBoolean("fusion_debug_mode").booleanValue();
        }

        return returnValue;
    }
}
