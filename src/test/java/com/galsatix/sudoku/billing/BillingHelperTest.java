/*
 * Exercises BillingHelper after MainActivity has started. Each test first registers product JSON
 * with BillingClient.addProduct, then calls start(), then checks the prices BillingHelper reports,
 * the purchase outcomes, the FirebaseAnalytics events and the native calls recorded in
 * ShadowNativeGame. The static helpers build the product, plan, pricing-phase and purchase JSON
 * strings. Reflection reads BillingHelper's private static maps, its Instance singleton and that
 * singleton's IabHelper2. The busy() check confirms that every purchase or restore path ends the
 * async operation it began.
 */
package com.galsatix.sudoku.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.galsatix.sudoku.AppTestBase;
import com.galsatix.sudoku.MainActivity;
import com.galsatix.sudoku.ShadowNativeGame;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** Billing from MainActivity's start, on the Play Billing stand-in (unpaid unless a test sets it). */
public class BillingHelperTest extends AppTestBase {
    /**
     * VIP takes index 3, right after the three SKU_SUBS entries, as getIndex(VIP) == 3 shows
     * below.
     */
    static final String S0 = BillingHelper.SKU_SUBS[0], S1 = BillingHelper.SKU_SUBS[1], S2 = BillingHelper.SKU_SUBS[2];
    static final String VIP = "com.onecmobile.sudoku.google.vip.purchase";

    /**
     * The product maps are static and outlive a single test, so they are emptied here to keep one
     * test's prices from leaking into the next.
     */
    @Before
    public void unpaidStore() throws Exception {
        ((Map<?, ?>) field(null, "productDetails")).clear();
        ((Map<?, ?>) field(null, "skuPrices")).clear();
    }

    /**
     * Reads a declared field of any visibility; pass a null owner for static fields.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = BillingHelper.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static BillingHelper helper() throws Exception {
        return (BillingHelper) field(null, "Instance");
    }

    /**
     * True while the helper's IabHelper2 still has an async operation open.
     */
    static boolean busy() throws Exception {
        return ((IabHelper2) field(helper(), "mHelper")).isAsyncInProgress();
    }

    /**
     * One pricing phase: display text, amount in micros and currency code.
     */
    static String ph(String price, long micros, String currency) {
        return "{\"formattedPrice\":\"" + price + "\",\"priceAmountMicros\":" + micros + ",\"priceCurrencyCode\":\"" + currency + "\"}";
    }

    /** A base plan (offerId null) or an offer, with its pricing phases. */
    static String plan(String offerId, String... phases) {
        // A base plan writes offerId as JSON null; an offer writes it as a quoted string.
        return "{\"basePlanId\":\"p\",\"offerId\":" + (offerId == null ? "null" : "\"" + offerId + "\"")
                + ",\"offerIdToken\":\"t\",\"pricingPhases\":[" + String.join(",", phases) + "]}";
    }

    /**
     * With no plans, the subscriptionOfferDetails key is left out altogether.
     */
    static void sub(String id, String... plans) throws Exception {
        BillingClient.addProduct("{\"productId\":\"" + id + "\",\"type\":\"subs\""
                + (plans.length == 0 ? "" : ",\"subscriptionOfferDetails\":[" + String.join(",", plans) + "]") + "}");
    }

    /**
     * A null oneTime leaves out oneTimePurchaseOfferDetails.
     */
    static void inapp(String id, String oneTime) throws Exception {
        BillingClient.addProduct("{\"productId\":\"" + id + "\",\"type\":\"inapp\""
                + (oneTime == null ? "" : ",\"oneTimePurchaseOfferDetails\":" + oneTime) + "}");
    }

    /**
     * An unacknowledged purchase with purchaseState 0; orderId and purchaseToken both come from
     * token, so each token gives a distinct purchase.
     */
    static String purchase(String sku, String token) {
        return "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}";
    }

    /**
     * True once any recorded native call mentions cppBuyResult.
     */
    static boolean gameGotABuy() {
        return ShadowNativeGame.CALLS.toString().contains("cppBuyResult");
    }

