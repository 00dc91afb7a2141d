/*
 * A no-argument function that returns ParserRegistry's parser map; XmlObjectParser uses its single
 * instance as the initializer of its lazily computed registry.
 */
package com.torvedor.enterprise.android.tbc.common.utils.xml;

import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RegistryProvider extends Lambda implements Function0 {
    public static final RegistryProvider INSTANCE = new RegistryProvider();

    @Override
    public Object invoke() {
        return provideParsers();
    }

    public final Map<String, XmlModel<?>> provideParsers() {
        return XmlObjectParser.ParserRegistry.INSTANCE.getParsers();
    }

    RegistryProvider() {
        super(0);
    }
}
