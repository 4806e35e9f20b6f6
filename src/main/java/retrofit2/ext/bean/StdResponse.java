package retrofit2.ext.bean;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.ext.Transformable;

/**
 * The business envelope {"success": true|false, "msg": "...", "data": ...}, read by Gson.
 */
public class StdResponse<T> {

    private boolean success;
    private String msg;
    private T data;

    /**
     * @return the envelope of the JSON text, or null when the text is no JSON object
     */
    public static StdResponse<JSONObject> create(String json) {
        // Text that is no JSON object makes the constructor throw, which gives null.
        try {
            JSONObject jsonObject = new JSONObject(json);
            StdResponse<JSONObject> response = new StdResponse<>();
            // A missing success reads as false.
            response.success = jsonObject.optBoolean("success");
            // A missing or JSON-null msg stays null; optString alone would give a string.
            response.msg = jsonObject.isNull("msg") ? null : jsonObject.optString("msg");
            // Data that is no JSON object, such as an array, becomes null.
            response.data = jsonObject.optJSONObject("data");
            return response;
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * Lets data that is {@link Transformable} finish itself after conversion.
     */
    public void performTransformIfNeed() {
        if (data instanceof Transformable) {
            ((Transformable<?>) data).transform();
        }
    }
}
