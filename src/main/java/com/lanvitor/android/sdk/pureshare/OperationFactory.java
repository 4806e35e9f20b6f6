package com.lanvitor.android.sdk.pureshare;

import com.lanvitor.android.sdk.pureshare.model.Operation;
import com.lanvitor.android.sdk.pureshare.model.ShareOperationType;

/**
 * 由操作类型创建分享面板的操作项
 */
class OperationFactory {

    /**
     * Name and icon come from the type, so every item of one type looks the same.
     */
    static Operation createOperation(ShareOperationType type, Operation.OnItemClickListener listener) {
        return new Operation(type.getName(), type.getImg(), type, listener);
    }
}
