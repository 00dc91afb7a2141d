/*
 * Describes a GET request for the configuration endpoint whose timeout the caller chooses. The
 * three overrides give the ApiRequest base its request method, its URL module and its timeout.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.api.requests;

import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker;
import com.torvedor.enterprise.android.tbc.network.modules.ConfigModule;
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ConfigRequest extends ApiRequest {

    @JsonFieldMarker
    private final int timeoutInMillis;

    @JsonFieldMarker
    private final ApiRequest.RequestMethod requestMethod;

    @Override
    protected RequestMethod getRequestMethod() {
        return this.requestMethod;
    }

    @Override
    public ApiUrl getAPIModule() {
        // A new ConfigModule is built on each call from the string form of ApiEndpoint.Config.
        return new ConfigModule(ApiEndpoint.Config.toString());
    }

    @Override
    public int getTimeout() {
        // Returns the constructor value unchanged: 0 from the two-argument path is ignored only
        // because the mask picks 30000.
        return this.timeoutInMillis;
    }

    public ConfigRequest(int timeoutInMillis) {
        this.timeoutInMillis = timeoutInMillis;
        // The method is fixed to GET here, whatever timeout is passed.
        this.requestMethod = ApiRequest.RequestMethod.GET;
    }

    // Default-argument constructor: bit 0 of the mask selects the 30 second timeout.
    public ConfigRequest(int timeoutInMillis, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 30000 : timeoutInMillis);
    }

    public ConfigRequest() {
        // Mask 1 makes the placeholder 0 irrelevant, so this request always times out after 30000
        // ms.
        this(0, 1, (DefaultConstructorMarker) null);
    }
}
