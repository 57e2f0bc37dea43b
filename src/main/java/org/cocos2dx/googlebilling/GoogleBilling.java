/*
 * Wraps the Play Billing client for the store items described by LLStoreInfo. The constructor
 * sorts item ids into an in-app list and a subscription list and registers itself as the purchase
 * listener. Requests are wrapped in Runnables that startServiceConnection runs at once when
 * connected, or only after setup reports OK. Purchases from updates and from history are checked
 * against the store key into the shared mPurchases list before the BillingUpdatesListener sees
 * them. Results from queryPurchases are passed on without that check. mIsServiceConnected follows
 * the setup and disconnect callbacks.
 */
package org.cocos2dx.googlebilling;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2dx.billing.LLStoreInfo;
import org.cocos2dx.billing.LLStoreItem;
import org.cocos2dx.cpp.LLAppActivity;

public class GoogleBilling implements PurchasesUpdatedListener {

    private static final String TAG = "cocos2dj::GoogleBilling";
    private static final boolean debugClass = false;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onPurchasesUpdated(List<Purchase> purchases);
        void onConsumeFinished(String token, int result);
    }

    private final LLAppActivity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Holds only the INAPP and SUBS keys, so getSkus returns null for any other type.
     */
    private HashMap<String, List<String>> SKUS;

    private BillingClient mBillingClient = null;
    private boolean mIsServiceConnected;
    /**
     * Tokens already sent for consumption. The set is created on the first consumeAsync call.
     */
    private Set<String> mTokensToBeConsumed;
    private LLStoreInfo mStoreInfo = null;
    /**
     * Shared by the update, query and history paths, each of which clears it before filling or
     * skipping it.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Stays SERVICE_DISCONNECTED until the first setup callback stores a real code.
     */
    private int mBillingClientResponseCode = BillingClient.BillingResponse.SERVICE_DISCONNECTED;

    public GoogleBilling(LLAppActivity activity, LLStoreInfo StoreInfo, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mStoreInfo = StoreInfo;
        SKUS = new HashMap<String, List<String>>();
        List<LLStoreItem> storeItems = mStoreInfo.getStoreItems();
        List<String> skuInAppList = new ArrayList<String>();
        List<String> skuSubsList = new ArrayList<String>();
        // Only "non_consumable" goes to INAPP; every other type goes to SUBS. For example, items a
        // non_consumable, b subscription and c consumable give INAPP [a] and SUBS [b, c].
        for (LLStoreItem item: storeItems) {
            if (item.getItemType().equals("non_consumable")) skuInAppList.add(item.getItemId());
            else skuSubsList.add(item.getItemId());
        }
        SKUS.put(BillingClient.SkuType.INAPP, skuInAppList);
        SKUS.put(BillingClient.SkuType.SUBS, skuSubsList);
        // Only builds the client. No connection is opened until a request goes through
        // startServiceConnection.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(GoogleBilling.this).build();
    }

    public void initBillingClient() {
        initStore();
    }

    public void destroy() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * When connected, the listener is told setup finished first and owned purchases are queried
     * second.
     */
    public void initStore() {
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
                queryPurchases();
            }
        });
    }

    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Needs both the client's own ready state and the local flag. Otherwise a new connection
        // is started, and the runnable runs only if setup returns OK, so a failed setup drops the
        // request.
        if (mBillingClient.isReady() && mIsServiceConnected) {
            if (executeOnSuccess != null) executeOnSuccess.run();
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                    if (billingResponseCode == BillingClient.BillingResponse.OK) {
                        mIsServiceConnected = true;
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    }
                    // Stored after the runnable runs, so code inside that runnable still reads the
                    // previous response code.
                    mBillingClientResponseCode = billingResponseCode;
                }
                @Override
                public void onBillingServiceDisconnected() {
                    mIsServiceConnected = false;
                }
            });
        }
    }

    /**
     * The caller's listener receives the response code and detail list unchanged, after the
     * connection is ensured.
     */
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType,
                                     final List<String> skuList, final SkuDetailsResponseListener listener) {
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(itemType)
                        .build();
                mBillingClient.querySkuDetailsAsync(params,
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                listener.onSkuDetailsResponse(responseCode, skuDetailsList);
                            }
                        });
            }
        });
    }

    public List<String> getSkus(@BillingClient.SkuType String itemType){
      return SKUS.get(itemType);
    }

    /**
     * The purchase outcome does not come back here; it arrives through onPurchasesUpdated.
     */
    public void startPurchaseFlow(final String skuId, final @BillingClient.SkuType String billingType) {
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setType(billingType)
                        .setSku(skuId)
                        .build();
                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Non-OK codes and a null list are ignored, so the listener is not called for them.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            mPurchases.clear();
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        }
    }

    /**
     * Unlike startServiceConnection, this trusts only the local flag and does not ask the client
     * whether it is ready.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) runnable.run();
        else {
          startServiceConnection(runnable);
        }
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Keeps a purchase only if its JSON and signature verify against the store key. Other
     * purchases are logged and dropped.
     */
    private void handlePurchase(Purchase purchase) {
        if (verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            mPurchases.add(purchase);
        } else {
          Log.d(TAG, "Got a bad purchase: " + purchase + "; signature is bad. Skipping...");
        }
    }

    private void onQueryPurchasesFinished(Purchase.PurchasesResult result ) {
        // mPurchases is cleared, but the listener receives the result's own list, not the checked
        // one.
        if (mBillingClient != null && result.getResponseCode() == BillingClient.BillingResponse.OK) {
          mPurchases.clear();
          if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
              if(mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onPurchasesUpdated(result.getPurchasesList());
              }
          }
        }
    }

    /**
     * Asks the client synchronously whether subscriptions are supported. Only an OK code counts as
     * supported.
     */
    public boolean areSubscriptionsSupported() {
        int responseCode = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return responseCode == BillingClient.BillingResponse.OK;
    }

    public void queryPurchases() {
      Runnable queryToExecute = new Runnable() {
        @Override
        public void run() {
          // Subscription purchases are added to the in-app result's list only when subscriptions
          // are supported and their query returns OK. The merged result is then reported as one.
          Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
          if (areSubscriptionsSupported()) {
            Purchase.PurchasesResult subscriptionResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if (subscriptionResult.getResponseCode() == BillingClient.BillingResponse.OK) {
              purchasesResult.getPurchasesList().addAll(
                subscriptionResult.getPurchasesList());
            }
          }

          onQueryPurchasesFinished(purchasesResult);
        }
      };
      executeServiceRequest(queryToExecute);
    }

    /**
     * Reads in-app history only, and calls the client directly without ensuring a connection
     * first.
     */
    public void queryPurchasesHistory() {
        mPurchases.clear();
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases) {
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                    mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
                }
            }
        });
    }

    private boolean verifyValidSignature(String signedData, String signature) {
        // Security rejects empty data, key or signature, and any key that cannot be built.
        return Security.verifyPurchase(mStoreInfo.getStoreKey(), signedData, signature);
    }

    /**
     * The token is recorded before the request runs, so a later call with the same token returns
     * early. The consume outcome goes to the listener with the token and response code.
     */
    public void consumeAsync(final String purchaseToken) {
        // Skip tokens already scheduled for consumption
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);
        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, responseCode);
            }
        };
        // Run the request once the service is connected
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                mBillingClient.consumeAsync(purchaseToken, onConsumeListener);
            }
        };
        executeServiceRequest(consumeRequest);
    }
}
