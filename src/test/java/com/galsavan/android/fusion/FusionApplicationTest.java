/*
 * Checks what the test application start leaves behind. FusionSDK holds the application, has read
 * app id 1001 from the configuration, and builds API URLs under the local base URL. The test then
 * shows that onCreate is forwarded to a game-supplied IActivityCallback.
 */
package com.galsavan.android.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import com.galsavan.android.fusion.open.iface.IActivityCallback;

import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** FusionApplication loads the configuration, sets the base URL and turns on the deprecated onCreate. */
@RunWith(AppRunner.class)
public class FusionApplicationTest {

    @Test
    public void applicationStartPreparesTheSdk() {
        Application app = RuntimeEnvironment.getApplication();
        FusionSDK sdk = FusionSDK.getInstance();
        assertSame(app, sdk.getApplication());
        assertEquals(1001, sdk.getAppId());
        assertEquals("http://127.0.0.1:18321/fusion/sdk/time", FusionSDK.getApi("sdk/time"));

        List<String> seen = new ArrayList<>();
        // A dynamic proxy records the name of every IActivityCallback method invoked on it and
        // returns null.
        sdk.setActivityCallback((IActivityCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IActivityCallback.class}, (p, m, a) -> seen.add(m.getName()) ? null : null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.onCreate(activity);
        // Exactly one recorded call, so onCreate is delivered at once here, neither queued nor
        // repeated.
        assertEquals(Collections.singletonList("onCreate"), seen);
    }
}
