package com.lanvitor.android.router.core;

import android.content.Context;

/**
 * Stands for a route that failed to parse. Calling it throws the stored exception (wrapped when
 * it is checked), so Router.start reports -1 and callers that catch see the reason.
 */
public final class ExceptionCallable implements Callable<Object> {
    private final Exception mCause;
    private final String mMessage;

    public ExceptionCallable(Exception cause) {
        this(cause, null);
    }

    public ExceptionCallable(Exception cause, String message) {
        mCause = cause;
        mMessage = message;
    }

    public Exception getCause() {
        return mCause;
    }

    @Override
    public Object call(Context context) {
        return call(context, null);
    }

    @Override
    public Object call(Context context, Callback callback) {
        // A runtime exception with no message of its own is rethrown as it is, keeping its type.
        if (mMessage == null && mCause instanceof RuntimeException) {
            throw (RuntimeException) mCause;
        }
        // With a message, or for a checked exception, it is wrapped so that the cause is kept.
        throw new RuntimeException(mMessage == null ? mCause.getMessage() : mMessage, mCause);
    }

    @Override
    public String toString() {
        return "ExceptionCallable{" + mMessage + ", " + mCause + '}';
    }
}
