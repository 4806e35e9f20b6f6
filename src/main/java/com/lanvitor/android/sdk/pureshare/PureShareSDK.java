package com.lanvitor.android.sdk.pureshare;

import java.util.HashMap;
import java.util.Map;

/**
 * 接入方自定义的分享操作（ShareOperationType 的 typeName 对应的点击处理）
 */
public class PureShareSDK {

    private static final PureShareSDK INSTANCE = new PureShareSDK();

    /**
     * A plain HashMap, keyed by typeName.
     */
    private final Map<String, ExtraAction> mExtraActions = new HashMap<>();

    public static PureShareSDK getInstance() {
        return INSTANCE;
    }

    /**
     * A later registration for the same typeName replaces the earlier one.
     */
    public void registerExtraAction(String typeName, ExtraAction action) {
        mExtraActions.put(typeName, action);
    }

    /**
     * Null for a typeName never registered.
     */
    public ExtraAction getExtraAction(String typeName) {
        return mExtraActions.get(typeName);
    }

    public interface ExtraAction {
        /**
         * Returns true when the share panel closes.
         */
        boolean onClick(ShareCarViewContainer shareView);
    }
}
