/*
 * Wraps the next Retrofit response converter for methods annotated with StandardResponse, so a
 * decoded body is also checked for business success. The body is read to a string once and rebuilt
 * for the delegate converter. The same string is then inspected: either the annotation's key is
 * compared with its allowed codes, or the text is parsed as a StdResponse and its own success flag
 * decides. The converted result has its transform hooks run first, and any failure throws
 * BizFailureException carrying that result.
 */
package retrofit2.ext;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.ext.bean.StdResponse;
import retrofit2.ext.bean.StdResponse2;

public final class StandardResponseConverters extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {

        StandardResponse schema = null;

        // If several StandardResponse annotations are present, the last one found wins.
        for (Annotation annotation : annotations) {
            if (annotation instanceof StandardResponse) {
                schema = (StandardResponse) annotation;
            }
        }

        final Converter<ResponseBody, ?> nextConverter =
                retrofit.nextResponseBodyConverter(this, type, annotations);

        // Without the annotation, or without a later converter for this type, the delegate lookup
        // result is returned unchanged.
        if (schema == null || nextConverter == null) {
            return nextConverter;
        }

        final String key = schema.key();
        final int[] values = schema.value();

        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {

                // Reading the body consumes it, so a fresh body with the same content type is
                // built from the string for the delegate.
                String json = value.string();
                ResponseBody responseBody =
                        ResponseBody.create(value.contentType(), json);
                Object result = performNextConverter(type, nextConverter, responseBody);
                // Example: with key "code", values {0, 200} and body {"code":"200"}, the text 200
                // parses to 200 and matches, so the result is returned; "500" would throw.
                if (key.length() > 0 && values.length > 0) {
                    try {
                        JSONObject jObj = new JSONObject(json);
                        int code = Integer.parseInt(jObj.getString(key));
                        for (int i : values) {
                            if (code == i) {
                                return result;
                            }
                        }
                        throw new BizFailureException(result);
                    } catch (JSONException e) {
                        // A missing key or malformed JSON counts as a business failure, not an I/O
                        // error.
                        throw new BizFailureException(result);
                    }
                } else {
                    // An empty key or an empty values array falls back to the StdResponse success
                    // check.
                    StdResponse<JSONObject> response = StdResponse.create(json);
                    if (response == null || !response.isSuccess()) {
                        throw new BizFailureException(result);
                    }
                    return result;
                }
            }
        };
    }

    private static Object performNextConverter(
            Type type, Converter<ResponseBody, ?> nextConverter, ResponseBody value)
            throws IOException {

        Object result = nextConverter.convert(value);

        if (result instanceof Transformable) {
            ((Transformable) result).transform();
        } else if (result instanceof StdResponse) {
            ((StdResponse) result).performTransformIfNeed();
        } else if (result instanceof StdResponse2) {
            // Assumes the type is parameterized with at least two arguments; their raw classes
            // tell StdResponse2 what to build its data and error from.
            Class<?> dataType = getRawType(getParameterUpperBound(0, (ParameterizedType) type));
            Class<?> errorType = getRawType(getParameterUpperBound(1, (ParameterizedType) type));
            ((StdResponse2) result).performTransform(dataType, errorType);
        }

        return result;
    }
}
