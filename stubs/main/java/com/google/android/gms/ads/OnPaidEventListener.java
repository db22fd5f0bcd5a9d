/* Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.OnPaidEventListener. */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
