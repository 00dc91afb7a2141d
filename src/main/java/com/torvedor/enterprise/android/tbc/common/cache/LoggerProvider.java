/*
 * Supplies DatabaseHelper's lazily created logger. Invoking the shared instance builds a Logger
 * named Database, and the lazy wrapper calls it once.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class LoggerProvider extends Lambda<Logger> implements Function0<Logger> {
    public static final LoggerProvider INSTANCE = new LoggerProvider();

    LoggerProvider() {
        super(0);
    }

    @Override
    public final Logger invoke() {
        return Logger.Companion.create("Database");
    }
}
