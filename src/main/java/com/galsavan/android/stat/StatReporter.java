/*
 * Sends two kinds of statistics report through NetworkRequester and tracks each one by a number
 * from the SequenceNumber singleton. A number is taken before sending, registered under a fixed
 * tag, and removed again in the listener's finish and error callbacks, so it stays registered only
 * while its request is in flight. reportDeviceInfo takes an Activity and catches its own failures.
 * reportExtraData uses the SDK context and lets exceptions from building or sending propagate.
 */
package com.galsavan.android.stat;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.galsavan.android.common.network.NetworkListener;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.network.NetworkRequester;
import com.galsavan.android.fusion.network.request.StartStatRequest;
import com.galsavan.android.fusion.network.request.RoleInfoRequest;
import com.galsavan.android.fusion.open.network.SequenceNumber;
import com.galsavan.android.fusion.open.parameters.ExtraParameters;

public class StatReporter {

    private static final String logTag = StatReporter.class.getSimpleName();

    private StatReporter(){}

    public static void reportDeviceInfo(final Activity activity, final int type) {
        Log.i(logTag, "##F II: stat: start type: " + type);
        // Taken before the try so that the catch block can release it when building or sending
        // throws.
        final int sequenceId = SequenceNumber.getInstance().getSequenceNumber();
        try {
            switch (type) {
                case 0:
                {
                    // Types 0 and 1 each cancel whatever is registered under their own tag and
                    // then register the new number under that tag. The two calls must stay in this
                    // order.
                    SequenceNumber.getInstance().cancelRequest(256);
                    SequenceNumber.getInstance().addSequenceNumber(sequenceId, 256);
                }
                    break;
                case 1:
                {
                    SequenceNumber.getInstance().cancelRequest(257);
                    SequenceNumber.getInstance().addSequenceNumber(sequenceId, 257);
                }
                    break;
                // Any other type skips both calls but is still sent with that value. Its number is
                // then removed at the end without ever having been added.
                default:;
            }

            // Numeric ids are sent in their decimal string form, so an app id of 42 goes out as
            // "42".
            final StartStatRequest request
                = new StartStatRequest(FusionSDK.getInstance().getAppId() + "",
                    FusionSDK.getInstance().getAppKey(),
                    FusionSDK.getInstance().getChannelId() + "",
                    type, FusionSDK.versionCode() + "",
                    FusionSDK.getInstance().getAccessSdkVersionCode());
            NetworkRequester.send(activity,
                    sequenceId,
                    request,
                    new NetworkListener<Void>() {

                        @Override
                        public void onFinish(final int sequenceId, final Void ret, final Bundle extra) {
                            // Removing the number on both finish and error is what releases it;
                            // any new outcome path must do the same.
                            SequenceNumber.getInstance().removeSequenceNumber(sequenceId);
                            Log.i(logTag, "##F II: stat: start finished <" + request.describe() + ">");
                        }

                        @Override
                        public void onError(final int sequenceId, final int errorCode, final String errorString, final Bundle extra) {
                            SequenceNumber.getInstance().removeSequenceNumber(sequenceId);
                            Log.e(logTag, "##F EE: stat: start failed <" + request.describe() + "> " + errorString);
                        }
                    });
        } catch (Exception e) {
            // Covers failures thrown before or during send; failures reported later arrive through
            // onError instead.
            SequenceNumber.getInstance().removeSequenceNumber(sequenceId);
            Log.e(logTag, "##F EE: stat: start failed", e);
        }
    }

    public static void reportExtraData(final String uid, final ExtraParameters params){
        // There is no try here, so a null params fails with NullPointerException at the first
        // params read, before any sequence number is taken.
        final RoleInfoRequest request = new RoleInfoRequest(FusionSDK.versionCode() + "", FusionSDK.getInstance()
                .getAccessSdkVersionCode());
        request.setAppId(FusionSDK.getInstance().getAppId() + "");
        request.setAppKey(FusionSDK.getInstance().getAppKey());
        request.setChannelId(FusionSDK.getInstance().getChannelId() + "");
        request.setUid(uid);

        request.setDataType(params.getDataType());
        request.setServerId(params.getServerId());
        request.setServerName(params.getServerName());
        request.setRoleId(params.getRoleId());
        request.setRoleName(params.getRoleName());
        request.setRoleLevel(params.getRoleLevel());
        request.setRoleSociaty(params.getRoleSociaty());
        request.setRoleCreateTime(params.getRoleCreateTime());
        request.setRoleLevelUpTime(params.getRoleLevelUpTime());

        final int sequenceNumber = SequenceNumber.getInstance().getSequenceNumber();
        // Registered under tag 258 with no cancel call first, unlike reportDeviceInfo, so several
        // role reports can be in flight together.
        SequenceNumber.getInstance().addSequenceNumber(sequenceNumber, 258);

        NetworkRequester.send(FusionSDK.getInstance().getContext(), sequenceNumber,
                request, new NetworkListener<Void>() {
                    @Override
                    public void onFinish(int sequenceId, Void ret, Bundle extra) {
                        SequenceNumber.getInstance().removeSequenceNumber(sequenceId);
                        Log.i(logTag, "##F II: SRES");
                    }

                    @Override
                    public void onError(int sequenceId, int errorCode, String errorString, Bundle extra) {
                        SequenceNumber.getInstance().removeSequenceNumber(sequenceId);
                        Log.e(logTag, "##F EE: SREF: " + errorString + "(" + errorCode + ")");
                    }
                });
    }
}
