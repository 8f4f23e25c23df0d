/*
 * Works out the display language and converts between Locale objects and language strings from
 * preferences and the server. getCurrentLocale tries, in order, a language set by the game, the
 * system language if the server's list contains it, the server's default language, and finally
 * English. applyLocale saves a chosen locale and wraps a context with it. The other helpers
 * compare and normalise language strings, treating Chinese apart because its region picks the
 * variant.
 */
package com.tortatix.pwrdsdk_lib.utils;

import sdk.base.lib.util.LocaleUtil;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.SpHelper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.tortatix.pwrdsdk_lib.core.SdkSessionState;

import java.util.List;
import java.util.Locale;

public class LanguageUtil {

    /**
     * 获取游戏显示的语言
     */
    public static Locale getCurrentLocale(Context context) {
        Locale locale;

        //是否由游戏层面设置语言
        String setLanguage = SpHelper.getString("preference_param_game_set_language");
        if (!TextUtils.isEmpty(setLanguage)) {
            locale = LanguageUtil.stringToLocale(setLanguage);
            return locale;
        } else {
            Logger.debug("---LanguageUtil---game developer not set language");
        }

        //获取系统语言
        locale = LanguageUtil.getSystemLocale();
        //判断服务器语言列表是否包含系统语言
        List<String> languages = SdkSessionState.getInstance().getLanguages();
        if (languages != null && languages.size() > 0) {
            for (String lan : languages) {
                // A Chinese system locale must equal the server entry in localeToString form, so
                // its region counts. Any other language is matched on its language code alone, so
                // a French locale of any region matches the entry "fr".
                String languageTag = LanguageUtil.localeToString(locale);
                if (!languageTag.trim().startsWith("zh")) {
                    languageTag = locale.getLanguage();
                }
                if (languageTag.equals(lan)) {
                    return locale;
                }
            }
        }
        Logger.debug("---LanguageUtil---server language list not found");

        //获取服务器默认语言
        String loginAccount = SdkSessionState.getInstance().getDefaultLanguage();
        if (!TextUtils.isEmpty(loginAccount)) {
            locale = LanguageUtil.stringToLocale(loginAccount);
            return locale;
        } else {
            Logger.debug("---LanguageUtil---server default language not config, user english");
        }

        //server没配置默认语言，使用英文
        return Locale.ENGLISH;
    }

    /**
     * 更新apply语言
     *
     * @param context base context
     * @param locale  Locale类型，null时返回原context，否则返回更新语言后的context
     */
    public static Context applyLocale(Context context, Locale locale) {
        Context result = context;
        if (locale != null && context != null) {
            // The locale is saved to preferences before the wrapped context is built; a null
            // locale or context saves nothing.
            saveLanguagePreference(context, locale);
            result = LocaleUtil.wrapContext(context, locale);
        }
        return result;
    }

    /**
     * 语言转换成string型
     */
    public static String localeToString(Locale locale) {
        return LocaleUtil.toLanguageString(locale);
    }

    /**
     * string转为Locale
     */
    public static Locale stringToLocale(String locale) {
        return LocaleUtil.toLocale(locale);
    }

    /**
     * 获取系统语言
     */
    public static Locale getSystemLocale() {
        Locale locale;
        Configuration config = Resources.getSystem().getConfiguration();
        // Android N introduced a locale list whose first entry is the primary locale, while
        // earlier versions expose a single config.locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        return locale;
    }


    public static String localeToLanguageTag(Locale locale) {

        if (locale == null) {
            return Locale.ENGLISH.getLanguage();
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // 非中国大陆的中文地区统一返回 zh-TW
        if ("zh".equals(language) && !TextUtils.isEmpty(country) && !"CN".equals(country)) {
            return language + "-" + Locale.TRADITIONAL_CHINESE.getCountry();
        }
        return language;
    }

    public static boolean isLocaleSame(Configuration config, String locale) {
        // An empty locale string or a null config never counts as the same.
        if (TextUtils.isEmpty(locale) || config == null) {
            return false;
        }
        Locale currentLocale = LanguageUtil.stringToLocale(locale);
        Locale configLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configLocale = config.getLocales().get(0);
            // Both locales are compared by their localeToString forms rather than by
            // Locale.equals.
            return LanguageUtil.localeToString(configLocale).equals(LanguageUtil.localeToString(currentLocale));
        }
        configLocale = config.locale;
        return LanguageUtil.localeToString(configLocale).equals(LanguageUtil.localeToString(currentLocale));
    }

    /**
     * 规范化语言字符串
     */
    public static String normalizeLanguage(String language) {
        // Results use an underscore. "zh-HK" and "zh-TW" give "zh_TW", any other string starting
        // with zh after trimming gives "zh_CN", and the rest keep the part before the first
        // hyphen, so "pt-BR" gives "pt". Null gives "en".
        if (language == null) {
            return Locale.ENGLISH.getLanguage();
        }
        if (language.trim().startsWith("zh")) {
            if (language.trim().equals("zh-HK") || language.trim().equals("zh-TW")) {
                return "zh-TW".replace("-", "_");
            }
            return "zh-CN".replace("-", "_");
        }
        String[] languages = language.trim().split("[-]");
        return languages[0];
    }

    private static void saveLanguagePreference(Context context, Locale locale) {
        // Stored under preference_param_current_language in localeToString form.
        SpHelper.putString("preference_param_current_language", localeToString(locale));
    }

}
