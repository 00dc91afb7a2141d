/*
 * Gson deserializer that turns a JSON array of landing entries into one LandingInfo. For each
 * element, the contentType string decides how the content object is parsed: as a StoryInfo or as a
 * Promotion, each time with a new Gson from GsonModelsKt.createGson. The result is wrapped in the
 * matching LandingInfoSealedItem subtype, tagged with a LandingContentType, and appended to the
 * info's item list in array order. An unknown contentType is logged and skipped, while a
 * contentType that resolves to null aborts the whole parse with JsonParseException.
 */
package com.torvedor.enterprise.android.tbc.models.landing;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;
import com.torvedor.enterprise.android.tbc.common.utils.json.JsonMemberKt;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;

import java.lang.reflect.Type;

public final class LandingInfoDeserializer implements JsonDeserializer<LandingInfo> {
    @Override
    public LandingInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A null input has no entries to read, so it is rejected instead of producing an empty
        // LandingInfo.
        if (json == null) {
            throw new JsonParseException("jsonObject is null when parsing LandingInfo");
        }

        LandingInfo landingInfo = new LandingInfo();

        // The top-level JSON is read as an array, and each of its elements is one landing entry.
        JsonArray eArray = json.getAsJsonArray();
        if (eArray == null) {
            throw new JsonParseException("jsonObject is null when parsing LandingInfo");
        }

        for (JsonElement element : eArray) {
            // Elements that are Java null, or whose object form is null, are skipped without
            // failing the parse.
            JsonObject jsonObject = element != null ? element.getAsJsonObject() : null;
            if (jsonObject == null) {
                continue;
            }

            // A missing contentType fails the entire array, which also discards entries parsed
            // before it; a missing content only drops that one entry.
            JsonElement contentTypeJson = JsonMemberKt.getMember(jsonObject, "contentType");
            if (contentTypeJson == null) {
                throw new JsonParseException("contentType is null when parsing contentType");
            }
            String contentType = contentTypeJson.getAsString();
            if (contentType == null) {
                throw new JsonParseException("contentType is null when parsing contentType");
            }
            // Without a "content" member, String.valueOf yields "null", which Gson parses to a
            // null item; such elements are skipped.
            JsonElement contentJson = JsonMemberKt.getMember(jsonObject, "content");
            JsonObject contentObject = contentJson != null ? contentJson.getAsJsonObject() : null;
            // Matching is exact and case-sensitive against the enum names, so for example "story"
            // reaches the default branch and the entry is dropped.
            switch (contentType) {
                case "STORY":
                    // The content is parsed from its string form by a fresh Gson rather than
                    // through the passed context, so which adapters apply depends on createGson.
                    final StoryInfo storyItem =
                            GsonModelsKt.createGson().fromJson(String.valueOf(contentObject), StoryInfo.class);
                    // A null parse result leaves the item list unchanged and moves on to the next
                    // element.
                    if (storyItem == null) {
                        break;
                    }
                    LandingInfo.LandingInfoSealedItem.LandingStory landingStory =
                            new LandingInfo.LandingInfoSealedItem.LandingStory(storyItem);
                    // The tag is set to match the branch taken, so an item's contentType always
                    // agrees with its wrapper subtype.
                    landingStory.setContentType(LandingContentType.STORY);
                    landingInfo.getLandingItemList().add(landingStory);
                    break;
                case "PROMOTION":
                    final Promotion promotionItem =
                            GsonModelsKt.createGson().fromJson(String.valueOf(contentObject), Promotion.class);
                    if (promotionItem == null) {
                        break;
                    }
                    LandingInfo.LandingInfoSealedItem.LandingPromotion landingPromotion =
                            new LandingInfo.LandingInfoSealedItem.LandingPromotion(promotionItem);
                    landingPromotion.setContentType(LandingContentType.PROMOTION);
                    landingInfo.getLandingItemList().add(landingPromotion);
                    break;
                default:
                    // The log line does not include the unmatched value; the loop then continues
                    // with the next element.
                    Logger.Companion.create("LandingInfo").error("Content Type not match");
            }
        }

        // An empty array, or one whose entries are all skipped, yields a LandingInfo with an empty
        // item list.
        return landingInfo;
    }
}
