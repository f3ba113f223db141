// Stand-in for Tencent GCloud voice's com.tencent.gcloud.voice.GCloudVoiceEngine: one engine whose
// init succeeds (no voice library is loaded).
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine INSTANCE = new GCloudVoiceEngine();

    public static GCloudVoiceEngine getInstance() {
        return INSTANCE;
    }

    /** Returns 0 on success, -1 when the context is missing. */
    public int init(Context context, Activity activity) {
        return context == null ? -1 : 0;
    }
}
