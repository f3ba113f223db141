/*
 * Connects the game activity to the FusionSDK singleton. Game code calls the JD_ methods, which
 * forward to the SDK, and the SDK answers through FusionSDKListener, which turns each result into
 * JSON and passes it to SendJsonToUnity under a JD_ON_ event key. JD_SubmitExtraData caches role
 * and server details in static fields, and gameSDKExitGame reuses them when the SDK confirms exit.
 * onCreate must run first, because JD_Init creates the logger and registers the listener before
 * the SDK starts. Every lifecycle callback is also passed to the matching FusionSDK hook.
 */
package com.zenretor.sjsyTW.google;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.FusionToken;
import com.galsavan.android.fusion.open.iface.IFusionSDKListener;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.galsavan.android.fusion.open.response.InitResponse;
import com.velsaren.PlatformHelper.UnityGameActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.mitetor.Bean.ULURole;
import com.mitetor.ULUManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityGameActivity {

    /**
     * Log tag used by the listener callbacks below.
     */
    public static final String TAG = MainActivity.class
            .getSimpleName();
    /**
     * Null until JD_Init runs, so JD_Login, JD_Logout, JD_Exit and JD_SubmitExtraData throw
     * NullPointerException if called before onCreate. Its level is set to OFF, so its info calls
     * print nothing.
     */
    private Logger mLogger;
    private String info = "logout";
    /**
     * These static role and server fields are written only by JD_SubmitExtraData and read by
     * gameSDKExitGame. They start empty, so an exit before any submission sends empty strings.
     */
    public static String mGameRoleID = "";
    public static String mGameRoleLevel = "";
    public static String mGameRoleName = "";
    public static String mGameRoleSociaty = "";
    public static String mServerID = "";
    public static String mServerName = "";
    /**
     * Stays 0 until JD_SubmitExtraData parses a value, which must fit in an int.
     */
    public static long mGameRoleCreateTime;
    /**
     * Resends the cached role with data type 5, without creation or level-up time. It is called
     * only from onExitResponse code 601, just before the process is killed.
     */
    private void gameSDKExitGame(){
        ExtraParameters extraMsg = new ExtraParameters();
        extraMsg.setDataType(5);
        extraMsg.setServerId(mServerID);
        extraMsg.setServerName(mServerName);
        extraMsg.setRoleId(mGameRoleID);
        extraMsg.setRoleName(mGameRoleName);
        extraMsg.setRoleLevel(mGameRoleLevel);
        extraMsg.setRoleSociaty(mGameRoleSociaty);
        FusionSDK.getInstance().submitExtraData(this, extraMsg);

    }

    /**
     * Whole seconds since the epoch, with the remainder dropped: 1700000000999 ms becomes
     * 1700000000.
     */
    private long getRoleLevelUpTime(){
        return System.currentTimeMillis()/1000;
    }
    /**
     * submitType and createRoleTime must be decimal integer strings. A bad value throws
     * NumberFormatException before anything is submitted.
     */
    public void JD_SubmitExtraData(String submitType,String roleId,String roleName,
                                   String roleLevel,String createRoleTime,String serverId,String serverName,
                                   String zoneId,String zoneName,String roleSociaty){
        mLogger.info("firedg>>>>>submitExtraData");//额外数据
        mServerID = serverId;
        mServerName = serverName;
        mGameRoleID = roleId;
        mGameRoleName = roleName;
        mGameRoleLevel = roleLevel;
        mGameRoleSociaty = roleSociaty;
        // If this parse throws, the fields above have already been overwritten with the new role,
        // so a later exit reports them.
        mGameRoleCreateTime = Integer.parseInt(createRoleTime);

        ExtraParameters extraMsg = new ExtraParameters();
        extraMsg.setDataType(Integer.parseInt(submitType));
        extraMsg.setServerId(mServerID);
        extraMsg.setServerName(mServerName);
        extraMsg.setRoleId(mGameRoleID);
        extraMsg.setRoleName(mGameRoleName);
        extraMsg.setRoleLevel(mGameRoleLevel);
        extraMsg.setRoleSociaty(mGameRoleSociaty);
        extraMsg.setRoleCreateTime(mGameRoleCreateTime);
        // The level-up time is the moment of submission, not a value passed in by the caller.
        extraMsg.setRoleLevelUpTime(getRoleLevelUpTime());
        FusionSDK.getInstance().submitExtraData(this, extraMsg);
    }
    public void JD_Init() {
        mLogger = Logger.getLogger("infohg");
        mLogger.setLevel(Level.OFF);
        // The listener is registered before init so that onInitResponse has a receiver.
        FusionSDK.getInstance().setSDKListener(new FusionSDKListener());
        FusionSDK.getInstance().init(this);

    }

    public void JD_Login() {
        mLogger.info("firedg>>>>>login");
        FusionSDK.getInstance().login(this);
    }


    public int JD_GetChannel(){
        return FusionSDK.getInstance().getChannelId();
    }
    /**
     * Always returns 0, whatever the channel.
     */
    public int JD_GetSubID(){
        return 0;
    }
    public int JD_GetAppID(){
        return FusionSDK.getInstance().getAppId();
    }

    /**
     * Does the same as JD_Logout. The outcome arrives through onLogoutResponse, which sends
     * JD_ON_LOGOUT only on code 8.
     */
    public void JD_SwitchLogin() {
        mLogger.info("firedg>>>>>switchlogin");
            FusionSDK.getInstance().logout(this); // 调用 logout 函数
    }
    public void JD_Logout() {
        mLogger.info("firedg>>>>>logout");
        FusionSDK.getInstance().logout(this);
    }

    /**
     * Only asks the SDK to exit. Shutdown happens later, in onExitResponse.
     */
    public void JD_Exit() {
        mLogger.info("firedg>>>>>exit");
        FusionSDK.getInstance().exit(this);
    }

    public void JD_OpenUserCenter() {
        FusionSDK.getInstance().openUserCenter(this);
    }

    public void JD_OpenCustomerService() {
        FusionSDK.getInstance().openCustomerService(this);
    }

    /**
     * Builds the payment request from the caller's strings and hands it to the SDK on the main
     * thread. The result comes back through onPayResponse.
     */
    public void JD_Pay(String productId, String productName, String productDesc, String price, String currencyAmount, String currencyName, String serverId, String serverName, String roleId, String roleName, String roleLevel, String partnerId, String gameArea, String callbackInfo, String notificationUrl) {
        final PaymentParameters payParames = new PaymentParameters();
        // The local order id is the current local time in 17 digits: year, month, day, 12-hour
        // hour, minutes, seconds and milliseconds.
        payParames.setCpOrderId(new SimpleDateFormat("yyyyMMddhhmmssSSS", Locale.US).format(new Date()));
        payParames.setProductId(productId);
        payParames.setProductName(productName);
        payParames.setProductDesc(productDesc);
        // price must be an integer string. "699" works, but "6.99" throws NumberFormatException
        // and no payment starts.
        payParames.setPrice(Integer.parseInt(price));
        payParames.setServerId(serverId);
        payParames.setServerName(serverName);
        payParames.setRoleId(roleId);
        payParames.setRoleName(roleName);
        payParames.setRoleLevel(roleLevel);
        // callbackInfo travels as the order extension.
        payParames.setExtension(callbackInfo);
        payParames.setFixedPayments(true);

        // payParames is final so the anonymous Runnable can capture it.
        FusionSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FusionSDK.getInstance().pay(MainActivity.this,payParames);
            }
        });
    }

    /**
     * accessId must parse as long. The registration result is ignored in both callbacks.
     */
    public void XG_Init(String accessId, String accessKey, String account) {
        XGPushConfig.enableDebug(this, true);
        XGPushConfig.setAccessId(this, Long.parseLong(accessId));
        XGPushConfig.setAccessKey(this, accessKey);
        // Registers with the application context rather than the activity, under the given
        // account.
        XGPushManager.registerPush(getApplicationContext(), account, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
    }

    /**
     * Order matters here: the voice engine starts, then JD_Init sets up the logger, the listener
     * and SDK init, then the SDK's onCreate hook runs. loading_start is reported with a null
     * roleId, so JD_AFReport takes its no-role branch.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        GCloudVoiceEngine.getInstance().init(this.getApplicationContext(), this);
        JD_Init();
        FusionSDK.getInstance().onCreate(this);
        JD_AFReport("loading_start",null,null,null,null,null);
    }


    /**
     * An inner class, so its callbacks can call SendJsonToUnity, finish and gameSDKExitGame on the
     * enclosing activity.
     */
    public class FusionSDKListener implements IFusionSDKListener {

        public FusionSDKListener() {}

        @Override
        public void onAuthResponse(FusionToken token) {
            if (token.isSuccess()) {
                Log.i(TAG, "# II: 登录认证的数据获取成功");
                String uKey = token.getUKey();
                String tnToken = token.getToken();
                String tnExtension = token.getExtension();
                Log.i(TAG, "# II: 登录认证的数据 uKey: "+token.getUKey());
                Log.i(TAG, "# II: 登录认证的数据 Token received");

                // The same uKey fills all four id and name fields. A JSONException is only
                // printed, and the object is sent with whatever keys were already set.
                JSONObject logindata = new JSONObject();
                try {
                    logindata.put("suc", true);
                    logindata.put("userID", uKey);
                    logindata.put("sdkUserID", uKey);
                    logindata.put("userName", uKey);
                    logindata.put("sdkUserName", uKey);
                    logindata.put("token", tnToken);
                    logindata.put("extension", tnExtension);
                    logindata.put("switch", false);
                    // sandBox is true only when the ulu_env string resource is exactly "1".
                    logindata.put("sandBox", getApplicationContext().getString(R.string.ulu_env).equals("1"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SendJsonToUnity("JD_ON_AUTH_RESULT", logindata.toString());
            } else {
                // On failure the payload is just {"suc":false}, sent under the same key as a
                // success.
                Log.e(TAG, "# EE: 登录认证的数据获取失败！");
                JSONObject logindata = new JSONObject();

                try {
                    logindata.put("suc", false);
                    System.out.println(logindata);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SendJsonToUnity("JD_ON_AUTH_RESULT", logindata.toString());
            }
        }

        @Override
        public void onExitResponse(int stateCode, final String message) {
            Log.i(TAG, "# II: onExitResult: "+message);
            // Only code 601 acts. Any other code is logged and the game keeps running.
            switch (stateCode) {
                case 601: {
                    gameSDKExitGame();
                    finish();
                    // Killing the process follows finish, so the exit data is submitted first and
                    // nothing after this call runs.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    } break;
            }
        }

        @Override
        public void onInitResponse(int stateCode, final InitResponse initResponse) {
            // The extension is parsed only to log zone and desc, which default to -1 and "". The
            // raw string goes to JD_ON_RESULT even when parsing fails.
            if (stateCode == 1) {
                JD_AFReport("sdk_init_success",null,null,null,null,null);
                Log.i(TAG, "# II: SDK 初始化成功");
                String strExtension = initResponse.getExtension();
                try {
                    JSONObject jsonObject = new JSONObject(strExtension);
                    int zoneId = jsonObject.optInt("zone", -1);
                    String desc = jsonObject.optString("desc", "");
                    Log.i(TAG, "# II: ZoneId: "+zoneId+" Desc: "+desc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SendJsonToUnity("JD_ON_RESULT", strExtension);
            } else {
                // On failure nothing is sent through SendJsonToUnity. Only the sdk_init_fail event
                // is tracked.
                JD_AFReport("sdk_init_fail",null,null,null,null,null);
                Log.e(TAG, "# EE: SDK 初始化失败");
            }
        }
        @Override
        public void onLoginResponse(int stateCode, String message) {
            // Code 4 wraps the message as {"data": message}. Code 5 is only logged, and any other
            // code is ignored.
            switch (stateCode) {
                case 4: {
                    Log.i(TAG, "# II: 登录成功: " + message);
                    JSONObject loginData = new JSONObject();
                    try {
                        loginData.put("data", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SendJsonToUnity("JD_ON_LOGIN_RESULT", loginData.toString());
                } break;
                case 5: {
                    Log.w(TAG, "#* WW: 登录失败，错误描述: "+message);
                } break;
            }
        }

        @Override
        public void onLogoutResponse(int stateCode, String message) {
            // Only code 8 notifies the game, with an empty JSON object. Every other code is logged
            // as a failed logout.
            if (stateCode != 8) {
                Log.i(TAG, "# II: 注销账号失败， 错误描述: "+message);
            } else {
                Log.i(TAG, "# II: 注销账号成功: "+message);
                SendJsonToUnity("JD_ON_LOGOUT", "{}");
            }
        }

        @Override
        public void onPayResponse(int stateCode, String message) {
            if (stateCode != 10) {
                Log.i(TAG, "# II: 支付失败: " + message);
            } else {
                Log.i(TAG, "# II: 已经支付，支付结果以服务端异步通知为准" + message);
                // The SDK message is sent as {"extension": message}.
                JSONObject orderInfo = new JSONObject();
                try {
                    orderInfo.put("extension", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SendJsonToUnity("JD_ON_PAY_RESULT", orderInfo.toString());
                // 只是表示订单提交并不是表示支付成功, 真正结果需要在服务端验证
            }
        }

        @Override
        public void onSwitchAccount() {
            Log.i(TAG, "# II: 切换账号");
            SendJsonToUnity("JD_ON_SWITCH_ACCOUNT", "{}");
        }

    }

    /**
     * Each lifecycle hook calls the SDK before super, except onRequestPermissionsResult, which
     * calls super first.
     */
    protected void onStart() {
        FusionSDK.getInstance().onStart(this);
        super.onStart();
    }

    protected void onStop() {
        FusionSDK.getInstance().onStop(this);
        super.onStop();
    }

    protected void onRestart() {
        FusionSDK.getInstance().onRestart(this);
        super.onRestart();
    }

    protected void onResume() {
        FusionSDK.getInstance().onResume(this);
        super.onResume();
    }

    protected void onPause() {
        FusionSDK.getInstance().onPause(this);
        super.onPause();
    }

    protected void onDestroy() {
        FusionSDK.getInstance().onDestroy(this);
        super.onDestroy();
    }

    protected void onNewIntent(Intent intent) {
        FusionSDK.getInstance().onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        FusionSDK.getInstance().onActivityResult(this, requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        FusionSDK.getInstance().onConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The back key asks the SDK to exit. The method returns false for every key, reporting each
     * one as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FusionSDK.getInstance().exit(this);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FusionSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * super is not called, so the default back handling does not finish the activity. The SDK sees
     * the press, then exit is requested, and shutdown waits for onExitResponse.
     */
    @Override
    public void onBackPressed() {
        FusionSDK.getInstance().onBackPressed(this);
        FusionSDK.getInstance().exit(this);
    }

    /**
     * A null roleId selects the no-role branch and ignores the other role arguments. Otherwise
     * role_level is parsed as the VIP level, so "12" becomes 12 and a non-numeric value throws
     * NumberFormatException.
     */
    public void JD_AFReport(String event_name,String roleId,String roleName,String serverId,String serverName,String role_level){
        if(roleId == null){
            ULUManager.getInstance().uluTrackEvent(null, event_name, null);
        }else{
            ULURole role = new ULURole();
            role.setRoleName(roleName);
            role.setServerName(serverName);
            role.setServerId(serverId);
            role.setVipLevel(Integer.parseInt(role_level));
            role.setRoleId(roleId);
            ULUManager.getInstance().uluTrackEvent(role,event_name,null);
        }
    }
}
