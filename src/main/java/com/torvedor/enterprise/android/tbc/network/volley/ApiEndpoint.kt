/*
 * Names the server endpoints and maps each one to a relative path fragment through toString, so
 * using a constant in string building yields its path rather than its name. Some fragments carry
 * %s placeholders to be filled by String.format. Several constants share one fragment, such as "/"
 * (StoryList, Backon, PostComment, BookmarkStory, Config) or "reader".
 */
package com.torvedor.enterprise.android.tbc.network.volley;

enum class ApiEndpoint {
    StoryList,
    Story,
    EpisodeError,
    Episode,
    Backon,
    BackonStoryCount,
    BackonReaderList,
    BackonStoryListCheck,
    Comments,
    PostComment,
    ReportComment,
    Subcomments,
    PostSubcomment,
    ReaderLogin,
    ReaderRegister,
    ReaderSMSResend,
    ReaderSMSForgetPasswordResend,
    ReaderVerify,
    ReaderForgetPassword,
    ReaderResetPassword,
    ReaderRefreshToken,
    ReaderFacebook,
    BookmarkStory,
    BookmarkStoryDelete,
    BookmarkedStoryList,
    BookmarkedStoryListCheck,
    Config,
    UpdateReader,
    UpdatePassword,
    ReaderLogout,
    Avatar,
    GetReaderInfo,
    Landing,
    NotificationToken;

    /**
     * Replaces the default toString, which would return the constant's name. The when is used as
     * an expression over the enum, so a new constant added without a branch here fails to compile.
     */
    override fun toString(): String {
        return when (this) {
            StoryList -> "/"
            // The placeholder is the whole fragment, so formatting it with the id "42" gives just
            // "42".
            Story -> "%s"
            EpisodeError -> "episode/%s/error"
            // The placeholders are filled in argument order: String.format(Episode.toString(),
            // "7", "3") gives "7/episode/3".
            Episode -> "%s/episode/%s" // story id / episode id
            Backon -> "/"
            BackonStoryCount -> "count/story/%s"
            BackonReaderList -> "reader"
            BackonStoryListCheck -> "reader/check"
            Comments -> "list"
            PostComment -> "/"
            ReportComment -> "impeach"
            Subcomments -> "subcomments"
            PostSubcomment -> "subcomment"
            ReaderLogin -> "login"
            ReaderRegister -> "register"
            ReaderSMSResend -> "sms/resend"
            ReaderSMSForgetPasswordResend -> "sms/forgetPassword/resend"
            ReaderVerify -> "verifyReader"
            ReaderForgetPassword -> "forgetPasswordSms"
            ReaderResetPassword -> "resetPassword"
            ReaderRefreshToken -> "refreshToken"
            ReaderFacebook -> "facebook"
            BookmarkStory -> "/"
            BookmarkStoryDelete -> "delete"
            BookmarkedStoryList -> "reader"
            BookmarkedStoryListCheck -> "reader/check"
            Config -> "/"
            UpdateReader -> "updateReader"
            UpdatePassword -> "password"
            ReaderLogout -> "logout"
            Avatar -> "avatar"
            GetReaderInfo -> "getReader"
            // This is the only constant whose fragment adds no path text.
            Landing -> ""
            NotificationToken -> "token"
        }
    }
}
