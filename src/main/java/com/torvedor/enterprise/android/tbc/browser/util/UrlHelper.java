/*
 * Offers a network-URL check through a static Companion instance created when the class loads.
 */
package com.torvedor.enterprise.android.tbc.browser.util;

import android.webkit.URLUtil;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UrlHelper {
    public static final Companion companion;
    
    static {
        companion = new Companion(null);
    }
    
    public static final class Companion {
        /**
         * Delegates to URLUtil.isNetworkUrl, which is true for http and https URLs. A null url
         * throws in the check before that call.
         */
        public final boolean isNetworkUrl(final String s) {
            Intrinsics.checkParameterIsNotNull(s, "url");
            return URLUtil.isNetworkUrl(s);
        }
        
        private Companion() {
        }
        
        public Companion(final DefaultConstructorMarker marker) {
            this();
        }
    }
}
