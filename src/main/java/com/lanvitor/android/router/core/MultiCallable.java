/*
 * Runs a list of callables one after another and keeps three things for each index: the returned
 * value, the exception thrown or carried, and any map passed to the callback. The whole-list call
 * returns how many entries succeeded. The getters read those per-index slots afterwards and return
 * null for slots that have not run yet.
 */
package com.lanvitor.android.router.core;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MultiCallable implements NoExceptionCallable<Integer> {

	private final List<Callable<?>> mCallableList;
	private final Object[] mResults;
	private final Exception[] mExceptions;
	private final Map<String, Object>[] mCallbackResults;

	/**
	 * All three arrays take the list's size, so each index in the list has one slot in each array.
	 */
	MultiCallable(List<Callable<?>> callableList) {
		mCallableList = callableList;
		mResults = new Object[mCallableList.size()];
		mCallbackResults = new HashMap[mCallableList.size()];
		mExceptions = new Exception[mCallableList.size()];
	}

	@Override
	public Integer call(Context context) {
		int count = 0;
		for(int i = 0; i < mCallableList.size(); ++i){
			if(call(context, i)){
				++count;
			}
		}
		return count;
	}

	@Override
	public Integer call(Context context, final Callback callback) {
		int count = 0;
		for(int i = 0; i < mCallableList.size(); ++i){
			if(call(context, i, callback)){
				++count;
			}
		}
		return count;
	}

	/**
	 * Only MethodCallable entries carry method info; any other kind of callable yields null.
	 */
	public MethodInfo getMethodInfo(int index) {
		Callable c = mCallableList.get(index);
		if(c instanceof MethodCallable){
			return ((MethodCallable)c).getMethodInfo();
		} else {
			return null;
		}
	}

	Map<String, Object> getParams(int index) {
		Callable c = mCallableList.get(index);
		if(c instanceof MethodCallable){
			return ((MethodCallable)c).getParams();
		} else {
			return null;
		}
	}

	/**
	 * An ExceptionCallable is not run; its stored cause is recorded as this slot's failure.
	 * Success clears an old exception and failure clears an old result, so each slot reflects only
	 * the latest call.
	 */
	public boolean call(Context context, final int index) {
		try {
			Callable callable = mCallableList.get(index);
			if(callable instanceof ExceptionCallable){
				mResults[index] = null;
				mExceptions[index] = ((ExceptionCallable)callable).getCause();
				return false;
			}
			mResults[index] = callable.call(context);
			mExceptions[index] = null;
			return true;
		} catch (Exception e){
			mResults[index] = null;
			mExceptions[index] = e;
			return false;
		}
	}

	public boolean call(Context context, final int index, final Callback callback) {
		try {
			Callable callable = mCallableList.get(index);
			if(callable instanceof ExceptionCallable){
				mResults[index] = null;
				mExceptions[index] = ((ExceptionCallable)callable).getCause();
				return false;
			}
			// The wrapper stores the callback map under this index before forwarding it, and the
			// caller's callback may be null. The slot stays null if the callable never calls back.
			mResults[index] = callable.call(context, new Callback() {
				@Override
				public void onResult(Map<String, Object> result) {
					mCallbackResults[index] = result;
					if(callback != null){
						callback.onResult(result);
					}
				}
			});
			mExceptions[index] = null;
			return true;
		} catch (Exception e){
			mResults[index] = null;
			mExceptions[index] = e;
			return false;
		}
	}

	public int size() {
		return mCallableList.size();
	}

	public Class<? extends Callable> getCallableType(int i) {
		return mCallableList.get(i).getClass();
	}

	public Object getResult(int i) {
		return mResults[i];
	}

	public Exception getException(int i) {
		return mExceptions[i];
	}

	public Map<String, Object> getCallbackResult(int i) {
		return mCallbackResults[i];
	}
}
