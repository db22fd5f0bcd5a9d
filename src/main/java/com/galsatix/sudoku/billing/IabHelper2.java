/*
 * Connects to Play Billing and turns its callbacks into the listener interfaces that BillingHelper
 * uses. initialize builds the client with this object as the purchase-update listener and starts
 * the connection. reconnect restarts only a dropped connection, and dispose ends it and nulls the
 * client, which later queries, purchase flows and consumes check and report as
 * SERVICE_DISCONNECTED. queryInventoryAsync chains four store requests into one Inventory, and
 * launchFlow stores a single pending purchase listener that onPurchasesUpdated takes and clears.
 * The asyncInProgress flag is shared: queries and purchase flows set it and leave clearing to the
 * caller, while consumeAsync clears it itself when its last callback arrives.
 */
package com.galsatix.sudoku.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps Play Billing's BillingClient in the callback style BillingHelper uses. Purchases are passed
 * on unchecked: their signatures are checked by the caller (BillingHelper.verify1/verify2).
 *
 * An inventory query or purchase flow marks an async operation in progress; the caller ends it
 * with flagEndAsyncPublic once it has handled the answer. Consumption ends its own.
 */
public class IabHelper2 implements PurchasesUpdatedListener {
    private static final String TAG = "IabHelper2";

    public interface OnIabInitializeFinishedListener {
        void onIabInitializeFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        /**
         * purchases is null when the flow fails before reaching the store, as launchFlow reports
         * such failures.
         */
        void onIabPurchaseFinished(IabResult result, List<Purchase> purchases);
    }

