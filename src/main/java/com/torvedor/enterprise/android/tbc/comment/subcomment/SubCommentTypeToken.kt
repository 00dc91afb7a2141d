/*
 * Gson type token for SubCommentAPIData, used by SubCommentResponseListener when parsing.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment

import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAPIData

class SubCommentTypeToken : TypeToken<SubCommentAPIData>()
