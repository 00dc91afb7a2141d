package com.torvedor.enterprise.android.tbc.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torvedor.enterprise.android.tbc.models.ProfileInfo;
import com.torvedor.enterprise.android.tbc.models.common.Paging;
import com.torvedor.enterprise.android.tbc.models.setting.Avatar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Reads the stub server's answers with the app's own models: register, SMS code, verify, profile,
 * avatar upload, an expired token (401) and its refresh, and a paged story list.
 */
public class StubServerTest {
    private final Gson gson = new Gson();
    private StubServer server;
    private int status;

    @Before
    public void setUp() throws IOException {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String call(String method, String path, String token, String type, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method.equals("PATCH") ? "POST" : method);
        if (method.equals("PATCH")) {
            // HttpURLConnection has no PATCH; the JDK server reads the override header below
            connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
        }
        if (token != null) {
            connection.setRequestProperty("Authorization", token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8.name());
        }
    }

    private String post(String path, String token, String json) throws IOException {
        return call("POST", path, token, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readerFlowAndStoryPaging() throws IOException {
        post("/v1/readers/register", null,
                "{\"countryCode\":\"852\",\"phoneNumber\":\"61112222\",\"password\":\"pw\",\"displayName\":\"Ann\"}");
        assertEquals(200, status);
        String code = StubServer.lastSmsCode("61112222");
        assertNotNull(code);
        JsonObject login = gson.fromJson(post("/v1/readers/verifyReader", null,
                "{\"countryCode\":\"852\",\"phoneNumber\":\"61112222\",\"verificationCode\":\"" + code + "\"}"),
                JsonObject.class);
        String token = login.get("token").getAsString();
        assertTrue(token.getBytes(StandardCharsets.UTF_8).length <= 245);

        ProfileInfo profile = gson.fromJson(call("GET", "/v1/readers/getReader", token, null, null), ProfileInfo.class);
        assertEquals("Ann", profile.getSimpleReader().getDisplayName());
        assertEquals(ProfileInfo.ReaderInfo.Status.ACTIVE, profile.getSimpleReader().getStatus());

        byte[] multipart = ("--b1\r\nContent-Disposition: form-data; name=\"avatar\"; filename=\"avatar.jpeg\"\r\n"
                + "Content-Type: image/jpg\r\n\r\nJPEG\r\n--b1--\r\n").getBytes(StandardCharsets.ISO_8859_1);
        Avatar avatar = gson.fromJson(call("PATCH", "/v1/readers/avatar", token,
                "multipart/form-data; boundary=b1", multipart), Avatar.class);
        assertEquals("JPEG", call("GET", avatar.getAvatarUrl().substring(server.baseUrl().length()), null, null, null));

        server.expireAccessTokens();
        call("GET", "/v1/readers/getReader", token, null, null);
        assertEquals(401, status);
        JsonObject refreshed = gson.fromJson(call("GET", "/v1/readers/refreshToken",
                login.get("refreshToken").getAsString(), null, null), JsonObject.class);
        call("GET", "/v1/readers/getReader", refreshed.get("token").getAsString(), null, null);
        assertEquals(200, status);

        JsonObject page = gson.fromJson(call("GET", "/v1/stories/?limit=2&ordering=CREATE_AT", null, null, null),
                JsonObject.class);
        Paging paging = gson.fromJson(page.get("paging"), Paging.class);
        assertEquals(2, page.getAsJsonArray("storyList").size());
        JsonObject last = gson.fromJson(call("GET", "/v1/stories/?limit=20&ordering=CREATE_AT&before="
                + paging.getPaging().getBefore(), null, null, null), JsonObject.class);
        assertNull(gson.fromJson(last.get("paging"), Paging.class).getPaging().getBefore());
    }
}
