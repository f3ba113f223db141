/*
 * Holds one request's form fields for its subclasses, which set them through put and read them
 * back through get and getFields.
 */
package com.galsavan.android.fusion.network.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The form fields of one request, in the order they were set. A null value is sent as "".
 */
public class BaseRequest {

    /**
     * LinkedHashMap keeps first-insertion order, so putting a name again changes its value but not
     * its place.
     */
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    protected void put(String name, String value) {
        fields.put(name, value == null ? "" : value);
    }

    protected String get(String name) {
        return fields.get(name);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getFields() {
        return fields;
    }
}
