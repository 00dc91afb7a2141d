/*
 * Holds one configuration name in three languages and returns the one that matches the app's
 * current locale setting.
 */
package com.torvedor.enterprise.android.tbc.models.config;

import com.google.gson.annotations.SerializedName;
import com.torvedor.enterprise.android.tbc.common.cache.LocaleSettings;

import java.io.Serializable;

import kotlin.NoWhenBranchMatchedException;

public final class ConfigNameItem implements Serializable {
    @SerializedName("en")
    private final String en;
    @SerializedName("zh_CN")
    private final String zh_CN;
    @SerializedName("zh_TW")
    private final String zh_TW;

    public final String getEn() {
        return this.en;
    }

    public final String getZh_CN() {
        return this.zh_CN;
    }

    public final String getZh_TW() {
        return this.zh_TW;
    }

    public ConfigNameItem(String en, String zh_CN, String zh_TW) {
        this.en = en;
        this.zh_CN = zh_CN;
        this.zh_TW = zh_TW;
    }

    /**
     * Reads the locale type on every call rather than caching it, so the result follows a locale
     * change; ZH_CH returns zh_CN, ZH_TW returns zh_TW and EN returns en. Any of the three may be
     * null, since the constructor does not check them.
     */
    public final String getTextForDisplay() {
        switch (LocaleSettings.INSTANCE.getLocaleType()) {
            case ZH_CH:
                return this.zh_CN;
            case ZH_TW:
                return this.zh_TW;
            case EN:
                return this.en;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
