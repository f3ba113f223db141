/*
 * Fetches the advertising id through MiteTorCore twice with one callback, calling unbindAdService
 * between the fetches. It checks that the first id is not empty and that the second equals it.
 * Successes and failures go into the same list, so a failure shows up as a differing entry.
 */
package com.mitetor;

import com.mitetor.uluinterface.AdIdCallback;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;

/** fetchAdvertisingId reads the id from Play services' binder, the same id on every fetch; unbind then runs. */
@RunWith(AppRunner.class)
public class UluAdvertisingIdTest {
    @Test
    public void fetchGivesTheDeviceIdEachTime() {
        AppHarness h = new AppHarness();
        List<String> ids = new CopyOnWriteArrayList<>();
        AdIdCallback callback = new AdIdCallback() {
            public void onGetSuccess(String adId) { ids.add(adId); }
            public void onGetFail(String msg) { ids.add("fail " + msg); }
        };
        MiteTorCore.getInstance().fetchAdvertisingId(h.app(), callback);
        // A failure also adds an entry, so it is the checks below, not the wait, that tell success
        // from failure.
        assertTrue(h.idleUntil(() -> ids.size() == 1, 5000));
        assertFalse(ids.get(0).isEmpty());
        MiteTorCore.getInstance().unbindAdService();
        MiteTorCore.getInstance().fetchAdvertisingId(h.app(), callback);
        assertTrue(h.idleUntil(() -> ids.size() == 2, 5000));
        assertEquals(ids.get(0), ids.get(1));
    }
}
