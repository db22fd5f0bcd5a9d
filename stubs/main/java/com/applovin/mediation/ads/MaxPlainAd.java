/*
 * Part of the AppLovin MAX SDK stand-in (no class of the real SDK): the plain ad that every
 * successful load of the stand-in delivers, its errors and reward, and the main looper that all
 * listener callbacks are posted to.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;

final class MaxPlainAd implements MaxAd {
    /** Revenue of one impression of the plain ad, in USD. */
    static final double REVENUE = 0.001;
    /** MAX's code for showing an ad that is not ready. */
    static final int ERROR_NOT_READY = -24;

    private final MaxAdFormat format;
    private final String adUnitId;

    MaxPlainAd(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public double getRevenue() {
        return REVENUE;
    }

    @Override
    public String toString() {
        return "MaxAd{" + format.getLabel() + ", " + adUnitId + "}";
    }

    static MaxError error(final int code, final String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public String toString() {
                return "MaxError{code=" + code + ", message=" + message + "}";
            }
        };
    }

    static MaxError loadError(int code) {
        return error(code, "load failed with code " + code);
    }

    static final MaxReward REWARD = new MaxReward() {
        @Override
        public String getLabel() {
            return "";
        }

        @Override
        public int getAmount() {
            return 0;
        }
    };

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
