package com.torvedor.enterprise.android.tbc.common.cache;

import java.util.Locale;

/**
 * The language the app shows and asks the server for, taken from the device's locale: Traditional
 * Chinese for Taiwan, Hong Kong, Macau and the Hant script, Simplified Chinese for other Chinese
 * locales, English for the rest.
 */
public final class LocaleSettings {

    public static final LocaleSettings INSTANCE = new LocaleSettings();

    private LocaleSettings() {
    }

    public enum LocaleType {
        EN, ZH_CH, ZH_TW;

        /**
         * The type saved under its name, or null for an unknown name.
         */
        public static LocaleType fromValue(String value) {
            for (LocaleType type : values()) {
                if (type.name().equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    public final LocaleType getLocaleType() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return LocaleType.EN;
        }
        String country = locale.getCountry();
        if ("Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return LocaleType.ZH_TW;
        }
        return LocaleType.ZH_CH;
    }
}
