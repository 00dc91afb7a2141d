package com.torvedor.enterprise.android.tbc.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the query part of a GET url from parameters kept in their insertion order. The result
 * carries its own "?", as ApiRequest.urlParamsForGet needs: {limit=20, ordering=CREATE_AT} gives
 * "?limit=20&ordering=CREATE_AT", and no parameters give "".
 */
public final class UrlQueryBuilder {

    private UrlQueryBuilder() {
    }

    /**
     * Names and values are URL-encoded as UTF-8; a null value is sent as an empty one.
     */
    public static String build(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(query.length() == 0 ? '?' : '&');
            query.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return query.toString();
    }

    private static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }
}
