package retrofit2.ext;

/**
 * A converted answer that finishes itself after conversion.
 */
public interface Transformable<T> {
    /**
     * The envelopes call this after conversion and discard what it returns.
     */
    T transform();
}
