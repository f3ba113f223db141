/*
 * A single callback without arguments, so it carries no result or error.
 */
package com.mitetor.uluinterface;

/**
 * Called when a payment step is done.
 */
public interface StepListener {
    void onComplete();
}
