/*
 * Builds the Gson used for the model classes listed below, with custom serializers and
 * deserializers, and wraps parsing so a failure yields null rather than an exception. createGson
 * only configures and returns the instance. fromJsonClass and fromJsonType take that Gson as a
 * parameter and parse one string. On any exception they write the target type and the raw text to
 * the Crashlytics breadcrumb log and to the local logger, and they keep no state between calls.
 */
package com.torvedor.enterprise.android.tbc.common.utils.json;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.models.chat.Action;
import com.torvedor.enterprise.android.tbc.models.chat.ActionSerializer;
import com.torvedor.enterprise.android.tbc.models.chat.Background;
import com.torvedor.enterprise.android.tbc.models.chat.BackgroundSerializer;
import com.torvedor.enterprise.android.tbc.models.chat.CentralImage;
import com.torvedor.enterprise.android.tbc.models.chat.CentralImageDeserializer;
import com.torvedor.enterprise.android.tbc.models.chat.CentralImageSerializer;
import com.torvedor.enterprise.android.tbc.models.chat.CentralText;
import com.torvedor.enterprise.android.tbc.models.chat.CentralTextAnimationDeserializer;
import com.torvedor.enterprise.android.tbc.models.chat.CentralTextDeserializer;
import com.torvedor.enterprise.android.tbc.models.chat.CentralTextSerializer;
import com.torvedor.enterprise.android.tbc.models.chat.EndingTextBubble;
import com.torvedor.enterprise.android.tbc.models.chat.EndingTextBubbleSerializer;
import com.torvedor.enterprise.android.tbc.models.chat.Episode;
import com.torvedor.enterprise.android.tbc.models.chat.EpisodeDeserializer;
import com.torvedor.enterprise.android.tbc.models.chat.EpisodeSerializer;
import com.torvedor.enterprise.android.tbc.models.chat.ImageBubble;
import com.torvedor.enterprise.android.tbc.models.chat.ImageBubbleDeserializer;
import com.torvedor.enterprise.android.tbc.models.chat.ImageBubbleSerializer;
import com.torvedor.enterprise.android.tbc.models.chat.OverlayAction;
import com.torvedor.enterprise.android.tbc.models.chat.OverlayActionSerializer;
import com.torvedor.enterprise.android.tbc.models.chat.Scene;
import com.torvedor.enterprise.android.tbc.models.chat.SceneDeserializer;
import com.torvedor.enterprise.android.tbc.models.chat.SceneIntroductionDeserializer;
import com.torvedor.enterprise.android.tbc.models.chat.SceneSerializer;
import com.torvedor.enterprise.android.tbc.models.chat.SceneTransitionDeserializer;
import com.torvedor.enterprise.android.tbc.models.chat.Story;
import com.torvedor.enterprise.android.tbc.models.chat.StoryDeserializer;
import com.torvedor.enterprise.android.tbc.models.chat.StorySerializer;
import com.torvedor.enterprise.android.tbc.models.chat.Text;
import com.torvedor.enterprise.android.tbc.models.chat.TextBubble;
import com.torvedor.enterprise.android.tbc.models.chat.TextBubbleDeserializer;
import com.torvedor.enterprise.android.tbc.models.chat.TextBubbleSerializer;
import com.torvedor.enterprise.android.tbc.models.chat.TextSerializer;
import com.torvedor.enterprise.android.tbc.models.episode.StoryEpisode;
import com.torvedor.enterprise.android.tbc.models.episode.StoryEpisodeDeserializer;
import com.torvedor.enterprise.android.tbc.models.landing.LandingInfo;
import com.torvedor.enterprise.android.tbc.models.landing.LandingInfoDeserializer;
import com.torvedor.enterprise.android.tbc.models.story.FileInfo;
import com.torvedor.enterprise.android.tbc.models.story.MediaSealItem;
import com.torvedor.enterprise.android.tbc.models.story.MultiSizeMedia;
import com.torvedor.enterprise.android.tbc.models.story.NonSizableMedia;
import com.torvedor.enterprise.android.tbc.models.story.SingleSizeMedia;
import com.torvedor.enterprise.android.tbc.models.story.SizableMedia;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfoDeserializer;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaDeserializer;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaItem;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaItemList;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaItemListDeserializer;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaSealItemDeserializer;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaSealItemFileInfoSerializer;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaSealItemNonSizableMediaDeserializer;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaSealItemNonSizableMediaSerializer;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaSealItemSizableMediaDeserializer;
import com.torvedor.enterprise.android.tbc.models.story.StoryMediaSealItemSizableMediaSerializer;
import com.torvedor.enterprise.android.tbc.models.story.StorySceneMediaSealItem;
import com.torvedor.enterprise.android.tbc.models.story.StorySceneMediaSealItemDeserializer;
import com.torvedor.enterprise.android.tbc.models.story.StorySceneMediaSealItemList;
import com.torvedor.enterprise.android.tbc.models.story.StorySceneMediaSealItemListDeserializer;
import com.torvedor.enterprise.android.tbc.models.story.StorySceneMediaSealItemMultiSizeDeserializer;
import com.torvedor.enterprise.android.tbc.models.story.StorySceneMediaSealItemMultiSizeSerializer;
import com.torvedor.enterprise.android.tbc.models.story.StorySceneMediaSealItemSingleSizeDeserializer;

