package com.torvedor.enterprise.android.tbc.deeplink.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A parsed deep link: the screens it names in order, the query parameters, and how far the
 * screens that handle it have gone. Each handler acts on the type at index and moves index on.
 */
public final class DeepLinkData implements Serializable {
    private final List<DeepLinkType> types;
    private final Map<String, String> params;
    private int index;

    public DeepLinkData(List<DeepLinkType> types, Map<String, String> params) {
        this.types = types;
        this.params = params;
    }

    public final List<DeepLinkType> getTypes() {
        return types;
    }

    public final Map<String, String> getParams() {
        return params;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * The screens a link can name; the names are the link's host and path segments.
     */
    public enum DeepLinkType {
        story,
        episode,
        comment,
        subcomment,
        search,
        category,
        keyword,
        sticker
    }
}
