/*
 * Builds the text records the native store code reads. Each purchase or product detail becomes one
 * string of fields, and every field is preceded by the bridge separator. The native declarations
 * at the end carry these records across and hand back the store key and item list. The tests
 * expect the fields in exactly the order the two builders pass them.
 */
package org.cocos2dx.billing;

import org.cocos2dx.llutil.LLStringHelp;

/**
 * Encodes the store's answers for the native side: each field preceded by the bridge separator, so
 * records appended back to back can be split again.
 */
public class LLStoreHelp {

    private static final String TAG = "cocos2dj::LLStoreHelp";
    private static final boolean debugClass = false;

    /**
     * The native side reads the fields by position, so this order must match it: sku, orderId,
     * state, autoRenewing, purchaseTime.
     */
    public static String stringWithPurchase(String sku, String orderId, String state,
                                            String autoRenewing, String purchaseTime) {
        return encode(sku, orderId, state, autoRenewing, purchaseTime);
    }

    public static String stringWithDetails(String sku, String title, String price, String description,
                                           String type, String priceMicros, String currencyCode) {
        return encode(sku, title, price, description, type, priceMicros, currencyCode);
    }

    /**
     * The separator goes before every field rather than between fields, so a record always starts
     * with it and records can be concatenated. For example, ("premium", "o1") gives
     * sep+"premium"+sep+"o1". No fields give "", and a null field appends "null".
     */
    private static String encode(String... fields) {
        StringBuilder record = new StringBuilder();
        for (String field : fields) {
            record.append(LLStringHelp.cppSeparatorForStrBridge()).append(field);
        }
        return record.toString();
    }

    // ------------------------------------------------------------------------
    // --- native bridge --
    public static native void cppPurchasedSku(String purchases);
    public static native void cppStoreListResponse(String products);
    public static native void cppBillingAsyncProcessDidEnd();
    public static native String cppStoreKey();
    public static native String cppStoreItems();
}
