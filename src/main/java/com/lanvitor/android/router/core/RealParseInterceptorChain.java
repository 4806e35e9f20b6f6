/*
 * Walks a list of parse interceptors. Each proceed call passes the intents to the interceptor at
 * this chain's index and gives it a new chain that points at the next one.
 */
package com.lanvitor.android.router.core;

import java.util.List;

final class RealParseInterceptorChain implements ParseInterceptor.Chain {

	private final List<ParseInterceptor> interceptors;
	private final int index;
	private final RouteIntent[] routeIntents;

	RealParseInterceptorChain(int index, List<ParseInterceptor> interceptors, RouteIntent... routeIntents) {
		this.index = index;
		this.interceptors = interceptors;
		this.routeIntents = routeIntents;
	}

	@Override
	public RouteIntent[] routeIntents() {
		return routeIntents;
	}

	@Override
	public Callable<?> proceed(RouteIntent... routeIntents) {
		// Running past the end means no interceptor produced a callable; this is reported as an
		// error callable rather than thrown.
		if(index >= interceptors.size()){
			return new ExceptionCallable(new NullPointerException("interceptors last item isn't ParseOperateInterception"));
		}

		RealParseInterceptorChain chain = new RealParseInterceptorChain(index + 1, interceptors, routeIntents);
		ParseInterceptor interceptor = interceptors.get(index);
		Callable<?> callable;
		try {
			// Thrown exceptions and null results both become ExceptionCallable, so proceed neither
			// throws nor returns null.
			callable = interceptor.intercept(chain);
		} catch (Exception e){
			callable = new ExceptionCallable(e);
		}
		if(callable == null){
			return new ExceptionCallable(new NullPointerException("Callable is null, parse protocol failed, wrong protocol?"));
		}
		return callable;
	}
}
