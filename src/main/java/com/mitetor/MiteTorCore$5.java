package com.mitetor;

import android.content.Intent;
import android.view.View;

import com.mitetor.ui.WebviewActivity;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.LocaleUtils;
import com.mitetor.utils.ResourceUtil;

class MiteTorCore$5 implements View.OnClickListener {
    final MiteTorCore core;

    MiteTorCore$5(MiteTorCore core) {
        this.core = core;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.core.activity, WebviewActivity.class);
        // The page is chosen by language prefix: en, ko and ja each have their own page, and any
        // other language falls back to policycn.
        String lang = LocaleUtils.getLanguage(this.core.appContext);
        if(lang.startsWith("en")) {
            intent.putExtra("url", HttpUtils.webBaseUrl + "/policyen.html");
        } else if(lang.startsWith("ko")) {
            intent.putExtra("url", HttpUtils.webBaseUrl + "/policykr.html");
        } else if(lang.startsWith("ja")) {
            intent.putExtra("url", HttpUtils.webBaseUrl + "/policyjpn.html");
        } else {
            intent.putExtra("url", HttpUtils.webBaseUrl + "/policycn.html");
        }

        // The extra keys "url" and "tittle" must match what WebviewActivity reads.
        intent.putExtra("tittle", this.core.activity.getString(ResourceUtil.getStringId("ulu_user_agreement")));
        this.core.activity.startActivity(intent);
    }
}
