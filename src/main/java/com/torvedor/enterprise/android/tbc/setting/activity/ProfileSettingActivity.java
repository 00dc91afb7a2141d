/*
 * Hosts the settings screens and decides how back navigation and reader logout move through them.
 * The first create commits the settings list under the back-stack name "javaClass", and
 * sub-screens are stacked above it. Back presses pop sub-screens until only that entry is left,
 * then finish the activity. A reader logout event pops back to that entry. If the session expired,
 * a SessionExpiryListener is registered first so a banner appears once the list is on top again.
 */
package com.torvedor.enterprise.android.tbc.setting.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.event.reader.ReaderLogoutEvent;
import com.torvedor.enterprise.android.tbc.setting.fragment.ProfileSettingFragment;
import com.tbcstory.app.android.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Hosts the settings screens. ProfileSettingFragment is placed in llSettingContainer on the first
 * create, and the other screens replace it there.
 */
public final class ProfileSettingActivity extends BaseActivity {
  private View settingContainer;
  private HashMap viewCache;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    bindViews();
    // After recreation the fragment manager restores the fragments and back stack itself, so the
    // list is added only when there is no saved state; otherwise a second list entry would be
    // stacked.
    if (savedInstanceState == null) {
      showProfileSetting();
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_profile_setting;
  }

  @Override
  public void onBackPressed() {
    // The list entry counts as one. For example, list plus About gives 2, so About is popped; with
    // only the list left (1), popping it would empty the container, so the activity finishes
    // instead.
    boolean isPopBackStack = getSupportFragmentManager().getBackStackEntryCount() > 1;
    if (isPopBackStack)
      super.onBackPressed();
    else this.finish();
  }

  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReaderLogoutEvent(final ReaderLogoutEvent readerLogoutEvent) {
    Intrinsics.checkNotNullParameter(readerLogoutEvent, "readerLogoutEvent");
    final FragmentManager fragmentManager = getSupportFragmentManager();
    // The listener must be added before the pop so it sees the back-stack change that the pop
    // causes. Flag 0 pops every entry above "javaClass" but keeps that entry itself.
    if (readerLogoutEvent.isSessionExpired()) {
      fragmentManager.addOnBackStackChangedListener(new SessionExpiryListener(fragmentManager, this, readerLogoutEvent));
    }
    // Return to the settings list that was added under the "javaClass" back stack entry
    fragmentManager.popBackStack("javaClass", 0);
  }
  
  private void bindViews() {
    // checkNotNullExpressionValue throws a NullPointerException if the layout lacks
    // llSettingContainer, so a layout change fails at create rather than later.
    View view = this.findViewById(R.id.llSettingContainer);
    Intrinsics.checkNotNullExpressionValue((Object)view, "findViewById(R.id.llSettingContainer)");
    settingContainer = view;
  }

  private void showProfileSetting() {
    Fragment fragment = new ProfileSettingFragment();
    getSupportFragmentManager().beginTransaction().replace(R.id.llSettingContainer, fragment).addToBackStack("javaClass").commit();
  }
  
  @Override
  public String getScreenName() {
    // The screen name comes from the app's screen-name map, and an empty string is returned when
    // the key has no entry.
    String screenName = (String) AppConfig.getScreenNames().get(ConfigKeys.getActivityScreenNameKey());
    return screenName != null ? screenName : "";
  }

  @Override
  public View getViewById(int viewId) {
    // The cache is created on first use. A lookup that finds nothing stores null, and since get
    // then returns null, that id is looked up again on the next call.
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = (View) viewCache.get(viewId);
    if (view == null) {
      view = findViewById(viewId);
      viewCache.put(viewId, view);
    }
    return view;
  }
}
