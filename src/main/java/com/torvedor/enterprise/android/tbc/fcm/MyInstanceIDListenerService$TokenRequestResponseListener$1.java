/*
 * Gson type token whose getType yields Object, used to parse responses to the token resend.
 */
package com.torvedor.enterprise.android.tbc.fcm;

import com.google.gson.reflect.TypeToken;

public final class MyInstanceIDListenerService$TokenRequestResponseListener$1 extends TypeToken<Object> {
}
