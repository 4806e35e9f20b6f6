/*
 * Static argument guards that fail fast. The checkNotNull forms return the reference unchanged
 * when it is non-null, so they can wrap an assignment, and checkAllNotNull stops at the first null
 * among its arguments.
 */
package com.lanvitor.android.sdk.scmedia.cache.proxy;

import java.util.Objects;

public final class Preconditions {

    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }

    public static void checkAllNotNull(Object... references) {
        for (Object reference : references) {
            checkNotNull(reference);
        }
    }

    public static <T> T checkNotNull(T reference, String message) {
        return Objects.requireNonNull(reference, message);
    }

    static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Both checkArgument forms are package-private, so only this package can use them.
     */
    static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
