/*
 * Connects the app to Google Play Billing through IabHelper2, keeps a fixed catalog of four
 * products, and caches their details and prices. It also checks, reports and finalizes purchases.
 * init builds the catalog and starts the connection; a successful setup triggers an inventory
 * query. Each helper callback moves to the UI thread, where owned purchases are verified twice
 * against the embedded key, handed to MainActivity, and queued for consumption or acknowledgement.
 * Most state is static and shared: the single Instance, the catalog whose order defines every
 * index, and the price caches guarded by lockObject. doBuy can create the instance on demand,
 * waiting up to ten seconds on myMonitorObject for setup to report back.
 */
package com.galsatix.sudoku.billing;

import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.galsatix.sudoku.MainActivity;

import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureSpi;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper
{
    private static final boolean TEST = false;
    /**
     * Base64 public key, passed both to IabHelper2 and to Security.generatePublicKey when each
     * purchase's signature is checked in processAllPurchases.
     */
    private static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgFW76zkbI/bE3U+JHC7lU4/ds7GMt+WiYNwHmMp1GfZRckuQ6m53JxRG4k+1MOQ6vLuUci+DkZzoj4v5sGb+dRGz+N5kmDyicNIvoE2bPz0oPUftAKiby+5qbhv0fb+76zvPfYi8LK4ZgBYYJXdB+Y/eMGzkZx30C6zSqmss4+kSVce/bDp/lplpymuuWT+JBMTUoeDqW6qT29D6eJvUZM5i57mninXZqIivo5ivYDg1kMR/1N95ua0ABNuuxUCQ5ezn2pvidS8QI1j3e1pndP74GsVIn/rGzK220inmVN5SdCRdqCQyq0i5QeOIFEPGMpzUveA7t+ufGDkwjIWW3wIDAQAB";
    /**
     * Request code handed to both purchase-launch calls in doBuyInternal.
     */
    static final int RC_REQUEST = 10001;
    
    private MainActivity activity;

    /**
     * Order ID and first product ID of the purchase being handled most recently; logEvent reads
     * both, so they must be set before each logEvent call.
     */
    public static String LastOrderId;
    public static String LastSku;

    /**
     * Value from the latest doBuy call, forwarded to MainActivity.cppBuyResult when consumption
     * finishes; a later doBuy overwrites it even while an earlier purchase is still pending.
     */
    private int number;
    /**
     * Same IDs as the first three catalog entries that init adds, in the same order.
     */
    public static final String[] SKU_SUBS =
    {
            "com.onecmobile.sudoku.subscription0",
            "com.onecmobile.sudoku.subscription1",
            "com.onecmobile.sudoku.subscription2"
    };
    private IabHelper2 mHelper;
    /**
     * One catalog entry: product ID, whether it is consumed after purchase, a fallback price and
     * whether it is bought through the subscription flow.
     */
    static class BuyInfo{
        public String sku;
        public boolean consume;
        public double defaultPrice;
        public boolean subscription = false;

        /**
         * Builds a one-time product entry; subscription stays false.
         */
        BuyInfo(String _sku, boolean _consume, double _defaultPrice)
        {
            this.sku = _sku;
            this.consume = _consume;
            this.defaultPrice = _defaultPrice;
            subscription = false;
        }
        BuyInfo(String _sku, boolean _consume, double _defaultPrice, boolean _subscription)
        {
            this.sku = _sku;
            this.consume = _consume;
            this.defaultPrice = _defaultPrice;
            this.subscription = _subscription;
        }
    }
    /**
     * Catalog rebuilt by init; list position is the index used by getPrices, getSku, doBuy,
     * getIndex and the purchase handlers, so reordering the adds in init changes what every index
     * means.
     */
    private static List<BuyInfo> skuList = new ArrayList<BuyInfo>();
    /**
     * Formatted price per product ID; written only when getProductPrice returns a non-empty
     * string, so an entry keeps its old value if a later query yields none.
     */
    private static Map<String, String> skuPrices = new HashMap<String, String>();
    /**
     * Latest ProductDetails per product ID from the inventory query; doBuyInternal launches
     * purchases with these and the price getters read them.
     */
    private static Map<String, ProductDetails> productDetails = new HashMap<>();

    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Set only when helper initialization succeeds; restore and doBuyInternal do nothing until it
     * is true.
     */
    private boolean billingSetuped;
    /**
     * Single active helper that the static entry points act on; set by init and cleared by
     * dispose.
     */
    private static BillingHelper Instance = null;
    private static final String TAG = "MV_Billing";
    private static final boolean TRACE = TEST;
    /**
     * Payload string passed unchanged to both purchase-launch calls.
     */
    private String developerPayload = "kdlf'sfswgdsdg12`eadawd";

    /**
     * Monitor that the init callback notifies and doBuy waits on, so a first purchase can wait for
     * setup.
     */
    private static final Object myMonitorObject = new Object();

    /**
     * Registers this object as Instance, creates the helper with the public key, and refills the
     * catalog at indexes 0 to 3. It then starts initialization; the callback sets billingSetuped
     * and queries inventory only on success. The callback notifies the monitor in every case, so a
     * waiting doBuy resumes even when setup fails.
     */
    public void  init(MainActivity _activity)
    {
        Instance = this;
        this.activity = _activity;

        mHelper = new IabHelper2(activity, base64EncodedPublicKey);
        mHelper.setDebugLogging(true);

        // Clearing first keeps repeated init calls from duplicating entries, which would shift the
        // results of getIndex and the list size.
        skuList.clear();
        skuList.add(new BuyInfo("com.onecmobile.sudoku.subscription0",false,3.0, true));
        skuList.add(new BuyInfo("com.onecmobile.sudoku.subscription1",false,5.0, true));
        skuList.add(new BuyInfo("com.onecmobile.sudoku.subscription2",false,10.0, true));
        skuList.add(new BuyInfo("com.onecmobile.sudoku.google.vip.purchase",false,10.0));

        mHelper.initialize(new IabHelper2.OnIabInitializeFinishedListener() {
            @Override
            public void onIabInitializeFinished(IabResult result) {
                if (result.isSuccess()) {
                    billingSetuped = true;
                    getInfo();
                }
                synchronized(myMonitorObject){
                    myMonitorObject.notify();
                }
            }
        });

    }

    /**
     * Releases the helper and clears Instance; any exception from the helper's dispose is
     * swallowed, and then Instance stays set. After a normal dispose the static entry points do
     * nothing, except doBuy, which builds a new instance.
     */
    public static void dispose()
    {
        if (Instance != null) try {
            Instance.mHelper.dispose();
            Instance.mHelper = null;
            Instance = null;

        } catch (Exception e) {

        }
    }

    /**
     * Refreshes inventory whenever a helper exists, even if setup never succeeded.
     */
    public static void onResume()
    {
        if(Instance != null
                && Instance.mHelper != null)
        {
            Instance.getInfo();
        }
    }

    /**
     * Re-runs the inventory query on the UI thread, but only after a successful setup and while an
     * activity is available.
     */
    public static void restore(){
        if(Instance != null
                && Instance.billingSetuped) {
            final MainActivity activity = MainActivity.getActivity();
            if (activity == null)return;

            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Instance.getInfo();
                }
            });
        }
    }

    /**
     * Skips the query while the helper reports another asynchronous operation. Otherwise it
     * requests purchases and product details for every catalog ID. The result is handled on the UI
     * thread, and the client reconnects afterwards if it has dropped. If no activity exists when
     * the result arrives, the result is dropped.
     */
    private void getInfo()
    {
        if (mHelper.isAsyncInProgress()) return;
        {
            List<String> additionalSkuList = new ArrayList<String>();
            for(BuyInfo info: skuList) additionalSkuList.add(info.sku);

            mHelper.queryInventoryAsync(true, additionalSkuList,
                    new IabHelper2.QueryInventoryFinishedListener()
                    {
                        @Override
                        public void onQueryInventoryFinished(final IabResult result, final Inventory inv)
                        {
                            final MainActivity activity = MainActivity.getActivity();
                            if (activity != null)
                            {
                                activity.runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        onQueryInventoryFinished2(result, inv);

                                        if(mHelper != null)
                                        if(!mHelper.isBillingClientConnected())
                                            mHelper.reconnect();
                                    }
                                });
                            }
                        }
                    }
            );
        }
    }

    /**
     * Each early exit calls flagEndAsyncPublic so the helper's in-progress flag is released; on
     * the normal path processAllPurchases releases it instead.
     */
    void onQueryInventoryFinished2(final IabResult result, final Inventory inventory)
    {
        if (mHelper == null) return;

        if (inventory == null)
        {
            if (mHelper != null) mHelper.flagEndAsyncPublic("onQueryInventoryFinished2() [inv == null]");
            return;
        }

        // Is it a failure?
        if (result == null)
        {
            if (mHelper != null) mHelper.flagEndAsyncPublic("onQueryInventoryFinished2() [result == null]");
            return;
        }

        if (result.getResponse() != 0)
        {
            if (mHelper != null) mHelper.flagEndAsyncPublic("onQueryInventoryFinished2() [result != OK]");
            return;
        }

        // MainActivity is told when nothing is owned, and processing still runs on the empty list
        // so the async flag is cleared.
        if(inventory.getAllPurchases().isEmpty()){
            activity.onNonBuys();

        }
        processAllPurchases(inventory.getAllPurchases());
        // lockObject guards the two caches that getPrices, getCurrency and getPriceMicros read. An
        // exception part-way stops the loop and keeps the entries already stored.
        synchronized (lockObject) {
            try {
                int size = skuList.size();
                for (int n = 0; n < size; ++n) {
                    BuyInfo info = skuList.get(n);

                    // A product missing from this inventory keeps whatever details and price were
                    // cached earlier.
                    ProductDetails productDetail = inventory.getProductDetails(info.sku);
                    if (productDetail != null) {
                        BillingHelper.productDetails.put(info.sku, productDetail);
                        String price = getProductPrice(productDetail);
                        if (!price.isEmpty()) skuPrices.put(info.sku, price);
                    }
                }
            }catch (Exception e){

            }
        }
    }
    /**
     * Returns a display price, or "" when none is found. For "subs" it walks the offers: a base
     * plan (null offer ID) stores its first pricing phase and the loop continues, while the first
     * true offer with a pricing phase wins and stops the loop. For example, offers [base plan at
     * 5.00, offer at 1.00] give 1.00, and with only base plans the last one wins. Any other type
     * uses the one-time offer price.
     */
    public static String getProductPrice(ProductDetails productDetail)
    {
        if (productDetail != null) {

            String type = productDetail.getProductType();

            if (type.equals("subs")) {
                List<ProductDetails.SubscriptionOfferDetails> detailsList = productDetail.getSubscriptionOfferDetails();
                String result = null;
                if(detailsList==null || detailsList.isEmpty()){

                }else {
                    int size = detailsList.size();
                    for (int i = 0; i < size; ++i) {
                        ProductDetails.SubscriptionOfferDetails details = detailsList.get(i);
                        if (details != null) {
                            String basePlanId = details.getBasePlanId();
                            String offerId = details.getOfferId();
                            if (offerId == null) {
                                // base plan
                                ProductDetails.PricingPhases pricingPhases = details.getPricingPhases();
                                if (pricingPhases != null) {
                                    List<ProductDetails.PricingPhase> pricingPhasesList = pricingPhases.getPricingPhaseList();
                                    if (pricingPhasesList != null && !pricingPhasesList.isEmpty()) {
                                        ProductDetails.PricingPhase pricingPhase = pricingPhasesList.get(0);
                                        result = pricingPhase.getFormattedPrice();
                                    }
                                }
                            } else {
                                // offer
                                ProductDetails.PricingPhases pricingPhases = details.getPricingPhases();
                                if (pricingPhases != null) {
                                    List<ProductDetails.PricingPhase> pricingPhasesList = pricingPhases.getPricingPhaseList();
                                    if (pricingPhasesList != null && !pricingPhasesList.isEmpty()) {
                                        ProductDetails.PricingPhase pricingPhase = pricingPhasesList.get(0);
                                        result = pricingPhase.getFormattedPrice();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (result != null) {
                    return result;
                }
            } else {
                ProductDetails.OneTimePurchaseOfferDetails details = productDetail.getOneTimePurchaseOfferDetails();
                if (details != null) {
                    return details.getFormattedPrice();
                }
            }
        }
        return "";

    }

    /**
     * Same selection rule as getProductPrice, returning the price in micros; 0 means nothing was
     * found.
     */
    public static long getProductPriceMicros(ProductDetails productDetail)
    {
        if (productDetail != null) {

            String type = productDetail.getProductType();

            if (type.equals("subs")) {
                List<ProductDetails.SubscriptionOfferDetails> detailsList = productDetail.getSubscriptionOfferDetails();
                long result = 0;
                if(detailsList==null || detailsList.isEmpty()){

                }else {
                    int size = detailsList.size();
                    for (int i = 0; i < size; ++i) {
                        ProductDetails.SubscriptionOfferDetails details = detailsList.get(i);
                        if (details != null) {
                            String basePlanId = details.getBasePlanId();
                            String offerId = details.getOfferId();
                            if (offerId == null) {
                                // base plan
                                ProductDetails.PricingPhases pricingPhases = details.getPricingPhases();
                                if (pricingPhases != null) {
                                    List<ProductDetails.PricingPhase> pricingPhasesList = pricingPhases.getPricingPhaseList();
                                    if (pricingPhasesList != null && !pricingPhasesList.isEmpty()) {
                                        ProductDetails.PricingPhase pricingPhase = pricingPhasesList.get(0);
                                        result = pricingPhase.getPriceAmountMicros();
                                    }
                                }
                            } else {
                                // offer
                                ProductDetails.PricingPhases pricingPhases = details.getPricingPhases();
                                if (pricingPhases != null) {
                                    List<ProductDetails.PricingPhase> pricingPhasesList = pricingPhases.getPricingPhaseList();
                                    if (pricingPhasesList != null && !pricingPhasesList.isEmpty()) {
                                        ProductDetails.PricingPhase pricingPhase = pricingPhasesList.get(0);
                                        result = pricingPhase.getPriceAmountMicros();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (result != 0) {
                    return result;
                }
            } else {
                ProductDetails.OneTimePurchaseOfferDetails details = productDetail.getOneTimePurchaseOfferDetails();
                if (details != null) {
                    return details.getPriceAmountMicros();
                }
            }
        }
        return 0;
    }
    /**
     * Same selection rule as getProductPrice, returning the currency code, or "" when nothing was
     * found.
     */
    public static String getProductCurrency(ProductDetails productDetail)
    {
        if (productDetail != null) {

            String type = productDetail.getProductType();

            if (type.equals("subs")) {
                List<ProductDetails.SubscriptionOfferDetails> detailsList = productDetail.getSubscriptionOfferDetails();
                String result = null;
                if(detailsList==null || detailsList.isEmpty()){

                }else {
                    int size = detailsList.size();
                    for (int i = 0; i < size; ++i) {
                        ProductDetails.SubscriptionOfferDetails details = detailsList.get(i);
                        if (details != null) {
                            String basePlanId = details.getBasePlanId();
                            String offerId = details.getOfferId();
                            if (offerId == null) {
                                // base plan
                                ProductDetails.PricingPhases pricingPhases = details.getPricingPhases();
                                if (pricingPhases != null) {
                                    List<ProductDetails.PricingPhase> pricingPhasesList = pricingPhases.getPricingPhaseList();
                                    if (pricingPhasesList != null && !pricingPhasesList.isEmpty()) {
                                        ProductDetails.PricingPhase pricingPhase = pricingPhasesList.get(0);
                                        result = pricingPhase.getPriceCurrencyCode();
                                    }
                                }
                            } else {
                                // offer
                                ProductDetails.PricingPhases pricingPhases = details.getPricingPhases();
                                if (pricingPhases != null) {
                                    List<ProductDetails.PricingPhase> pricingPhasesList = pricingPhases.getPricingPhaseList();
                                    if (pricingPhasesList != null && !pricingPhasesList.isEmpty()) {
                                        ProductDetails.PricingPhase pricingPhase = pricingPhasesList.get(0);
                                        result = pricingPhase.getPriceCurrencyCode();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (result != null) {
                    return result;
                }
            } else {
                ProductDetails.OneTimePurchaseOfferDetails details = productDetail.getOneTimePurchaseOfferDetails();
                if (details != null) {
                    return details.getPriceCurrencyCode();
                }
            }
        }
        return "";
    }


    /**
     * Currency of the cached details for a catalog index, read under the cache lock; "" until an
     * inventory query has stored details for that product.
     */
    public static String getCurrency(int index)
    {
        synchronized(lockObject) {
            ProductDetails productDetail = productDetails.get(skuList.get(index).sku);

            if (productDetail != null) {
                return getProductCurrency(productDetail);
            }
        }
        return "";
    }
    /**
     * Formatted price for a catalog index, or "" for an index past the end or a product with no
     * cached price.
     */
    public static String getPrices(int index)
    {
        synchronized(lockObject) {
            Log.i(TAG,"getPrices:" + index);
            if(index >= skuList.size()) return "";
            String sku = skuList.get(index).sku;
            Log.i(TAG,"getPrices:"+sku);
            String result = skuPrices.get(sku);
            if(result == null) return "";
            // Swaps the ruble sign for the Cyrillic capital letter Er in the returned text; the
            // cached value is left unchanged.
            result = result.replace('\u20BD', '\u0420');
            Log.i(TAG,"getPrices::"+result);
            return result;
        }
    }
    /**
     * Price in hundredths of the currency unit: micros divided by 10000, so 2,990,000 micros
     * becomes 299. Returns -1 when no details are cached and 0 when details exist but carry no
     * price.
     */
    public static long getPriceMicros(int index)
    {
        synchronized(lockObject) {
            ProductDetails productDetail = productDetails.get(skuList.get(index).sku);

            if (productDetail != null) {
                return getProductPriceMicros(productDetail) / 10000;
            }
        }
        return -1;
    }
    /**
     * Fallback price from the catalog by linear search; 0 for an unknown ID.
     */
    public static double getDefaultPrice(String sku){
        for(BuyInfo info: skuList){
            if(info.sku.equals(sku))return info.defaultPrice;
        }
        return 0;
    }
    /**
     * Bounds-checked catalog lookup; null outside 0 to size-1.
     */
    public static BuyInfo getSku(int index)
    {
        if(index<0 || index>=skuList.size()) return null;
        return skuList.get(index);
    }
    /**
     * Bounds-checked product ID lookup; null outside 0 to size-1.
     */
    public static String getSkuString(int index)
    {
        if(index<0 || index>=skuList.size()) return null;
        return skuList.get(index).sku;
    }
    /**
     * Catalog position of a product ID, or -1 if absent; processAllPurchases rejects purchases
     * whose ID returns -1.
     */
    public static int getIndex(String sku)
    {
        for(int n=0;n<skuList.size();++n){
            if(skuList.get(n).sku.equals(sku)) return n;
        }
        return -1;
    }
    /**
     * Entry point for buying. If no instance exists, it creates and initializes one, then blocks
     * the calling thread for up to 10 s until the init callback notifies the monitor; an interrupt
     * only ends the wait early. The purchase itself is posted to the UI thread, where any
     * exception is swallowed.
     */
    public static void doBuy(final int index, final int _number){
        final MainActivity activity = MainActivity.getActivity();
        if (activity == null)return;
        if(Instance==null){
            Instance = new BillingHelper();
            Instance.init(activity);
            synchronized(myMonitorObject){
                try {
                    myMonitorObject.wait(10000);
                }
                catch(InterruptedException ie){

                }
            }
        }


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Instance.doBuyInternal(index, _number);
                }catch(Exception ex){

                }
            }
        });


    }
    /**
     * Stores the number first, then returns silently if the index is invalid, setup has not
     * succeeded, or another async operation is running. The catalog's subscription flag picks
     * which launch flow receives the cached details and the shared purchase listener.
     */
    public void doBuyInternal(final int index, int _number)
    {
        final MainActivity activity = MainActivity.getActivity();
        if (activity == null)return;
        number = _number;

        if (getSku(index) == null || !billingSetuped || mHelper.isAsyncInProgress()) return;

        ProductDetails skuDetails = productDetails.get(skuList.get(index).sku);

        final MainActivity mainActivity = MainActivity.getActivity();
        if (mainActivity != null)
        if(skuList.get(index).subscription)
        {
            mHelper.launchSubscriptionPurchaseFlow(mainActivity, skuDetails,RC_REQUEST,mPurchaseFinishedListener, developerPayload);
        }
        else
        {
            mHelper.launchPurchaseFlow(mainActivity, skuDetails,RC_REQUEST,mPurchaseFinishedListener ,developerPayload);
        }
    }

    /**
     * Consumes a single purchase through the same listener that handles batch consumption; it
     * relies on Instance being set.
     */
    public static void handlePurchase(Purchase purchase)
    {
        List<Purchase> list = new ArrayList<Purchase>();
        list.add(purchase);
        Instance.mHelper.consumeAsync(list, Instance.mConsumeMultiFinishedListener);
    }
    /**
     * Handles each purchase in turn. It records its order and first product ID, logs, and requires
     * both signature checks to pass. It then requires the ID to be in the catalog and the purchase
     * state to be 1, the library's purchased state. Consumables are queued for consumption. Other
     * products are reported to MainActivity.BuyResult and, once accepted, queued for
     * acknowledgement if not already acknowledged. A status code is added to results for every
     * purchase, and a single 6 when the list is null.
     */
    private void processAllPurchases(List<Purchase> purchases)
    {
        List<Purchase> consume = new ArrayList<>();
        List<Purchase> acknowledge = new ArrayList<>();
        List<Integer> results = new ArrayList<>();
        if (purchases != null)
            for(Purchase purchase: purchases)
            {
                if(purchase == null){
                    results.add(6);
                }else {

                    LastOrderId = purchase.getOrderId();
                    LastSku = purchase.getProducts().get(0);
                    BillingHelper.logEvent("PurchaseProcess");

                    // The key is rebuilt from the base64 string for each purchase.
                    PublicKey key = Security.generatePublicKey(base64EncodedPublicKey);

                    // Both checks run on the same JSON and signature; a purchase passes only if
                    // both return true.
                    boolean isValid = verify1(key, purchase.getOriginalJson(), purchase.getSignature());
                    boolean isValid2 = verify2(key, purchase.getOriginalJson(), purchase.getSignature());
                    if (isValid && isValid2) {
                        int index = -1;
                        boolean consumable = false;
                        boolean subscription = false;

                        index = getIndex(purchase.getProducts().get(0));
                        if(index<0) {
                            results.add(-1008);
                            continue;
                        }
                        // Only the first product ID of a purchase decides its catalog entry, its
                        // consumable flag and its subscription flag.
                        consumable = skuList.get(index).consume;
                        subscription = skuList.get(index).subscription;

                        if (purchase.getPurchaseState() != 1) {
                            int state = purchase.getPurchaseState();
                            results.add(8);
                        } else {
                            if (consumable) {
                                consume.add(purchase);
                                results.add(0);
                            } else if (subscription) {
                                // Subscriptions are reported with true as the last argument; the
                                // other one-time branch passes the consumable flag instead, which
                                // is false on that path.
                                if (!activity.BuyResult(index, purchase.getOriginalJson(), purchase.getSignature(), true)) {
                                    results.add(-1003);
                                } else {
                                    if (!purchase.isAcknowledged())
                                        acknowledge.add(purchase);
                                    results.add(0);
                                }
                            } else {
                                if (!activity.BuyResult(getIndex(purchase.getProducts().get(0)), purchase.getOriginalJson(), purchase.getSignature(), consumable)) {
                                    // This rejection passes true to logFakeBuy, so its event name
                                    // is FAKE_BUY_C.
                                    logFakeBuy(true, purchase);
                                    results.add(-1003);
                                } else {
                                    if (!purchase.isAcknowledged())
                                        acknowledge.add(purchase);
                                    TrackPurchase(purchase);
                                    results.add(0);
                                }
                            }
                        }
                    } else {
                        logFakeBuy(false, purchase);
                        results.add(-1003);
                    }
                }
            }
        else results.add(6);
        // The async flag is released before starting consumeAsync so the helper will accept the
        // new operation; the consume call runs only when at least one list has work.
        mHelper.flagEndAsyncPublic("processAllPurchases()");
        if (!consume.isEmpty() || !acknowledge.isEmpty()) mHelper.consumeAsync(consume, acknowledge, mConsumeMultiFinishedListener);
    }
    /**
     * Logs FAKE_BUY_C or FAKE_BUY according to the flag, with the purchase's first SKU and its
     * string form as parameters.
     */
    private void logFakeBuy(boolean consumable, Purchase info)
    {
        MainActivity.logEventParam(consumable?"FAKE_BUY_C":"FAKE_BUY", info.getSkus().get(0), info.toString());
    }

    public static void TrackPurchase(Purchase purchase) {
    }
    public static void logEvent(String name) {
        logEvent(name, null);
    }
    /**
     * Forwards the event name with LastSku and LastOrderId to MainActivity.logEventParam; any
     * exception is ignored, so logging never interrupts purchase handling.
     */
    public static void logEvent(String name, Map<String, String> params) {
        try {
            if (params == null) params = new HashMap<>();
            params.put("OrderId", LastOrderId);
            params.put("Sku", LastSku);
            MainActivity.logEventParam(name,LastSku, LastOrderId);
        }catch (Exception e){}
    }
    /**
     * Guards productDetails and skuPrices. It is a static field initialized with the class, so it
     * exists before any method can lock on it.
     */
    private static Object lockObject = new Object();
    /** Called when consumption is complete */
    IabHelper2.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper2.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(final List<Purchase> purchases, final List<IabResult> results, final List<Purchase> purchasesSub, final List<IabResult> resultsSub) {
            final MainActivity activity = MainActivity.getActivity();
            if (activity == null)return;
            
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    BillingHelper.this.onConsumeMultiFinished2(purchases, results,purchasesSub,resultsSub);

                    if(!mHelper.isBillingClientConnected())
                        mHelper.reconnect();

                }
            });

        }
    };
    /**
     * Pairs purchases with results by position; a purchase with no matching result gets code 6 and
     * a null purchase gets -1008. A successful consumption is passed to MainActivity.cppBuyResult
     * with its catalog index and the number stored by the last doBuy; a rejection is logged
     * through logFakeBuy. Failures record the response code. The second pair of lists gets only
     * status codes: 0 on success, otherwise the response.
     */
    void onConsumeMultiFinished2(final List<Purchase> purchases, final List<IabResult> results, final List<Purchase> purchasesSub, final List<IabResult> resultsSub)
    {
        int purchasesSize = purchases.size();
        int resultsSize = results.size();
        int purchasesSubSize = purchasesSub.size();
        int resultsSubSize = resultsSub.size();

        List<Integer> purchaseResults = new ArrayList<>();
        for(int n=0;n<purchasesSize;++n){
            if(n<resultsSize){
                Purchase purchase = purchases.get(n);
                IabResult result = results.get(n);

                if(purchase == null){
                    purchaseResults.add(-1008);
                }else {
                    LastOrderId = purchase.getOrderId();
                    LastSku = purchase.getProducts().get(0);
                    if(result.isSuccess()){
                        if(!MainActivity.cppBuyResult(getIndex(purchase.getProducts().get(0)),number,purchase.getOriginalJson(), purchase.getSignature())) {
                            logFakeBuy(true, purchase);
                            purchaseResults.add(-1003);
                        }else {
                            TrackPurchase(purchase);
                            purchaseResults.add(0);
                        }
                    }else{
                        purchaseResults.add(result.getResponse());
                    }
                    // Runs after LastOrderId and LastSku are set for this purchase, so the event
                    // carries its IDs.
                    BillingHelper.logEvent(result.isSuccess()?"PurchaseConsumeFinish":"PurchaseConsumeError");
                }
            }else{
                purchaseResults.add(6);
            }
        }
        List<Integer> subResults = new ArrayList<>();
        for(int n=0;n<purchasesSubSize;++n) {
            if(n<resultsSubSize){
                Purchase purchase = purchasesSub.get(n);
                IabResult result = resultsSub.get(n);

                if(purchase == null){
                    subResults.add(-1008);
                }else {
                    if (result.isSuccess()) {
                        subResults.add(0);
                    } else {
                        subResults.add(result.getResponse());
                    }
                }
            }else{
                subResults.add(6);
            }
        }
    }

    /**
     * Moves purchase-flow results onto the UI thread, then reconnects the client if it has
     * dropped.
     */
    IabHelper2.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper2.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(final IabResult result, final List<Purchase> purchases)
        {
            final MainActivity activity = MainActivity.getActivity();
            if (activity == null)return;
            
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    BillingHelper.this.onIabPurchaseFinished2(result, purchases);

                    if(!mHelper.isBillingClientConnected())
                        mHelper.reconnect();

                }
            });
        }
    };
    /**
     * A failed result, a null list, and a list holding only nulls each release the async flag and
     * stop. Otherwise processAllPurchases handles the list and releases the flag.
     */
    void onIabPurchaseFinished2(final IabResult result, final List<Purchase> purchases)
    {
        if (result.isFailure())
        {
            // 1: user canceled
            if (result.getResponse() == 1)
            {

                // Logged with "0" for both parameters.
                MainActivity.logEventParam("CancelBuy", "0","0");
            }
            mHelper.flagEndAsyncPublic("onIabPurchaseFinished2() [result isFailure]");
            return;
        }
        if(purchases == null){
            mHelper.flagEndAsyncPublic("onIabPurchaseFinished2() [list == null]");
            return;
        }
        boolean anyData = false;
        for(Purchase purchase: purchases){
            if(purchase != null){
                anyData = true;
                break;
            }
        }
        if(!anyData){
            mHelper.flagEndAsyncPublic("onIabPurchaseFinished2() [purchases emptyError]");
            return;
        }
        processAllPurchases(purchases);
    }

    /**
     * Ignores its arguments and returns true whenever an instance with a helper exists.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return Instance != null && Instance.mHelper != null;
    }

    /**
     * Checks an RSA signature with SHA-1 over the data's bytes in the platform default charset.
     * Instead of calling Signature.verify, it calls the protected engineVerify through reflection
     * on the Signature object, which is itself a SignatureSpi. Any exception, including a bad key,
     * bad Base64 or a failed reflective call, yields false.
     */
    public static boolean verify1(PublicKey publicKey, String signedData,
                                 String signature) {

        try {
            boolean bOk = false;

            Signature signatureAlgorithm = Signature
                    .getInstance(SIGNATURE_ALGORITHM);

            signatureAlgorithm.initVerify(publicKey);

            signatureAlgorithm.update(signedData.getBytes());

            Method enginVerifyMethod = SignatureSpi.class
                    .getDeclaredMethod("engineVerify", byte[].class);

            enginVerifyMethod.setAccessible(true);

            bOk = (boolean) enginVerifyMethod.invoke(signatureAlgorithm,
                    Base64.decode(signature));

            if (!bOk)
                return false;
            else
                return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Same check through the public Signature.verify; any exception yields false.
     */
    public static boolean verify2(PublicKey publicKey, String signedData,
                                 String signature) {

        try {
            boolean bOk = false;

            Signature signatureAlgorithm = Signature
                    .getInstance(SIGNATURE_ALGORITHM);

            signatureAlgorithm.initVerify(publicKey);

            signatureAlgorithm.update(signedData.getBytes());

            bOk = signatureAlgorithm.verify(
                    Base64.decode(signature));

            if (!bOk)
                return false;
            else
                return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the stored status, logging it each time.
     */
    public static int getSubscriptionStatus()
    {
        Log.i(TAG,"getSubscriptionStatus:"+subscriptionStatus);
        return subscriptionStatus;
    }
    /**
     * Starts at 0; this class only reads it.
     */
    static int subscriptionStatus = 0;
    static int subscriptionStatusFlag = 0;

    /**
     * True once an instance has a helper, whether or not setup succeeded.
     */
    public static boolean isInit()
    {
        return Instance != null && Instance.mHelper != null;
    }

}
