/*
 * Keeps one shared counter plus a map from pending sequence numbers to request types. A caller
 * takes a number, registers it with its type, and may remove it later. Cancelling by type, or
 * cancelling everything, calls NetworkRequester.cancel for each matching number and drops it from
 * the map. Every method is synchronized on the single instance, so the counter and the map change
 * under one lock.
 */
package com.galsavan.android.fusion.open.network;

import com.galsavan.android.fusion.network.NetworkRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out request sequence numbers and remembers the request type each pending one was
 * registered under (1 configure, 4 auth, 6 pay, 256/257 device report, 258 role report), so the
 * pending requests of a type, or all of them, can be cancelled.
 */
public class SequenceNumber {

    private static final SequenceNumber INSTANCE = new SequenceNumber();

    /**
     * Pre-incremented, so the first number handed out is 1; the counter is never reset.
     */
    private int next = 0;

    private final Map<Integer, Integer> pending = new HashMap<Integer, Integer>();

    private SequenceNumber() {
    }

    public static SequenceNumber getInstance() {
        return INSTANCE;
    }

    public synchronized int getSequenceNumber() {
        return ++next;
    }

    /**
     * Registering the same number twice keeps only the latest type.
     */
    public synchronized void addSequenceNumber(int sequenceNumber, int type) {
        pending.put(sequenceNumber, type);
    }

    public synchronized void removeSequenceNumber(int sequenceNumber) {
        pending.remove(sequenceNumber);
    }

    /**
     * Matching keys are collected first and removed afterwards, because removing from a HashMap
     * while iterating its entry set throws ConcurrentModificationException.
     */
    public synchronized void cancelRequest(int type) {
        List<Integer> cancelled = new ArrayList<Integer>();
        for (Map.Entry<Integer, Integer> entry : pending.entrySet()) {
            // Both sides unbox to int, so == compares the numbers, not the Integer objects.
            if (entry.getValue() == type) {
                cancelled.add(entry.getKey());
            }
        }
        for (Integer sequenceNumber : cancelled) {
            pending.remove(sequenceNumber);
            NetworkRequester.cancel(sequenceNumber);
        }
    }

    /**
     * The loop only reads the keys, and the map is emptied once afterwards;
     * NetworkRequester.cancel runs while the lock is held.
     */
    public synchronized void cancelRequestAll() {
        for (Integer sequenceNumber : pending.keySet()) {
            NetworkRequester.cancel(sequenceNumber);
        }
        pending.clear();
    }
}
