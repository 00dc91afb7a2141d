/*
 * Follows a reply-thread link the way the app hands it on, from MainActivity to
 * DeepLinkRouteActivity to DeepLinkActivity. Robolectric records started activities instead of
 * launching them, so each next intent is taken from the previous activity's shadow and built by
 * hand. The first test checks the SubCommentFragment's CommentAdapter2 contents and then posts a
 * reply. The second checks that a link without its ids makes the router finish without starting
 * anything. Both tests log in first against the stub server that StubServerRule provides.
 */
package com.torvedor.enterprise.android.tbc.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.MainActivity;
import com.torvedor.enterprise.android.tbc.StubServerRule;
import com.torvedor.enterprise.android.tbc.comment.adapter.CommentAdapter2;
import com.torvedor.enterprise.android.tbc.comment.subcomment.SubCommentFragment;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.models.ProfileInfo;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torvedor.enterprise.android.tbc.MainLooper.waitFor;

/**
 * A reply-thread link handed to MainActivity goes through DeepLinkRouteActivity to
 * DeepLinkActivity, which shows the comment with its replies; a reply posted there shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SubCommentLinkTest {

    /**
     * Robolectric's application context, used for the login and for building the launcher intent.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Gives each test a running stub server to log in and post against.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    /**
     * Polls until the activity has recorded a started intent. The one-element array lets the
     * lambda store the intent, since a lambda may capture only effectively final locals.
     * getNextStartedActivity removes the intent it returns, so each call yields the next one.
     */
    private static Intent next(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        waitFor("next activity", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The callbacks are left empty; the login counts as done only once isLoggedIn turns true.
     */
    private void login() throws Exception {
        LoginManager.INSTANCE.loginWithPhone(context, "91234567", "demo-pass", "852",
                new VolleyNetworkUtil.Callback<ProfileInfo.ReaderInfo>() {
                    @Override
                    public void onRespond(ProfileInfo.ReaderInfo response) {
                    }

                    @Override
                    public void onFail(NetworkError2 error) {
                    }

                    @Override
                    public void onSessionExpired(NetworkError2 error) {
                    }
                });
        waitFor("login", () -> LoginManager.INSTANCE.isLoggedIn(context));
    }

    @Test
    public void subcommentLinkOpensItsThreadAndAReplyShows() throws Exception {
        login();

        // The launcher wraps the link string into an intent for MainActivity, which passes it on
        // instead of opening the thread itself.
        Intent link = MainActivity.launcher.createIntent(context,
                "tbcstory://subcomment?storyId=story-midnight&parentCommentId=comment-1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Intent route = next(main);
        assertEquals(DeepLinkRouteActivity.class.getName(), route.getComponent().getClassName());
        // Built from the recorded intent; the router in turn records the intent for the thread
        // screen.
        DeepLinkRouteActivity router = Robolectric.buildActivity(DeepLinkRouteActivity.class, route).setup().get();
        Intent thread = next(router);
        assertEquals(DeepLinkActivity.class.getName(), thread.getComponent().getClassName());

        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class, thread).setup().get();
        // The idle runs the work that setup posted, so the fragment is in the container and its
        // first answer is shown before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        SubCommentFragment fragment = (SubCommentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        CommentAdapter2 adapter = (CommentAdapter2) fragment.getRvComment().getAdapter();
        // the reply, then the comment replied to
        assertEquals(2, adapter.getItemCount());
        assertEquals("Thank you, more soon.", adapter.getCommentAt(0).getContent());

        // The input is tapped before text is typed and publish is pressed, as a reader would do
        // it.
        fragment.getEtInput().performClick();
        fragment.getEtInput().setText("See you in the next episode");
        fragment.getTvPublish().performClick();
        // Once nothing is pending there are three items, with the new reply at position 0 ahead of
        // the earlier reply.
        waitFor("posted reply", () -> adapter.getPendingCount() == 0 && adapter.getItemCount() == 3
                && "See you in the next episode".equals(adapter.getCommentAt(0).getContent()));
    }

    /** A reply-thread link naming neither the story nor the comment closes the router rather than leaving it blank. */
    @Test
    public void subcommentLinkWithoutItsIdsClosesTheRouter() throws Exception {
        login();

        // The same screen with no query at all, so neither storyId nor parentCommentId is present.
        Intent link = MainActivity.launcher.createIntent(context, "tbcstory://subcomment");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Intent route = next(main);
        assertEquals(DeepLinkRouteActivity.class.getName(), route.getComponent().getClassName());
        DeepLinkRouteActivity router = Robolectric.buildActivity(DeepLinkRouteActivity.class, route).setup().get();
        // The idle lets the router's posted work run before checking that it is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the router is still open", router.isFinishing());
        // Null here means the router started nothing before closing.
        assertNull(shadowOf(router).getNextStartedActivity());
    }
}
