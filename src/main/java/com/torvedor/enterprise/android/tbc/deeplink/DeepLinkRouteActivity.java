/*
 * Decides where an incoming deep link goes. When the user is logged in and the app is in the
 * foreground, the DeepLinkData comes from the extras or, failing that, from parsing the intent's
 * data string. routeDeepLink then sends each link type to the DeepLinkRouter. A subcomment type
 * goes through SubCommentCallback and forwardSubComment into openSubComment, which loads the sub
 * comments over the network before routing the primary comment. Logged-out or background launches
 * pass the intent URI straight to openStory. The activity finishes when there is no data, the
 * string cannot be parsed, an id is missing, the type is unknown, the load fails or no primary
 * comment comes back.
 */
package com.torvedor.enterprise.android.tbc.deeplink;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.base.contract.ViewContract;
import com.torvedor.enterprise.android.tbc.comment.LoadingDisplayCallback;
import com.torvedor.enterprise.android.tbc.comment.SubCommentLoader;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.common.utils.ForegroundChecker;
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.deeplink.model.DeepLinkData;
import com.torvedor.enterprise.android.tbc.deeplink.parser.DeepLinkParser;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.models.comment.SubCommentAPIData;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.tbcstory.app.android.R;

import java.util.HashMap;

/** Deep link activity routing a deep link by its types */

public final class DeepLinkRouteActivity extends BaseActivity {
    /**
     * Lazily created map from boxed view id to the View found for it, filled by getViewById.
     */
    private HashMap viewCache;
    /**
     * A single router per activity. The static getRouter exposes it to the anonymous network
     * callback in openSubComment.
     */
    private final DeepLinkRouter linkRouter = new DeepLinkRouter();

    /**
     * Static accessor used by the response handler in openSubComment to reach the private router
     * field.
     */
    public static final DeepLinkRouter getRouter(DeepLinkRouteActivity activity) {
        return activity.linkRouter;
    }

    /**
     * Static bridge that lets SubCommentCallback, a separate class in this package, call the
     * private openSubComment.
     */
    public static final void forwardSubComment(DeepLinkRouteActivity activity, String storyUuid, String storyName, String parentCommentUuid) {
        activity.openSubComment(storyUuid, storyName, parentCommentUuid);
    }

    @Override
    public String getScreenName() {
        return "";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_deeplink;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleDeepLink();
    }

    private void handleDeepLink() {
        boolean isLoggedIn = LoginManager.INSTANCE.isLoggedIn((Context) this);
        // Because of the short-circuit, ForegroundChecker is consulted only for logged-in users; a
        // logged-out user gets false here without the check.
        boolean isInForeground = isLoggedIn && ForegroundChecker.Companion.isAppInForeground((Context) this);
        Object deepLinkData;

        //Two possibilities based on the Login/logout & foreground status
        if (isLoggedIn && isInForeground) {
            //the status for this bundle is Login
            Bundle extras = getIntent().getExtras();
            // A missing extras bundle or an absent key gives null, and a value of another type is
            // discarded by the check that follows.
            deepLinkData = extras != null ? extras.getSerializable(BundleKeys.getDeepLinkInfoKey()) : null;
            if(deepLinkData instanceof DeepLinkData) {
                deepLinkData = (DeepLinkData) deepLinkData;
            } else {
                deepLinkData = null;
            }

            //send logged deep link data
            if(deepLinkData != null) {
                routeDeepLink((DeepLinkData) deepLinkData);
            }

            //if not, send data from URI
            else {
                // Fallback when no DeepLinkData was passed: the raw URI string is parsed, and a
                // null string or a failed parse ends the activity.
                String dataString = getIntent().getDataString();
                if(dataString != null) {
                    DeepLinkData data = DeepLinkParser.parse(dataString);
                    if(data != null) {
                        routeDeepLink(data);
                    }
                    else {
                        finish();
                    }
                }
                else {
                    finish();
                }
            }
        } else {
            //not logged in or not in foreground
            linkRouter.openStory(this, getIntent().getData());
        }
    }

