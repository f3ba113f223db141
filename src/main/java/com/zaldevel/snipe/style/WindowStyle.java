/*
 * Gives typed access to window style values stored as strings in a HashMapParcelable. Most readers
 * fetch one key and return the caller's default when the value is null or empty. Otherwise they
 * return the string as is or parse it through StyleParser, which also falls back to the default
 * for unparseable numbers. A few readers use single-character keys with fixed fallbacks, and the
 * caption gradient angle is mapped to a GradientDrawable orientation. appendTo resolves the
 * error-layout and progress-bar values, filling in defaults, and writes them into another map.
 */
package com.zaldevel.snipe.style;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.galsavan.android.common.HashMapParcelable;

public class WindowStyle {
    private static final String TAG = WindowStyle.class.getSimpleName();

    /**
     * Source of every value read here. A null map makes each reader throw NullPointerException.
     */
    private HashMapParcelable config;

    public WindowStyle(HashMapParcelable config) {
        // Keeps a reference to the caller's map, so later changes to that map are seen by every
        // reader.
        this.config = config;
    }

    public int windowWidth() {
        // Returns 0 both when the width is absent and when it is not an integer, so callers cannot
        // tell these cases apart; the same holds for height and orientation.
        return StyleParser.parseIntOrDefault(config.get("w.window.width"), 0);
    }

    public int windowHeight() {
        return StyleParser.parseIntOrDefault(config.get("w.window.height"), 0);
    }

    public int windowOrientation() {
        return StyleParser.parseIntOrDefault(config.get("w.window.orientation"), 0);
    }

