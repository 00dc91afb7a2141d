/*
 * Describes a POST to the ReaderVerify endpoint that submits a verification code for a phone
 * number and country code, along with the device's id, Firebase push token and push channel; it
 * adds no header interceptor.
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

public final class ReaderVerifyRequest extends ApiRequest {

    @JsonFieldMarker
    private final RequestMethod requestMethod;

    @SerializedName("countryCode")
    private final String countryCode;

    @SerializedName("phoneNumber")
    private final String phoneNumber;

    /**
     * Stored and sent as given, and nothing here checks its length or format.
     */
    @SerializedName("verificationCode")
    private final String verificationCode;

    @SerializedName("deviceId")
    private final String deviceId;

    @SerializedName("deviceToken")
    private final String deviceToken;

    @SerializedName("deviceType")
    private final String deviceType;

    public ReaderVerifyRequest(Context context, String countryCode, String phoneNumber, String verificationCode) {
        super();

        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.verificationCode = verificationCode;

        // Device values are captured at construction, so the push token reflects Firebase's state
        // at that moment and can be null if none has been generated yet.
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

    /**
     * A new ReadersModule is created from the endpoint's toString() name on each call.
     */
    @Override
    public ApiUrl getAPIModule() {
        return new ReadersModule(ApiEndpoint.ReaderVerify.toString());
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return requestMethod;
    }
}
