/* Stand-in for Amazon Publisher Services' com.amazon.aps.ads.model.ApsAdNetwork: the mediation
 * network a bid is meant for. */
package com.amazon.aps.ads.model;

public enum ApsAdNetwork {
    GOOGLE_AD_MANAGER,
    ADMOB,
    MAX,
    OTHER
}
