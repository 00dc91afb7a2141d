/*
 * Runs the splash activity against a StubServer on a first start and follows it to the handoff to
 * MainActivity. startServer and stopServer point tbc.api.base at the server and clear
 * ConfigUpdater's shared update state, so no earlier decision affects this start. runUntil
 * advances the Robolectric main looper clock in 100 ms steps with short real sleeps between them,
 * letting both animations and background server answers progress. The test waits for the answer
 * list to fill, taps the first answer, then waits for the next started activity and checks its
 * extras.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.torvedor.enterprise.android.tbc.MainActivity;
import com.torvedor.enterprise.android.tbc.splashscreen.model.QNAAnswer;
import com.torvedor.enterprise.android.tbc.splashscreen.update.ConfigUpdater;
import com.torvedor.enterprise.android.tbc.stubserver.StubServer;
import com.tbcstory.app.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a first start the splash fetches the config from the server, asks the onboarding
 * question, and hands the chosen answer on to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("tbc.api.base", server.baseUrl());
        // Resets the singleton's state so the splash fetches the config and decides afresh.
        ConfigUpdater.setUpdateState(ConfigUpdater.instance, null);
    }

    @After
    public void stopServer() {
        System.clearProperty("tbc.api.base");
        ConfigUpdater.setUpdateState(ConfigUpdater.instance, null);
        server.stop();
    }

    /** Lets animations, posted work and server answers run until the condition holds. */
    static void runUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // A wall-clock deadline, so a condition that never holds fails with "timed out" instead of
        // hanging the run.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the looper's clock forward as well as running due tasks, so delayed
            // and animated work advances; the short sleep gives network threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void firstStartAsksAndPassesTheAnswerOn() throws Exception {
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // One-element arrays let the lambdas hand values back out, since captured locals must be
        // effectively final.
        final RecyclerView[] answers = new RecyclerView[1];
        runUntil(() -> {
            answers[0] = splash.findViewById(R.id.rvSplashQNA);
            // Ready once the list exists and has at least one answer row laid out.
            return answers[0] != null && answers[0].getChildCount() > 0;
        }, 20000);

        // Taps the first answer; the assertion below expects its key to be "scary".
        answers[0].getChildAt(0).performClick();
        final ShadowActivity shadow = shadowOf(splash);
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so the assignment
        // inside the condition keeps the intent that ended the wait.
        runUntil(() -> (next[0] = shadow.getNextStartedActivity()) != null, 20000);

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        QNAAnswer answer = (QNAAnswer) next[0].getSerializableExtra("KEY_ONBOARDING_ANSWER");
        assertNotNull(answer);
        assertEquals("scary", answer.getAnswerKey());
        assertNotNull(next[0].getSerializableExtra("KEY_ONBOARDING_TYPE"));
        // After handing off, the splash must be finishing.
        assertTrue(splash.isFinishing());
    }
}
