package org.cocos2dx.store;

import org.cocos2dx.billing.LLStoreInfo;
import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.googlebilling.GoogleBillingHelper;

/**
 * The activity's store: product details go to cppStoreListResponse, owned purchases to
 * cppPurchasedSku, then cppBillingAsyncProcessDidEnd.
 */
public class LLBillingHelp {

    private static final String TAG = "cocos2dj::LLBillingHelp";
    private static final boolean debugClass = false;

    private final LLAppActivity mActivity;
    private GoogleBillingHelper mGoogleBillingHelper = null;

    public LLBillingHelp(LLAppActivity activity) {
        mActivity = activity;
    }

    /**
     * Reads the store info from the native side and starts the store.
     */
    public void init() {
        mGoogleBillingHelper = new GoogleBillingHelper(mActivity, new LLStoreInfo(), this);
        mGoogleBillingHelper.getManager().initBillingClient();
    }

    /**
     * init() is skipped when the activity is not its task's root: its store starts here.
     */
    private GoogleBillingHelper helper() {
        if (mGoogleBillingHelper == null) init();
        return mGoogleBillingHelper;
    }

    public void destroy() {
        if (mGoogleBillingHelper != null) mGoogleBillingHelper.getManager().destroy();
    }

    /**
     * The network is back and the native side asked: the store is asked again (once: a store not
     * yet started is asked by its start).
     */
    public void updateBillingProcess() {
        if (mGoogleBillingHelper == null) init();
        else mGoogleBillingHelper.getManager().initStore();
    }

    public boolean updateStoreInfo() {
        destroy();
        init();
        return true;
    }

    public boolean getRestoreAction() {
        helper().getManager().queryPurchasesHistory();
        return true;
    }

    public boolean purchase(String sku) {
        return helper().purchase(sku);
    }

    public boolean sendInfoFromStore() {
        return helper().sendInfoFromStore();
    }
}
