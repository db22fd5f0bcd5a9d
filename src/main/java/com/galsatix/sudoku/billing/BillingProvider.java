/*
 * Callbacks a host supplies for billing: purchase results, event logging, activity access, a
 * no-purchases notice and a prices-loaded notice.
 */
package com.galsatix.sudoku.billing;

import android.app.Activity;

public interface BillingProvider {
    public boolean BuyResult(int result, String productId, String orderId);
    public void logBillingEvent(String eventName, String eventObject, String eventId);
    public Activity getActivity2();
    public void onNonBuys();
    public void PricesLoaded();
}
