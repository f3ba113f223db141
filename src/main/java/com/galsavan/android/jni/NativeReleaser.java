/*
 * One shared reference queue is drained by a daemon thread. Each Releasable registers itself with
 * the queue and the pending set when it is created. When the collector enqueues it, the thread
 * removes it from the set and calls release. The thread starts when this class is first
 * initialized, for example by the first Releasable.
 */
package com.galsavan.android.jni;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Calls release() on a Releasable once its referent has been garbage collected, from one daemon
 * thread. A Releasable stays strongly held here until then, so it is not collected before it runs.
 */
public class NativeReleaser {

    private static final ReferenceQueue<Object> queue = new ReferenceQueue<Object>();

    /**
     * Keyed by identity and wrapped for synchronization, because adds happen on the creating
     * threads while removals happen on the releaser thread.
     */
    private static final Set<Releasable> pending =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Releasable, Boolean>()));

    static {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Reference<?> reference = queue.remove();
                        // Only Releasable constructors register with this queue, so every enqueued
                        // reference is a Releasable and the cast holds.
                        Releasable releasable = (Releasable) reference;
                        pending.remove(releasable);
                        // Only InterruptedException is caught here, so release implementations
                        // must not throw.
                        releasable.release();
                    } catch (InterruptedException e) {
                        // Keep waiting: the releaser lives as long as the process.
                    }
                }
            }
        }, "NativeReleaser");
        thread.setDaemon(true);
        thread.start();
    }

    public abstract static class Releasable extends PhantomReference<Object> {

        public Releasable(Object referent) {
            super(referent, queue);
            pending.add(this);
        }

        /* package */ abstract void release();
    }
}
