/*
 * Names the three kinds of action a sub-comment item can carry.
 */
package com.torvedor.enterprise.android.tbc.models.comment;

public enum SubCommentAction {
    LeaveComment,
    ViewMoreComment,
    DeepLink;
}
