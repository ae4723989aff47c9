/*
 * A checked exception that carries a BillingResult built from a code and message. The result's
 * message also becomes the exception message, and an optional cause is chained. Every public
 * constructor funnels into the private two-argument one.
 */
package com.solsatra.android2d.iap.store.google;

import com.solsatra.android2d.iap.billing.iab.BillingResult;

public final class BillingException extends Exception {
    private BillingResult error;

    public BillingException(int i, String str) {
        this(new BillingResult(i, str));
    }

    public BillingException(int i, String str, Exception exception) {
        this(new BillingResult(i, str), exception);
    }

    /**
     * Passes a null cause so both construction paths share one constructor.
     */
    private BillingException(BillingResult result) {
        this(result, null);
    }

    private BillingException(BillingResult result, Exception exception) {
        super(result.message, exception);
        this.error = result;
    }

    public final BillingResult getError() {
        return this.error;
    }
}
