/*
 * Listens to back-stack changes and acts only once: when the fragment in llSettingContainer is a
 * ProfileSettingFragment, it posts the session-expiry banner to the main looper and unregisters
 * itself. ProfileSettingActivity creates it on a session-expired logout, just before popping back
 * to the list. The host activity and fragment manager it holds come from that activity.
 */
package com.torvedor.enterprise.android.tbc.setting.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.torvedor.enterprise.android.tbc.base.contract.ViewContract;
import com.torvedor.enterprise.android.tbc.event.reader.ReaderLogoutEvent;
import com.torvedor.enterprise.android.tbc.setting.fragment.ProfileSettingFragment;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class SessionExpiryListener implements FragmentManager.OnBackStackChangedListener {
    final FragmentManager fragmentManager;
    final ProfileSettingActivity activity;
    final ReaderLogoutEvent event;
    
    SessionExpiryListener(FragmentManager fragmentManager,
        ProfileSettingActivity activity, ReaderLogoutEvent event) {
      this.fragmentManager = fragmentManager;
      this.activity = activity;
      this.event = event;
    }
    
    @Override
    public void onBackStackChanged() {
      // Reads whichever fragment sits in the container after the change, so intermediate pops that
      // leave another screen on top are ignored.
      Object fragment = fragmentManager.findFragmentById(R.id.llSettingContainer);
      // Once the settings list is on top again, show the expiry message and stop listening
      if (fragment instanceof ProfileSettingFragment) {
        // The banner is not shown inside the callback but posted to the main thread 1000 ms later,
        // with the title text taken from the activity's resources.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public final void run() {
            String str = activity.getString(R.string.error_common_session_expiry_title);
            Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.error…mon_session_expiry_title)");
            activity.showDefaultBanner(str);
          }
        }, 1000L);
        // Removing the listener here means each logout event shows the banner at most once, even
        // if the list comes back to the top later.
        fragmentManager.removeOnBackStackChangedListener(this);
      }
    }
  }
