/*
 * Adds a "language" header naming the app's current locale: applyHeaders asks buildLanguageTag,
 * which reads the locale type from LocaleSettings.INSTANCE and maps it to a fixed tag. The setting
 * is read on every applyHeaders call, so a locale change shows up on the next call without
 * rebuilding the interceptor.
 */
package com.torvedor.enterprise.android.tbc.network.headers;

import com.torvedor.enterprise.android.tbc.common.cache.LocaleSettings;

import java.util.Map;

import kotlin.NoWhenBranchMatchedException;

public final class LanguageHeaderInterceptor implements HeaderInterceptor {

    public static final LanguageHeaderInterceptorCompanion Companion = new LanguageHeaderInterceptorCompanion();


    /**
     * The constructor.
     */
    public LanguageHeaderInterceptor() {

    }


    /**
     * Impl HeaderInterceptor(Interface) - getName
     */
    @Override
    public String getName() {
        return "LanguageHeaderInterceptor";
    }


    /**
     * Impl HeaderInterceptor(Interface) - applyHeaders
     */
    @Override
    public void applyHeaders(final Map<String, String> headerMap) {
        //append current app language
        headerMap.put("language", this.buildLanguageTag());
    }


    /**
     * Build Language Tag
     */
    private String buildLanguageTag() {
        final LocaleSettings.LocaleType type = LocaleSettings.INSTANCE.getLocaleType();

        // A null locale type makes this switch throw NullPointerException, and any constant
        // besides the three below reaches default and throws NoWhenBranchMatchedException, so each
        // new LocaleType value needs its own case here.
        switch (type) {
            case ZH_CH: {
                return "zh_CN";
            }
            case ZH_TW: {
                return "zh_TW";
            }
            case EN: {
                return "en_US";
            }
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }
    }


    public static final class LanguageHeaderInterceptorCompanion {

        private LanguageHeaderInterceptorCompanion() {

        }
    }
}
