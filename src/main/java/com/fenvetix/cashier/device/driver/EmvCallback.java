/*
 * Callback contract for an EMV chip-card transaction. Each transaction event passes the
 * implementer the current EmvTransInfo, while errors arrive only as a message string.
 */
package com.fenvetix.cashier.device.driver;

import com.newland.mtype.module.common.emv.EmvTransInfo;

public interface EmvCallback {
    void onTransactionInfo(EmvTransInfo emvTransInfo);

    /**
     * success tells whether the card read worked, and the EmvTransInfo is passed in either case.
     */
    void onCardReadResult(boolean success, EmvTransInfo emvTransInfo);

    void onError(String message);

    /**
     * 联机回调
     *
     * @param emvTransInfo
     */
    void onOnlineRequest(EmvTransInfo emvTransInfo);

    /**
     * 脚本结果处理
     *
     * @param emvTransInfo
     */
    void onScriptResult(EmvTransInfo emvTransInfo);

    /**
     * 最终审批结果回调
     *
     * @param emvTransInfo
     */
    void onDecision(EmvTransInfo emvTransInfo);

    /**
     * 完成回调
     *
     * @param emvTransInfo
     */
    void onComplete(EmvTransInfo emvTransInfo);
}
