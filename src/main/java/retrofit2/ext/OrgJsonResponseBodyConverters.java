package retrofit2.ext;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converts answers declared as {@link JSONObject}.
 */
public final class OrgJsonResponseBodyConverters extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // Returning null lets Retrofit try the next converter factory for other types.
        if (type != JSONObject.class) {
            return null;
        }
        return new Converter<ResponseBody, JSONObject>() {
            @Override
            public JSONObject convert(ResponseBody value) throws IOException {
                try {
                    // The whole body is read into memory before parsing.
                    return new JSONObject(value.string());
                } catch (JSONException e) {
                    // Parse errors are wrapped as IOException so they follow Retrofit's normal
                    // failure path.
                    throw new IOException(e);
                } finally {
                    // The body is closed whether parsing succeeds or fails.
                    value.close();
                }
            }
        };
    }
}
