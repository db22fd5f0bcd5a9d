/*
 * Holds the result of an inventory query: product details keyed by product id, and owned purchases
 * in the order they were added. The adders are package-private, so only billing code fills it.
 */
package com.galsatix.sudoku.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What an inventory query found: the purchases the user owns and the details of the products. */
public class Inventory {
    private final Map<String, ProductDetails> productDetails = new HashMap<>();
    private final List<Purchase> purchases = new ArrayList<>();

    public ProductDetails getProductDetails(String sku) {
        // Returns null for a product id that was never added.
        return productDetails.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        // Hands back a copy, so changing the returned list leaves the inventory as it was.
        return new ArrayList<>(purchases);
    }

    void addProductDetails(ProductDetails details) {
        productDetails.put(details.getProductId(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }
}
