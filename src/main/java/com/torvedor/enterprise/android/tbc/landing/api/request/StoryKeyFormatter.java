/*
 * Joins an onboarding type's enum constant name and an answer string with an underscore, so a type
 * FOO and an answer YES give FOO_YES; LandingRequest uses it to build its landingStory key.
 */
package com.torvedor.enterprise.android.tbc.landing.api.request;

import com.torvedor.enterprise.android.tbc.splashscreen.model.OnboardingType;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class StoryKeyFormatter extends Lambda<String> implements Function2<OnboardingType, String, String> {
    public static final StoryKeyFormatter INSTANCE = new StoryKeyFormatter();

    StoryKeyFormatter() {
        super(2);
    }

    @Override
    public final String invoke(OnboardingType safeType, String safeAnswer) {
        return safeType.name() + "_" + safeAnswer;
    }
}
