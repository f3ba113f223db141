package com.mitetor;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitetor.Bean.BannerItem;
import com.mitetor.utils.AppInfoUtils;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.JsonUtils;
import com.mitetor.utils.ResourceUtil;
import com.mitetor.view.BannerDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches notices and shows them as banners. The activity is finished when there is nothing to
 * show or the request fails.
 */
class MiteTorCore$8 extends AsyncTask<String, Integer, String> {
    final MiteTorCore core;
    final Activity activity;

    MiteTorCore$8(MiteTorCore core, Activity activity) {
        this.core = core;
        this.activity = activity;
    }

    /**
     * The timestamp is in milliseconds. A JSONException while building the request makes the
     * result null.
     */
    protected String doInBackground(String... params) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("clientId", AppInfoUtils.getGameId());
            jsonObject.put("token", AppInfoUtils.getToken());
            jsonObject.put("currentTime", System.currentTimeMillis());
            String response = HttpUtils.post(jsonObject.toString(), HttpUtils.noticeUrl, false);
            return response;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The loading dialog is dismissed first, whichever branch follows.
        this.core.loadingDialog.dismiss();
        // A null or empty result uses error code 0 for the message, then finishes the activity.
        if(TextUtils.isEmpty(result)) {
            Toast.makeText(this.core.activity, AppInfoUtils.getErrorMessage(0, this.core.activity), 0).show();
            this.activity.finish();
        } else {
            try {
                MiteTorCore.setResult(this.core, new JSONObject(result));
                MiteTorCore.setStatus(this.core, JsonUtils.getInt(MiteTorCore.getResult(this.core), "status", 0));
                // A missing status reads as 0, so only an explicit 200 counts as success.
                if(MiteTorCore.getStatus(this.core) == 200) {
                    JSONObject data = MiteTorCore.getResult(this.core).getJSONObject("data");
                    // One httpUrl from data is shared by every banner item.
                    String url = JsonUtils.getString(data, "httpUrl", "");
                    JSONArray list = data.getJSONArray("records");
                    List<BannerItem> bannerItems = new ArrayList<>();
                    if(list.length() > 0) {
                        for(int i = 0; i < list.length(); ++i) {
                            JSONObject item = list.getJSONObject(i);
                            BannerItem bannerItem = new BannerItem();
                            bannerItem.setBgUrl(JsonUtils.getString(item, "bgUrl", ""));
                            bannerItem.setHttpUrl(url);
                            bannerItem.setTargetUrl(JsonUtils.getString(item, "targetUrl", ""));
                            bannerItem.setTitle(JsonUtils.getString(item, "title", ""));
                            // Only a flag of exactly 1 enables the jump; a missing or other value
                            // disables it.
                            if(JsonUtils.getInt(item, "targetJumpFlag", 0) == 1) {
                                bannerItem.setTargetJump(true);
                            } else {
                                bannerItem.setTargetJump(false);
                            }

                            bannerItems.add(bannerItem);
                        }

                        BannerDialog bannerDialog = new BannerDialog(this.activity, ResourceUtil.getStyleId("ulu_progress"));
                        bannerDialog.setItems(bannerItems);
                        bannerDialog.show();
                    } else {
                        // An empty records array finishes the activity without showing a dialog.
                        this.activity.finish();
                    }
                } else {
                    // The toast uses the activity context, which still works after finish() is
                    // called.
                    this.activity.finish();
                    Toast.makeText(this.activity, AppInfoUtils.getErrorMessage(MiteTorCore.getStatus(this.core), this.activity), 0).show();
                }
            } catch (JSONException e) {
                // A parse error is only printed. The activity is neither finished nor shown a
                // banner, and the loading dialog is already closed.
                e.printStackTrace();
            }

        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground, so the loading dialog is up during the
        // request.
        this.core.loadingDialog.show();
    }
}
