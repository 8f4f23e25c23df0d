package sdk.base.lib.res;

import android.content.Context;
import android.content.res.Resources;

/**
 * Config values and localized texts read by name from the app's resources (the package of the
 * given context). A name with no resource throws Resources.NotFoundException; the config checks
 * rely on that. Localized texts follow the locale of the context passed in.
 */
public final class ConfigUtils {

    private ConfigUtils() {
    }

    public static String getString(Context context, String name) {
        return context.getResources().getString(identifier(context, name, "string"));
    }

    public static String getLocalizedString(Context context, String name) {
        return getString(context, name);
    }

    public static String string(Context context, String name) {
        return getString(context, name);
    }

    public static String getConfigValue(Context context, String name) {
        return getString(context, name);
    }

    public static String getValue(Context context, String name) {
        return getString(context, name);
    }

    /**
     * An integer resource of that name, or else a string resource holding a whole number.
     */
    public static int getInt(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "integer", context.getPackageName());
        if (id != 0) {
            return context.getResources().getInteger(id);
        }
        return Integer.parseInt(getString(context, name).trim());
    }

    public static int getInteger(Context context, String name) {
        return getInt(context, name);
    }

    public static int getIntConfigValue(Context context, String name) {
        return getInt(context, name);
    }

    /**
     * The style's resource id, 0 when there is none.
     */
    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    private static int identifier(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException(type + " resource not found: " + name);
        }
        return id;
    }
}
