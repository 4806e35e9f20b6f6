package com.fenvetix.cashier.net;

/**
 * A bank card as the server describes it: its bank and whether it is a debit or credit card.
 */
public class CardInfo {
    private boolean success;
    private String errorMessage;
    private String cardCode;
    private String cardName;
    /**
     * Starts empty, so getCardTypeName never returns null even before setCardTypeByCode runs.
     */
    private String cardTypeName = "";

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    /** "1" debit, "2" credit; other codes have no name. */
    public void setCardTypeByCode(String code) {
        if ("1".equals(code)) {
            cardTypeName = "借记卡";
        } else if ("2".equals(code)) {
            cardTypeName = "信用卡";
        } else {
            // Any other code, null included, clears a name set earlier instead of keeping it.
            cardTypeName = "";
        }
    }
}
