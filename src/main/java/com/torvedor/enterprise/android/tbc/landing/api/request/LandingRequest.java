/*
 * Describes a GET call to the landing endpoint that sends a landingStory query parameter and adds
 * a token header. The story key is built once in the constructor from an onboarding type and an
 * answer's key, by passing StoryKeyFormatter to NullSafeInvokers.invokeIfBothNotNull.
 * getUrlParamsForGet then turns that key into the query string.
 */
package com.torvedor.enterprise.android.tbc.landing.api.request;

import com.google.gson.annotations.SerializedName;
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.JsonFieldMarker;
import com.torvedor.enterprise.android.tbc.network.UrlQueryBuilder;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.modules.LandingModule;
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;
import com.torvedor.enterprise.android.tbc.splashscreen.model.OnboardingType;
import com.torvedor.enterprise.android.tbc.splashscreen.model.QNAAnswer;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LandingRequest extends ApiRequest {
    public static final Companion Companion = new Companion(null);
    @SerializedName("landingStory")
    private final String landingStory;
    @JsonFieldMarker
    private final ApiRequest.RequestMethod requestMethod;

    public LandingRequest(OnboardingType type, QNAAnswer answer, String authToken) {
        // A null answer becomes a null answer key before the call, so only the type and that key
        // are handed on to StoryKeyFormatter.
        landingStory = Companion.buildStoryKey(type, answer);
        requestMethod = ApiRequest.RequestMethod.GET;
        addHeaderInterceptor(new TokenHeaderInterceptor(authToken));
    }

    public LandingRequest(OnboardingType type, QNAAnswer answer, String authToken, int defaultsMask,
            DefaultConstructorMarker marker) {
        // Mask bits 1, 2 and 4 replace type, answer and authToken with null; the no-argument
        // constructor passes 7, so all three are null and the token interceptor is built with a
        // null token.
        this((defaultsMask & 1) != 0 ? null : type, (defaultsMask & 2) != 0 ? null : answer,
                (defaultsMask & 4) != 0 ? null : authToken);
    }

    public LandingRequest() {
        this(null, null, null, 7, null);
    }

    @Override
    protected ApiRequest.RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    public ApiUrl getAPIModule() {
        return new LandingModule(ApiEndpoint.Landing.toString());
    }

    @Override
    public String getUrlParamsForGet() {
        Map<String, String> params = new LinkedHashMap<>();
        String landingStory = this.landingStory;
        // A null story key is left out, so the query is then built from an empty map.
        if (landingStory != null) {
            params.put("landingStory", landingStory);
        }
        return UrlQueryBuilder.build(params);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String buildStoryKey(OnboardingType type, QNAAnswer answer) {
            return (String) NullSafeInvokers.INSTANCE.invokeIfBothNotNull(type,
                    answer != null ? answer.getAnswerKey() : null, StoryKeyFormatter.INSTANCE);
        }
    }
}
