/*
 * A String-to-String HashMap whose put stores "" instead of a null value. A null key or value is
 * logged with the instance's tag and printed as an exception, but the put still happens.
 */
package com.galsavan.android.utils;

import android.text.TextUtils;
import android.util.Log;

import com.galsavan.android.common.annotation.KeepIt;

import java.util.HashMap;

public class TaggedStringMap extends HashMap<String, String>
{
  private static final String TAG = TaggedStringMap.class.getSimpleName();

  private String tag;

  @KeepIt
  public TaggedStringMap()
  {
    this(null);
  }

  @KeepIt
  public TaggedStringMap(String tag)
  {
    if (TextUtils.isEmpty(tag))
    {
      this.tag = "";
    }
    else
    {
      this.tag = tag;
    }
  }

  /**
   * Throws IllegalArgumentException for a null key or value, with the tag and both arguments in
   * the message.
   */
  private void checkKeyValue(String key, String value)
  {
    if ((key == null) || (value == null))
    {
      throw new IllegalArgumentException(String.format("<%s> put key or value: (%s, %s). keys and values must be non-null.", tag, key, value));
    }
  }

  @KeepIt
  @Override
  public String put(String key, String value)
  {
    // The exception is only printed, so execution continues. A null key is still stored, since
    // HashMap accepts one, and a null value becomes "".
    try
    {
      checkKeyValue(key, value);
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    String v;
    if (value == null)
    {
      Log.w(TAG, "##F WW: " + tag + " " + key + " -> value is null");
      v = super.put(key, "");
    }
    else if (value.length() == 0)
    {
      Log.v(TAG, "##F VV: " + tag + " " + key + " -> value is ''");
      v = super.put(key, "");
    }
    else
    {
      v = super.put(key, value);
    }
    // Returns the previous value for the key, or null if there was none, as HashMap.put does.
    return v;
  }

}
