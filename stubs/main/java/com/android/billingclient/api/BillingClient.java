/*
 * Stand-in for the Google Play Billing Library (old API with int response codes), which no registry
 * here serves: only the members the store code calls. It answers unpaid: it connects, knows no
 * product and no purchase, and a purchase flow ends with the user cancelling, unless a test's own
 * call (the *ForTest methods) has given it a product's details or a purchase to make.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    // The store's side: products, purchases a flow may make, and purchases owned, by sku type.
    private static final Map<String, List<SkuDetails>> sProducts = new HashMap<>();
    private static final Map<String, Purchase> sPurchasable = new HashMap<>();
    private static final Map<String, List<Purchase>> sOwned = new HashMap<>();

    /** A test's own call: the store knows this product. */
    public static void giveProductForTest(SkuDetails details) {
        listOf(sProducts, details.getType()).add(details);
    }

    /** A test's own call: the next flow for this purchase's sku buys it. */
    public static void givePurchaseForTest(Purchase purchase) {
        sPurchasable.put(purchase.getSku(), purchase);
    }

    /** A test's own call: back to unpaid. */
    public static void resetForTest() {
        sProducts.clear();
        sPurchasable.clear();
        sOwned.clear();
    }

    private static <T> List<T> listOf(Map<String, List<T>> map, String skuType) {
        if (!map.containsKey(skuType)) map.put(skuType, new ArrayList<T>());
        return map.get(skuType);
    }

    private final PurchasesUpdatedListener mListener;
    private boolean mReady = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
        mReady = false;
    }

    public @BillingResponse int isFeatureSupported(@FeatureType String feature) {
        return BillingResponse.OK;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : listOf(sProducts, params.getSkuType())) {
            if (params.getSkusList().contains(details.getSku())) found.add(details);
        }
        listener.onSkuDetailsResponse(BillingResponse.OK, found);
    }

    public Purchase.PurchasesResult queryPurchases(@SkuType String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(listOf(sOwned, skuType)));
    }

    public void queryPurchaseHistoryAsync(@SkuType String skuType, PurchaseHistoryResponseListener listener) {
        listener.onPurchaseHistoryResponse(BillingResponse.OK, new ArrayList<>(listOf(sOwned, skuType)));
    }

    /** Buys the purchase a test made possible for this sku; otherwise the user cancels. */
    public @BillingResponse int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = sPurchasable.remove(params.getSku());
        if (purchase == null) {
            mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            return BillingResponse.USER_CANCELED;
        }
        listOf(sOwned, params.getSkuType()).add(purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        mListener.onPurchasesUpdated(BillingResponse.OK, purchases);
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        for (List<Purchase> owned : sOwned.values()) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    owned.remove(purchase);
                    listener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                    return;
                }
            }
        }
        listener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }
}
