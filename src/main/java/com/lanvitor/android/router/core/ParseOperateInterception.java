/*
 * Final parse step: it resolves each route intent to a module method and wraps that method in a
 * callable, without calling proceed.
 */
package com.lanvitor.android.router.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParseOperateInterception implements ParseInterceptor {

	@Override
	public Callable<?> intercept(ParseInterceptor.Chain chain) {
		RouteIntent[] routeIntents = chain.routeIntents();
		List<Callable<?>> callableList = new ArrayList<>(routeIntents.length);
		for(RouteIntent item : routeIntents){
			String moduleName = item.getModuleName();
			String methodName = item.getMethodName();
			BaseModule module = RouteModules.get(moduleName);
			if(module == null){
				// Lookup and parse failures become ExceptionCallable entries in place, so
				// positions in a MultiCallable still match the order of the intents.
				callableList.add(new ExceptionCallable(new IllegalArgumentException("Can't find module that names: " + moduleName)));
				continue;
			}
			MethodInfo info = module.method(methodName);
			if(info == null){
				callableList.add(new ExceptionCallable(new IllegalArgumentException("Can't find method that names: " + methodName)));
				continue;
			}

			Map<String, Object> params;
			// Raw params are converted against the method's parameter info; otherwise the intent's
			// own map is passed through as given.
			if(item.isRawParams()){
				try {
					params = Router.getParamParser().parse(info, item.getRawParams());
				} catch (Exception e){
					callableList.add(new ExceptionCallable(e, "Can't parse raw params, type conflict?"));
					continue;
				}
			} else {
				params = item.getParams();
			}

			if(info instanceof ActivityMethodInfo){
				callableList.add(new ActivityCallable((ActivityMethodInfo) info, params));
			}else{
				callableList.add(new MethodCallable(info, params));
			}
		}
		// No intents gives an error callable, one intent gives its callable unwrapped, and several
		// are bundled into a MultiCallable.
		return callableList.size() == 0 ? new ExceptionCallable(new IllegalArgumentException("routeIntents length is 0"))
				: (callableList.size() == 1 ? callableList.get(0) : new MultiCallable(callableList));
	}
}
