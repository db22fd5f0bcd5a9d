/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api, 5.x API): a plain
 * in-process store that answers UNPAID. It holds no purchases and knows no products; a purchase flow
 * ends with the user cancelling (USER_CANCELED). A test's own call may add a product to the catalog
 * (addProduct, the product's Play JSON) or make the next purchase flow return a purchase
 * (returnPurchase, its JSON and signature); a returned purchase is then owned until consumed.
 * Every answer is delivered on the main looper. No network.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    // The store's side, shared by every client: its catalog, the purchases owned by type, and the
    // purchase the next flow returns (null: the user cancels).
    private static final List<ProductDetails> catalog = new ArrayList<>();
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private static Purchase nextPurchase;

    /** Back to the unpaid store: no products, no purchases, purchase flows cancelled. */
    public static synchronized void reset() {
        catalog.clear();
        owned.clear();
        nextPurchase = null;
    }

    /** Adds a product to the catalog, given as the store's JSON for it. */
    public static synchronized void addProduct(String productJson) throws JSONException {
        catalog.add(new ProductDetails(productJson));
    }

    /** The next purchase flow returns this purchase (response OK) instead of a cancel. */
    public static synchronized void returnPurchase(String originalJson, String signature) throws JSONException {
        nextPurchase = new Purchase(originalJson, signature);
    }

    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return state;
    }

    public void startConnection(final BillingClientStateListener l) {
        if (state == ConnectionState.CLOSED) {
            post(() -> l.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR, "Client is already closed")));
            return;
        }
        state = ConnectionState.CONNECTING;
        post(() -> {
            if (state != ConnectionState.CONNECTING) return;
            state = ConnectionState.CONNECTED;
            l.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    private BillingResult notReady() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final BillingResult r = isReady() ? result(BillingResponseCode.OK, "") : notReady();
        final List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            List<Purchase> held = owned.get(params.getProductType());
            if (isReady() && held != null) list.addAll(held);
        }
        post(() -> l.onQueryPurchasesResponse(r, list));
    }

    private static boolean sameProduct(ProductDetails d, String productId, String productType) {
        return d.getProductId().equals(productId) && d.getProductType().equals(productType);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final BillingResult r = isReady() ? result(BillingResponseCode.OK, "") : notReady();
        final List<ProductDetails> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product p : params.getProductList())
                for (ProductDetails d : catalog)
                    if (isReady() && sameProduct(d, p.getProductId(), p.getProductType()))
                        list.add(d);
        }
        post(() -> l.onProductDetailsResponse(r, list));
    }

    /** Shows the store's purchase screen; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) return notReady();
        final ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        final Purchase bought;
        synchronized (BillingClient.class) {
            boolean listed = false;
            for (ProductDetails d : catalog)
                listed |= sameProduct(d, details.getProductId(), details.getProductType());
            if (!listed) return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available");
            bought = nextPurchase;
            nextPurchase = null;
            if (bought != null) {
                if (!owned.containsKey(details.getProductType())) owned.put(details.getProductType(), new ArrayList<>());
                owned.get(details.getProductType()).add(bought);
            }
        }
        post(() -> {
            if (bought == null) listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            else {
                List<Purchase> list = new ArrayList<>();
                list.add(bought);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    private static synchronized Purchase findOwned(String token, boolean remove) {
        for (List<Purchase> list : owned.values())
            for (Purchase p : list)
                if (p.getPurchaseToken().equals(token)) {
                    if (remove) list.remove(p);
                    return p;
                }
        return null;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        final BillingResult r = !isReady() ? notReady() : findOwned(params.getPurchaseToken(), true) != null
                ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        post(() -> l.onConsumeResponse(r, params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        final BillingResult r = !isReady() ? notReady() : findOwned(params.getPurchaseToken(), false) != null
                ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        post(() -> l.onAcknowledgePurchaseResponse(r));
    }
}
