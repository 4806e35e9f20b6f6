package com.lanvitor.android.router.core;

/**
 * A callable that parsed without error, as opposed to an ExceptionCallable.
 */
public interface NoExceptionCallable<T> extends Callable<T> {
}
