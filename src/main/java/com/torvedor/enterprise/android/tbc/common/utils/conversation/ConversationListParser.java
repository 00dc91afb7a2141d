/*
 * Parses an items container whose item children are each parsed through the class registered under
 * AbstractConversation's name, and returns the collected list as the value; attributes and text
 * are ignored.
 */
package com.torvedor.enterprise.android.tbc.common.utils.conversation;

import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorHolder;
import com.torvedor.enterprise.android.tbc.models.chat.AbstractConversation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ConversationListParser extends AbstractElementParser<AbstractConversation, ArrayList<AbstractConversation>> {
    private ConversationListParser() {
        instance = this;
    }

    @Override
    public String getTag() {
        return "items";
    }

    @Override
    public Map<String, String> getFieldMap() {
        // A fresh map is built on each call, and item is the only child tag that yields a list
        // entry.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("item", AbstractConversation.class.getName());
        return map;
    }

    @Override
    public XmlResult<ArrayList<AbstractConversation>> buildResult(Map<String, String> attributes, String text, ArrayList<AbstractConversation> items) {
        // Returns the list unchanged, so an items tag with no parsable item gives an empty list,
        // with no error added here.
        return (XmlResult) (new XmlResult(items, (XmlErrorHolder) null, 2, null));
    }

    /**
     * Set by the private constructor when the static block runs at class load.
     */
    public static ConversationListParser instance;

    static {
        new ConversationListParser();
    }
 }