    @Test
    public void setupStoresPricesOfTheFourSkus() throws Exception {
        // S0 has a $2.99 base plan and a $0.99 "intro" offer; getPrices(0) gives $0.99, so the
        // offer beats the base plan.
        sub(S0, plan(null, ph("$2.99", 2990000, "USD")), plan("intro", ph("$0.99", 990000, "USD")));
        sub(S1, plan(null, ph("199,00 \u20BD", 199000000, "RUB")));
        inapp(VIP, ph("$9.99", 9990000, "USD"));
        start();
        assertEquals("$0.99", BillingHelper.getPrices(0));
        assertEquals("USD", BillingHelper.getCurrency(0));
        // The micros are reported divided by 10000: 990000 gives 99, 199000000 gives 19900 and
        // 9990000 gives 999.
        assertEquals(99, BillingHelper.getPriceMicros(0));
        assertEquals("199,00 \u0420", BillingHelper.getPrices(1));
        assertEquals("RUB", BillingHelper.getCurrency(1));
        assertEquals(19900, BillingHelper.getPriceMicros(1));
        // S2 was never registered, so it gets empty strings and -1; compare priceBranches, where a
        // registered product without prices gives 0.
        assertEquals("", BillingHelper.getPrices(2));
        assertEquals("", BillingHelper.getCurrency(2));
        assertEquals(-1, BillingHelper.getPriceMicros(2));
        assertEquals("$9.99", BillingHelper.getPrices(3));
        assertEquals(999, BillingHelper.getPriceMicros(3));
        // Index 4 is past the four known products, so the price is empty and getSku returns null.
        assertEquals("", BillingHelper.getPrices(4));
        assertEquals(3, BillingHelper.getIndex(VIP));
        assertEquals(S2, BillingHelper.getSkuString(2));
        assertEquals(5.0, BillingHelper.getDefaultPrice(S1), 0);
        assertNull(BillingHelper.getSku(4));
    }

    @Test
    public void buyIsCancelledOrItsUnsignedPurchaseRefused() throws Exception {
        sub(S0, plan(null, ph("$2.99", 2990000, "USD")));
        inapp(VIP, ph("$9.99", 9990000, "USD"));
        start();
        // No purchase is queued, so the buy ends as a cancellation.
        BillingHelper.doBuy(0, 1);
        idle();
        assertTrue(FirebaseAnalytics.eventNames().contains("CancelBuy"));
        assertFalse(busy());

        // Clears the events so that the next check sees only the VIP buy.
        FirebaseAnalytics.reset();
        // The next buy returns this purchase with a signature that the helper does not accept, so
        // it is logged as FAKE_BUY and never passed to the game.
        BillingClient.returnPurchase(purchase(VIP, "t1"), "c2lnbmVk");
        BillingHelper.doBuy(3, 1);
        idle();
        assertTrue(FirebaseAnalytics.eventNames().contains("FAKE_BUY"));
        assertFalse(gameGotABuy());
        assertFalse(MainActivity.isBuy(activity));
        assertFalse(busy());
    }

    @Test
    public void grantedPurchaseReachesTheGame() throws Exception {
        start();
        String json = purchase(S1, "t1");
        ShadowNativeGame.BUY_ACCEPTED = false;
        // BuyResult returns whatever the game's cppBuyResult accepted; when it refuses, isBuy
        // stays false.
        assertFalse(activity.BuyResult(1, json, "sig", true));
        assertFalse(MainActivity.isBuy(activity));
        ShadowNativeGame.BUY_ACCEPTED = true;
        ShadowNativeGame.CALLS.clear();
        assertTrue(activity.BuyResult(1, json, "sig", true));
        assertTrue(MainActivity.isBuy(activity));
        // A direct BuyResult reaches the game with 0 as its second argument.
        assertEquals(Collections.singletonList("cppBuyResult(1, 0, " + json + ", sig)"), ShadowNativeGame.CALLS);

        ShadowNativeGame.CALLS.clear();
        BillingHelper.doBuy(3, 5);
        idle();
        String vip = purchase(VIP, "t2");
        // Of the two consumed purchases, only the first, whose result code is 0, reaches the game.
        // Its call carries index 3 and the 5 that was passed to doBuy.
        helper().onConsumeMultiFinished2(Arrays.asList(new Purchase(vip, "sig"), new Purchase(purchase(VIP, "t3"), "sig")),
                Arrays.asList(new IabResult(0, ""), new IabResult(6, "")),
                Collections.<Purchase>emptyList(), Collections.<IabResult>emptyList());
        assertEquals(Collections.singletonList("cppBuyResult(3, 5, " + vip + ", sig)"), ShadowNativeGame.CALLS);
    }

