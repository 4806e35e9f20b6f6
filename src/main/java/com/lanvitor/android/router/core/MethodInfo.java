/*
 * Describes one routable method: the module and type that declare it, its return type, whether it
 * is native-only, and an ordered, read-only list of named parameters. Subclasses supply invoke,
 * which takes arguments keyed by parameter name, and paramInfo finds a parameter by that name.
 * toString and ParamInfo.toString share one simple-name helper to render a signature-like text.
 */
package com.lanvitor.android.router.core;

import android.support.annotation.NonNull;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class MethodInfo implements Invokable{
	private final BaseModule       mDeclareModule;
	private final Type             mDeclareClass;
	private final boolean          mIsNativeOnly;
	private final String           mName;
	private final Type             mReturnType;
	private final List<ParamInfo>  mParams;

	public MethodInfo(BaseModule declareModule, Class declareClass, boolean isNativeOnly, Class returnType, String name, ParamInfo... params) {
		this(declareModule, (Type)declareClass, isNativeOnly, (Type)returnType, name, params);
	}

	public MethodInfo(BaseModule declareModule, Type declareClass, boolean isNativeOnly, Type returnType, String name, ParamInfo... params) {
		mDeclareModule = declareModule;
		mDeclareClass = declareClass;
		mIsNativeOnly = isNativeOnly;
		mReturnType = returnType;
		mName = name;
		// A null varargs array becomes the shared empty array, so params() is never null, and the
		// list is read-only, so callers cannot change the signature.
		mParams = Collections.unmodifiableList(
				Arrays.asList(
						params == null ? ParamInfo.NON_PARAM : params
				)
		);
	}

	public final BaseModule declareModule() {
		return mDeclareModule;
	}

	public final Type declareClass() {
		return mDeclareClass;
	}

	public final boolean isNativeOnly() {
		return mIsNativeOnly;
	}

	public final String name() {
		return mName;
	}

	@NonNull
	public final Type returnType() {
		return mReturnType;
	}

	@NonNull
	public final List<ParamInfo> params() {
		return mParams;
	}


	/**
	 * Linear scan that returns the first parameter whose name equals the argument, or null if none
	 * does; unnamed parameters carry the name "".
	 */
	public ParamInfo paramInfo(String name) {
		int size = mParams.size();
		for(int i = 0; i < size; ++i){
			if(mParams.get(i).name().equals(name)){
				return mParams.get(i);
			}
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Produces two lines such as "@mod(com.x.Foo)" and "String get(Integer id);", using the
		// full name for the declaring type and the simple name for the return type.
		builder.append("@").append(mDeclareModule.moduleName()).append('(').append(getTypeName(mDeclareClass)).append(")\n");
		builder.append(getTypeSimpleName(mReturnType)).append(' ').append(mName).append('(');
		for(ParamInfo info: mParams){
			builder.append(info.toString()).append(',');
		}
		// Drops the comma left after the last parameter; it is skipped when there are no
		// parameters so that the opening parenthesis stays.
		if(mParams.size() > 0){
			builder.deleteCharAt(builder.length()-1);
		}
		builder.append(");");
		return builder.toString();
	}

	private static String getTypeName(Type type){
		return type instanceof Class ? ((Class)type).getName() : type.toString();
	}

	private static String getTypeSimpleName(Type type){
		if(type instanceof Class){
			return ((Class)type).getSimpleName();
		} else {
			// For types that are not a Class, such as parameterized types, only the text after the
			// last dot of toString() is kept.
			String name = type.toString();
			int index = name.lastIndexOf('.');
			if(index >= 0){
				name = name.substring(index+1);
			}
			return name;
		}
	}

	@Override
	public abstract Object invoke(@NonNull Map<String, Object> params);

	public static final class ParamInfo{
		static final public ParamInfo[] NON_PARAM = new ParamInfo[0];
		static public ParamInfo newTypeOf(Type type){
			return new ParamInfo("", type, false);
		}

		private final String  mName;
		private final Type    mTypeOf;
		private final boolean mIsOptional;

		public ParamInfo(String name, Class typeOf, boolean isOptional) {
			this(name, (Type)typeOf, isOptional);
		}

		public ParamInfo(String name, Type typeOf, boolean isOptional) {
			// Null names are stored as "", so paramInfo and toString can call name methods without
			// a null check.
			mName = name == null ? "" : name;
			mTypeOf = typeOf;
			mIsOptional = isOptional;
		}

		public String name() {
			return mName;
		}

		public Type typeOf() {
			return mTypeOf;
		}

		public boolean isOptional() {
			return mIsOptional;
		}

		@Override
		public String toString() {
			String type = getTypeSimpleName(mTypeOf);
			// An unnamed parameter is shown with a lowercased copy of its type name, so Integer
			// with name "" prints "Integer integer", and optional ones get an "@IsOptional "
			// prefix.
			return (mIsOptional ? "@IsOptional " : "") + type + ' ' + (mName.length() == 0 ? type.replace('.', '_').toLowerCase(Locale.US) : mName);
		}
	}
}
