/*
 * Runs purchases, restores and store refreshes through a fake billing client whose purchases are
 * signed with a key made per test. The store key the native side gives is that key's public half,
 * so only purchases signed by the matching private key are reported. Expected native calls show
 * the exact record each purchase or product becomes.
 */
package org.cocos2dx.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import nativeside.NativeSide;

import org.cocos2dx.AppTest;
import org.cocos2dx.tools.LLSystemHelp;
import org.junit.Before;
import org.junit.Test;

public class LLBillingHelpTest extends AppTest {

    private static final String PREMIUM = "{\"productId\":\"premium\",\"orderId\":\"o1\",\"purchaseTime\":42}";
    private KeyPair keys;

    @Before
    public void openTheStore() throws Exception {
        // A fresh RSA key pair per test; its public half, base64-encoded, becomes the store key
        // that purchases are checked against.
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        NativeSide.settings.put("cppStoreKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        // Two items in the id/type records that LLStoreInfo parses, although the store offers
        // details for premium only.
        NativeSide.settings.put("cppStoreItems", "<||>premium<||>non_consumable<||>monthly<||>subscription");
        BillingClient.giveProductForTest(new SkuDetails("{\"productId\":\"premium\",\"type\":\"inapp\",\"title\":\"Premium\","
                + "\"price\":\"1 EUR\",\"description\":\"All\",\"price_amount_micros\":1000000,\"price_currency_code\":\"EUR\"}"));
        // The activity is relaunched so it reads these settings.
        launch(null);
    }

    private String sign(String json) throws Exception {
        // SHA1withRSA over the JSON bytes, base64-encoded, matches how the store key verifies a
        // purchase.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes());
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /**
     * The seven fields in the order stringWithDetails takes them, with price_amount_micros giving
     * 1000000.
     */
    private static final String PRODUCTS = "cppStoreListResponse(<||>premium<||>Premium<||>1 EUR<||>All<||>inapp<||>1000000<||>EUR)";

    @Test
    public void productsArePurchasedAndRestored() throws Exception {
        assertTrue(heard(PRODUCTS));
        // With nothing owned, the native side still hears cppPurchasedSku with an empty record
        // list.
        assertTrue("nothing owned yet", heard("cppPurchasedSku()"));
        NativeSide.calls.clear();
        assertTrue(LLSystemHelp.sendInfoFromStore(app));
        assertTrue(heard(PRODUCTS));

        BillingClient.givePurchaseForTest(new Purchase(PREMIUM, sign(PREMIUM)));
        NativeSide.calls.clear();
        assertTrue(LLSystemHelp.purchase(app, "premium"));
        // Sku, order id, state OK, autoRenewing false because the JSON has none, then purchaseTime
        // 42.
        assertTrue(heard("cppPurchasedSku(<||>premium<||>o1<||>OK<||>false<||>42)"));
        assertTrue(heard("cppBillingAsyncProcessDidEnd()"));

        NativeSide.calls.clear();
        assertTrue(LLSystemHelp.getRestoreAction(app));
        assertTrue(heard("cppPurchasedSku(<||>premium<||>o1<||>OK<||>false<||>42)"));

        NativeSide.calls.clear();
        assertTrue(LLSystemHelp.updateStoreInfo(app));
        // A refresh reads the items again from the native side and reports the products anew.
        assertTrue(heard("cppStoreItems()") && heard(PRODUCTS));
    }

    @Test
    public void aPurchaseWithABadSignatureIsDropped() throws Exception {
        // The signature covers different JSON, so verification fails: the native side hears an
        // empty purchase list and the end, and a restore never reports o1.
        BillingClient.givePurchaseForTest(new Purchase(PREMIUM, sign("{\"productId\":\"other\"}")));
        NativeSide.calls.clear();
        LLSystemHelp.purchase(app, "premium");
        assertEquals("[cppPurchasedSku(), cppBillingAsyncProcessDidEnd()]", NativeSide.calls.toString());
        LLSystemHelp.getRestoreAction(app);
        assertFalse(NativeSide.calls.toString().contains("o1"));
    }

    @Test
    public void aSubscriptionIsBoughtAsSubsAndAnItemAsInapp() throws Exception {
        String monthly = "{\"productId\":\"monthly\",\"orderId\":\"o2\",\"autoRenewing\":true}";
        BillingClient.givePurchaseForTest(new Purchase(PREMIUM, sign(PREMIUM)));
        BillingClient.givePurchaseForTest(new Purchase(monthly, sign(monthly)));
        LLSystemHelp.purchase(app, "premium");
        // Both purchases are signed, so each is bought under its own type: premium as INAPP,
        // monthly as SUBS.
        LLSystemHelp.purchase(app, "monthly");

        BillingClient store = BillingClient.newBuilder(app).build();
        assertEquals("premium", store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().get(0).getSku());
        assertEquals("monthly", store.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList().get(0).getSku());
        // Only monthly sits under SUBS, so premium was not bought as a subscription.
        assertEquals(1, store.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList().size());
    }
}
