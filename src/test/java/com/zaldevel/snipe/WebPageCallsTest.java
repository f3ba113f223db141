/*
 * Runs the forum page's handler calls in turn and checks each reply. It covers a storage round
 * trip, a toast sent from another thread, clipboard copy, SDK version, parameters, device and
 * display info, and jsHandlerException. jsHandlerException is published as an event to a
 * subscriber registered here. Replies are read through Page.call, which gives null when a handler
 * sends nothing back.
 */
package com.zaldevel.snipe;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.galsavan.android.event.EventPublisher;
import com.galsavan.android.event.EventSubscribe;
import com.galsavan.android.fusion.FusionSDK;

import harness.AppHarness;
import harness.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The page's calls on the forum window (storage, toast, clipboard, info, jsHandlerException) and their replies. */
@RunWith(AppRunner.class)
public class WebPageCallsTest {
    @Test
    public void pageCallsReachTheirHandlersAndRepliesReachThePage() throws Exception {
        AppHarness h = new AppHarness();
        CenterActivity c = Page.openForum(h);

        // setLocalStorage and remove send no reply, so the call yields null.
        assertNull(Page.call(c, "setLocalStorage", "{\"key\":\"k\",\"value\":\"v\"}"));
        // The value field in a get request is a default. The stored v wins here; the read after
        // remove returns the default d.
        assertEquals("{\"key\":\"k\",\"value\":\"v\"}", Page.call(c, "getLocalStorage", "{\"key\":\"k\",\"value\":\"d\"}"));
        assertEquals("{\"key\":\"k\",\"contains\":true}", Page.call(c, "containsKey", "{\"key\":\"k\"}"));
        assertNull(Page.call(c, "remove", "{\"key\":\"k\"}"));
        assertEquals("{\"key\":\"k\",\"value\":\"d\"}", Page.call(c, "getLocalStorage", "{\"key\":\"k\",\"value\":\"d\"}"));

        // the page's calls come in on the web view's own thread
        Thread page = new Thread(() -> {
            try {
                Page.send(c, new JSONObject().put("handlerName", "toast").put("data", "{\"tips\":\"Saved\"}"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        page.start();
        page.join();
        assertTrue(h.idleUntil(() -> h.toasts().contains("Saved"), 5000));

        assertEquals("{\"code\":0}", Page.call(c, "copyToClipboard", "{\"content\":\"G-123\"}"));
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("G-123", cm.getPrimaryClip().getItemAt(0).getText().toString());

        JSONObject v = new JSONObject(Page.call(c, "getSDKVersion", ""));
        assertEquals(FusionSDK.versionCode(), v.getInt("versionCode"));
        assertEquals(FusionSDK.versionName(), v.getString("versionName"));

        String p = Page.call(c, "getFusionParameters", "");
        assertEquals(1001, new JSONObject(p).getInt("appId"));
        assertEquals("S1", new JSONObject(p).getString("zoneDesc"));
        // The app key must not appear anywhere in the parameters string.
        assertFalse(p, p.contains(FusionSDK.getInstance().getAppKey()));

        JSONObject d = new JSONObject(Page.call(c, "getDeviceInfos", ""));
        assertEquals(Build.VERSION.RELEASE, d.getString("osVersion"));
        assertEquals(Build.VERSION.SDK_INT, d.getInt("sdkVersion"));
        // A device UUID must be present and non-empty.
        assertFalse(d.getString("deviceUUID").isEmpty());

        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        JSONObject s = new JSONObject(Page.call(c, "getDisplayInfos", ""));
        assertEquals(dm.widthPixels, s.getInt("widthPixels"));
        assertEquals(dm.densityDpi, s.getInt("densityDpi"));

        List<Object> seen = new ArrayList<>();
        // The anonymous subscriber collects data published under event 254.
        EventPublisher.getInstance().register(new Object() {
            @EventSubscribe(event = 254)
            void on(String data) {
                seen.add(data);
            }
        });
        String failure = "{\"handlerName\":\"pUserWebEventJs\",\"exception\":\"boom\"}";
        // jsHandlerException sends nothing back to the page, and its data string is published
        // once, unchanged.
        assertNull(Page.call(c, "jsHandlerException", failure));
        assertEquals(List.of(failure), seen);
    }
}
