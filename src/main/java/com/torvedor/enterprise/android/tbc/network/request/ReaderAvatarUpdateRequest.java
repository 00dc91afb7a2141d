/*
 * Describes a multipart PATCH to the readers avatar endpoint: the constructor stores the image
 * file, registers a TokenHeaderInterceptor for the reader token and fixes the method, and the
 * overrides then give the base request the file, its part name and field, empty extra parameters
 * and a ReadersModule built from ApiEndpoint.Avatar. A null token leaves out the Authorization
 * header, because the token interceptor only writes it for a non-null token.
 */
package com.torvedor.enterprise.android.tbc.network.request;

import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker;
import com.torvedor.enterprise.android.tbc.network.TBCMultiPartBaseRequest;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.modules.ReadersModule;
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class ReaderAvatarUpdateRequest extends TBCMultiPartBaseRequest {

    @JsonFieldMarker
    private final File uploadAvatar;

    @JsonFieldMarker
    private final ApiRequest.RequestMethod requestMethod;


    /**
     * The constructor.
     */
    public ReaderAvatarUpdateRequest(final String readerToken,
                                     final File uploadAvatar) {
        super();
        this.uploadAvatar = uploadAvatar;

        addHeaderInterceptor(new TokenHeaderInterceptor(readerToken));
        requestMethod = ApiRequest.RequestMethod.PATCH;
    }


    /**
     * Impl TBCMultiPartBaseRequest - getFileParams
     */
    @Override
    public HashMap<String, File> getFileParams() {
        // The avatar is not listed in this map; it is exposed through getFile, getFileName and
        // getFileField instead, so a new empty map is returned on each call.
        return new HashMap<>();
    }

    @Override
    public File getFile() {
        return this.uploadAvatar;
    }

    @Override
    public String getFileName() {
        // The upload part is always named avatar.jpeg, whatever the name or format of the stored
        // file.
        return "avatar.jpeg";
    }

    @Override
    public String getFileField() {
        return "avatar";
    }


    /**
     * Impl TBCMultiPartBaseRequest - getParams
     */
    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }


    /**
     * Impl ApiRequest - getRequestMethod
     */
    @Override
    protected ApiRequest.RequestMethod getRequestMethod() {
        return requestMethod;
    }


    /**
     * Impl ApiRequest - API module
     */
    @Override
    public ApiUrl getAPIModule() {
        return new ReadersModule(ApiEndpoint.Avatar.toString());
    }
}
