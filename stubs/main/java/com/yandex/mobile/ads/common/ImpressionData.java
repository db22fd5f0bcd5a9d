/* Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.common.ImpressionData. */
package com.yandex.mobile.ads.common;

public interface ImpressionData {
    String getRawData();
}
