/* Stand-in for the AppLovin MAX SDK's com.applovin.mediation.MaxAd: a loaded ad. */
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    /** Revenue of this ad's impression, in USD. */
    double getRevenue();
}
