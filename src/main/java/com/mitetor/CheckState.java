/*
 * Read by BasePayment and the Google handler to decide whether verify and consume results go to
 * checkOrderListener.
 */
package com.mitetor;

/**
 * Where a pending-order check stands: START_CHECK while the store lists owned purchases,
 * HAS_ORDER while a found purchase is verified and consumed, NO_ORDER when none was found,
 * CHECK_END when no check is running.
 */
public enum CheckState {
    START_CHECK,
    HAS_ORDER,
    NO_ORDER,
    CHECK_END
}
