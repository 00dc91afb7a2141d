/*
 * Describes what a comment supplies for display, with position and authorship judged against the
 * current user's id, plus a comparison between two comments.
 */
package com.torvedor.enterprise.android.tbc.models.comment;

import com.torvedor.enterprise.android.tbc.models.chat.Position;

public interface ICommentContract {

    String getProfileAvatar();

    String getUsername();

    String getBubbleColor();

    String getContent();

    Position getPosition(String myUserId);

    boolean getIsAuthor(String myUserId);

    boolean isEqual(ICommentContract that);
}
