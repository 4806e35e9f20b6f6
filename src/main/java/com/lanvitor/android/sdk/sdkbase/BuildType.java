package com.lanvitor.android.sdk.sdkbase;

/**
 * The build type the host app runs as, read from its BUILD_TYPE meta-data. The order of the
 * constants is the order of {@link #select(Object[])}'s values.
 */
public enum BuildType {
    DEV, TEST, PRE, PROD;

    /**
     * @throws IllegalArgumentException when the name is null or names no build type
     */
    public static BuildType getOrThrow(String name) {
        // Case-insensitive, so "prod" gives PROD. A null name matches nothing and throws.
        for (BuildType buildType : values()) {
            if (buildType.name().equalsIgnoreCase(name)) {
                return buildType;
            }
        }
        throw new IllegalArgumentException("Unknown build type: " + name);
    }

    public <T> T select(Selector<T> selector) {
        switch (this) {
            case DEV:
                return selector.onBuildTypeDev();
            case TEST:
                return selector.onBuildTypeTest();
            case PRE:
                return selector.onBuildTypePre();
            // Any constant not listed above gets the prod branch.
            default:
                return selector.onBuildTypeProd();
        }
    }

    /**
     * @param values one value per build type, in the order DEV, TEST, PRE, PROD
     */
    @SafeVarargs
    public final <T> T select(T... values) {
        // Indexed by ordinal, so reordering the constants changes results. Fewer than four values
        // throws ArrayIndexOutOfBoundsException for later types, for example PROD with three.
        return values[ordinal()];
    }

    public interface Selector<T> {
        T onBuildTypeDev();

        T onBuildTypeTest();

        T onBuildTypePre();

        T onBuildTypeProd();
    }
}
