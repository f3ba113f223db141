/*
 * Launch screen that shows a full-screen layout, fades in a splash image, then starts the main
 * activity and finishes. When the YSDKApi class is present, each instance is registered through
 * YSDKHelper, launch and new intents are forwarded to it, and duplicate live instances close at
 * once. Static settings made before onCreate decide whether the fade runs and which activity class
 * is started.
 */
package com.galsavan.android.fusion.options;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.utils.HideVirtualButtonUtil;

public class SplashActivity extends Activity {

    private static final String logTag = SplashActivity.class.getSimpleName();

    /**
     * Fully qualified class started after the splash; empty means the fixed fallback in
     * launchMainActivity. Static, so every instance shares it.
     */
    private static String mainActivityClassName = "";

    /**
     * Fade length in milliseconds; 2500 means the fade lasts 2.5 seconds.
     */
    @KeepIt
    private static long mAnimationDurationMillis = 2500;

    @KeepIt
    private static boolean mEnableSplashAnimations = true;

    private boolean animationStarted = false;

    private boolean windowFocused = false;

    /**
     * Takes effect at the next launchMainActivity call, which resolves the name with
     * Class.forName.
     */
    @KeepIt
    public static void setMainActivityClassName(String className) {
        Log.i(logTag, "##F II: setMainActivityClassName: " + className);

        mainActivityClassName = className;
    }

    @KeepIt
    public static void setEnableSplashAnimations(boolean animation) {
        mEnableSplashAnimations = animation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // YSDK process
        if (YSDKHelper.isYSDK()) {
            // A second live instance only passes its intent on and finishes, returning before any
            // window setup or layout.
            if (YSDKHelper.isDifferentActivity(this)) {
                YSDKHelper.callYSDKApiHandleIntent(getIntent());
                finish();
                return;
            }

            YSDKHelper.callYSDKApiOnCreate(this);
            YSDKHelper.callYSDKApiHandleIntent(getIntent());
        }

        // Resolved by name through getIdentifier, which yields 0 when the package has no such
        // layout.
        final int layoutId = getResources().getIdentifier("fusion_activity_splash", "layout", getPackageName());

        // requestWindowFeature must come before setContentView, or the window rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        HideVirtualButtonUtil.hide(this);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(0x80000000);
        }

        setContentView(layoutId);

        // With animations off, the main activity starts right after the layout is set.
        if (mEnableSplashAnimations) {
            startFadeAnimation();
        } else {
            launchMainActivity();
        }
    }

    private void startFadeAnimation() {
        // Fades from fully transparent to opaque once; with a repeat count of 0 the REVERSE mode
        // never comes into play.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(0);
        animation.setDuration(mAnimationDurationMillis);

        ImageView fusionSplash = findViewById(getResources().getIdentifier("image_view_fusion_splash", "id", getPackageName()));
        // When the content lacks that view, the separate splash layout is inflated without a
        // parent and its first child taken; the casts throw ClassCastException if that root is not
        // a RelativeLayout or the child not an ImageView.
        if (fusionSplash == null) {
            final int layoutId = getResources().getIdentifier("layout_fusion_splash", "layout", getPackageName());
            RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this).inflate(layoutId, null);
            fusionSplash = (ImageView) layout.getChildAt(0);
        }

        Bitmap bitmap = null;

        if (null != bitmap && null != fusionSplash) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();

            Log.i(logTag, "##F II: splash width: " + width + " height: " + height);

            fusionSplash.setScaleType(ImageView.ScaleType.FIT_XY);
            fusionSplash.setImageBitmap(bitmap);
        } else {
            Log.i(logTag, "##F II: splash is null");
        }

        // With animations on, the main activity is started only from onAnimationEnd, and this
        // listener is set only when a splash view was found.
        if (fusionSplash != null) {
            fusionSplash.setAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {

                }

                @Override
                public void onAnimationRepeat(final Animation animation) {

                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    launchMainActivity();
                }
            });
        }
    }

    private void launchMainActivity() {
        try {
            Class mainActivityClass;
            // An empty or null name selects the fixed fallback class.
            if (!TextUtils.isEmpty(mainActivityClassName)) {
                mainActivityClass = Class.forName(mainActivityClassName);
            } else {
                mainActivityClass = Class.forName("com.zenretor.sjsyTW.google.MainActivity");
            }

            Intent intent = new Intent(this, mainActivityClass);
            startActivity(intent);
            // Finishing removes the splash from the back stack; on any exception, such as a
            // missing class, the trace is printed and the splash stays open.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Intents delivered to this running instance go to YSDKApi.handleIntent only when that class
     * is present.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(logTag, "##F II: onNewIntent");

        super.onNewIntent(intent);

        // YSDK process
        if (YSDKHelper.isYSDK()) {
            Log.i(logTag, "##F II: YSDK: call YSDKApi.handleIntent(intent)");

            YSDKHelper.callYSDKApiHandleIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        HideVirtualButtonUtil.hide(this);

        hideNavBarIfFocused();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(logTag, "##F II: onWindowFocusChanged() hasFocus=" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
        hideNavBarIfFocused();
    }

    private void hideNavBarIfFocused() {
        if(windowFocused) {
            HideVirtualButtonUtil.hide(this);
        }
    }
}
