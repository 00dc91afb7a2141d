/*
 * Checks DeepLinkParser and UrlHelper on literal strings, with no activity involved. parse turns
 * the host and then the path segments into an ordered list of DeepLinkType, puts the query
 * parameters in a map and starts at index 0. It returns null for an unknown screen and for a link
 * outside the app's scheme. isDeepLink tests the scheme alone, and isNetworkUrl accepts http and
 * https only.
 */
package com.torvedor.enterprise.android.tbc.deeplink;

import com.torvedor.enterprise.android.tbc.browser.util.UrlHelper;
import com.torvedor.enterprise.android.tbc.deeplink.model.DeepLinkData;
import com.torvedor.enterprise.android.tbc.deeplink.parser.DeepLinkParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The link forms the routes read: the app's own links name screens in order,
 * anything http(s) is a browser URL.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkParserTest {

    @Test
    public void appLinksNameTheirScreensInOrder() {
        DeepLinkData search = DeepLinkParser.parse("tbcstory://search/keyword?keyword=love");
        // The host "search" comes before the path segment "keyword", and the types keep that
        // order.
        assertEquals(Arrays.asList(DeepLinkData.DeepLinkType.search, DeepLinkData.DeepLinkType.keyword), search.getTypes());
        assertEquals("love", search.getParams().get("keyword"));
        assertEquals(0, search.getIndex());

        // A link with a host and no path gives a single type, and its query still fills the
        // parameters.
        DeepLinkData reply = DeepLinkParser.parse("tbcstory://subcomment?storyId=s1&parentCommentId=c9");
        assertEquals(Arrays.asList(DeepLinkData.DeepLinkType.subcomment), reply.getTypes());
        assertEquals("c9", reply.getParams().get("parentCommentId"));

        // Both an unknown screen and an https link parse to null, so every caller has to handle
        // null.
        assertNull(DeepLinkParser.parse("tbcstory://nowhere"));
        assertNull(DeepLinkParser.parse("https://example.org/search"));
    }

    @Test
    public void browserUrlsAreHttpAndHttpsOnly() {
        // The scheme match ignores case: TBCSTORY in upper case is still accepted.
        assertTrue(DeepLinkParser.isDeepLink("TBCSTORY://story"));
        assertFalse(DeepLinkParser.isDeepLink("http://127.0.0.1/page.html"));
        assertTrue(UrlHelper.companion.isNetworkUrl("http://127.0.0.1/page.html"));
        assertTrue(UrlHelper.companion.isNetworkUrl("https://example.org"));
        // Neither the app's own scheme nor ftp counts as a network URL.
        assertFalse(UrlHelper.companion.isNetworkUrl("tbcstory://story"));
        assertFalse(UrlHelper.companion.isNetworkUrl("ftp://example.org/file"));
    }
}
