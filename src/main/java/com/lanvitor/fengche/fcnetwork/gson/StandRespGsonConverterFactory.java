package com.lanvitor.fengche.fcnetwork.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 负责将JSON反序列化
 */
@SuppressWarnings({"NullableProblems", "unused"})
public final class StandRespGsonConverterFactory extends Converter.Factory {

    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static StandRespGsonConverterFactory create() {
        // Uses a Gson instance with default settings.
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static StandRespGsonConverterFactory create(Gson gson) {
        return new StandRespGsonConverterFactory(gson);
    }

    private final Gson gson;

    private StandRespGsonConverterFactory(Gson gson) {
        // Rejects a null Gson here, when the factory is built, instead of on the first conversion.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    /**
     * {@link Converter.Factory} 接口方法作为数据转换(解码)
     *
     * @param type Response-body data type
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A Gson adapter is resolved for every type, so this factory accepts any response type,
        // and it should be registered after converters meant for narrower types.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new StandGsonResponseBodyConverter<>(gson, adapter);
    }

    /**
     * {@link Converter.Factory} 接口方法作为数据转换(编码)
     *
     * @param type Request-body data type
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // Like responses, every request body type is accepted and encoded through its own Gson
        // adapter.
        return new StandGsonRequestBodyConverter<>(gson, adapter);
    }
}
