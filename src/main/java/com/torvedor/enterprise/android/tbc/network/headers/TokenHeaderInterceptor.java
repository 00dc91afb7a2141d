package com.torvedor.enterprise.android.tbc.network.headers;

import java.util.Map;

public final class TokenHeaderInterceptor implements HeaderInterceptor {

    public static final TokenHeaderInterceptorCompanion Companion = new TokenHeaderInterceptorCompanion();

    /**
     * Fixed at construction; a different token needs a new interceptor.
     */
    private final String token;

    /**
     * The constructor.
     */
    public TokenHeaderInterceptor(final String token) {
        //super
        super();

        //set token
        this.token = token;
    }


    /**
     * Impl HeaderInterceptor(Interface) - getName
     */
    @Override
    public String getName() {
        return "TokenHeaderInterceptor";
    }


    /**
     * Impl HeaderInterceptor(Interface) - applyHeaders
     */
    @Override
    public void applyHeaders(final Map<String, String> headerMap) {
        //append "Authorization" parameters if token exists
        if (token != null) {
            // A null token adds no Authorization header. The value is sent as given, with no
            // scheme prefix.
            headerMap.put("Authorization", token);
        }
    }


    /**
     * The companion object of the TokenHeaderInterceptor class.
     */
    public static final class TokenHeaderInterceptorCompanion {

        private TokenHeaderInterceptorCompanion() {

        }
    }
}
