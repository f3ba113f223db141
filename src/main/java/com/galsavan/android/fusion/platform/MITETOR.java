/*
 * Singleton adapter between FusionSDK and ULUManager that keeps an init and login state and turns
 * platform callbacks into FusionSDK result codes. Initialization is reported only after two
 * independent signals: the platform's init callback through initListener and onListenerReady from
 * the user plugin; a delayed task then reports success or failure. Login and pay need the
 * initialized state and an available network, and role data from submitExtraData is kept for the
 * user center and customer service screens. The same initListener also receives login and logout
 * callbacks.
 */
package com.galsavan.android.fusion.platform;

import android.app.Activity;
import android.util.Log;

import com.galsavan.android.common.Numeric;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.open.helper.InitResponseHelper;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;
import com.galsavan.android.fusion.open.parameters.FusionParameters;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;
import com.galsavan.android.fusion.open.response.InitResponse;
import com.galsavan.android.fusion.open.utils.FusionTools;
import com.mitetor.Bean.ULUOrder;
import com.mitetor.Bean.ULURole;
import com.mitetor.ULUManager;
import com.mitetor.uluinterface.ULUListener;
import com.mitetor.uluinterface.ULUPayListenter;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class MITETOR {

    private static final String logTag = "Fusion_" + MITETOR.class.getSimpleName();

    /**
     * Set by onListenerReady; together with initCallbackReceived it gates checkInitComplete.
     */
    private AtomicBoolean listenerReady = new AtomicBoolean(false);

    private AtomicBoolean initCallbackReceived = new AtomicBoolean(false);

    /**
     * Read and written from public calls, platform callbacks and posted tasks; isInited and login
     * compare its ordinal.
     */
    private PlatformState state = PlatformState.STATE_DEFAULT;

    private String gameId;

    /**
     * Outcome of the latest platform init callback; meaningful only once initCallbackReceived is
     * true.
     */
    private AtomicBoolean initSucceeded = new AtomicBoolean(false);

    /**
     * Role filled by submitExtraData and handed to openCustomerService and openUserCenter; before
     * any submit it is the ULURole built by its no-argument constructor.
     */
    private ULURole role = new ULURole();

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization guarantees it is created once.
     */
    private static class InstanceHolder {
        private static final MITETOR INSTANCE = new MITETOR();
    }

    private MITETOR() {
    }

    public static MITETOR getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Order matters, because isInited and login compare ordinals: any state at or after
     * STATE_INITED counts as initialized. New states must keep that ordering.
     */
    enum PlatformState {
        STATE_DEFAULT,  // default
        STATE_INITING,  // in init
        STATE_INITED,   // init successful
        STATE_LOGIN,    // in login
        STATE_LOGINED,  // login successful
    }

    public boolean isInited() {
        return state.ordinal() >= PlatformState.STATE_INITED.ordinal();
    }

    public void onListenerReady() {
        Log.i(logTag, "# >>> [P] Listener ready");

        listenerReady.set(true);

        checkInitComplete();
    }

    private void checkInitComplete() {
        // Whichever signal arrives last triggers the report; once both flags are set, each further
        // call posts another report.
        if (initCallbackReceived.get() && listenerReady.get()) {
            // The result is posted through FusionSDK with a 50 ms delay, and state changes inside
            // that task rather than in the callback.
            FusionSDK.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The response is built the same way on both paths; only the code differs,
                        // 1 on success and 2 on failure.
                        final InitResponse initResponse = InitResponseHelper.ZoneInitResponseFactory(true);

                        if (initSucceeded.get()) {
                            state = PlatformState.STATE_INITED;

                            Log.i(logTag, "# >>> [P] Initialize success");

                            FusionSDK.getInstance().onInitResponse(1, initResponse);
                        } else {
                            // On failure the state goes back to DEFAULT, so init can start again.
                            state = PlatformState.STATE_DEFAULT;

                            Log.i(logTag, "# >>> [P] Initialize fail");

                            FusionSDK.getInstance().onInitResponse(2, initResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);
        }
    }

    private ULUListener initListener = new ULUListener() {

        /**
         * 初始化回调
         */
        @Override
        public void onInitSuccess() {
            Log.i(logTag, "# >>> [P] onInitSuccess");

            initCallbackReceived.set(true);
            initSucceeded.set(true);

            checkInitComplete();
        }

        @Override
        public void onInitFail(String error) {
            Log.w(logTag, "# >>> [P] onInitFail");

            initCallbackReceived.set(true);
            initSucceeded.set(false);

            checkInitComplete();
        }

        /**
         * 登录回调
         */
        @Override
        public void onLoginSuccess(com.mitetor.Bean.ULUUser user) {
            state = PlatformState.STATE_LOGINED;

            String uid = user.getUid();
            String token = user.getToken();

            // The extension JSON holds uid and token, e.g. {"uid":"42","token":"t"}, and goes out
            // with code 4; only the uid is logged.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", uid);
                jsonObject.put("token", token);
                String extension = jsonObject.toString();

                Log.i(logTag, "# >>> extension: uid=" + uid);

                state = PlatformState.STATE_LOGINED;

                FusionSDK.getInstance().onLoginResult(4, "success", extension);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoginFail(String error) {
            // Login starts only from STATE_INITED or later, so this returns to STATE_INITED and
            // login can be tried again; the error text goes out with code 5.
            if (isInited()) {
                state = PlatformState.STATE_INITED;
            } else {
                state = PlatformState.STATE_DEFAULT;
            }

            FusionSDK.getInstance().onLoginResult(5, error, "");
        }

        @Override
        public void onLogoutSuccess() {
            Log.i(logTag, "# >>> onLogoutSuccess");

            // Logout keeps initialization: state drops to STATE_INITED, and FusionSDK receives
            // code 8 after 100 ms.
            if (isInited()) {
                state = PlatformState.STATE_INITED;
            } else {
                state = PlatformState.STATE_DEFAULT;
            }

            FusionSDK.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FusionSDK.getInstance().onLogout(8, "LogoutSuccess");
                }
            }, 100);
        }

        @Override
        public void onLogoutFail(String error) {

        }
    };

    /**
     * Order and role for one payment; this role comes from the payment parameters, not from the
     * shared role field.
     */
    private static class PayRequest {
        ULUOrder order;
        ULURole role;
    }

    /**
     * 解析初始化所需的参数
     */
    private void parseGameId(FusionParameters parameters) {
        gameId = parameters.getString("gameId");
    }

    public void init(Activity context, FusionParameters parameters) {
        // Only a call in STATE_DEFAULT proceeds; calls during or after initialization return
        // without any report.
        if (state != PlatformState.STATE_DEFAULT) {
            return;
        }

        state = PlatformState.STATE_INITING;

        try {
            // If reading gameId throws, the failure is logged and the platform init still runs
            // with gameId as it was, null on first use.
            parseGameId(parameters);
        } catch (Exception e) {
            Log.e(logTag, "# >>> [P] parameters parse failed!");
        }

        initSdk(context);
    }

    private void initSdk(Activity context) {
        ULUManager.getInstance().init(context, gameId, initListener);
    }

    public void login(Activity context) {
        Log.i(logTag, "# >>> [P] isEvnTest: " + ULUManager.getInstance().isEvnTest());

        // Before initialization the call is only logged and no login result is reported; from
        // STATE_INITED on, even while a login is running, a new login starts.
        if (state.ordinal() < PlatformState.STATE_INITED.ordinal()) {
            Log.i(logTag, "# >>> [P] login: " + state.ordinal());
        } else {
            if (FusionTools.isNetworkAvailable(context)) {
                state = PlatformState.STATE_LOGIN;

                Log.i(logTag, "# >>> [P] login");

                loginInternal(context);
            } else {
                Log.i(logTag, "# >>> [P] login: network unavailable");

                // Code 5 is the same failure code onLoginFail reports.
                FusionSDK.getInstance().onLoginResult(5, "network unavailable", "");
            }
        }
    }

    private void loginInternal(Activity context) {
        ULUManager.getInstance().login();
    }

    public void submitExtraData(Activity context, ExtraParameters parameters) {
        Log.d(logTag, "# >>> [P] submit: " + parameters.getDataType() + " - " + parameters.toString());

        final int dataType = parameters.getDataType();

        // Data types 1 to 5 all overwrite the shared role; any other type leaves it unchanged. The
        // VIP text goes through Numeric.convertToNumber with 0 as its second argument.
        switch (dataType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                final String vip = parameters.getRoleVip();
                final int vipLevel = Numeric.convertToNumber(vip, 0);

                role.setRoleLevel(parameters.getRoleLevel());
                role.setRoleName(parameters.getRoleName());
                role.setServerName(parameters.getServerName());
                role.setServerId(parameters.getServerId());
                role.setVipLevel(vipLevel);
                role.setRoleId(parameters.getRoleId());
                break;
            default:
                break;
        }
    }

    public void pay(Activity context, String uid, String ext, String particular, String timestamp,
                     String signature, PaymentParameters parameters) {
        // Both early exits report code 11 with a message, so pay before init ends in
        // onPayResult(11, ...).
        if (!isInited()) {
            FusionSDK.getInstance().onPayResult(11, "SDK未初始化！");
            return;
        }

        if (!FusionTools.isNetworkAvailable(context)) {
            FusionSDK.getInstance().onPayResult(11, "网络不可用！");
            return;
        }

        final PayRequest payRequest = buildPayRequest(uid, ext, particular, timestamp, signature, parameters);
        // A failed build is only logged; FusionSDK receives no pay result in that case.
        if (payRequest == null) {
            Log.e(logTag, "# >>> generate PayParameters failed!");
            return;
        }

        try {
            payInternal(context, payRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void payInternal(Activity context, final PayRequest payRequest) {
        ULUManager.getInstance().pay(payRequest.order, payRequest.role,
                new ULUPayListenter() {

                    @Override
                    public void onPaySuccess(String data, String extraData) {
                        // Success reports code 10 with data; failure reports code 11 with the
                        // platform's message.
                        Log.i(logTag, "# >>> [P] onPaySuccess: " + data + " extraData: " + extraData);

                        FusionSDK.getInstance().onPayResult(10, data);
                    }

                    @Override
                    public void onPayFail(String code, String error, String extraData) {
                        Log.i(logTag, "# >>> [P] onPayFail: " + code + " - " + error + " extraData: " + extraData);

                        FusionSDK.getInstance().onPayResult(11, error);
                    }
                });
    }

    private PayRequest buildPayRequest(String uid, String ext, String particular, String timestamp,
                                       String signature, PaymentParameters parameters) {
        PayRequest payRequest = null;

        try {
            Log.i(logTag, "# >>> [P] particular: " + particular);
            Log.i(logTag, "# >>> [P] response: " + timestamp);

            // The product id comes from the particular JSON's productId key, else from the payment
            // parameters: {"productId":"p1"} gives p1, while {} gives parameters.getProductId().
            // Malformed JSON ends in JSONException and a null result.
            final String productId = new JSONObject(particular).optString("productId", parameters.getProductId());

            Log.i(logTag, "# >>> [P] productId: " + productId);

            payRequest = new PayRequest();
            payRequest.order = new ULUOrder();
            // The ext string travels with the order as its extra data.
            payRequest.order.setExtraData(ext);
            payRequest.order.setUluProductId(productId);

            payRequest.role = new ULURole();
            payRequest.role.setRoleName(parameters.getRoleName());
            payRequest.role.setServerName(parameters.getServerName());
            payRequest.role.setServerId(parameters.getServerId());
            payRequest.role.setRoleId(parameters.getRoleId());
        } catch (JSONException e) {
            e.printStackTrace();
            payRequest = null;
        }

        return payRequest;
    }

    /**
     * The Activity argument is not used; the platform receives the role last stored by
     * submitExtraData, and openUserCenter works the same way.
     */
    public void openCustomerService(Activity context) {
        openCustomerServiceInternal();
    }

    private void openCustomerServiceInternal() {
        ULUManager.getInstance().openCustomerService(role);
    }

    public void openUserCenter(Activity context) {
        openUserCenterInternal();
    }

    private void openUserCenterInternal() {
        ULUManager.getInstance().openUserCenter(role);
    }

    public void logout(Activity context) {
        // Passing initListener routes the logout outcome to its onLogoutSuccess and onLogoutFail.
        ULUManager.getInstance().logout(initListener);
    }

    public void exit(final Activity activity) {
        // Exit is confirmed to FusionSDK at once without calling the platform.
        FusionSDK.getInstance().onExitResult(true);
    }
}