    public float captionBackgroundCenterX(float defaultValue) {
        String temp = config.get("w.caption.background.centerX");
        // Gives the same result as calling parseFloatOrDefault directly; e.g. "0.5" gives 0.5f,
        // while "abc" or an empty value gives defaultValue.
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return StyleParser.parseFloatOrDefault(temp, defaultValue);
        }
    }

    /**
     * Only the multiples of 45 from 0 to 315 map to a direction, e.g. 0 is LEFT_RIGHT, 90 is
     * BOTTOM_TOP and 270 is TOP_BOTTOM. Any other angle, such as 30, 360 or -45, ends up as
     * LEFT_RIGHT. An unparseable value is replaced by defaultValue, which then goes through the
     * same mapping.
     */
    public GradientDrawable.Orientation captionBackgroundOrientation(int defaultValue) {
        String temp = config.get("w.caption.background.angle");
        int angle = defaultValue;

        if (!TextUtils.isEmpty(temp)) {
            angle = StyleParser.parseIntOrDefault(temp, defaultValue);
        }

        // This starting value is what remains for any angle that none of the branches below
        // matches.
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;

        if (angle == 0) {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        } else if (angle == 45) {
            orientation = GradientDrawable.Orientation.BL_TR;
        } else if (angle == 90) {
            orientation = GradientDrawable.Orientation.BOTTOM_TOP;
        } else if (angle == 135) {
            orientation = GradientDrawable.Orientation.BR_TL;
        } else if (angle == 180) {
            orientation = GradientDrawable.Orientation.RIGHT_LEFT;
        } else if (angle == 225){
            orientation = GradientDrawable.Orientation.TR_BL;
        } else if (angle == 270) {
            orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        }  else if (angle == 315){
            orientation = GradientDrawable.Orientation.TL_BR;
        }

        return orientation;
    }

    public String getUrl() {
        // The single-character keys are read with no default and no empty check, so the result is
        // whatever the map holds for the key.
        return config.get("1");
    }

    public String getPostBody() {
        return config.get("2");
    }

    public String getMethod() {
        return config.get("3");
    }

    public String getTitle() {
        return config.get("4");
    }

    public int getUserId() {
        // A missing or non-numeric value gives 0.
        return StyleParser.parseIntOrDefault(config.get("7"), 0);
    }

    public boolean isShowTitle() {
        // Uses StyleParser.isTrue, so any non-empty value other than "0" shows the title.
        return StyleParser.isTrue(config.get("8"));
    }

    public boolean isShowProgressbar() {
        // Same rule as isShowTitle, applied to key "b".
        return StyleParser.isTrue(config.get("b"));
    }

    /**
     * The colour readers return the stored string unchanged, with no format check; e.g. "#FF0000"
     * is returned as is, while an empty or missing value gives defaultValue.
     */
    public String captionCloseStateNormalColor(String defaultValue) {
        String temp = config.get("w.caption.close.stateNormalColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public String captionCloseStatePressedColor(String defaultValue) {
        String temp = config.get("w.caption.close.statePressedColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public String captionBackStateNormalColor(String defaultValue) {
        String temp = config.get("w.caption.back.stateNormalColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public String captionBackStatePressedColor(String defaultValue) {
        String temp = config.get("w.caption.back.statePressedColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public String captionBackgroundStartColor(String defaultValue) {
        String temp = config.get("w.caption.background.startColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public String captionBackgroundCenterColor(String defaultValue) {
        String temp = config.get("w.caption.background.centerColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public String captionBackgroundEndColor(String defaultValue) {
        String temp = config.get("w.caption.background.endColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public int captionTitleTextSize(int defaultValue) {
        String temp = config.get("w.caption.title.textSize");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            // E.g. "14" gives 14, but "14sp" gives defaultValue because Integer.parseInt rejects
            // the suffix.
            return StyleParser.parseIntOrDefault(temp, defaultValue);
        }
    }

    public String captionTitleTextStateNormalColor(String defaultValue) {
        String temp = config.get("w.caption.title.textStateNormalColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public String optionalBackStateNormalColor(String defaultValue) {
        String temp = config.get("w.content.optionalBack.stateNormalColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public String optionalBackStatePressedColor(String defaultValue) {
        String temp = config.get("w.content.optionalBack.statePressedColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public int optionalBackTopMargin(int defaultValue) {
        String temp = config.get("w.content.optionalBack.topMargin");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return StyleParser.parseIntOrDefault(temp, defaultValue);
        }
    }

    public String optionalCloseStateNormalColor() {
        // Unlike the optionalBack colour readers, this takes no default and returns whatever the
        // map holds, an empty string included.
        return config.get("w.content.optionalClose.stateNormalColor");
    }

    public String optionalCloseStatePressedColor() {
        return config.get("w.content.optionalClose.statePressedColor");
    }

    public int optionalCloseTopMargin(int defaultValue) {
        String temp = config.get("w.content.optionalClose.topMargin");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return StyleParser.parseIntOrDefault(temp, defaultValue);
        }
    }

    // Copies the error layout and progress bar values into the given map.
    public void appendTo(HashMapParcelable config) {
        // error tips
        config.append("w.content.errorLayout.tips.textSize", errorTipsTextSize(0));
        // The parameter config hides the field here. Every reader still reads this.config, while
        // append writes into the map passed in, so the target gets resolved values with defaults
        // filled in for keys missing from the source.
        config.append("w.content.errorLayout.tips.textStateNormalColor", errorTipsTextStateNormalColor("#00000000"));

        // reload button
        config.append("w.content.errorLayout.reload.backgroundStateNormalColor", errorReloadBackgroundStateNormalColor("#00000000"));
        // Each reload-button colour falls back to "#00000000" when its key is missing or empty.
        config.append("w.content.errorLayout.reload.backgroundStatePressedColor", errorReloadBackgroundStatePressedColor("#00000000"));
        config.append("w.content.errorLayout.reload.drawableStateNormalColor", errorReloadDrawableStateNormalColor("#00000000"));
        config.append("w.content.errorLayout.reload.drawableStatePressedColor", errorReloadDrawableStatePressedColor("#00000000"));
        config.append("w.content.errorLayout.reload.textStateNormalColor", errorReloadTextStateNormalColor("#00000000"));
        config.append("w.content.errorLayout.reload.textStatePressedColor", errorReloadTextStatePressedColor("#00000000"));

        // progress bar
        config.append("w.content.progressBar.color", progressBarColor("#00000000"));
        // The height becomes 12 when it is absent or not an integer.
        config.append("w.content.progressBar.height", progressBarHeight(12));
        // ViewGroup.LayoutParams.MATCH_PARENT is -1, so an unset width is written as -1.
        config.append("w.content.progressBar.width", progressBarWidth(ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A missing, empty or non-integer value gives defaultValue; appendTo passes 0.
     */
    public int errorTipsTextSize(int defaultValue) {
        String temp = config.get("w.content.errorLayout.tips.textSize");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return StyleParser.parseIntOrDefault(temp, defaultValue);
        }
    }

    public String errorTipsTextStateNormalColor(String defaultValue) {
        String temp = config.get("w.content.errorLayout.tips.textStateNormalColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public String errorReloadBackgroundStateNormalColor(String defaultValue) {
        String temp = config.get("w.content.errorLayout.reload.backgroundStateNormalColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public String errorReloadBackgroundStatePressedColor(String defaultValue) {
        String temp = config.get("w.content.errorLayout.reload.backgroundStatePressedColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public String errorReloadDrawableStateNormalColor(String defaultValue) {
        String temp = config.get("w.content.errorLayout.reload.drawableStateNormalColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public String errorReloadDrawableStatePressedColor(String defaultValue) {
        String temp = config.get("w.content.errorLayout.reload.drawableStatePressedColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public String errorReloadTextStateNormalColor(String defaultValue) {
        String temp = config.get("w.content.errorLayout.reload.textStateNormalColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public String errorReloadTextStatePressedColor(String defaultValue) {
        String temp = config.get("w.content.errorLayout.reload.textStatePressedColor");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    /**
     * Returned as stored, like the other colour readers; appendTo passes "#00000000" as the
     * fallback.
     */
    public String progressBarColor(String defaultValue) {
        String temp = config.get("w.content.progressBar.color");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return temp;
        }
    }

    public int progressBarHeight(int defaultValue) {
        String temp = config.get("w.content.progressBar.height");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return StyleParser.parseIntOrDefault(temp, defaultValue);
        }
    }

    /**
     * A stored "-1" parses to the same value as MATCH_PARENT, and e.g. "300" gives 300.
     */
    public int progressBarWidth(int defaultValue) {
        String temp = config.get("w.content.progressBar.width");
        if (TextUtils.isEmpty(temp)) {
            return defaultValue;
        } else {
            return StyleParser.parseIntOrDefault(temp, defaultValue);
        }
    }
}
