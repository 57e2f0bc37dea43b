package org.cocos2dx.billing;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.cocos2dx.llutil.LLStringHelp;

/**
 * The store's key and products, as the native side gives them. The products come as records of
 * id and type, each field preceded by the bridge separator.
 */
public class LLStoreInfo {

    private final String mStoreKey;
    private final List<LLStoreItem> mStoreItems = new ArrayList<LLStoreItem>();

    public LLStoreInfo() {
        mStoreKey = LLStoreHelp.cppStoreKey();
        String[] fields = LLStoreHelp.cppStoreItems().split(Pattern.quote(LLStringHelp.cppSeparatorForStrBridge()));
        // fields[0] is the empty text before the first separator.
        for (int i = 1; i + 1 < fields.length; i += 2) {
            mStoreItems.add(new LLStoreItem(fields[i], fields[i + 1]));
        }
    }

    public List<LLStoreItem> getStoreItems() {
        return mStoreItems;
    }

    public String getStoreKey() {
        return mStoreKey;
    }
}
