package com.torvedor.enterprise.android.tbc.network.headers;

import java.util.Map;

/**
 * Each implementation adds its headers by writing into the shared map passed in.
 */
public interface HeaderInterceptor {


    /**
     * Get name
     */
    public String getName();


    /**
     * Apply headers
     *
     * @param headerMap       headers map
     */
    public void applyHeaders(Map<String, String> headerMap);


}
