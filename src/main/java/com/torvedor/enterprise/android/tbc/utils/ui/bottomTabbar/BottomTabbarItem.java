/*
 * An empty holder type that exposes only a Companion object, built once through the marker-taking
 * constructor.
 */
package com.torvedor.enterprise.android.tbc.utils.ui.bottomTabbar;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BottomTabbarItem {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion(){

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
