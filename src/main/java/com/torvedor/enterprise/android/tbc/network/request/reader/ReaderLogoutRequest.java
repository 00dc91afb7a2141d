/*
 * Describes an authenticated POST to the ReaderLogout endpoint whose body holds only the device's
 * id, Firebase push token and push channel.
 */
package com.torvedor.enterprise.android.tbc.network.request.reader;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;
import com.torvedor.enterprise.android.tbc.common.utils.ui.DeviceUtils;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker;
import com.torvedor.enterprise.android.tbc.network.modules.ReadersModule;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;

public final class ReaderLogoutRequest extends ApiRequest {

    @JsonFieldMarker
    private final RequestMethod requestMethod;

    @SerializedName("deviceId")
    private final String deviceId;

    @SerializedName("deviceToken")
    private final String deviceToken;

    @SerializedName("deviceType")
    private final String deviceType;

    public ReaderLogoutRequest(Context context) {
        super();

        // The header token is read from LoginManager when this object is built, so a caller that
        // clears the stored login before constructing this request sends whatever getToken returns
        // at that point.
        addHeaderInterceptor(new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(context)));
        requestMethod = RequestMethod.POST;

        // These are assigned after the header and method, which is harmless because the
        // constructor reads none of the fields it sets; the push token may be null if Firebase has
        // not issued one.
        deviceId = DeviceUtils.Companion.getAndroidId(context);
        deviceToken = FirebaseInstanceId.getInstance().getToken();
        deviceType = DeviceUtils.Companion.getPushChannel();
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return requestMethod;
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
    public ApiUrl getAPIModule() {
        return new ReadersModule(ApiEndpoint.ReaderLogout.toString());
    }
}
