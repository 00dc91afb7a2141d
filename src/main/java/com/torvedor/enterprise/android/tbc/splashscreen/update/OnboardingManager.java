/*
 * Keeps one boolean in a private SharedPreferences file that records whether onboarding has been
 * shown. It also parses the onboarding question-and-answer set from a bundled JSON asset. The
 * singleton is created in the static initializer. Every method takes a Context because the
 * preferences and assets are looked up on each call.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.torvedor.enterprise.android.tbc.common.cache.AssetLoader;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;
import com.torvedor.enterprise.android.tbc.splashscreen.api.config.OnboardingQNAResponse;
import com.torvedor.enterprise.android.tbc.splashscreen.model.OnboardingQNAModel;

public final class OnboardingManager {

    public static OnboardingManager INSTANCE = null;

    static {
        new OnboardingManager();
    }

    private OnboardingManager() {
        INSTANCE = this;
    }

    public final boolean isOnboardingShown(Context context) {
        // Returns false until the flag has been written.
        return getPreferences(context).getBoolean("KEY_IS_ONBOARDING_SHOWN", false);
    }

    public final boolean setOnboardingShown(Context context, boolean isShown) {
        // commit writes synchronously and returns whether the write succeeded, and the method
        // passes that result on.
        return getPreferencesEditor(context).putBoolean("KEY_IS_ONBOARDING_SHOWN", isShown).commit();
    }

    public final OnboardingQNAResponse loadQnaSet(Context context) {
        String data = AssetLoader.INSTANCE.readAsset(context, "onboarding/onboarding_qna.json");
        Gson gson = new Gson();
        OnboardingQNAModel[] models = GsonModelsKt.fromJsonClass(gson, data, OnboardingQNAModel[].class);
        // When fromJsonClass gives null, the method returns null rather than an empty response, so
        // callers must check for it.
        return models != null ? new OnboardingQNAResponse(models) : null;
    }

    private SharedPreferences getPreferences(Context context) {
        // Reads and writes both go through this file name, so the key is always stored in the same
        // file.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ONBOARDING_MANAGER_PREF_NAME", Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    private SharedPreferences.Editor getPreferencesEditor(Context context) {
        SharedPreferences.Editor sharedPreferencesEditor = getPreferences(context).edit();
        return sharedPreferencesEditor;
    }
}
