package com.lanvitor.android.sdk.NirvanaPush;

/**
 * Settings handed to every plugin's init.
 */
public final class PushParam {
    private final boolean debug;

    /**
     * Copies the builder's values, so changing the builder afterwards leaves this instance as it
     * was.
     */
    private PushParam(Builder builder) {
        this.debug = builder.debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public static final class Builder {
        private boolean debug;

        public PushParam build() {
            return new PushParam(this);
        }
    }
}
