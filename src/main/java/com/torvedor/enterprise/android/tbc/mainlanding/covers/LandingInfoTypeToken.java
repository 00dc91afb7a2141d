/*
 * Captures LandingInfo as a full generic type so Gson can parse the landing response into it.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.models.landing.LandingInfo;

public final class LandingInfoTypeToken extends TypeToken<LandingInfo> {
}
