/*
 * Three separate start-up rules. init does nothing until an SDK listener is set; setting one then
 * starts AssistActivity from the activity given to init. Plugin class names that begin with a dot
 * resolve under the Fusion package, so ULUUser and ULUPay are loaded. A configuration without
 * fusion_url kills the process during onAppAttachBaseContext. withConfig builds a context whose
 * assets hold only the given fusion_config.json.
 */
package com.galsavan.android.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Process;

import com.galsavan.android.fusion.open.iface.IFusionSDKListener;
import com.galsavan.android.fusion.options.AssistActivity;
import com.galsavan.android.fusion.platform.ULUPay;
import com.galsavan.android.fusion.platform.ULUUser;
import com.galsavan.android.fusion.plugin.PayPlugin;
import com.galsavan.android.fusion.plugin.PluginFactory;
import com.galsavan.android.fusion.plugin.UserPlugin;

import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Rules of the application start and init: deferred init, relative plugin class names, a configuration without fusion_url. */
@RunWith(AppRunner.class)
public class FusionRulesTest {

    @Test
    public void initWaitsForAListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FusionSDK.getInstance().init(activity);
        // Null shows that init deferred its work, because no listener was set yet.
        assertNull(shadowOf(activity).getNextStartedActivity());
        FusionSDK.getInstance().setSDKListener((IFusionSDKListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IFusionSDKListener.class}, (p, m, a) -> null));
        // The start happens inside setSDKListener, using the activity remembered from init.
        assertEquals(AssistActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pluginClassNamesMayBeRelative() throws Exception {
        PluginFactory.getInstance().loadPluginConfig(
                withConfig("{\"plugins\":{\"user\":\".platform.ULUUser\",\"pay\":\".platform.ULUPay\"}}"));
        UserPlugin user = new UserPlugin();
        PayPlugin pay = new PayPlugin();
        user.init();
        pay.init();
        assertTrue(user.getPlugin() instanceof ULUUser);
        assertTrue(pay.getPlugin() instanceof ULUPay);
    }

    @Test
    public void configurationWithoutFusionUrlEndsTheProcess() throws Exception {
        FusionSDK.getInstance().onAppAttachBaseContext(RuntimeEnvironment.getApplication(),
                withConfig("{\"parameters\":{\"fusion_app_id\":\"1001\"}}"));
        // Robolectric's ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The application's context with assets holding only fusion_config.json = json. */
    private static Context withConfig(String json) throws Exception {
        // An apk file is a zip, so a zip with one assets/ entry is enough for AssetManager to
        // serve fusion_config.json.
        File apk = File.createTempFile("config", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/fusion_config.json"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Created and filled through reflection because the no-argument constructor and
        // addAssetPath are not public API.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Only getAssets is overridden; everything else still comes from the test application.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
