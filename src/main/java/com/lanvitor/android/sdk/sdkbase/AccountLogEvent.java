package com.lanvitor.android.sdk.sdkbase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the host app's login and logout notices on to the registered listeners, in the order they
 * registered.
 */
public final class AccountLogEvent {

    /**
     * Copy-on-write lets listeners register during delivery, even from inside a callback. A
     * running loop does not reach a listener added meanwhile.
     */
    private final List<OnAccountChangedListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Package-private: only this package creates instances.
     */
    AccountLogEvent() {
    }

    public void registerListener(OnAccountChangedListener listener) {
        // A listener added twice is called twice for each notice; listeners are never removed.
        mListeners.add(listener);
    }

    public void notifyAccountLoggedIn(AccountInfo accountInfo, boolean fromCache) {
        for (OnAccountChangedListener listener : mListeners) {
            // An exception from one listener stops delivery to the ones after it.
            listener.onAccountLoggedIn(accountInfo, fromCache);
        }
    }

    public void notifyAccountLoggedOut(AccountInfo lastAccount, boolean passive) {
        for (OnAccountChangedListener listener : mListeners) {
            listener.onAccountLoggedOut(lastAccount, passive);
        }
    }

    public interface OnAccountChangedListener {
        void onAccountLoggedIn(AccountInfo accountInfo, boolean fromCache);

        void onAccountLoggedOut(AccountInfo lastAccount, boolean passive);
    }
}
