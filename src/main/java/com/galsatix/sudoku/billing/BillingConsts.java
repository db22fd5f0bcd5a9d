/*
 * Holds billing constants: a public key string and product ID strings, with arrays grouping the
 * IDs by kind for lookup elsewhere.
 */
package com.galsatix.sudoku.billing;

public final class BillingConsts {

	public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	public static final String SKU_PURCHASE = "com.onecmobile.sudoku.google.vip.purchase";
	public static final String SKU_SUBSCRIPTION_0 = "com.onecmobile.sudoku.subscription0";
	public static final String SKU_SUBSCRIPTION_1 = "com.onecmobile.sudoku.subscription1";
	public static final String SKU_SUBSCRIPTION_2 = "com.onecmobile.sudoku.subscription2";

	/**
	 * Empty, so no in-app product IDs are listed.
	 */
	public static final String[] IN_APP_SKUS = { };
	public static final String[] SUBSCRIPTIONS_SKUS = { SKU_SUBSCRIPTION_0, SKU_SUBSCRIPTION_1, SKU_SUBSCRIPTION_2 };

	/**
	 * A private constructor prevents instantiation.
	 */
	private BillingConsts() {
	}
}
