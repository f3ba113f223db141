/*
 * Lets native code walk a map's entry set one entry per hasNext call.
 */
package com.galsavan.android.jni;

import com.galsavan.android.proguard.annotations.DoNotStrip;

import java.util.Iterator;
import java.util.Map;

// Steps through a Java map, exposing the current entry in mKey and mValue
@DoNotStrip
public class MapIteratorHelper {
  @DoNotStrip private final Iterator<Map.Entry> mIterator;
  @DoNotStrip private Object mKey;
  @DoNotStrip private Object mValue;

  @DoNotStrip
  public MapIteratorHelper(Map map) {
    mIterator = map.entrySet().iterator();
  }

  @DoNotStrip
  boolean hasNext() {
    // Each true result advances and copies the key and the value; at the end both are nulled, so
    // no stale pair stays readable.
    if (mIterator.hasNext()) {
      Map.Entry entry = mIterator.next();
      mKey = entry.getKey();
      mValue = entry.getValue();
      return true;
    } else {
      mKey = null;
      mValue = null;
      return false;
    }
  }
}
