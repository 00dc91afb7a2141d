/*
 * Class initialization creates the only instance, which the constructor publishes in the static
 * field.
 */
package com.torvedor.enterprise.android.tbc.event.common;

public final class AppEvents {

    public static AppEvents instance = null;

    static {
        new AppEvents();
    }

    private AppEvents() {
        instance = this;
    }

}
