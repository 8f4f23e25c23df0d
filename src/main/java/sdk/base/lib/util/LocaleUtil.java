package sdk.base.lib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Locales as text and contexts in a locale. The text is the language, then "-" and the region when
 * there is one: "en", "zh-CN", "zh-TW". toLocale reads that form back and also takes "_".
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    public static String toLanguageString(Locale locale) {
        if (locale == null) {
            return "";
        }
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    public static Locale toLocale(String text) {
        if (TextUtils.isEmpty(text)) {
            return Locale.ENGLISH;
        }
        String[] parts = text.trim().split("[-_]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * A context whose resources are those of the given context in the given locale.
     */
    public static Context wrapContext(Context context, Locale locale) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
