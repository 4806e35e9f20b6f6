package com.lanvitor.android.sdk.net;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f090118;

        private string() {
        }
    }
}
