/*
 * Language codes compared against stored and system language preference values.
 */
package com.veltato.utils.locale;

public class LanguageConstants {
    public static final String LANG_ZH = "zh";
    public static final String LANG_EN = "en";
    public static final String LANG_AUTO = "auto";
}
