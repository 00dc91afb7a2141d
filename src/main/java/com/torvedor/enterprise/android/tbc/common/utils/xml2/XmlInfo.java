/*
 * Holds an immutable value of a tag, an optional id and an optional nested value of the same type,
 * so values can form a chain of nested tags. Equality, the hash and the text form all take in the
 * whole chain recursively. Copies are made through copy, or through a masked variant that fills
 * unflagged fields from the arguments and flagged ones from the source.
 */
package com.torvedor.enterprise.android.tbc.common.utils.xml2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class XmlInfo {
    @NotNull
    private final String tag;
    @Nullable
    private final String id;
    @Nullable
    private final XmlInfo childXmlInfo;

    public XmlInfo(@NotNull String tag, @Nullable String id, @Nullable XmlInfo childXmlInfo) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        this.tag = tag;
        this.id = id;
        this.childXmlInfo = childXmlInfo;
    }

    @NotNull
    public final  String getTag() {
        return this.tag;
    }

    @Nullable
    public final String getId() {
        return this.id;
    }

    @Nullable
    public final XmlInfo getChildXmlInfo() {
        return this.childXmlInfo;
    }

    /**
     * True when this value has a nested value; a chain ends at the first value where this is
     * false.
     */
    public final boolean hasChildXmlInfo() {
        return this.childXmlInfo != null;
    }

    @NotNull
    public final XmlInfo copy(@NotNull String tag, @Nullable String id, @Nullable XmlInfo childXmlInfo) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        return new XmlInfo(tag, id, childXmlInfo);
    }

    // Copies the receiver, taking each value flagged in the mask from the receiver instead of the argument.
    public static XmlInfo copy$default(XmlInfo source, String tag, String id, XmlInfo childXmlInfo, int mask, Object marker) {
        // Bit 1 keeps the tag, bit 2 the id and bit 4 the child; for example, mask 2 gives a copy
        // with the new tag and child but the source's id.
        if((mask & 1) != 0) {
            tag = source.tag;
        }

        if((mask & 2) != 0) {
            id = source.id;
        }

        if((mask & 4) != 0) {
            childXmlInfo = source.childXmlInfo;
        }

        return source.copy(tag, id, childXmlInfo);
    }

    @Override
    public String toString() {
        return "XmlInfo(tag=" + this.tag + ", id=" + this.id + ", childXmlInfo=" + this.childXmlInfo + ")";
    }

    @Override
    public int hashCode() {
        // Computes (tagHash * 31 + idHash) * 31 + childHash, with 0 for null; for tag "a" with no
        // id or child this gives 97 * 31 * 31 = 93217.
        String tag = this.tag;
        int tagHash = (tag != null?tag.hashCode():0) * 31;
        String id = this.id;
        int idHash = ((id != null?id.hashCode():0) + tagHash) * 31;
        XmlInfo childXmlInfo = this.childXmlInfo;
        return idHash + (childXmlInfo != null?childXmlInfo.hashCode():0);
    }

    @Override
    public boolean equals(Object other) {
        // The same instance is equal at once; otherwise the tag, id and the whole nested chain
        // must all be equal.
        if(this != other) {
            if(other instanceof XmlInfo) {
                XmlInfo that = (XmlInfo)other;
                if(Intrinsics.areEqual(this.tag, that.tag) && Intrinsics.areEqual(this.id, that.id) && Intrinsics.areEqual(this.childXmlInfo, that.childXmlInfo)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
