/*
 * Registers the app's ErrorResponseDeserializer on a Gson instance. It checks that status and
 * message are read from a full error body, and that a body missing either field fails with
 * JsonParseException instead of giving a partly filled ErrorResponse.
 */
package com.torvedor.enterprise.android.tbc.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.junit.Test;

/** The server's error body, read through the app's own deserializer. */
public class ErrorResponseDeserializerTest {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ErrorResponse.class, new ErrorResponseDeserializer())
            .create();

    @Test
    public void readsStatusAndMessageAndRejectsABodyWithoutThem() {
        ErrorResponse response = gson.fromJson(
                "{\"timestamp\":\"t\",\"status\":403,\"error\":\"Forbidden\",\"message\":\"wrong password\",\"path\":\"/v1/readers/login\"}",
                ErrorResponse.class);
        assertEquals(403, response.getStatus());
        assertEquals("wrong password", response.getMessage());

        // One body has a status but no message, the other a message but no status. Each has to
        // throw on its own.
        assertThrows(JsonParseException.class, () -> gson.fromJson("{\"status\":500}", ErrorResponse.class));
        assertThrows(JsonParseException.class, () -> gson.fromJson("{\"message\":\"m\"}", ErrorResponse.class));
    }
}
