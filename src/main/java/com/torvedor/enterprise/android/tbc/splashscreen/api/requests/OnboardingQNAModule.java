package com.torvedor.enterprise.android.tbc.splashscreen.api.requests;

import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;

public final class OnboardingQNAModule extends ApiUrl {
    OnboardingQNAModule(String audioId, ApiUrl.ApiTarget target) {
        // Only the id and target vary; useHttps keeps its default.
        super(audioId, target);
    }
}
