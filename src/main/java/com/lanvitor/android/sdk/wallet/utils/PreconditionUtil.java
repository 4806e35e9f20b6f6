/*
 * Argument guards that throw an IllegalArgumentException with no message when a check fails and
 * otherwise return the checked value, so a call can validate and assign in one step. The
 * setToNullIfNotPositive pair instead maps non-positive values to null and never throws.
 */
package com.lanvitor.android.sdk.wallet.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class PreconditionUtil {
    public static boolean assertTrue(@Nullable Boolean condition) throws IllegalArgumentException {
        // A null Boolean counts as false and throws.
        if(condition == null || !condition) {
            throw new IllegalArgumentException();
        } else {
            return true;
        }
    }

    @NonNull
    public static <T> T assertNotNull(@Nullable T object) throws IllegalArgumentException {
        if(object == null) {
            throw new IllegalArgumentException();
        } else {
            return object;
        }
    }

    @Nullable
    public static Integer setToNullIfNotPositive(@Nullable Integer source) {
        // Null, zero and negatives all become null; for example, 0 gives null and 3 gives 3.
        if(source == null || source <= 0) {
            return null;
        } else {
            return source;
        }
    }

    @Nullable
    public static Long setToNullIfNotPositive(@Nullable Long source) {
        if(source == null || source <= 0) {
            return null;
        } else {
            return source;
        }
    }

    /**
     * The Integer is only unboxed after the null check, so a null never reaches the unboxing; zero
     * passes, while -1 throws.
     */
    public static int assertNumberPositiveOrEqualToZero(@Nullable Integer source) throws IllegalArgumentException {
        if(source == null || source < 0) {
            throw new IllegalArgumentException();
        } else {
            return source;
        }
    }
    /**
     * Same as above, except that zero also throws.
     */
    public static int assertNumberPositive(@Nullable Integer source) throws IllegalArgumentException {
        if(source == null || source <= 0) {
            throw new IllegalArgumentException();
        } else {
            return source;
        }
    }
    public static long assertNumberPositiveOrEqualToZero(@Nullable Long source) throws IllegalArgumentException {
        if(source == null || source < 0) {
            throw new IllegalArgumentException();
        } else {
            return source;
        }
    }
    public static long assertNumberPositive(@Nullable Long source) throws IllegalArgumentException {
        if(source == null || source <= 0) {
            throw new IllegalArgumentException();
        } else {
            return source;
        }
    }

    @NonNull
    public static String assertNotEmptyAfterTrim(@Nullable String source) throws IllegalArgumentException {
        // StringUtils.trim maps null to an empty string, so null and all-whitespace input both
        // throw; the trimmed value is what gets returned.
        source = StringUtils.trim(source);
        if(source.length() == 0) {
            throw new IllegalArgumentException();
        } else {
            return source;
        }
    }


}
