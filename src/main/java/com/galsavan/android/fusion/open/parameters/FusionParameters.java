/*
 * Holds a private copy of the configuration's key/value texts and converts one value to int, text
 * or Boolean on each read. PluginFactory builds one from its parsed "parameters" object.
 */
package com.galsavan.android.fusion.open.parameters;

import com.galsavan.android.common.Numeric;
import com.galsavan.android.common.annotation.KeepIt;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK parameters read from the configuration, kept as text and converted on read.
 */
@KeepIt
public class FusionParameters {
    /**
     * Filled by copying in the constructor, so later changes to the caller's map do not show here.
     */
    private final Map<String, String> values;

    @KeepIt
    public FusionParameters(Map<String, String> values) {
        this.values = new HashMap<String, String>(values);
    }

    @KeepIt
    public boolean contains(String key) {
        return values.containsKey(key);
    }

    /**
     * Text that is not a whole number gives 0.
     */
    @KeepIt
    public int getInt(String key) {
        return Numeric.convertToNumber(values.get(key), 0);
    }

    @KeepIt
    public String getString(String key) {
        return values.get(key);
    }

    /**
     * Only "true" (any case) and "1" count as true.
     */
    @KeepIt
    public Boolean getBoolean(String key) {
        String value = values.get(key);
        // A missing key gives null, which matches neither text, so the result is FALSE; "yes" and
        // "TRUE " with a trailing space are false too.
        return Boolean.valueOf("true".equalsIgnoreCase(value) || "1".equals(value));
    }
}