import java.lang.reflect.Type;

@SuppressWarnings("WeakerAccess")
public final class GsonModelsKt {

    /**
     * Each call builds and returns a new Gson; Gson instances are thread-safe, so a caller can
     * create one and reuse it instead of repeating these registrations.
     */
    public static final Gson createGson() {

        // registerTypeAdapter matches only the exact class, including its generic
        // parameterizations, never subclasses. A class given only a serializer is still read by
        // Gson's default handling for that type, and one given only a deserializer is written that
        // way. Where a class gets a serializer and a deserializer in two separate calls, as Scene
        // or SizableMedia do, Gson keeps both. The later registration is consulted first, and an
        // adapter lacking the needed direction delegates to the next matching one, so the pair
        // combines whichever order the calls are in.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Background.class, (new BackgroundSerializer()))
                .registerTypeAdapter(Action.class, (new ActionSerializer()))
                .registerTypeAdapter(CentralText.Animation.class, (new CentralTextAnimationDeserializer()))
                .registerTypeAdapter(Scene.class, (new SceneDeserializer()))
                .registerTypeAdapter(Scene.class, (new SceneSerializer()))
                .registerTypeAdapter(CentralImage.class, (new CentralImageSerializer()))
                .registerTypeAdapter(CentralImage.class, (new CentralImageDeserializer()))
                .registerTypeAdapter(CentralText.class, (new CentralTextSerializer()))
                .registerTypeAdapter(CentralText.class, (new CentralTextDeserializer()))
                .registerTypeAdapter(ImageBubble.class, (new ImageBubbleSerializer()))
                .registerTypeAdapter(ImageBubble.class, (new ImageBubbleDeserializer()))
                .registerTypeAdapter(TextBubble.class, (new TextBubbleDeserializer()))
                .registerTypeAdapter(TextBubble.class, (new TextBubbleSerializer()))
                .registerTypeAdapter(OverlayAction.class, (new OverlayActionSerializer()))
                .registerTypeAdapter(Text.class, (new TextSerializer()))
                .registerTypeAdapter(Scene.Introduction.class, (new SceneIntroductionDeserializer()))
                .registerTypeAdapter(Scene.Transition.class, (new SceneTransitionDeserializer()))
                .registerTypeAdapter(Story.class, (new StorySerializer()))
                .registerTypeAdapter(Story.class, (new StoryDeserializer()))
                .registerTypeAdapter(EndingTextBubble.class, (new EndingTextBubbleSerializer()))
                .registerTypeAdapter(Episode.class, (new EpisodeSerializer()))
                .registerTypeAdapter(Episode.class, (new EpisodeDeserializer()))
                .registerTypeAdapter(StoryInfo.class, new StoryInfoDeserializer())
                .registerTypeAdapter(StoryEpisode.class, new StoryEpisodeDeserializer())
                .registerTypeAdapter(LandingInfo.class, new LandingInfoDeserializer())
                .registerTypeAdapter(StoryMediaItemList.class, new StoryMediaItemListDeserializer())
                .registerTypeAdapter(StoryMediaItem.class, new StoryMediaDeserializer())
                .registerTypeAdapter(MediaSealItem.class, new StoryMediaSealItemDeserializer())
                .registerTypeAdapter(SizableMedia.class, new StoryMediaSealItemSizableMediaDeserializer())
                .registerTypeAdapter(SizableMedia.class, new StoryMediaSealItemSizableMediaSerializer())
                .registerTypeAdapter(NonSizableMedia.class, new StoryMediaSealItemNonSizableMediaSerializer())
                .registerTypeAdapter(NonSizableMedia.class, new StoryMediaSealItemNonSizableMediaDeserializer())
                .registerTypeAdapter(FileInfo.class, new StoryMediaSealItemFileInfoSerializer())
                .registerTypeAdapter(StorySceneMediaSealItemList.class, new StorySceneMediaSealItemListDeserializer())
                .registerTypeAdapter(StorySceneMediaSealItem.class, new StorySceneMediaSealItemDeserializer())
                .registerTypeAdapter(SingleSizeMedia.class, new StorySceneMediaSealItemSingleSizeDeserializer())
                .registerTypeAdapter(MultiSizeMedia.class, new StorySceneMediaSealItemMultiSizeDeserializer())
                .registerTypeAdapter(MultiSizeMedia.class, new StorySceneMediaSealItemMultiSizeSerializer())
                .create();

        return gson;
    }

