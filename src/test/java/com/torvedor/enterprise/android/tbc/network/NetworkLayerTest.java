/*
 * Checks two pieces of the network layer: the URLs it builds and how it stores the token.
 * UrlQueryBuilder form-encodes a map into a query string in insertion order. The module classes
 * put their paths after a default host, or after the "tbc.api.base" system property when it is
 * set. SharedPrefsTokenStore reads a saved token back unchanged while keeping a different string
 * in preferences. The After method clears the base property for later tests.
 */
package com.torvedor.enterprise.android.tbc.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvedor.enterprise.android.tbc.login.request.SharedPrefsTokenStore;
import com.torvedor.enterprise.android.tbc.network.modules.CommentsModule;
import com.torvedor.enterprise.android.tbc.network.modules.StoryListModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import keystore.standin.AndroidKeyStoreStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules the network layer rests on: how a URL and its query are built, and that tokens are kept
 * encrypted under the Android Keystore (here its stand-in provider).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    @After
    public void clearBase() {
        System.clearProperty("tbc.api.base");
    }

    @Test
    public void urlKeepsItsHostUnlessTheSettingPointsElsewhere() {
        // LinkedHashMap keeps insertion order, so the expected query string is fixed.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("storyUuid", "s 1&2");
        params.put("limit", "20");
        // The space becomes '+' and '&' becomes %26, so the value can't split the query. An empty
        // map gives an empty string, with no '?'.
        assertEquals("?storyUuid=s+1%262&limit=20", UrlQueryBuilder.build(params));
        assertEquals("", UrlQueryBuilder.build(new LinkedHashMap<String, String>()));

        // With no property set, both modules use the default host. "list" follows /v1/comments/,
        // and "/" after /v1/stories gives the trailing slash.
        assertEquals("https://api.readerapp.example/v1/comments/list", new CommentsModule("list").buildUrl());
        assertEquals("https://api.readerapp.example/v1/stories/", new StoryListModule("/").buildUrl());

        // The property changes only the scheme and host; each module's path stays the same.
        System.setProperty("tbc.api.base", "http://127.0.0.1:8089/");
        assertEquals("http://127.0.0.1:8089/v1/comments/list", new CommentsModule("list").buildUrl());
        assertEquals("http://127.0.0.1:8089/v1/stories/", new StoryListModule("/").buildUrl());
    }

    @Test
    public void tokensAreStoredEncrypted() throws Exception {
        // The keystore provider that the token store encrypts with is installed before the first
        // save.
        AndroidKeyStoreStandIn.install();
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(SharedPrefsTokenStore.INSTANCE.saveToken(context, "0123456789abcdef"));
        assertEquals("0123456789abcdef", SharedPrefsTokenStore.INSTANCE.getToken(context));
        // Reads the raw "token" preferences under KEY_TOKEN. The value is present but differs from
        // the plain token, so what is stored is not the token as given.
        SharedPreferences prefs = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        assertNotNull(prefs.getString("KEY_TOKEN", null));
        assertNotEquals("0123456789abcdef", prefs.getString("KEY_TOKEN", null));

        // Clearing reports success, and afterwards getToken gives null.
        assertTrue(SharedPrefsTokenStore.INSTANCE.clearToken(context));
        assertNull(SharedPrefsTokenStore.INSTANCE.getToken(context));
    }
}
