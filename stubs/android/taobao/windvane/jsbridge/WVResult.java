/*
 * Stand-in for the WindVane web container's bridge result (not the real SDK): the data handed back
 * to the page's JS, as a JSON object.
 */
package android.taobao.windvane.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WVResult {
    public static final String RET_NO_METHOD = "HY_NO_METHOD";
    public static final String RET_NO_HANDLER = "HY_NO_HANDLER";

    private final JSONObject data = new JSONObject();

    public void addData(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Object get(String key) {
        return data.opt(key);
    }
}