    /**
     * Returns the parsed object, or null when parsing throws. Gson also returns null without
     * throwing when json is null or empty, so a null result doesn't tell the caller which case
     * happened.
     */
    public static final <T> T fromJsonClass(Gson gson, String json, Class<T> classOfT) {
        // Stays null unless fromJson returns normally.
        T model = null;
        try {
            // The catch below takes every exception, including syntax errors in the text and
            // anything thrown by the custom adapters registered in createGson.
            model = gson.fromJson(json, classOfT);
        } catch (Exception e) {
            // Crashlytics.log only adds a line to the breadcrumb log sent with a later crash or
            // non-fatal report; no report is raised here. getSimpleName gives just the class name,
            // e.g. Story for Story.class.
            Crashlytics.log("Class: " + classOfT.getSimpleName() + ", Json parse exception for raw string: " + json);
            // A new logger is created on each failure; the message holds the exception's toString
            // and the full raw string, not a stack trace.
            Logger.Companion.create("Gson").error(e + ": error when parsing json string: " + json);
        }

        return model;
    }

    /**
     * Variant of fromJsonClass taking a Type, for generic targets such as a list type built with
     * TypeToken. T is inferred by the caller and not checked here, so a Type that doesn't match it
     * throws ClassCastException at the call site, outside this try.
     */
    public static final <T> T fromJsonType(Gson gson, String json, Type classOfT) {
        T model = null;
        try {
            // Same catch-all handling as fromJsonClass: malformed text or an adapter failure
            // leaves model null.
            model = gson.fromJson(json, classOfT);
        } catch (Exception e) {
            // Type.toString is logged here, e.g. "class ...Story" for a plain class, or the full
            // generic signature for a parameterized type.
            Crashlytics.log("Class: " + classOfT + ", Json parse exception for raw string: " + json);
            Logger.Companion.create("Gson").error(e + ": error when parsing json string: " + json);
        }

        // Also null for null or empty input, as in fromJsonClass.
        return model;
    }
}
