/*
 * Captures the SubCommentAPIData type for Gson when TokenResponseListener parses the response to a
 * resend.
 */
package com.torvedor.enterprise.android.tbc.comment;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAPIData;

public final class TokenSubCommentTypeToken extends TypeToken<SubCommentAPIData> {
}
