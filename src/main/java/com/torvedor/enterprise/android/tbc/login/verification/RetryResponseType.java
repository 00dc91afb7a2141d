/*
 * Gson type token for Object, used to parse the response to a resent request.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import com.google.gson.reflect.TypeToken;

public final class RetryResponseType extends TypeToken<Object> {
}
