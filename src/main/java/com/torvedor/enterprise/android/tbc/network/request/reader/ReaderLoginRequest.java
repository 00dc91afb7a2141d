/*
 * Describes a phone-and-password POST to the ReaderLogin endpoint that also reports the device's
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

public final class ReaderLoginRequest extends ApiRequest {

    @JsonFieldMarker
    private final RequestMethod requestMethod;

    /**
     * The Java name is phone, but Gson writes the key phoneNumber.
     */
    @SerializedName("phoneNumber")
    private final String phone;

    @SerializedName("password")
    private final String password;

    @SerializedName("countryCode")
    private final String countryCode;

    @SerializedName("deviceId")
    private final String deviceId;

    @SerializedName("deviceToken")
    private final String deviceToken;

    @SerializedName("deviceType")
    private final String deviceType;

    public final String getPhone() {
        return phone;
    }

    public final String getPassword() {
        return password;
    }

    public final String getCountryCode() {
        return countryCode;
    }

    /**
     * Arguments are stored unchanged, and nothing here checks for a null or empty phone, password
     * or country code.
     */
    public ReaderLoginRequest(Context context, String phone, String password, String countryCode) {
        super();

        this.phone = phone;
        this.password = password;
        this.countryCode = countryCode;
        // Even this login call attaches the token already stored in LoginManager, read at
        // construction; whatever getToken returns when no one is signed in is passed to the
        // interceptor as is.
        addHeaderInterceptor(new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(context)));

        // Device fields are filled at construction the same way as in ReaderFacebookRequest and
        // ReaderVerifyRequest, and the push token can be null if Firebase has not generated it
        // yet.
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
        return new ReadersModule(ApiEndpoint.ReaderLogin.toString());
    }
}
