/*
 * Lets native code walk an Iterator, or an Iterable's own iterator, one element per hasNext call.
 */
package com.galsavan.android.jni;

import com.galsavan.android.proguard.annotations.DoNotStrip;

import java.util.Iterator;

// Steps through a Java iterator, exposing the current element in mElement
@DoNotStrip
public class IteratorHelper {
  private final Iterator mIterator;
  @DoNotStrip private Object mElement;

  @DoNotStrip
  public IteratorHelper(Iterator iterator) {
    mIterator = iterator;
  }

  @DoNotStrip
  public IteratorHelper(Iterable iterable) {
    mIterator = iterable.iterator();
  }

  @DoNotStrip
  boolean hasNext() {
    // hasNext also advances, so mElement is valid only right after a true result; a false result
    // clears it to null.
    if (mIterator.hasNext()) {
      mElement = mIterator.next();
      return true;
    } else {
      mElement = null;
      return false;
    }
  }
}
