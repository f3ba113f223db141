/*
 * Holds a String-to-String map that can travel inside a Parcel. Numeric and boolean values are
 * stored as their decimal text, and get() gives a non-null empty result for absent keys.
 * writeToParcel writes the map with writeMap and the Parcel constructor reads it back with
 * readHashMap, so both sides must use this class.
 */
package com.galsavan.android.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class HashMapParcelable implements Parcelable {

    public static final Creator<HashMapParcelable> CREATOR =
            new Creator<HashMapParcelable>() {
        @Override
        public HashMapParcelable createFromParcel(Parcel in) {
            return new HashMapParcelable(in);
        }

        @Override
        public HashMapParcelable[] newArray(int size) {
            return new HashMapParcelable[size];
        }
    };

    private HashMap<String, String> mParameters = new HashMap<>();

    public HashMapParcelable() {
        mParameters.clear();
    }

    protected HashMapParcelable(Parcel in) {
        mParameters.clear();
        // Replaces the field with the map read from the parcel, so the clear() just before only
        // empties the initial map.
        mParameters =
            (HashMap<String, String>) in.readHashMap(HashMap.class.getClassLoader());
    }

    public void append(String key, long val) {
        append(key, "" + val);
    }

    public void append(String key, int val) {
        append(key, "" + val);
    }

    public void append(String key, String val) {
        mParameters.put(key, val);
    }

    public void append(String key, boolean val) {
        // Routes through the int overload, so true is stored as "1" and false as "0".
        append(key, val ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String get(String key) {
        return mParameters.containsKey(key) ? mParameters.get(key) : "";
    }

    /**
     * Returns a new array, so changing it does not change the map.
     */
    public String[] keys() {
        return mParameters.keySet().toArray(new String[0]);
    }

    /**
     * Builds a separate HashMap with the same entries, so later changes to the result do not
     * affect this object.
     */
    public HashMap<String, String> toHashMap() {
        HashMap<String, String> hashMap = new HashMap<>();
        Object[] keys = mParameters.keySet().toArray();
        for (Object key : keys) {
            String keyStr = (String) key;
            hashMap.put(keyStr, mParameters.get(keyStr));
        }
        return hashMap;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(mParameters);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
