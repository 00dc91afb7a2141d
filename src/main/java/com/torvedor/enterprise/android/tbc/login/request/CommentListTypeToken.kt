/*
 * Captures the CommentAPIData type for Gson parsing in TypedResponseListener.
 */
package com.torvedor.enterprise.android.tbc.login.request

import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData

internal class CommentListTypeToken : TypeToken<CommentAPIData>()
