/*
 * Turns a JSON error body into an ErrorResponse for Gson, reading each key by hand so that status
 * and message are required while the other four fields may be absent. deserialize only forwards to
 * parseErrorResponse, which throws JsonParseException when the body, status or message is missing.
 */
package com.torvedor.enterprise.android.tbc.network;

import com.torvedor.enterprise.android.tbc.common.utils.json.JsonMemberKt;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Implemented as a raw JsonDeserializer, so deserialize returns Object; the result is always an
 * ErrorResponse or an exception.
 */
public final class ErrorResponseDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseErrorResponse(json, typeOfT, context);
    }

    public ErrorResponse parseErrorResponse(JsonElement json,
                                            Type typeOfT,
                                            JsonDeserializationContext context) {

        // getAsJsonObject throws IllegalStateException for a non-object element such as an array
        // or JSON null, so only a Java null reaches the JsonParseException at the end.
        JsonObject jsonObject = json != null ? json.getAsJsonObject() : null;
        if (jsonObject != null) {
            // parse body to tbc error response
            JsonElement timestampElement = JsonMemberKt.getMember(jsonObject, "timestamp");
            String timestamp = timestampElement != null ? timestampElement.getAsString() : null;

            JsonElement statusElement = JsonMemberKt.getMember(jsonObject, "status");
            int status;
            if (statusElement != null) {
                // A missing status throws rather than defaulting to 0; a non-numeric value fails
                // inside getAsInt.
                status = statusElement.getAsInt();
            } else {
                throw new JsonParseException(
                        "status cannot be null when parsing TBCErrorResponse");
            }

            JsonElement errorElement = JsonMemberKt.getMember(jsonObject, "error");
            String error = errorElement != null ? errorElement.getAsString() : null;
            JsonElement exceptionElement = JsonMemberKt.getMember(jsonObject, "exception");
            String exception = exceptionElement != null ? exceptionElement.getAsString() : null;
            JsonElement messageElement = JsonMemberKt.getMember(jsonObject, "message");
            String message = messageElement != null ? messageElement.getAsString() : null;

            String errorMessage;
            // Example: {"status":404,"message":"Not found"} passes both checks and yields an
            // ErrorResponse whose timestamp, error, exception and path are null.
            if (message != null) {
                errorMessage = message;
            } else {
                throw new JsonParseException(
                        "errorMessage cannot be null when parsing TBCErrorResponse");
            }

            JsonElement pathElement = JsonMemberKt.getMember(jsonObject, "path");
            String path = pathElement != null ? pathElement.getAsString() : null;

            return new ErrorResponse(timestamp,
                    status,
                    error,
                    exception,
                    errorMessage,
                    path);
        } else {
            throw new JsonParseException(
                    "Json Object is null when parsing TBCErrorResponse");
        }
    }
}
