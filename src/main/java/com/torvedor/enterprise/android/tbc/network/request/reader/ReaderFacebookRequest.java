/*
 * Describes a POST to the ReaderFacebook endpoint that sends a Facebook access token together with
 * this device's id, push token and push channel; unlike the token-bearing requests, it adds no
 * header interceptor.
 */
package com.torvedor.enterprise.android.tbc.network.request.reader;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;
import com.torvedor.enterprise.android.tbc.common.utils.ui.DeviceUtils;
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker;
import com.torvedor.enterprise.android.tbc.network.modules.ReadersModule;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;

public final class ReaderFacebookRequest extends ApiRequest {

    @JsonFieldMarker
    private final RequestMethod requestMethod;

    @SerializedName("deviceId")
    private final String deviceId;

    @SerializedName("deviceToken")
    private final String deviceToken;

    /**
     * Held under the Java name accessToken but written by Gson as facebookToken.
     */
    @SerializedName("facebookToken")
    private final String accessToken;

    @SerializedName("deviceType")
    private final String deviceType;

    public ReaderFacebookRequest(Context context, String accessToken) {
        super();

        this.accessToken = accessToken;

        // The three device fields are gathered once in the constructor, and the Firebase token
        // comes from FirebaseInstanceId.getToken(), which returns null while Firebase has not yet
        // generated one, so deviceToken can be null here.
        deviceId = DeviceUtils.Companion.getAndroidId(context);
        deviceToken = FirebaseInstanceId.getInstance().getToken();
        deviceType = DeviceUtils.Companion.getPushChannel();
        requestMethod = RequestMethod.POST;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final String getDeviceToken() {
        return deviceToken;
    }

    public final String getDeviceType() {
        return deviceType;
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    public ApiUrl getAPIModule() {
        return new ReadersModule(ApiEndpoint.ReaderFacebook.toString());
    }
}
