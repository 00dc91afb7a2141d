/*
 * Volley string request that sends a multipart form body built from a TBCMultiPartBaseRequest:
 * text parts from its params plus one file part. The constructor copies the file, params and field
 * names and adds the entity parts once; getBody then builds the entity, records its content type
 * and writes the bytes. The HTTP method and extra headers come from the wrapped request, and the
 * response is delivered as a plain string.
 */
package com.torvedor.enterprise.android.tbc.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public final class MultiPartVolleyRequest extends StringRequest {

    public MultiPartVolleyRequest(TBCMultiPartBaseRequest multipartRequest,
                                  Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(multipartRequest.getUrl(), listener, errorListener);
        this.multipartRequest = multipartRequest;
        entityBuilder = MultipartEntityBuilder.create();
        // buildEntity must run last, since it reads params, file, fileField and fileName.
        params = MapsKt.emptyMap();
        file = this.multipartRequest.getFile();
        params = this.multipartRequest.getParams();
        fileField = this.multipartRequest.getFileField();
        fileName = this.multipartRequest.getFileName();
        buildEntity();
    }

    @Override
    public int getMethod() {
        // Overrides the GET that the URL-only StringRequest constructor implies, so the wrapped
        // request's method is used.
        return multipartRequest.getRequestMethod().getValue();
    }

    @Override
    public String getBodyContentType() {
        // bodyContentType is null until getBody has run, so earlier callers get the superclass
        // type instead of the multipart one.
        String contentType = bodyContentType;
        if (contentType == null) {
            contentType = super.getBodyContentType();
        }
        return contentType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new LinkedHashMap<>();
        Map<String, String> headers = super.getHeaders();
        map.putAll(headers);
        // The wrapped request's headers are copied after the superclass ones, so on a duplicate
        // key its value wins.
        map.putAll(multipartRequest.getHeaders());
        return map;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            HttpEntity multipartEntity = entityBuilder.build();
            // The content type carries the multipart boundary of this build, so it is taken from
            // the same entity whose bytes are written.
            bodyContentType = (multipartEntity.getContentType()).getValue();
            multipartEntity.writeTo(bos);
        } catch (IOException e) {
            // The error is logged and rethrown so that Volley delivers it to the error listener
            // instead of sending an incomplete body.
            VolleyLog.e("IOException writing to ByteArrayOutputStream bos, building the multipart request.");
            throw new RuntimeException(e);
        }
        byte[] body = bos.toByteArray();
        return body;
    }

    private final TBCMultiPartBaseRequest multipartRequest;
    private MultipartEntityBuilder entityBuilder;
    private String bodyContentType;
    private Map<String, String> params;
    private File file;
    private String fileField;
    private String fileName;

    private void buildEntity() {
        // Text parts are added in the map's iteration order, ahead of the file part.
        for (Object o : params.entrySet()) {
            String key = (String) ((Map.Entry) o).getKey();
            String value = (String) ((Map.Entry) o).getValue();
            entityBuilder.addTextBody(key, value);
        }

        // Every file is sent as image/jpg under fileField, with fileName as the part's filename.
        entityBuilder.addBinaryBody(fileField, file, companion.getImageContentType(),
                fileName);
        // Browser-compatible mode writes only the disposition headers per part, as HTML form posts
        // do.
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The null check guards only the logging; decoding the string is left to StringRequest.
        if (response != null) {
            logResponse(response);
        }
        Response<String> parsedResponse = super.parseNetworkResponse(response);
        return parsedResponse;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Only errors that carry a server response are logged; the error then passes to the
        // superclass, which returns it unchanged.
        if (volleyError != null) {
            NetworkResponse networkResponse = volleyError.networkResponse;
            if (networkResponse != null) {
                logError(networkResponse);
            }
        }
        VolleyError parsedError = super.parseNetworkError(volleyError);
        return parsedError;
    }

    private void logResponse(NetworkResponse response) {
    }

    private void logError(NetworkResponse response) {
    }

    public static final Companion companion = new Companion();

    public static final class Companion {
        private final ContentType getImageContentType() {
            return MultiPartVolleyRequest.IMAGE_CONTENT_TYPE;
        }

        private Companion() {
        }
    }

    private static final ContentType IMAGE_CONTENT_TYPE =
            ContentType.create("image/jpg");
}
