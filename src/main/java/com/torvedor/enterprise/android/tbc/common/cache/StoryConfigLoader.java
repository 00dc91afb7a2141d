/*
 * Reads JSON config files from the app assets and parses them with Gson into story-ending button,
 * category and warning models. Every call reads and parses its asset again, nothing is cached, and
 * an empty read yields null rather than an object. getStoryEndingButtonAction builds on
 * loadStoryEndingCta to map a button type to its action.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;
import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingButtonAction;
import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingButtonType;
import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingCTAItem;
import com.torvedor.enterprise.android.tbc.models.story.StoryCategoryItem;
import com.torvedor.enterprise.android.tbc.models.warning.WarningItem;
import com.torvedor.enterprise.android.tbc.splashscreen.api.config.SplashConfig.StoryEndingButtons;

public final class StoryConfigLoader {

    public static StoryConfigLoader INSTANCE = null;

    private StoryConfigLoader() {
        INSTANCE = this;
    }

    public final StoryEndingButtons loadStoryEndingCta(Context context) {
        String configJson = AssetLoader.INSTANCE.readAsset(context, "configs/storyEndingCTA.json");

        // Only a zero-length string counts as absent. Any non-empty text goes to Gson, and its
        // result is returned as is.
        StoryEndingButtons ctaConfig = configJson.length() > 0 ?
                (StoryEndingButtons) GsonModelsKt.fromJsonClass(new Gson(), configJson, StoryEndingButtons.class) :
                (StoryEndingButtons) null;

        return ctaConfig;
    }

    public final StoryCategoryItem[] loadStoryCategories(Context context) {
        String configJson = AssetLoader.INSTANCE.readAsset(context, "configs/storyCategory.json");
        StoryCategoryItem[] categories = configJson.length() > 0 ? (StoryCategoryItem[]) GsonModelsKt.fromJsonClass(new Gson(), configJson, StoryCategoryItem[].class) : (StoryCategoryItem[]) null;

        return categories;
    }

    public final WarningItem[] loadStoryWarnings(Context context) {
        String configJson = AssetLoader.INSTANCE.readAsset(context, "configs/storyWarning.json");
        WarningItem[] warnings = configJson.length() > 0 ? (WarningItem[]) GsonModelsKt.fromJsonClass(new Gson(), configJson, WarningItem[].class) : (WarningItem[]) null;

        return warnings;
    }

    /**
     * Each step falls back to null: a missing config, no button for the type, or no action string
     * all give null. Callers must handle null.
     */
    public final StoryEndingButtonAction getStoryEndingButtonAction(StoryEndingButtonType type, Context context) {
        StoryEndingButtons ctas = this.loadStoryEndingCta(context);

        StoryEndingCTAItem ctaItem = ctas != null?ctas.getButtonFor(type):(StoryEndingCTAItem) null;
        String action = ctaItem != null ? ctaItem.getAction() : null;
        return action != null?StoryEndingButtonAction.Companion.byValue(action):(StoryEndingButtonAction) null;
    }

    static {
        // The static block builds the one instance and stores it in INSTANCE when the class is
        // initialized.
        new StoryConfigLoader();
    }
}
