/*
 * Connects the app's billing helper to GoogleBilling and turns billing results into encoded
 * strings for native code. It creates the manager with an inner listener. Once setup finishes,
 * that listener asks for store info, and each purchase update is encoded through LLStoreHelp and
 * reported with an end-of-process signal. purchase maps an item id to the billing type and starts
 * the flow. sendInfoFromStore requests product details for both the in-app and the subscription
 * lists.
 */
package org.cocos2dx.googlebilling;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import org.cocos2dx.billing.LLStoreHelp;
import org.cocos2dx.billing.LLStoreInfo;
import org.cocos2dx.billing.LLStoreItem;
import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.store.LLBillingHelp;

public class GoogleBillingHelper {

    private static final String TAG = "cocos2dj::GooBillHelp";
    private static final boolean debugClass = false;

    private final LLAppActivity mActivity;
    private final UpdateListener mUpdateListener;
    private GoogleBilling mBillingManager = null;
    private LLStoreInfo mStoreInfo;
    private final LLBillingHelp mLLBillingHelp;

    public GoogleBillingHelper(LLAppActivity activity, LLStoreInfo StoreInfo, LLBillingHelp BillingHelp) {
        mActivity = activity;
        mStoreInfo = StoreInfo;
        mLLBillingHelp = BillingHelp;
        mUpdateListener = new UpdateListener();
        mBillingManager = new GoogleBilling(mActivity, mStoreInfo, mUpdateListener);
    }

    /**
     * Every store item is scanned. An id marked "subscription" switches the type to SUBS, and
     * unknown ids stay INAPP. The method returns true before any purchase result exists.
     */
    public boolean purchase(final String sku) {
        String SkuType = BillingClient.SkuType.INAPP;
        for (LLStoreItem item: mStoreInfo.getStoreItems()) {
            if (item.getItemId().equals(sku) && item.getItemType().equals("subscription")) SkuType = BillingClient.SkuType.SUBS;
        }
        mBillingManager.startPurchaseFlow(sku, SkuType);
        return true;
    }

    private class UpdateListener implements GoogleBilling.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
            // Store details are requested only after the billing connection is set up.
            mLLBillingHelp.sendInfoFromStore();
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Encoded purchases are joined with no separator. An empty list sends an empty string,
            // and the end signal is sent in both cases.
            StringBuilder joProductArray = new StringBuilder();
            for (Purchase purchase: purchases) {
              String encodedInfo = LLStoreHelp.stringWithPurchase(
                purchase.getSku(), purchase.getOrderId(), "OK",
                purchase.isAutoRenewing() + "", purchase.getPurchaseTime() + "");
              joProductArray.append(encodedInfo);
            }
            if (!joProductArray.toString().equals("")) {
                LLStoreHelp.cppPurchasedSku(joProductArray.toString());
            } else {
                LLStoreHelp.cppPurchasedSku("");
            }
            LLStoreHelp.cppBillingAsyncProcessDidEnd();
        }

        @Override
        public void onConsumeFinished(String purchaseToken, int result) {
        }
    }

    /**
     * One listener serves both queries, so native code may receive two separate product lists, one
     * per type. Non-OK or empty responses send nothing, and true is returned before either
     * response arrives.
     */
    public boolean sendInfoFromStore() {
      SkuDetailsResponseListener detailsListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
          if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
            StringBuilder joProductArray = new StringBuilder();
            for (SkuDetails productItem: skuDetailsList) {
              String encodedInfo = LLStoreHelp.stringWithDetails(
                productItem.getSku(),       productItem.getTitle(),                  productItem.getPrice(),
                productItem.getDescription(),productItem.getType(),productItem.getPriceAmountMicros()+"", productItem.getPriceCurrencyCode()
              );
              joProductArray.append(encodedInfo);
            }
            if (!joProductArray.toString().equals("")) {
                LLStoreHelp.cppStoreListResponse(joProductArray.toString());
            }
          }
        }
      };
      List<String> skuList = mBillingManager.getSkus(BillingClient.SkuType.INAPP);
      mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, detailsListener);

      skuList = mBillingManager.getSkus(BillingClient.SkuType.SUBS);
      mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList, detailsListener);

      return true;
    }

    public GoogleBilling getManager() {
        return mBillingManager;
    }
}
