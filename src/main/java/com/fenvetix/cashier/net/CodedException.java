package com.fenvetix.cashier.net;

/**
 * An error with the cashier's own code: 0x1000 an answer that is not JSON, 0x1001 an HTTP
 * error (the sub code is the status), 0x1002 no valid session.
 */
public class CodedException extends Exception {
    /**
     * The cashier's own code; subCode only refines it and is 0 where there is nothing to add, as
     * for a missing session.
     */
    private final int errorCode;
    private final int subCode;

    public CodedException(String message, int errorCode, int subCode) {
        super(message);
        this.errorCode = errorCode;
        this.subCode = subCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubCode() {
        return subCode;
    }
}
