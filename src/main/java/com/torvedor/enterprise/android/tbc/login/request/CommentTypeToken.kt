/*
 * Gson type token that makes fromJson produce CommentAPIData objects.
 */
package com.torvedor.enterprise.android.tbc.login.request

import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData

internal class CommentTypeToken : TypeToken<CommentAPIData>()
