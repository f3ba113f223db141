/*
 * Reads the language from the resources' configuration rather than from Locale.getDefault.
 */
package com.mitetor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * The language of the current locale.
 */
public class LocaleUtils {

    /**
     * The language code, e.g. "en", "ko", "ja", "zh".
     */
    public static String getLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // From API 24 the first entry of the locale list is used; older versions have only the
        // single config.locale.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
        return locale.getLanguage();
    }
}
