/*
 * Describes how one XML element maps to an object of type T for XmlObjectParser. An implementation
 * can return a result from parse and take over parsing completely. If it keeps the defaults, which
 * return null, the parser walks the element itself: it reads the attributes named by
 * getAttributeNames and parses the child tags listed in getFieldMap. Everything gathered is then
 * handed to create, and getTag names the element whose start and end tags bound that walk.
 */
package com.torvedor.enterprise.android.tbc.common.utils.xml;

import java.io.IOException;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.xmlpull.v1.XmlPullParserException;

public interface XmlModel<T> {
    Companion Companion = new Companion(null);

    default XmlResult<T> parse(XmlObjectParser parser) throws IOException, XmlPullParserException {
        return DefaultImpls.parse(this, parser);
    }

    /**
     * Receives the attribute values (null where absent), the element's text or null, and the child
     * values keyed by tag; a null return makes parseElement return null.
     */
    XmlResult<T> create(Map<String, String> attributes, String text, Map<String, Object> children);

    String getTag();

    default String[] getAttributeNames() {
        return DefaultImpls.getAttributeNames(this);
    }

    default Map<String, String> getFieldMap() {
        return DefaultImpls.getFieldMap(this);
    }

    final class DefaultImpls {
        public static <T> String[] getAttributeNames(XmlModel<T> model) {
            return null;
        }

        public static <T> Map<String, String> getFieldMap(XmlModel<T> model) {
            return null;
        }

        public static <T> XmlResult<T> parse(XmlModel<T> model, XmlObjectParser xmlParser) {
            Intrinsics.checkParameterIsNotNull(xmlParser, "xmlParser");
            return null;
        }
    }

    final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
