package com.fenvetix.cashier.datadefine;

import java.io.Serializable;

/**
 * A remittance fee rule: the charge rate with its lower and upper bounds, for one remittance
 * mode (feeId "1" ordinary, "2" batch, "3" express).
 */
public class FeeRule implements Serializable {
    public String feeId;
    public String transName;
    /**
     * Rate and bounds are text; parse them before computing a fee.
     */
    public String chargeRate;
    public String minFee;
    public String maxFee;
}
