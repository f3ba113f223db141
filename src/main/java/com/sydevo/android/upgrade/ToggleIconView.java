/*
 * A square clickable view that shows one of two icons and flips between them. setState maps any
 * integer to 0 or 1, picks firstIcon for 0 and secondIcon for 1, and sets a matching content
 * description; toggle simply adds one. setIcons only stores the drawables, so setState or toggle
 * must follow before anything is shown. onMeasure settles the square size that setIcon and
 * onSizeChanged use for the icon bounds.
 */
package com.sydevo.android.upgrade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaldevel.snipe.style.DensityUtils;

public class ToggleIconView extends View {
    private Drawable secondIcon;
    private Drawable firstIcon;
    /**
     * Side length in pixels; it is 48 dp until onMeasure sets it.
     */
    private int iconSize = 0;
    private Drawable currentIcon;
    private int state = 0;

    public ToggleIconView(Context context) {
        super(context);
        iconSize = DensityUtils.dpToPx(context, 48);
        setClickable(true);
    }

    /**
     * Null is ignored and the old icon kept. The old icon's callback is removed so it no longer
     * redraws this view.
     */
    private void setIcon(Drawable drawable) {
        if (drawable != null) {
            if (currentIcon != null) {
                currentIcon.setCallback(null);
                unscheduleDrawable(currentIcon);
            }

            currentIcon = drawable;
            currentIcon.setBounds(0, 0, iconSize, iconSize);
            currentIcon.setCallback(this);

            invalidate();
        }
    }

    public void toggle() {
        setState(state + 1);
    }

    public void setIcons(Drawable second, Drawable first) {
        secondIcon = second;
        firstIcon = first;
    }

    @Override
	public void draw(Canvas canvas) {
        super.draw(canvas);
        if (currentIcon != null) {
            currentIcon.draw(canvas);
        }
    }

    /**
     * With layout params, exact sizes are used as given. If only one side is exact, the other
     * copies it, capped by its own spec size unless that spec is unspecified; if neither side is
     * exact, both take the smaller spec size. Width EXACTLY 120 with height AT_MOST 100 gives 100.
     * The square side is the smaller of the two.
     */
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getLayoutParams() != null) {
            int wMode = MeasureSpec.getMode(widthMeasureSpec);
            int hMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSpec = -1;
            int heightSpec = -1;

            if (wMode == MeasureSpec.EXACTLY) {
                widthSpec = MeasureSpec.getSize(widthMeasureSpec);
            }

            if (hMode == MeasureSpec.EXACTLY) {
                heightSpec = MeasureSpec.getSize(heightMeasureSpec);
            }

            if ((widthSpec < 0) && (heightSpec > 0)) {
                if (wMode == MeasureSpec.UNSPECIFIED) {
                    widthSpec = heightSpec;
                } else {
                    widthSpec = Math.min(heightSpec, MeasureSpec.getSize(widthMeasureSpec));
                }
            } else if ((widthSpec > 0) && (heightSpec < 0)) {
                if (hMode == MeasureSpec.UNSPECIFIED) {
                    heightSpec = widthSpec;
                } else {
                    heightSpec = Math.min(widthSpec, MeasureSpec.getSize(heightMeasureSpec));
                }
            } else if ((widthSpec < 0) && (heightSpec < 0)) {
                heightSpec = widthSpec = Math.min(MeasureSpec.getSize(widthMeasureSpec),
                        MeasureSpec.getSize(heightMeasureSpec));
            }

            iconSize = Math.min(widthSpec, heightSpec);
        } else if (iconSize < 1) {
            iconSize = DensityUtils.dpToPx(getContext(), 48);
        }

        setMeasuredDimension(iconSize, iconSize);
    }

    @Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        if (currentIcon != null) {
            currentIcon.setBounds(getPaddingLeft(), getPaddingTop(),
                    iconSize - getPaddingLeft() - getPaddingRight(),
                    iconSize - getPaddingTop() - getPaddingBottom());
        }
    }

    public void setState(int newState) {
        // Adding 2 before the second modulo keeps negative values in range; -1 gives ((-1 % 2) +
        // 2) % 2 = 1.
        state = ((newState % 2) + 2) % 2;
        setContentDescription(state == 1 ? "Pause" : "Resume"); // the upgrade screen: second icon pause, first resume
        if (state == 0) {
            setIcon(firstIcon);
        } else if (state == 1) {
            setIcon(secondIcon);
        }
    }

    @Override
	protected boolean verifyDrawable(Drawable who) {
        // Accepting the current icon lets it invalidate and animate this view.
        return super.verifyDrawable(who) || (currentIcon == who);
    }
}
