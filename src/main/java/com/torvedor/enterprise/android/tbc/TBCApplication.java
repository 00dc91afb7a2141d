/*
 * Sets up process-wide libraries and app singletons when the application starts, and keeps a weak
 * reference to itself in a static field reached through holder. onCreate initializes Fresco and
 * Crashlytics first, then stores that reference, registers ForegroundTracker for activity and
 * component callbacks, and last adds LoginManager and NotificationSwitchSync as foreground
 * listeners, so both listen to a tracker that is already wired in.
 */
package com.torvedor.enterprise.android.tbc;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;

import com.utils.android.screen.ScreenUtils;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;
import com.torvedor.enterprise.android.tbc.common.cache.ForegroundTracker;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlObjectParser;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.setting.NotificationSwitchSync;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.lang.ref.WeakReference;

public final class TBCApplication extends Application {
    /**
     * Weak, so this static field does not by itself keep the Application object from being
     * collected.
     */
    private static WeakReference<TBCApplication> instanceRef;
    /**
     * Accessor object that reads and writes the static instanceRef field.
     */
    public static final ApplicationHolder2 holder = new ApplicationHolder2();

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize((Context) this);
        Fabric.with((Context) this, (Kit) (new Crashlytics()));
        // Stored after library setup but before tracker registration, so code reached from the
        // later steps can read it.
        holder.setInstanceRef(new WeakReference<TBCApplication>(this));
        this.registerLifecycleCallbacks();
        ScreenUtils.init((Application) this);
        XmlObjectParser.Companion.registerDefaults();
        // Counts one launch per process start, since Application.onCreate runs once per process.
        AppPreferences.instance.incrementAppLaunchCount((Context) this);
        ForegroundTracker.instance.addListener((ForegroundTracker.ForegroundListener) LoginManager.INSTANCE);
        ForegroundTracker.instance.addListener((ForegroundTracker.ForegroundListener) NotificationSwitchSync.INSTANCE);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private final void registerLifecycleCallbacks() {
        ForegroundTracker tracker = ForegroundTracker.instance;
        // One tracker instance serves as both the activity-lifecycle and the component callbacks.
        registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) tracker);
        registerComponentCallbacks((ComponentCallbacks) tracker);
    }

    public static final WeakReference getInstanceRef() {
        return instanceRef;
    }

    public static final void setInstanceRef(WeakReference reference) {
        instanceRef = reference;
    }

    public static final class ApplicationHolder2 {
        public final WeakReference<TBCApplication> getInstanceRef() {
            return TBCApplication.getInstanceRef();
        }

        public final void setInstanceRef(WeakReference<TBCApplication> reference) {
            TBCApplication.setInstanceRef(reference);
        }

        private ApplicationHolder2() {
        }
    }
}
