/*
 * Captures the nullable CommentAPIData type for Gson parsing in StringResponseListener.
 */
package com.torvedor.enterprise.android.tbc.login.request

import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData

internal class CommentApiDataTypeToken : TypeToken<CommentAPIData?>()
