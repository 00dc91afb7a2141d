/*
 * Drives the whole app start in one Robolectric test and prints what each screen shows instead of
 * asserting it. After the key store and HTTP setup, it starts a local StubServer and builds
 * SplashScreenActivity. It waits for the onboarding answers, clicks the first one, builds
 * MainActivity from the started intent and visits three tabs in turn. It then copies the server
 * data folder to a temporary folder and raises minForceUpdateVersion in the copy's seed. It clears
 * ConfigUpdater's update state and starts a second server, which leads the splash to the update
 * screen. runUntil waits, and texts with show collect and print a screen's text.
 */
package com.torvedor.enterprise.android.tbc;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.splashscreen.activity.AppUpdateActivity;
import com.torvedor.enterprise.android.tbc.splashscreen.activity.SplashScreenActivity;
import com.torvedor.enterprise.android.tbc.splashscreen.update.ConfigUpdater;
import com.torvedor.enterprise.android.tbc.stubserver.StubServer;
import com.torvedor.enterprise.android.tbc.utils.ui.bottomTabbar.AnimBottomTabbar;
import com.tbcstory.app.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the replacement server, then the launcher under Robolectric, followed to
 * MainActivity and through its three tabs, printing what each screen shows; then a config whose
 * minimum version is above the installed one, which opens the forced update screen.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Checks the condition before driving the looper, so a condition already true returns at once.
     * Each round moves the looper clock on by 100 ms, so delayed posts run as well. With a timeout
     * of 0 and a true condition, as in the tab loop, it returns without idling.
     */
    private static void runUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            // The clock is checked only after a false condition, so a timeout can throw only after
            // at least one failed check.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static void texts(View view, List<String> out) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank text is left out, and other text is trimmed; for example, " Home " is
            // collected as Home.
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        // Children are visited in index order, so the texts come out depth first, in the order of
        // the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void show(String screen, View root) {
        List<String> out = new ArrayList<>();
        if (root != null) {
            texts(root, out);
        }
        // Texts A and B print as "[screen] A | B", while a null root or no text prints "(no
        // text)".
        System.out.println("[" + screen + "] " + (out.isEmpty() ? "(no text)" : String.join(" | ", out)));
    }

    @Test
    public void start() throws Exception {
        // Robolectric has no AndroidKeyStore or device id, its HTTP stack refuses PATCH and it creates
        // no content provider from the manifest: the stand-ins, a fixed id and the Facebook SDK's
        // provider (which initialises the SDK on a device) take their place.
        keystore.standin.AndroidKeyStoreStandIn.install();
        http.standin.PatchOverPost.install(org.robolectric.RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, "com.tbcstory.app.android.FacebookInitProvider");
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        StubServer server = StubServer.start(0);
        System.setProperty("tbc.api.base", server.baseUrl());
        System.out.println("replacement server: " + server.baseUrl());
        try {
            // setup takes the activity through create, start and resume, so the loading fragment's
            // view exists for the first print.
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            show("SplashScreenActivity - loading", splash.findViewById(R.id.flSplashContainer));
            RecyclerView[] answers = new RecyclerView[1];
            // The question counts as shown once the answer list has at least one laid-out child.
            // The wait allows up to 30000 ms, which includes the config fetch.
            runUntil(() -> {
                answers[0] = splash.findViewById(R.id.rvSplashQNA);
                return answers[0] != null && answers[0].getChildCount() > 0;
            }, 30000);
            show("SplashScreenActivity - onboarding question", splash.findViewById(R.id.flSplashContainer));
            // Clicks the first answer row. The wait below then takes whatever activity the splash
            // starts next.
            answers[0].getChildAt(0).performClick();
            Intent[] next = new Intent[1];
            runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 30000);
            // Prints the class started next and the keys of the extras the splash put into its
            // intent.
            System.out.println("splash -> " + next[0].getComponent().getShortClassName() + " extras " + new ArrayList<>(next[0].getExtras().keySet()));

            // Robolectric records started activities without launching them, so MainActivity is
            // built from that intent by hand.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            AnimBottomTabbar tabbar = main.findViewById(R.id.vAnimBottomTabbar);
            // mainLanding is the tab shown at start, so only the other two tabs are switched to
            // through the tab bar's listener.
            for (String tab : new String[]{"mainLanding", "search", "readingList"}) {
                if (!"mainLanding".equals(tab)) {
                    tabbar.getOnIndicatorItemClickListener().onItemClick(tab);
                }
                // With a timeout of 0 and a true condition this returns at once; the loop below
                // does the waiting, in 20 steps of 100 ms of looper time.
                runUntil(() -> true, 0);
                for (int i = 0; i < 20; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
                // The shown tab is the fragment in flMainContainer; when there is none, show
                // prints "(no text)".
                Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.flMainContainer);
                show("MainActivity - tab " + tab + " (" + (shown == null ? "none" : shown.getClass().getSimpleName()) + ")",
                        shown == null ? null : shown.getView());
            }
        } finally {
            // The first server stops before the second starts, even if the walk through the app
            // failed.
            server.stop();
        }

        // A config that asks for a version above the installed one.
        Path data = Files.createTempDirectory("tbc-forced");
        Path from = Paths.get("stubs/server/data");
        // Files.walk yields the start folder first and each folder before its contents, so every
        // folder exists before a file is copied into it. try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Relativizing against the source and resolving on the temporary folder keeps the
                // same layout below the copy.
                Path to = data.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        Path seed = data.resolve("seed.json");
        // Both spellings of the key are replaced, with and without a space after the colon. A seed
        // in neither form is written back unchanged.
        Files.write(seed, new String(Files.readAllBytes(seed), "UTF-8")
                .replace("\"minForceUpdateVersion\": \"0.0.0\"", "\"minForceUpdateVersion\": \"9.0.0\"")
                .replace("\"minForceUpdateVersion\":\"0.0.0\"", "\"minForceUpdateVersion\":\"9.0.0\"").getBytes("UTF-8"));
        // Set before the second server starts and cleared in the finally block below.
        System.setProperty("tbc.server.data", data.toString());
        // Clears the update state left in ConfigUpdater by the first run before the second splash
        // fetches the config.
        ConfigUpdater.setUpdateState(ConfigUpdater.instance, null);
        StubServer forced = StubServer.start(0);
        System.setProperty("tbc.api.base", forced.baseUrl());
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            Intent[] next = new Intent[1];
            runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 30000);
            System.out.println("splash (minimum 9.0.0) -> " + next[0].getComponent().getShortClassName());
            // If the splash started something other than AppUpdateActivity, only that activity's
            // short class name is printed above.
            if (AppUpdateActivity.class.getName().equals(next[0].getComponent().getClassName())) {
                AppUpdateActivity update = Robolectric.buildActivity(AppUpdateActivity.class, next[0]).setup().get();
                show("AppUpdateActivity", update.getWindow().getDecorView());
                // Reports whether the later button is visible on the forced-update screen.
                System.out.println("later button shown: " + (update.findViewById(R.id.btnUpdateLater).getVisibility() == View.VISIBLE));
            }
        } finally {
            forced.stop();
            System.clearProperty("tbc.server.data");
            System.clearProperty("tbc.api.base");
        }
    }
}
