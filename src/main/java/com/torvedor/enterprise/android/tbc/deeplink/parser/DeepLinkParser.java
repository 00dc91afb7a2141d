package com.torvedor.enterprise.android.tbc.deeplink.parser;

import android.net.Uri;

import com.torvedor.enterprise.android.tbc.deeplink.model.DeepLinkData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the app's own links, scheme "tbcstory": the host and the path segments name the screens in
 * order and the query holds their parameters, e.g. tbcstory://search/keyword?keyword=love or
 * tbcstory://subcomment?storyId=..&amp;parentCommentId=..
 */
public final class DeepLinkParser {
    public static final String SCHEME = "tbcstory";

    private DeepLinkParser() {
    }

    public static boolean isDeepLink(String link) {
        if (link == null) {
            return false;
        }
        return SCHEME.equalsIgnoreCase(Uri.parse(link).getScheme());
    }

    /**
     * Null for a link that is not the app's own or names no known screen. Unknown names are
     * skipped.
     */
    public static DeepLinkData parse(String link) {
        if (!isDeepLink(link)) {
            return null;
        }
        Uri uri = Uri.parse(link);
        List<String> names = new ArrayList<>();
        if (uri.getHost() != null) {
            names.add(uri.getHost());
        }
        names.addAll(uri.getPathSegments());
        List<DeepLinkData.DeepLinkType> types = new ArrayList<>();
        for (String name : names) {
            for (DeepLinkData.DeepLinkType type : DeepLinkData.DeepLinkType.values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    types.add(type);
                }
            }
        }
        if (types.isEmpty()) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String key : uri.getQueryParameterNames()) {
            params.put(key, uri.getQueryParameter(key));
        }
        return new DeepLinkData(types, params);
    }
}
