/*
 * Gson type token targeting Any, used by JsonResponseListener for untyped parsing.
 */
package com.torvedor.enterprise.android.tbc.login.request

import com.google.gson.reflect.TypeToken

internal class ObjectTypeToken : TypeToken<Any>()