    @Test
    public void restoreAndResumeFindNoPurchases() throws Exception {
        start();
        assertTrue(BillingHelper.isInit());
        // While initialised, RC_REQUEST results are claimed (true); after dispose they are not.
        assertTrue(BillingHelper.handleActivityResult(BillingHelper.RC_REQUEST, 0, null));
        assertEquals(0, BillingHelper.getSubscriptionStatus());
        // With an empty store, neither restore nor the query on resume leaves isBuy set, even
        // after a BuyResult call.
        activity.BuyResult(0, "{}", "sig", true);
        BillingHelper.restore();
        idle();
        assertFalse(MainActivity.isBuy(activity));

        activity.BuyResult(0, "{}", "sig", true);
        controller.pause().resume();
        idle();
        assertFalse(MainActivity.isBuy(activity));

        BillingHelper.dispose();
        assertFalse(BillingHelper.isInit());
        assertFalse(BillingHelper.handleActivityResult(BillingHelper.RC_REQUEST, 0, null));
    }

    @Test
    public void priceBranches() throws Exception {
        sub(S0);
        // Two base plans: the later one (USD 2) is the one reported.
        sub(S1, plan(null, ph("1", 1000000, "EUR")), plan(null, ph("2", 2000000, "USD")));
        // The "empty" offer has no phases and is skipped; offer "a" (GBP 3) wins over the base
        // plan and over the later offer "b".
        sub(S2, plan("empty"), plan(null, ph("5", 5000000, "EUR")), plan("a", ph("3", 3000000, "GBP")), plan("b", ph("4", 4000000, "USD")));
        inapp(VIP, null);
        start();
        // Expected price, currency and micros for each index; 2000000 and 3000000 micros become
        // 200 and 300, and entries without prices give empty text and 0.
        String[][] expected = {{"", "", "0"}, {"2", "USD", "200"}, {"3", "GBP", "300"}, {"", "", "0"}};
        for (int i = 0; i < 4; i++)
            assertEquals(Arrays.asList(expected[i]), Arrays.asList(BillingHelper.getPrices(i), BillingHelper.getCurrency(i), "" + BillingHelper.getPriceMicros(i)));
    }

    @Test
    public void purchasesNotSignedByTheKeyAreRefused() throws Exception {
        sub(S0, plan(null, ph("$2.99", 2990000, "USD")));
        start();
        // One well-formed Base64 value that is not a valid signature, and one string that is not
        // Base64 at all; both must be refused.
        String[] signatures = {java.util.Base64.getEncoder().encodeToString(new byte[256]), "not base64!"};
        for (String signature : signatures) {
            FirebaseAnalytics.reset();
            // The token depends on the signature's length, so each round returns a different
            // purchase.
            BillingClient.returnPurchase(purchase(S0, "t" + signature.length()), signature);
            BillingHelper.doBuy(0, 1);
            idle();
            assertTrue(FirebaseAnalytics.eventNames().contains("FAKE_BUY"));
            assertFalse(gameGotABuy());
            assertFalse(MainActivity.isBuy(activity));
        }
    }

    @Test
    public void earlyReturnsEndTheAsyncState() throws Exception {
        inapp(VIP, ph("$9.99", 9990000, "USD"));
        start();
        final BillingHelper h = helper();
        final Inventory inv = new Inventory();
        final IabResult ok = new IabResult(0, ""), failed = new IabResult(6, "");
        // Each callback returns early on a bad input: missing inventory, missing result, failed
        // result, or a purchase list that is null or holds only nulls.
        Runnable[] earlyReturns = {
                () -> h.onQueryInventoryFinished2(ok, null),
                () -> h.onQueryInventoryFinished2(null, inv),
                () -> h.onQueryInventoryFinished2(failed, inv),
                () -> h.onIabPurchaseFinished2(failed, null),
                () -> h.onIabPurchaseFinished2(ok, null),
                () -> h.onIabPurchaseFinished2(ok, Arrays.<Purchase>asList(null, null))};
        for (int i = 0; i < earlyReturns.length; i++) {
            // The first three cases are query callbacks, so a restore opens the operation; the
            // rest are purchase callbacks, opened by a buy.
            if (i < 3) BillingHelper.restore();
            else BillingHelper.doBuy(3, 1);
            assertTrue(busy());
            earlyReturns[i].run();
            assertFalse(busy());
        }
    }
}
