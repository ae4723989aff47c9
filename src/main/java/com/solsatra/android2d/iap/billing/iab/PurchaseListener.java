/*
 * Declares no methods, so implementing it adds no behavior to a class.
 */
package com.solsatra.android2d.iap.billing.iab;

public interface PurchaseListener {
}
