/*
 * Gson type token whose getType yields Object, used to parse registration responses.
 */
package com.torvedor.enterprise.android.tbc.fcm;

import com.google.gson.reflect.TypeToken;

public final class MyInstanceIDListenerService$RegistrationResponseListener$1 extends TypeToken<Object> {
}
