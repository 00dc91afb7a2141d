package com.torvedor.enterprise.android.tbc.comment.subcomment

import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData

/**
 *  Provide TypeToken for Gson decode
 */
internal class CommentAPIDataType : TypeToken<CommentAPIData>()
