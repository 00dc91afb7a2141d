/*
 * Tags each landing entry as either a promotion or a story.
 */
package com.torvedor.enterprise.android.tbc.models.landing;

public enum LandingContentType {
    PROMOTION, STORY
}
