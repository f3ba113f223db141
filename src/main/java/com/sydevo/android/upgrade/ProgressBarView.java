/*
 * Draws a horizontal progress bar: a dark translucent track with a rounded right end, a fill from
 * a named drawable resource, and an indicator image whose left edge sits at the end of the fill.
 * setProgress takes values on a 0 to 1000 scale and animates the shown value toward them, and draw
 * reads that value on each frame.
 */
package com.sydevo.android.upgrade;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.galsavan.android.fusion.utils.Resource;
import com.zaldevel.snipe.style.DensityUtils;

public class ProgressBarView extends View {
	private static final String TAG = ProgressBarView.class.getSimpleName();

	private Drawable progressDrawable;
	private Drawable indicatorDrawable;

	private GradientDrawable trackDrawable = new GradientDrawable();

	/**
	 * targetProgress is the last requested value and is used to skip repeats; currentProgress is
	 * what draw shows, and it changes during animation.
	 */
	private int targetProgress = 0; // target value
	private int currentProgress = 0; // current value

	private int indicatorWidth;
	private int indicatorHeight;

	private int trackHeight;
	private ValueAnimator animator;

	public ProgressBarView(Context context) {
		super(context);

		trackHeight = DensityUtils.dpToPx(context, 12);
		Log.i(TAG, "##F II: mProgressHeight: " + trackHeight);

		indicatorWidth = DensityUtils.dpToPx(context, 46);
		indicatorHeight = DensityUtils.dpToPx(context, 31.5f);

		trackDrawable.setColor(Color.parseColor("#d80a0a0a"));
		trackDrawable.setStroke(Math.max(1, DensityUtils.dpToPx(context, 1)), Color.parseColor("#33ffffff"));

		float corner = trackHeight / 2f;
		// Corner pairs run top-left, top-right, bottom-right, bottom-left, so only the right end
		// is rounded, with a radius of half the track height.
		float radii[] = { 0, 0, corner, corner, corner, corner, 0, 0 };
		trackDrawable.setCornerRadii(radii);

		progressDrawable = Resource.getDrawable(context, "fusion_update_view_progress_color");
        indicatorDrawable = Resource.getDrawable(context, "fusion_update_view_progress_indicator_image");
        if (indicatorDrawable != null) {
            indicatorDrawable.setCallback(this);
        }
	}

	@Override
	public void draw(Canvas canvas) {
	    super.draw(canvas);

	    final int h = getHeight();
	    final int w = getWidth();

	    // The track is centred vertically and stops 5% of the indicator width short of the right
	    // edge.
	    trackDrawable.setBounds(0, (h - trackHeight) / 2, w - (int) (indicatorWidth * 0.05f), (trackHeight + h) / 2);
	    trackDrawable.draw(canvas);

	    // Subtracting the indicator width keeps the indicator inside the view at 1000; with w =
	    // 500 px, a 100 px indicator and progress 500, the fill is 200 px.
	    int progressWidth = (int) ((w - indicatorWidth) * (currentProgress / 1000f));

	    // The fill extends 1 dp past progressWidth so it runs under the indicator with no gap.
	    progressDrawable.setBounds(0, (h - trackHeight) / 2, progressWidth + DensityUtils.dpToPx(getContext(), 1),
	            (trackHeight + h) / 2);
	    progressDrawable.draw(canvas);

	    indicatorDrawable.setBounds(progressWidth, (h - indicatorHeight) / 2, progressWidth + indicatorWidth,
	            (h + indicatorHeight) / 2);
	    indicatorDrawable.draw(canvas);
	}

	@SuppressLint("NewApi")
    public void setProgress(int value) {
	    // Values are clamped to 0..1000; for example, 1500 becomes 1000 and -5 becomes 0.
	    if (value >= 1000) {
	        value = 1000;
	    } else if (value <= 0) {
	        value = 0;
	    }

	    if (value == targetProgress) {
	        return;
	    }

	    // Any running animation is cancelled, and a new one runs for 1000 ms from the currently
	    // shown value, so quick updates never jump backwards.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        if (animator != null) {
	            animator.cancel();
	        }

	        animator = ValueAnimator.ofInt(currentProgress, value);
	        animator.setDuration(1000)
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
	                public void onAnimationUpdate(ValueAnimator anim) {
	                    currentProgress = (Integer) anim.getAnimatedValue();
	                    invalidate();
	                }
                });

	        animator.start();
	    } else {
	        currentProgress = value;
	    }

	    targetProgress = value;
	    invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
	    return super.verifyDrawable(who);
	}
}
