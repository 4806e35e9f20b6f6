/*
 * Fires the callback when two emit calls come less than 500 ms apart.
 */
package com.lanvitor.android.sdk.naughty.util;

import java.util.Date;

public class DoubleClick {

    private long[] mDoubleClick = new long[2];
    private Callback mCallback;

    public DoubleClick(Callback callback) {
        this.mCallback = callback;
    }

    public void emit() {
        emit(null);
    }

    public <T> void emit(T t) {
        long[] tmp = new long[2];
        // Keeps the previous time and the new one; after a fire both slots reset to 0, so a third
        // quick tap starts a new pair instead of firing again.
        System.arraycopy(mDoubleClick, 1, tmp, 0, 1);
        tmp[1] = new Date().getTime();
        mDoubleClick = tmp;
        if (mDoubleClick[1] - mDoubleClick[0] < 500) {
            mCallback.pass(t);
            mDoubleClick = new long[2];
        }
    }

    public interface Callback<T> {
        void pass(T t);
    }

}
