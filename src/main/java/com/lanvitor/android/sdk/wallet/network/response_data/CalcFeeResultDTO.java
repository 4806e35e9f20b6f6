/*
 * Fee calculation result with fee, payable and arrival amounts as longs, plus tip, product code
 * and type.
 */
package com.lanvitor.android.sdk.wallet.network.response_data;

import java.io.Serializable;

public final class CalcFeeResultDTO implements Serializable {
    public long feeFens;
    public long payableFens;
    public long arrivalFens;
    public String tip;
    public String productCode;
    public Integer type;
}
