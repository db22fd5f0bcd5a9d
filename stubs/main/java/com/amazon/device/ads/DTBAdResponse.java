/* Stand-in for Amazon Publisher Services' com.amazon.device.ads.DTBAdResponse: a bid for the
 * requested slots. */
package com.amazon.device.ads;

public class DTBAdResponse {
}
