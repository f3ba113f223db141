/*
 * Keeps a native pointer inside a Destructor. isValid is true while that pointer is non-zero, and
 * resetNative frees the native side and zeroes the pointer.
 */
package com.galsavan.android.jni;

import com.galsavan.android.proguard.annotations.DoNotStrip;

/**
 *
 *  A wrapper object that contains a reference to a native structure.
 *
 */
@DoNotStrip
public class HybridData {

  @DoNotStrip
  private Destructor mDestructor = new Destructor(this);

  public boolean isValid() {
    return mDestructor.mNativePointer != 0;
  }

  public synchronized void resetNative() {
    mDestructor.release();
  }

  public static class Destructor extends NativeReleaser.Releasable {
    @DoNotStrip private long mNativePointer;

    /* package */ Destructor(Object referent) {
      super(referent);
    }

    @Override
    /* package */ void release() {
      deleteNative(mNativePointer);
      // Zeroing after deleteNative makes isValid report false from then on.
      mNativePointer = 0;
    }

    static native void deleteNative(long nativePointer);
  }
}
