/*
 * Checks the URL that StoryListParamRequest builds from a cursor, a page size, a story type and an
 * ordering, with the host taken from the "tbc.api.base" system property. The first case compares
 * the whole URL. The others pass through a helper that keeps only the query, so they don't depend
 * on the host. The After method clears the property so later tests get the default base again.
 */
package com.torvedor.enterprise.android.tbc.mainlanding;

import com.torvedor.enterprise.android.tbc.mainlanding.api.requests.StoryListParamRequest;
import com.torvedor.enterprise.android.tbc.models.story.StoryType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The story list request's query for each status tab and for a next-page cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryListRequestTest {
    private static final StoryListParamRequest.StoryListOrdering UPDATE_AT = StoryListParamRequest.StoryListOrdering.UPDATE_AT;

    @After
    public void clearBase() {
        System.clearProperty("tbc.api.base");
    }

    private static String query(String before, Integer limit, StoryType type, StoryListParamRequest.StoryListOrdering ordering) {
        String url = new StoryListParamRequest(before, null, limit, type, null, null, ordering).getUrl();
        // Keeps the text from '?' onward. Every case here passes a type and an ordering, so a '?'
        // is always present; with none, indexOf would give -1 and substring would throw.
        return url.substring(url.indexOf('?'));
    }

    @Test
    public void eachStatusAsksForItsTypeAndCursor() {
        System.setProperty("tbc.api.base", "http://127.0.0.1:8089/");
        // A null argument leaves its parameter out, and the parameters follow a fixed order:
        // limit, before, type, ordering. COMPLETED is sent as RELEASED_COMPLETED, not under its
        // own name.
        assertEquals("http://127.0.0.1:8089/v1/stories/?limit=20&type=RELEASED_COMPLETED&ordering=CREATE_AT",
                new StoryListParamRequest(null, null, 20, StoryType.COMPLETED, null, null,
                        StoryListParamRequest.StoryListOrdering.CREATE_AT).getUrl());
        // RELEASED maps to RELEASED_CONTINUE, and with a null limit there is no limit parameter.
        assertEquals("?type=RELEASED_CONTINUE&ordering=UPDATE_AT", query(null, null, StoryType.RELEASED, UPDATE_AT));
        assertEquals("?type=BACK_ON&ordering=UPDATE_AT", query(null, null, StoryType.BACK_ON, UPDATE_AT));
        assertEquals("?limit=20&type=AMATEUR_STORY&ordering=UPDATE_AT", query(null, 20, StoryType.AMATEUR_STORY, UPDATE_AT));
        // The cursor goes in as "before", between limit and type.
        assertEquals("?limit=20&before=story-9&type=RELEASED_COMPLETED&ordering=UPDATE_AT",
                query("story-9", 20, StoryType.COMPLETED, UPDATE_AT));
    }
}
