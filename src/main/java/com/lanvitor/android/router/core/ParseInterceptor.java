/*
 * One step in turning route intents into a callable, linked to the next step through
 * Chain.proceed.
 */
package com.lanvitor.android.router.core;

public interface ParseInterceptor {

	Callable<?> intercept(Chain chain);

	interface Chain{

		RouteIntent[] routeIntents();

		Callable<?> proceed(RouteIntent... routeIntents);
	}
}
