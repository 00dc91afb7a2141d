package com.torvedor.enterprise.android.tbc.splashscreen.api.requests;

import com.torvedor.enterprise.android.tbc.network.api.ApiModule;

public final class OnboardingQNAModule extends ApiModule {
    OnboardingQNAModule(String audioId, ApiModule.ApiTarget target) {
        // Only the id and target vary; the remaining super arguments are fixed.
        super(audioId, target, false, 4, null);
    }
}
