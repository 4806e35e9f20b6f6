/*
 * Outcomes of a card-reader verification check, each carrying a fixed Chinese description that
 * getDescription returns.
 */
package com.fenvetix.cashier.device.driver;

public enum CardReaderStatus {
    enable("刷卡器验证通过"),
    disable("刷卡器未开通"),
    unusable("刷卡器不可用"),
    imsiError("刷卡器与IMSI不匹配"),
    conflict("用户冲突");

    private String description;

    CardReaderStatus(String d) {
        description = d;
    }

    public String getDescription() {
        return description;
    }
}
