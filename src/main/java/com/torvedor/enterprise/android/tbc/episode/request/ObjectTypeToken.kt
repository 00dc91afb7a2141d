/*
 * Represents the plain Any type as a Gson TypeToken for deserialization.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import com.google.gson.reflect.TypeToken

class ObjectTypeToken : TypeToken<Any>()
