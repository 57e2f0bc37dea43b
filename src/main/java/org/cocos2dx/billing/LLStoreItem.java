package org.cocos2dx.billing;

/**
 * One product of the store: its id and its type, "non_consumable" or "subscription".
 */
public class LLStoreItem {

    private final String mItemId;
    private final String mItemType;

    public LLStoreItem(String itemId, String itemType) {
        mItemId = itemId;
        mItemType = itemType;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemType() {
        return mItemType;
    }
}