    public interface OnConsumeMultiFinishedListener {
        /**
         * Each result list matches its purchase list by index and has the same length.
         */
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results,
                                    List<Purchase> purchasesSub, List<IabResult> resultsSub);
    }

    /**
     * The application context is kept so the helper never holds on to an activity.
     */
    private final Context context;
    /**
     * Null before initialize and again after dispose; the methods below check it before each store
     * call.
     */
    private BillingClient billingClient;
    private boolean debugLog;
    /**
     * volatile so a flag written on one thread is seen by isAsyncInProgress on another.
     */
    private volatile boolean asyncInProgress;
    private String asyncOperation = "";
    /**
     * A single slot, so launching a second flow before the first answers replaces the first
     * listener.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    /** The key is the store's licence key; this class makes no signature checks with it. */
    public IabHelper2(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void setDebugLogging(boolean enable) {
        debugLog = enable;
    }

    private void logDebug(String msg) {
        if (debugLog) Log.d(TAG, msg);
    }

    private static IabResult result(BillingResult r) {
        return new IabResult(r.getResponseCode(), r.getDebugMessage());
    }

    /** Connects to the store; the listener hears the setup result. */
    public void initialize(final OnIabInitializeFinishedListener listener) {
        // Every purchase update arrives at onPurchasesUpdated; when no listener is pending there,
        // it is only logged.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        startConnection(listener);
    }

    /** The listener, if any, hears the setup result. */
    private void startConnection(final OnIabInitializeFinishedListener listener) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                logDebug("Setup finished: " + billingResult.getResponseCode());
                // The listener is null when the connection is restarted from reconnect, so no one
                // is told of that setup result.
                if (listener != null) listener.onIabInitializeFinished(result(billingResult));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A drop is only logged; the connection comes back only when reconnect is called.
                logDebug("Billing service disconnected");
            }
        });
    }

    public boolean isBillingClientConnected() {
        return billingClient != null && billingClient.isReady();
    }

    /** Connects again after the connection dropped (not after dispose). */
    public void reconnect() {
        // Returns unless the client exists and is DISCONNECTED, so a client that is connecting or
        // connected is left alone.
        if (billingClient == null || billingClient.getConnectionState() != BillingClient.ConnectionState.DISCONNECTED) return;
        startConnection(null);
    }

    public void dispose() {
        logDebug("Disposing.");
        // After this, queries, purchase flows and consumes find the client null and report
        // SERVICE_DISCONNECTED.
        if (billingClient != null) billingClient.endConnection();
        billingClient = null;
        purchaseListener = null;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    private void flagStartAsync(String operation) {
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    public void flagEndAsyncPublic(String where) {
        logDebug("Ending async operation: " + asyncOperation + " at " + where);
        asyncOperation = "";
        asyncInProgress = false;
    }

    /**
     * Asks for the owned purchases (subscriptions, then in-app) and, when querySkuDetails, the
     * details of the given SKUs as subscriptions and as in-app products. The listener gets the
     * first failure, or success with everything found.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // The flag is set even when the query fails at once, so the caller must end it on every
        // outcome.
        flagStartAsync("refresh inventory");
        final Inventory inv = new Inventory();
        // Connection is checked only here; a drop during the chain shows up as a failed store
        // response.
        if (!isBillingClientConnected()) {
            listener.onQueryInventoryFinished(new IabResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client not connected"), inv);
            return;
        }
        // An empty list makes both detail steps skip their requests, e.g. when querySkuDetails is
        // false.
        final List<String> skus = querySkuDetails && moreSkus != null ? moreSkus : Collections.<String>emptyList();
        final Runnable done = () -> listener.onQueryInventoryFinished(new IabResult(BillingResponseCode.OK, "Inventory refresh successful."), inv);
        // The steps run in order: subscription purchases, in-app purchases, subscription details,
        // in-app details. Each runs only after the previous one answered OK, and the first failure
        // ends the chain and reports the partly filled inventory.
        queryPurchases(ProductType.SUBS, inv, listener, () ->
                queryPurchases(ProductType.INAPP, inv, listener, () ->
                        queryDetails(ProductType.SUBS, skus, inv, listener, () ->
                                queryDetails(ProductType.INAPP, skus, inv, listener, done))));
    }

    /**
     * Checked before each step because dispose can null the client while an earlier request is
     * still pending.
     */
    private boolean disposedDuring(Inventory inv, QueryInventoryFinishedListener listener) {
        if (billingClient != null) return false;
        listener.onQueryInventoryFinished(new IabResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client disposed"), inv);
        return true;
    }

    private void queryPurchases(String type, final Inventory inv, final QueryInventoryFinishedListener listener, final Runnable next) {
        if (disposedDuring(inv, listener)) return;
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(), (r, purchases) -> {
            if (r.getResponseCode() != BillingResponseCode.OK) {
                listener.onQueryInventoryFinished(result(r), inv);
                return;
            }
            for (Purchase p : purchases) inv.addPurchase(p);
            next.run();
        });
    }

    private void queryDetails(String type, List<String> skus, final Inventory inv, final QueryInventoryFinishedListener listener, final Runnable next) {
        if (disposedDuring(inv, listener)) return;
        // With no ids the step makes no request and moves straight to the next one.
        if (skus.isEmpty()) {
            next.run();
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // The same ids are asked once per product type, so each product is found under whichever
        // type it has.
        for (String sku : skus)
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(type).build());
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (r, details) -> {
            if (r.getResponseCode() != BillingResponseCode.OK) {
                listener.onQueryInventoryFinished(result(r), inv);
                return;
            }
            for (ProductDetails d : details) inv.addProductDetails(d);
            next.run();
        });
    }

    /** Buys an in-app product. requestCode and extraData are not used by Play Billing. */
    public void launchPurchaseFlow(Activity act, ProductDetails details, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchFlow(act, details, ProductType.INAPP, listener);
    }

    /** Buys a subscription through its first offer, or its base plan when it has no offer. */
    public void launchSubscriptionPurchaseFlow(Activity act, ProductDetails details, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchFlow(act, details, ProductType.SUBS, listener);
    }

    private void launchFlow(Activity act, ProductDetails details, String type, OnIabPurchaseFinishedListener listener) {
        // Set before the checks, so the caller ends the flag even when the flow fails immediately.
        flagStartAsync("launchPurchaseFlow");
        if (billingClient == null) {
            listener.onIabPurchaseFinished(new IabResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client disposed"), null);
            return;
        }
        // Details of the wrong type are refused, e.g. a subscription's details passed to
        // launchPurchaseFlow.
        if (details == null || !type.equals(details.getProductType())) {
            listener.onIabPurchaseFinished(new IabResult(BillingResponseCode.ITEM_UNAVAILABLE, "No " + type + " product details"), null);
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        if (ProductType.SUBS.equals(type)) {
            String token = null;
            List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
            // Takes the first offer that has an offer id, else the first entry. For [base plan
            // with no id, token A; offer with id, token B], A is taken first, then B replaces it
            // and the loop stops.
            if (offers != null)
                for (ProductDetails.SubscriptionOfferDetails offer : offers)
                    if (token == null || offer.getOfferId() != null) {
                        token = offer.getOfferToken();
                        if (offer.getOfferId() != null) break;
                    }
            // A subscription with no offer entries at all cannot be bought, so the flow ends here
            // with ITEM_UNAVAILABLE.
            if (token == null) {
                listener.onIabPurchaseFinished(new IabResult(BillingResponseCode.ITEM_UNAVAILABLE, "No subscription offer"), null);
                return;
            }
            product.setOfferToken(token);
        }
        // Stored before launching because the store's answer arrives later through
        // onPurchasesUpdated.
        purchaseListener = listener;
        BillingResult r = billingClient.launchBillingFlow(act,
                BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(product.build())).build());
        // If the launch itself is refused, the slot is cleared and the listener hears the error at
        // once instead of waiting for an update.
        if (r.getResponseCode() != BillingResponseCode.OK) {
            purchaseListener = null;
            listener.onIabPurchaseFinished(result(r), null);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The listener is taken and cleared first, so each launched flow gets at most one answer.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        logDebug("Purchase finished: " + billingResult.getResponseCode());
        if (listener != null) listener.onIabPurchaseFinished(result(billingResult), purchases);
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        // With an empty acknowledge list, the listener's second pair of lists arrives empty.
        consumeAsync(purchases, new ArrayList<Purchase>(), listener);
    }

    /**
     * Consumes the first list and acknowledges the second; the listener gets each list with one
     * result per entry, in the same order.
     */
    public void consumeAsync(final List<Purchase> consumeList, final List<Purchase> acknowledgeList,
                             final OnConsumeMultiFinishedListener listener) {
        flagStartAsync("consume");
        // The lists are pre-sized with nulls so callbacks arriving in any order can fill their own
        // index.
        final List<IabResult> consumeResults = new ArrayList<>(Collections.nCopies(consumeList.size(), (IabResult) null));
        final List<IabResult> ackResults = new ArrayList<>(Collections.nCopies(acknowledgeList.size(), (IabResult) null));
        // An int array so the lambdas can decrement a shared counter; it starts at the total
        // number of store calls.
        final int[] pending = {consumeList.size() + acknowledgeList.size()};
        final Runnable oneDone = () -> {
            // Only the final callback ends the async flag and calls the listener, e.g. 2 consumes
            // plus 1 acknowledgement need three callbacks.
            if (--pending[0] > 0) return;
            flagEndAsyncPublic("consume finished");
            if (listener != null) listener.onConsumeMultiFinished(consumeList, consumeResults, acknowledgeList, ackResults);
        };
        // With nothing to do, or no client, every slot is filled with the disposed result and the
        // counter is set to 1. One oneDone call then ends the flag and calls the listener, which
        // receives empty lists when both inputs were empty.
        if (pending[0] == 0 || billingClient == null) {
            IabResult disposed = new IabResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client disposed");
            Collections.fill(consumeResults, disposed);
            Collections.fill(ackResults, disposed);
            pending[0] = 1;
            oneDone.run();
            return;
        }
        for (int i = 0; i < consumeList.size(); i++) {
            final int n = i;
            // Each consume callback writes its result into the slot matching its purchase's
            // position.
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(consumeList.get(i).getPurchaseToken()).build(), (r, token) -> {
                consumeResults.set(n, result(r));
                oneDone.run();
            });
        }
        for (int i = 0; i < acknowledgeList.size(); i++) {
            final int n = i;
            // Acknowledgements run alongside the consumes and feed the same counter.
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(acknowledgeList.get(i).getPurchaseToken()).build(), r -> {
                ackResults.set(n, result(r));
                oneDone.run();
            });
        }
    }
}
