/*
 * Supplies a header interceptor that marks the request body as JSON: applyHeaders writes a
 * Content-Type entry of application/json into the caller's header map, and getName returns a fixed
 * label.
 */
package com.torvedor.enterprise.android.tbc.network.headers;

import java.util.Map;

public final class DefaultHeaderInterceptor implements HeaderInterceptor {

    public static final DefaultHeaderInterceptorCompanion Companion = new DefaultHeaderInterceptorCompanion();


    /**
     * The constructor.
     */
    public DefaultHeaderInterceptor() {

    }


    /**
     * Impl HeaderInterceptor(Interface) - getName
     */
    @Override
    public String getName() {
        return "DefaultHeaderInterceptor";
    }


    /**
     * Impl HeaderInterceptor(Interface) - applyHeaders
     */
    @Override
    public void applyHeaders(final Map<String, String> headerMap) {
        // Map.put replaces any Content-Type already in the map, so whichever interceptor writes
        // this key last decides its value.
        headerMap.put("Content-Type", "application/json");
    }


    /**
     * The companion object of the DefaultHeaderInterceptor class.
     */
    public static final class DefaultHeaderInterceptorCompanion {

        private DefaultHeaderInterceptorCompanion() {

        }
    }
}
