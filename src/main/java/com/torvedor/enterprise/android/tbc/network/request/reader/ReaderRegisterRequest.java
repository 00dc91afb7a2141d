/*
 * Describes a POST to the ReaderRegister endpoint that carries the new account's credentials and
 * profile details, and is sent with an OAuthHeaderInterceptor rather than a user token.
 */
package com.torvedor.enterprise.android.tbc.network.request.reader;

import com.google.gson.annotations.SerializedName;
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;
import com.torvedor.enterprise.android.tbc.network.headers.OAuthHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker;
import com.torvedor.enterprise.android.tbc.network.modules.ReadersModule;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.setting.entity.Age;
import com.torvedor.enterprise.android.tbc.setting.entity.Gender;

public final class ReaderRegisterRequest extends ApiRequest {

    @JsonFieldMarker
    private final RequestMethod requestMethod;

    @SerializedName("phoneNumber")
    private final String phoneNumber;

    @SerializedName("password")
    private final String password;

    /**
     * Age and Gender are written by Gson in whatever form those types serialize to, and that JSON
     * form is set in those classes, not here.
     */
    @SerializedName("ageGroup")
    private final Age ageGroup;

    @SerializedName("avatar")
    private final String avatar;

    @SerializedName("countryCode")
    private final String countryCode;

    @SerializedName("displayName")
    private final String displayName;

    @SerializedName("email")
    private final String email;

    @SerializedName("gender")
    private final Gender gender;

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final String getPassword() {
        return password;
    }

    public final Age getAgeGroup() {
        return ageGroup;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final String getCountryCode() {
        return countryCode;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getEmail() {
        return email;
    }

    public final Gender getGender() {
        return gender;
    }

    /**
     * Takes no Context, so no device id or push token is sent at registration, unlike the login
     * and verify requests; every argument is stored without any check.
     */
    public ReaderRegisterRequest(String phoneNumber, String password, Age ageGroup, String avatar, String countryCode, String displayName, String email, Gender gender) {
        super();

        this.phoneNumber = phoneNumber;
        this.password = password;
        this.ageGroup = ageGroup;
        this.avatar = avatar;
        this.countryCode = countryCode;
        this.displayName = displayName;
        this.email = email;
        this.gender = gender;
        // The OAuth interceptor is built with no arguments, so any credentials it adds come from
        // OAuthHeaderInterceptor itself rather than from LoginManager or the caller.
        addHeaderInterceptor(new OAuthHeaderInterceptor());
        requestMethod = RequestMethod.POST;
    }

    @Override
    protected RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    public ApiUrl getAPIModule() {
        return new ReadersModule(ApiEndpoint.ReaderRegister.toString());
    }
}
