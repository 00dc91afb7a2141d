/*
 * Describes a GET request whose URL module combines the fixed id "DUMMY" with the Config target.
 * It keeps the timeout it inherits from ApiRequest.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.api.requests;

import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;

public final class OnboardingQNARequest extends ApiRequest {

    @Override
    protected RequestMethod getRequestMethod() {
        return ApiRequest.RequestMethod.GET;
    }

    @Override
    public ApiUrl getAPIModule() {
        return new OnboardingQNAModule("DUMMY", ApiUrl.ApiTarget.Config);
    }
}
