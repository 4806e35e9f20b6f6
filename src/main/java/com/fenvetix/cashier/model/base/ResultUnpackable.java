package com.fenvetix.cashier.model.base;

import com.fenvetix.cashier.model.KeyValueOption;

import org.json.JSONObject;

import java.util.List;

/**
 * A business's transaction: how it reads the checked request and what its screens show.
 */
public interface ResultUnpackable {
    /**
     * Called with the checked request's parameters; the getters below report what it read.
     */
    void unpackValidateResult(JSONObject params);

    String getTransTitle();

    String getTransTypeName();

    String getRepayName();

    String getSwipeAmount();

    boolean isSignatureNeeded();

    List<KeyValueOption> getConfirmInfo();

    List<KeyValueOption> getBillInfo();

    List<KeyValueOption> getResultInfo();
}