    /**
     * Every type the link carries is handled in order, so one link can trigger several routes. A
     * default case finishes the activity, but the loop still goes on to later types.
     */
    private final void routeDeepLink(DeepLinkData deepLinkData) {
            for (DeepLinkData.DeepLinkType deepLinkType : deepLinkData.getTypes()) {
                switch (deepLinkType) {
                    case subcomment:
                        DeepLinkData params = deepLinkData;
                        // Values are read from the params map by key; a missing key yields null,
                        // which the null checks below handle.
                        String storyUuid = (String) params.getParams().get("storyId");
                        String parentCommentUuid = (String) params.getParams().get("parentCommentId");
                        String commentUuid = (String) params.getParams().get("commentId");
                        String storyTitle = (String) params.getParams().get("storyName");
                        // The callback runs only when both ids are non-null. storyTitle may be
                        // null because the callback replaces it with an empty string.
                        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(storyUuid, parentCommentUuid, new SubCommentCallback( storyTitle, this, deepLinkData));
                        // Matches the invoker's condition: when either id is missing nothing was
                        // opened, so the activity ends.
                        if (storyUuid == null || parentCommentUuid == null) {
                            finish();
                        }
                        break;

                        //deeplink for going to story activity
                        case story: {
                            // Story and search links reuse the intent's URI rather than the parsed
                            // params.
                            linkRouter.openStory(this, this.getIntent().getData());
                            break;
                        }

                        //deeplink for going to search activity
                        case search: {
                            linkRouter.openSearch(this, this.getIntent().getData());
                            break;
                        }

                        //deeplink for going to sticker
                        case sticker: {
                            // A sticker link needs no URI or params.
                            linkRouter.openSticker(this);
                            break;
                        }

                        //otherwise finish
                        default: {
                            // An unrecognised type ends the activity; as the last case it needs no
                            // break.
                            finish();
                        }
                }
            }

    }

    /**
     * Loads the sub comments under parentCommentUuid, showing progress meanwhile, and hands the
     * result to the router's routeSubComment. Any failure or an empty primary comment finishes the
     * activity.
     */
    private final void openSubComment(String storyUuid, String storyName, String parentCommentUuid) {
            SubCommentLoader subCommentLoader = new SubCommentLoader();
            // Final copies so the anonymous response callback below can capture the story id and
            // name.
            final String mstoryUuid = storyUuid;
            final String mstoryName = storyName;

            subCommentLoader.loadSubComments((Context) this, new LoadingDisplayCallback() {
                // showLoading and hideLoading drive the activity's own progress indicator for the
                // duration of the load; showProgress is passed an empty message.
                public void showLoading() {
                    // shows loading with the default argument
                    ((ViewContract) DeepLinkRouteActivity.this).showProgress("");
                }

                public void hideLoading() {
                    hideProgress();
                }
            }, parentCommentUuid, new VolleyNetworkUtil.Callback() {
                // Session expiry is handled like any other failure, which here means closing the
                // activity.
                public void onSessionExpired(NetworkError2 networkError) {
                    // Session expiry is passed to the callback's own onFail.
                    this.onFail(networkError);
                }

                public void onRespond(Object object) {
                    // The cast assumes the loader delivers a SubCommentAPIData for this request.
                    handleResponse((SubCommentAPIData) object);
                }

                public void handleResponse(SubCommentAPIData response) {
                    // A response without a primary comment cannot be routed, so the activity
                    // finishes.
                    if (response.getPrimaryComment() != null) {
                        // The router receives both the primary comment and the whole response,
                        // together with the captured story id and name.
                        getRouter(DeepLinkRouteActivity.this).routeSubComment( (BaseActivity) DeepLinkRouteActivity.this, mstoryUuid, mstoryName, response.getPrimaryComment(), response);
                    } else {
                        finish();
                    }
                }


                public void onFail(NetworkError2 networkError) {
                    finish();
                }
            });

    }

    @Override
    public View getViewById(int i) {
        // Null lookups are stored as well, but get then returns null, so they are retried on the
        // next call.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

}
