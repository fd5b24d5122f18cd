/*
 * Chooses the app's display locale, English or Simplified Chinese, from stored preferences and
 * applies it to a Context or its Resources. getAppLanguage settles the language code from the app
 * preference, and falls back to getSystemLanguage when that preference is "auto". resolveLocale
 * maps the code to a Locale, and wrapContext (API 24 and up) or applyLocale installs it.
 * saveLanguage writes the system-language preference, which getSystemLanguage reads back before it
 * falls back to the device locale.
 */
package com.veltato.utils.locale;

import static com.veltato.utils.locale.LanguageConstants.LANG_AUTO;
import static com.veltato.utils.locale.LanguageConstants.LANG_EN;
import static com.veltato.utils.locale.LanguageConstants.LANG_ZH;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import com.veltato.paipaidudit.R;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Below API 24 the context is returned unchanged; applyLocale covers that path by updating
     * Resources in place.
     */
    public static Context wrapContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale locale = resolveLocale(context);
            return createLocaleContext(context, locale);
        }

        return context;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        // Both the primary locale and the locale list are set, so the first entry of the list
        // matches the primary locale.
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings({"ApplySharedPref", "deprecation"})
    public static void saveLanguage(Context context, String language) {
        Locale currentLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and up the first entry of the user's locale list is the preferred locale;
            // older releases only have Locale.getDefault.
            currentLocale = LocaleList.getDefault().get(0);
        } else {
            currentLocale = Locale.getDefault();
        }
        // A null argument stores the device language, e.g. "en" for an en-US device.
        if (language == null) {
            language = currentLocale.getLanguage();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so a read right after this call sees the new value.
        preferences.edit().putString(context.getString(R.string.sys_language_pref_key), language).commit();
    }

    public static void applyLocale(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = resolveLocale(context);

        // setLocale exists from API 17; older releases only expose the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static Locale resolveLocale(Context context) {
        String language = getAppLanguage(context);
        Locale targetLocale;
        // Any code other than "en" maps to Simplified Chinese.
        if (language.equals(LANG_EN)) {
            targetLocale = Locale.ENGLISH;
        } else {
            targetLocale = Locale.SIMPLIFIED_CHINESE;
        }

        return targetLocale;
    }

    public static String getAppLanguage(Context context) {
        // Starts as "zh", so a stored value other than auto, zh or en also yields "zh".
        String result = LANG_ZH;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String saved_language = preferences.getString(context.getString(R.string.app_language_pref_key), LANG_AUTO);

        if (saved_language.equals(LANG_AUTO)) {
            // Auto follows the system language, but only zh and en are kept: a device in "fr"
            // resolves to "zh".
            String current_language = getSystemLanguage(context);
            if (current_language.equals(LANG_ZH)) {
                result = LANG_ZH;
            } else if (current_language.equals(LANG_EN)) {
                result = LANG_EN;
            } else {
                result = LANG_ZH;
            }
        } else if (saved_language.equals(LANG_ZH)) {
            result = LANG_ZH;
        } else if (saved_language.equals(LANG_EN)) {
            result = LANG_EN;
        }

        return result;
    }

    @SuppressWarnings({"deprecation"})
    public static String getSystemLanguage(Context context) {
        Locale defaultLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defaultLocale = LocaleList.getDefault().get(0);
        } else {
            defaultLocale = Locale.getDefault();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A saved system-language value wins over the device locale, which is used only when
        // nothing is saved under that key.
        return preferences.getString(context.getString(R.string.sys_language_pref_key), defaultLocale.getLanguage());
    }
}
