/*
 * Base for activities that use Samsung in-app purchase. onCreate gets an IapHelper and shows an
 * authenticating toast. checkSamsungPayAvailable decides whether purchase can go ahead and prompts
 * the user when it cannot. releaseHelper disposes the helper. The protected fields resultVo,
 * canFinish and isCancelable are left for subclasses, and setResultVo can replace resultVo.
 */
package com.mitetor.samsungpay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.mitetor.samsungpay.helper.IapHelper;
import com.mitetor.samsungpay.helper.SamsungPayChecker;
import com.mitetor.samsungpay.vo.ResultVo;
import com.mitetor.utils.ResourceUtil;

public abstract class BaseActivity extends Activity {

    private static final String TAG = "BaseActivity";

    /**
     * Starts as an empty result and is set to error -1002 when the installation check fails.
     */
    protected ResultVo resultVo = new ResultVo();
    private Dialog progressDialog = null;

    /**
     * Created in onCreate and cleared by releaseHelper.
     */
    IapHelper iapHelper = null;

    protected boolean canFinish = true;

    protected boolean isCancelable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();

        // The helper is obtained before super.onCreate runs.
        iapHelper = IapHelper.getInstance(this);
        // Any exception from looking up or showing the toast is printed and does not stop
        // creation.
        try {
            Toast.makeText(
                    this,
                    ResourceUtil.getStringId("ulu_dream_sapps_body_authenticating_ing"),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
    }

    public void setResultVo(ResultVo _errVo) {
        resultVo = _errVo;
    }

    /**
     * 检查三星支付服务是否可用
     */
    public boolean checkSamsungPayAvailable() {
        // Returns true only when the store is installed, enabled and validly installed. A missing
        // store starts its installation. A disabled store gets a dialog whose button opens the
        // app's system settings with request code 3. An invalid installation records error -1002
        // and shows a message dialog. Each of these three cases returns false.
        if (SamsungPayChecker.isStoreInstalled(this)) {
            if (!SamsungPayChecker.isStoreEnabled(this)) {
                // open the store app's settings page
                Runnable _button1Run = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:com.sec.android.app.samsungapps"));
                        startActivityForResult(intent, 3);
                    }
                };

                SamsungPayChecker.showDialog(
                        this,
                        getString(ResourceUtil.getStringId("ulu_mids_sapps_header_samsung_in_app_purchase_abb")),
                        getString(ResourceUtil.getStringId("ulu_mids_sapps_pop_unable_to_open_samsung_in_app_purchase_msg")),
                        false,
                        _button1Run,
                        true
                );

            } else {
                if (SamsungPayChecker.isValidInstallation(this)) {
                    return true;
                }

                resultVo.setError(-1002,
                        getString(ResourceUtil.getStringId("ulu_mids_sapps_pop_an_invalid_installation_of_in_app_purchase_has_been_detected_check_and_try_again")));

                SamsungPayChecker.showDialog(
                        this,
                        getString(ResourceUtil.getStringId("ulu_mids_sapps_header_samsung_in_app_purchase_abb")),
                        getString(ResourceUtil.getStringId("ulu_mids_sapps_pop_an_invalid_installation_of_in_app_purchase_has_been_detected_check_and_try_again")),
                        true,
                        null,
                        true
                );

            }
        } else {
            SamsungPayChecker.installStore(this);
        }
        return false;
    }

    protected void releaseHelper() {
        // Disposing the helper and then setting it to null makes a second call do nothing.
        if (null != iapHelper) {
            iapHelper.dispose();
            iapHelper = null;
        }
    }

    @Override
    protected void onDestroy() {
        // A failure while dismissing is printed, so super.onDestroy still runs.
        try {
            if (null != progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
