package retrofit2.ext;

import java.io.IOException;

/**
 * The server answered, but the business envelope says it failed. Carries the converted answer.
 */
public class BizFailureException extends IOException {

    private final Object mBizData;

    public BizFailureException(Object bizData) {
        super("Business failure: " + bizData);
        mBizData = bizData;
    }

    @SuppressWarnings("unchecked")
    public <T> T getBizDataCast() {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) mBizData;
    }
}
