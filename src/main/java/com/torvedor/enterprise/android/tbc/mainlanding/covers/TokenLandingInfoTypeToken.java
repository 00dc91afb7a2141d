/*
 * Captures LandingInfo as a full generic type for Gson when parsing responses to resent landing
 * requests.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.models.landing.LandingInfo;

public final class TokenLandingInfoTypeToken extends TypeToken<LandingInfo> {
}
