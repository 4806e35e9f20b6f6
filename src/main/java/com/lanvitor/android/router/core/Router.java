/*
 * Turns route protocols into Callable objects and runs them, using process-wide strategies held in
 * static fields: a protocol parser, a request-code generator, a parameter parser and an ordered
 * list of parse interceptors. A protocol string is split into RouteIntents by the protocol parser.
 * The intents then pass through a chain made of the registered interceptors, with a
 * ParseOperateInterception added last, and that chain yields the Callable. start calls the result
 * with a Context and maps the outcome to an int. Parse failures come back as an ExceptionCallable
 * instead of being thrown, and checkNoException rethrows them. Result callbacks are kept by
 * request code in CallbackManager and are fetched or removed by invokeCallback.
 */
package com.lanvitor.android.router.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Router {

    /**
     * The default parser takes the URI host as the method name and each path segment as a module,
     * and gives every intent the same query parameters.
     */
    public static final ProtocolParser DEFAULT_PROTOCOL_PARSER = new ProtocolParser() {
        @Override
        @NonNull
        public RouteIntent[] parse(String protocol) throws Exception {
            Uri uri = Uri.parse(protocol);
            String methodName = uri.getHost();
            if (Utils.isEmpty(methodName)) {
                throw new IllegalArgumentException("method name is empty");
            }
            // A leading slash makes the first split element empty, so the module count is length -
            // 1 and the loop reads from i + 1. For example, path "/user/detail" splits to ["",
            // "user", "detail"], which gives two intents for the modules "user" and "detail".
            String[] moduleNames = uri.getPath().split("/");
            List<String> params = QueryString.toNamesAndValues(uri.getQuery());
            RouteIntent[] intents = new RouteIntent[moduleNames.length - 1];
            for (int i = 0; i < intents.length; ++i) {
                intents[i] = RouteIntent.createWithRawParams(moduleNames[i + 1], methodName, params);
            }
            return intents;
        }

        // Builds the reverse form: the method name, then "/module" for each intent, then '?' and
        // the merged parameters. Every intent must share the first intent's method name. A key
        // that appears in several intents must have equal values, or an IllegalArgumentException
        // is thrown. An empty array fails at intents[0].
        public String toString(RouteIntent... intents) throws Exception {
            String methodName = intents[0].getMethodName();
            StringBuilder builder = new StringBuilder(533).append(methodName);
            Map params = QueryString.newMap();
            for (RouteIntent intent : intents) {
                if (!methodName.equals(intent.getMethodName())) {
                    throw new IllegalArgumentException("can't encode to string with multiple method names");
                }
                builder.append('/').append(intent.getModuleName());
                if (intent.hasParams()) {
                    // Raw parameters are parsed into a map so they can be merged with parameters
                    // that are already parsed.
                    Map<?, ?> intentParams = intent.isRawParams() ? QueryString.parse(intent.getRawParams(), true) : intent.getParams();
                    for (Map.Entry<?, ?> entry : intentParams.entrySet()) {
                        if (params.containsKey(entry.getKey())) {
                            if (!Utils.equals(params.get(entry.getKey()), entry.getValue())) {
                                throw new IllegalArgumentException("conflict param: " + entry.getKey());
                            }
                        } else {
                            params.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
            // The '?' is appended even when no intent has parameters.
            return builder.toString() + '?' + QueryString.toFormString(params, null);
        }
    };

    /**
     * Hands out request codes in rotation from 4096 (1 << 12) up to 65535 (0xffff), then starts
     * again at 4096.
     */
    public static final RequestCodeGenerator DEFAULT_REQUEST_CODE_GENERATOR = new RequestCodeGenerator() {
        private static final int MAX = 0xffff;
        private static final int MIN = 1 << 12;

        private int mCurrent = MIN;

        @Override
        public int requestCodeOf(MethodInfo method) {
            int requestCode = mCurrent;
            ++mCurrent;
            // Example: after 65535 is returned, mCurrent becomes 65536, which is above MAX, so the
            // next call returns 4096.
            if (mCurrent > MAX) {
                mCurrent = MIN;
            }
            return requestCode;
        }

        // Returns false because each call gives the next value in rotation, so the same method
        // gets a different code every time.
        @Override
        public boolean isStableRequestCode() {
            return false;
        }
    };

    /**
     * These static fields are shared by every Router call in the process, and the setters below
     * replace them.
     */
    static ProtocolParser sProtocolParser = DEFAULT_PROTOCOL_PARSER;
    static RequestCodeGenerator sRequestCodeGenerator = DEFAULT_REQUEST_CODE_GENERATOR;
    static ParamParser sParamParser = DefaultParamParser.INSTANCE;

    static final List<ParseInterceptor> sParseInterceptors = new ArrayList<>();

    /**
     * Passing null restores the default. The previous parser is returned so the caller can put it
     * back later.
     */
    public static ProtocolParser setProtocolParser(ProtocolParser parser) {
        ProtocolParser oldParser = sProtocolParser;
        sProtocolParser = parser == null ? DEFAULT_PROTOCOL_PARSER : parser;
        return oldParser;
    }

    public static ProtocolParser getProtocolParser() {
        return sProtocolParser;
    }

    public static RequestCodeGenerator setRequestCodeGenerator(RequestCodeGenerator generator) {
        RequestCodeGenerator old = sRequestCodeGenerator;
        sRequestCodeGenerator = generator == null ? DEFAULT_REQUEST_CODE_GENERATOR : generator;
        return old;
    }

    public static RequestCodeGenerator getRequestCodeGenerator() {
        return sRequestCodeGenerator;
    }

    public static ParamParser setParamParser(ParamParser parser) {
        ParamParser oldParser = sParamParser;
        sParamParser = parser == null ? DefaultParamParser.INSTANCE : parser;
        return oldParser;
    }

    public static ParamParser getParamParser() {
        return sParamParser;
    }

    /**
     * Interceptors run in the order they were registered, and duplicates are allowed.
     * removeParseInterceptor removes only the first equal entry.
     */
    public static void addParseInterceptor(ParseInterceptor interceptor) {
        if (interceptor == null) {
            throw new IllegalArgumentException("interceptor == null");
        }
        sParseInterceptors.add(interceptor);
    }

    public static void removeParseInterceptor(ParseInterceptor interceptor) {
        if (interceptor == null) {
            throw new IllegalArgumentException("interceptor == null");
        }
        sParseInterceptors.remove(interceptor);
    }

    public static List<ParseInterceptor> getParseInterceptorList() {
        // Returns a copy, so changes made by the caller do not affect the registered list.
        return new ArrayList<>(sParseInterceptors);
    }

    /**
     * 启动一个组件，通常用于Activity/Fragment/Service/...
     */
    public static int start(Context context, @NonNull String protocol) {
        return doStart(context, parse(protocol));
    }

    /**
     * 启动一个组件，通常用于Activity/Fragment/Service/...
     */
    public static int start(Context context, @NonNull RouteIntent... intents) {
        return doStart(context, parse(intents));
    }

    /**
     * Maps outcomes to an int. For an ActivityCallable it returns that call's int result, or -1 on
     * an exception. For a MultiCallable, any result of 0 or less becomes -1, and exceptions from
     * that call are not caught here. Any other callable gives 0 on success and -1 on an exception.
     */
    private static int doStart(Context context, Callable<?> callable) {
        if (callable instanceof ActivityCallable) {
            try {
                return ((ActivityCallable) callable).call(context);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else if (callable instanceof MultiCallable) {
            int requestCode = ((MultiCallable) callable).call(context);
            return requestCode <= 0 ? -1 : requestCode;
        } else {
            try {
                callable.call(context);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * 解析协议，返回一个Callable对象
     */
    @NonNull
    public static <T extends Callable<?>> T parse(@NonNull String protocol) {
        try {
            // This try covers both the protocol parser and the interceptor chain. Any exception
            // from either one, such as an empty method name, is returned as an ExceptionCallable.
            return parse(sProtocolParser.parse(protocol));
        } catch (Exception e) {
            return (T) new ExceptionCallable(e, "Can't parse protocol, wrong protocol?");
        }
    }

    /**
     * 解析协议数组，返回一个Callable对象
     */
    @NonNull
    public static <T extends Callable<?>> T parse(@NonNull RouteIntent... intents) {
        // Works on a snapshot with one extra slot for the final operating interceptor.
        // Interceptors added while the chain is running therefore do not change it.
        List<ParseInterceptor> interceptors = new ArrayList<>(sParseInterceptors.size() + 1);
        interceptors.addAll(sParseInterceptors);
        // 最后一个拦截器用来实际解析Method
        interceptors.add(new ParseOperateInterception());
        // The chain starts at index 0 with the original intents, so every registered interceptor
        // sees them before ParseOperateInterception does.
        return (T) new RealParseInterceptorChain(0, interceptors, intents).proceed(intents);
    }

    /**
     * 解析协议，返回一个Callable对象
     */
    @NonNull
    public static <T extends NoExceptionCallable<?>> T parseOrThrow(@NonNull String protocol) {
        // Any checked failure kept by the parse result is wrapped in a RuntimeException.
        try {
            return checkNoException(parse(protocol));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 解析协议数组，返回一个Callable对象
     */
    @NonNull
    public static <T extends NoExceptionCallable<?>> T parseOrThrow(@NonNull RouteIntent... intents) {
        try {
            return checkNoException(parse(intents));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @NonNull
    @SuppressWarnings({"unchecked", "RedundantThrows"})
    public static <T extends NoExceptionCallable<?>> T checkNoException(@NonNull Callable callable) throws Exception {
        // If the callable is a single ExceptionCallable, its stored cause is thrown. If it is a
        // MultiCallable, each child whose type is ExceptionCallable is called at its index with a
        // null context, and anything that call throws reaches the caller. In every other case the
        // callable is returned with an unchecked cast.
        if (callable instanceof ExceptionCallable) {
            //noinspection ConstantConditions
            throw ((ExceptionCallable) callable).getCause();
        } else if (callable instanceof MultiCallable) {
            MultiCallable multiCallable = (MultiCallable) callable;
            int size = multiCallable.size();
            for (int i = 0; i < size; ++i) {
                if (multiCallable.getCallableType(i) == ExceptionCallable.class) {
                    multiCallable.call(null, i);
                }
            }
        }
        return (T) callable;
    }

    @Nullable
    public static Callback removeCallback(int requestCode) {
        return CallbackManager.removeCallback(requestCode);
    }

    @Nullable
    public static Callback invokeCallback(int requestCode, Map<String, ?> result) {
        return invokeCallback(requestCode, result, true);
    }

    @Nullable
    public static Callback invokeCallback(int requestCode, Map<String, ?> result, boolean once) {
        // With once set to true, the callback is removed before it is called, so it fires at most
        // once through this path. With false, it stays registered and can receive later results.
        // Returns null when no callback is registered for the code.
        Callback callback = once ? CallbackManager.removeCallback(requestCode) : CallbackManager.getCallback(requestCode);
        if (callback != null) {
            //noinspection unchecked
            callback.onResult((Map) result);
        }
        return callback;
    }

    /**
     * Every access locks on the class, so adds, lookups and removals from different threads are
     * serialized.
     */
    static class CallbackManager {
        private static final SparseArray<Callback> sCallbackMap = new SparseArray<>();

        static void addCallback(int requestCode, Callback callback) {
            synchronized (CallbackManager.class) {
                // SparseArray.append replaces any callback already stored under the same request
                // code.
                sCallbackMap.append(requestCode, callback);
            }
        }

        static Callback getCallback(int requestCode) {
            synchronized (CallbackManager.class) {
                return sCallbackMap.get(requestCode);
            }
        }

        static Callback removeCallback(int requestCode) {
            synchronized (CallbackManager.class) {
                // The lookup and the removal happen under a single lock, so two callers can never
                // both receive the same callback.
                int index = sCallbackMap.indexOfKey(requestCode);
                if (index >= 0) {
                    Callback callback = sCallbackMap.valueAt(index);
                    sCallbackMap.removeAt(index);
                    return callback;
                }
                return null;
            }
        }
    }

    /**
     * Holds reserved parameter names. DefaultParamParser skips RequestCode because it has the
     * "__...__" form. It also skips parameters of type Context whose name is empty, which is why
     * Context is null.
     */
    public @interface Param {
        /**
         * 特殊参数，请求码
         */
        String RequestCode = "__RouterId__";

        /**
         * 特殊参数名，类型为Map<String, Object>
         */
        String AllParams = "_AllParams_";

        /**
         * 特殊参数名，代表android.content.Context类型参数
         * 如果方法需要Context相关的参数，可以使用此参数名
         */
        String Context = null;
    }

    public interface ProtocolParser {
        @NonNull
        RouteIntent[] parse(String protocol) throws Exception;
    }

    public interface RequestCodeGenerator {
        int requestCodeOf(MethodInfo method);

        /**
         * Reports whether requestCodeOf returns the same code for the same method each time.
         */
        boolean isStableRequestCode();
    }

    public interface ParamParser {
        /**
         * 将协议中字符串的指定String[]参数组，按照方法参数的需要转换为相应参数
         */
        @NonNull
        Map<String, Object> parse(MethodInfo method, List<String> params) throws Exception;

        /**
         * 将单个数据转换为声明类型
         */
        @Nullable
        Object convert(Type type, String name, @NonNull Object data) throws Exception;
    }

    /**
     * Converts query-string values into the declared parameter types of a MethodInfo.
     */
    public static class DefaultParamParser implements ParamParser {
        public static final DefaultParamParser INSTANCE = new DefaultParamParser();

        protected static boolean isEmpty(Object obj) {
            return obj == null || (obj instanceof CharSequence && ((CharSequence) obj).length() == 0);
        }

        protected static Class<?> getRawType(Type type) {
            return Utils.getRawType(type);
        }

        protected Boolean parseBoolean(String value) {
            // Matching ignores case. Any other text, including an empty string, throws
            // IllegalArgumentException.
            if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes")) {
                return true;
            } else if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("0") || value.equalsIgnoreCase("no")) {
                return false;
            } else {
                throw new IllegalArgumentException("cannot parse to Boolean");
            }
        }

        protected long parseLong(String value) {
            // Removes one trailing ".0", so "12.0" parses as 12, while "12.5" still throws
            // NumberFormatException.
            if (value.endsWith(".0")) {
                value = value.substring(0, value.length() - 2);
            }
            return Long.parseLong(value);
        }

        @NonNull
        @Override
        public Map<String, Object> parse(MethodInfo method, List<String> paramValues) throws Exception {
            // Starts from every name and value in the query. Declared parameters are then checked
            // and converted in place, and query names that are not declared stay in the map
            // unchanged.
            Map<String, Object> paramMap = QueryString.parse(paramValues, true);
            for (MethodInfo.ParamInfo param : method.params()) {
                Type type = param.typeOf();
                String name = param.name();
                // Skips Context parameters that have an empty name, and reserved "__...__" names,
                // which are filled in elsewhere. A parameter named AllParams is given a new empty
                // HashMap, which overwrites any query value with that name.
                if ((type == android.content.Context.class && isEmpty(name)) || (name.startsWith("__") && name.endsWith("__"))) {
                    continue;
                } else if (Param.AllParams.equals(name)) {
                    // 所有参数，放入一个空Map
                    paramMap.put(Param.AllParams, new HashMap<String, Object>());
                    continue;
                } else if (!paramMap.containsKey(name)) {
                    if (param.isOptional()) {
                        continue;
                    } else {
                        throw new IllegalArgumentException("lack of necessary param: " + name);
                    }
                }
                Object value = paramMap.get(name);
                if (value == null) {
                    continue;
                }
                // A null result, such as an empty string for a numeric type, is stored as null.
                Object converted = convert(type, name, value);
                // The map is written only when the conversion produced a different object. Strings
                // and any value left unchanged keep their original entry.
                if (converted != value) {
                    paramMap.put(name, converted);
                }
            }
            return paramMap;
        }

        @Nullable
        @Override
        public Object convert(Type type, String name, @NonNull Object data) {
            // Chooses a conversion by exact type. Scalar types map empty or null data to null
            // instead of throwing.
            Class<?> rawType = getRawType(type);
            if (type == String.class) {
                return data.toString();
            } else if (type == boolean.class || type == Boolean.class) {
                return isEmpty(data) ? null :
                        parseBoolean(data.toString());
            } else if (type == int.class || type == Integer.class) {
                // The value is parsed as a long and then cast, so out-of-range input wraps around.
                // For example, "4294967297" becomes 1.
                return isEmpty(data) ? null :
                        (int) parseLong(data.toString());
            } else if (type == long.class || type == Long.class) {
                return isEmpty(data) ? null :
                        parseLong(data.toString());
            } else if (type == float.class || type == Float.class) {
                return isEmpty(data) ? null :
                        Float.valueOf(data.toString());
            } else if (type == double.class || type == Double.class) {
                return isEmpty(data) ? null :
                        Double.valueOf(data.toString());
            } else if (type == String[].class) {
                // Array types need the data to be a List<String>, so a single String value causes
                // a ClassCastException.
                List<String> list = (List<String>) data;
                String[] array = new String[list.size()];
                return list.toArray(array);
            } else if (type == int[].class) {
                List<String> list = (List<String>) data;
                int[] array = new int[list.size()];
                for (int i = 0; i < array.length; ++i) {
                    // Unlike the scalar int case, the ".0" suffix is not stripped here, so "3.0"
                    // converts to int but fails inside an int[].
                    array[i] = Integer.valueOf(list.get(i));
                }
                return array;
            } else if (type == long[].class) {
                List<String> list = (List<String>) data;
                long[] array = new long[list.size()];
                for (int i = 0; i < array.length; ++i) {
                    array[i] = Long.valueOf(list.get(i));
                }
                return array;
            } else if (type == float[].class) {
                List<String> list = (List<String>) data;
                float[] array = new float[list.size()];
                for (int i = 0; i < array.length; ++i) {
                    array[i] = Float.valueOf(list.get(i));
                }
                return array;
            } else if (type == double[].class) {
                List<String> list = (List<String>) data;
                double[] array = new double[list.size()];
                for (int i = 0; i < array.length; ++i) {
                    array[i] = Double.valueOf(list.get(i));
                }
                return array;
            } else if (type == boolean[].class) {
                List<String> list = (List<String>) data;
                boolean[] array = new boolean[list.size()];
                for (int i = 0; i < array.length; ++i) {
                    array[i] = parseBoolean(list.get(i));
                }
                return array;
            } else if (rawType == List.class || rawType == Map.class) {
                // 不处理
                return data;
            } else if (rawType == type && rawType.isInstance(data)) {
                // 类型一致且是实例，不处理
                return data;
            } else {
                return data;
            }
        }
    }

}
