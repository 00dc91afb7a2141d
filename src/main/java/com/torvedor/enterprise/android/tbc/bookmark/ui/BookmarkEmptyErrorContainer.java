/*
 * Empty and error view for the bookmark list that adds a single button to the common container.
 * bindViews locates that button, and inflateLayout later sets the message and the button text from
 * whether a login is cached. The same button therefore serves as the empty-state action for
 * members and as the login prompt for guests.
 */
package com.torvedor.enterprise.android.tbc.bookmark.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCRoundCornerButton;
import com.torvedor.enterprise.android.tbc.common.utils.ui.CommonEmptyErrorContainer;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.tbcstory.app.android.R;

public final class BookmarkEmptyErrorContainer extends CommonEmptyErrorContainer {

    @Override
    public int getLayoutRes() {
        return R.layout.view_bookmark_empty_error;
    }

    /**
     * Stays null until bindViews runs, and stays null if the layout has no btnLogin view.
     */
    public TBCRoundCornerButton btnLogin;

    @Override
    public void bindViews() {
        // The super call comes first, so the common views are bound before the bookmark button is
        // looked up.
        super.bindViews();
        btnLogin = findViewById(R.id.btnLogin);
    }

    public final TBCRoundCornerButton getBtnLogin() {
        return btnLogin;
    }

    public final void setBtnLogin(TBCRoundCornerButton btnLogin) {
        this.btnLogin = btnLogin;
    }

    // Shows the empty-state message and button text for members or guests.
    public final void inflateLayout() {
        // Only the text changes between the two branches; click handling is set elsewhere. Because
        // btnLogin is dereferenced here, bindViews must already have found the button, or this
        // throws.
        if (LoginManager.INSTANCE.hasCachedLogin(getContext())) {
            setEmptyMessage(getContext().getString(R.string.common_empty_state_title));
            btnLogin.setText(getContext().getString(R.string.bookmark_placeholder_empty_btn));
        } else {
            setEmptyMessage(getContext().getString(R.string.bookmark_placeholder_non_member));
            btnLogin.setText(getContext().getString(R.string.login_btn_login));
        }
    }

    public BookmarkEmptyErrorContainer(Context context) {
        this(context, null, 0);
    }

    public BookmarkEmptyErrorContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookmarkEmptyErrorContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
