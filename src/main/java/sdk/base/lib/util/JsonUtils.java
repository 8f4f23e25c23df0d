/*
 * toJson and both fromJson forms share one Gson with default settings. The Type form is for
 * generic targets such as a list of some class, which a plain Class cannot describe. Parse
 * failures are logged at debug level.
 */
package sdk.base.lib.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON through one Gson instance. Text that does not parse gives null.
 */
public final class JsonUtils {

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            // Gson also returns null for null or empty text, so a null result means either no
            // value or bad text.
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            Logger.debug("---JsonUtils--- " + e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.debug("---JsonUtils--- " + e);
            return null;
        }
    }
}
