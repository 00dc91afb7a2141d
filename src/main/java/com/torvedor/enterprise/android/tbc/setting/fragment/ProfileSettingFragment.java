/*
 * Shows the settings list: a RecyclerView fed by a lazily created ProfileSettingAdapter whose item
 * taps open sub-screens in the activity's container, log out, or start the sticker activity. The
 * current reader is kept in one field, refreshed from LoginManager on resume and from reader
 * login, update and logout events. These events are received only between onViewCreated and
 * onDestroyView. updateReaderInfo passes the reader to the adapter only when it differs from the
 * last one. Profile taps open the details screen when a login is cached; otherwise they open the
 * login gate with context 1, whose result returns through onLoginResult.
 */
package com.torvedor.enterprise.android.tbc.setting.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.common.utils.ui.EdgeItemDecoration;
import com.torvedor.enterprise.android.tbc.common.utils.ui.ItemActionListener;
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCActionBarView;
import com.torvedor.enterprise.android.tbc.event.reader.ReaderLoginEvent;
import com.torvedor.enterprise.android.tbc.event.reader.ReaderLogoutEvent;
import com.torvedor.enterprise.android.tbc.event.reader.ReaderUpdatedEvent;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.login.verification.LoginGate;
import com.torvedor.enterprise.android.tbc.models.ProfileInfo;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.response.TBCBaseNetworkUtilCallback;
import com.torvedor.enterprise.android.tbc.setting.adapter.ProfileSettingAdapter;
import com.torvedor.enterprise.android.tbc.stickers.EntryActivity;
import com.tbcstory.app.android.R;

import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.LazyKt;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public final class ProfileSettingFragment extends BaseFragment
    implements LoginGate.LoginActionListener {
  public static final ProfileSettingFragment.Companion Companion = new ProfileSettingFragment.Companion((kotlin.jvm.internal.DefaultConstructorMarker) null);
  /**
   * The last reader handed to the adapter; null before the first refresh and after logout.
   */
  private ProfileInfo.ReaderInfo readerInfo;
  /**
   * Built on the first getAdapter call and reused afterwards, so listener, reader info and
   * RecyclerView all work on one adapter instance.
   */
  private final Lazy adapterLazy$delegate;
  private RecyclerView itemList;
  private HashMap viewCache;
  static final kotlin.reflect.KProperty[] propertyDelegates = (new kotlin.reflect.KProperty[] {(kotlin.reflect.KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ProfileSettingFragment.class), "adapter", "getAdapter()Lcom/torvedor/enterprise/android/tbc/setting/adapter/ProfileSettingAdapter;"))});

  public ProfileSettingFragment() {
    // Creates the adapter lazily on first access
    final class AdapterInitializer extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
      @Override
      public Object invoke() {
        return a();
      }

      public final ProfileSettingAdapter a() {
        // The adapter is given this fragment.
        return new ProfileSettingAdapter((Fragment) ProfileSettingFragment.this);
      }

      AdapterInitializer() {
        super(0);
      }
    }
    this.adapterLazy$delegate = LazyKt.lazy((kotlin.jvm.functions.Function0) new AdapterInitializer());
  }

  private final ProfileSettingAdapter getAdapter() {
    Lazy lazy = this.adapterLazy$delegate;
    kotlin.reflect.KProperty property = propertyDelegates[0];
    return (ProfileSettingAdapter)lazy.getValue();
  }

  /**
   * Returns null without caching anything while the fragment has no root view. A missing id caches
   * null and is looked up again next time.
   */
  @Override
  public View findCachedView(int cachedId) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View view = (View) this.viewCache.get(cachedId);
    if (view == null) {
      view = this.getView();
      if (view != null) {
        view = view.findViewById(cachedId);
        this.viewCache.put(cachedId, view);
      }
    }
    return view;
  }

  @Override
  public void clearViewCache() {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }
  }

  @Override
  public void onDestroyView() {
    // Mirrors the register call in onViewCreated, so events stop reaching a fragment whose view is
    // gone and registration resumes when a new view is created.
    org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    super.onDestroyView();
    this.clearViewCache();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_profile_setting;
  }

  @Override
  protected void bindViews(View rootView) {
    Intrinsics.checkNotNullParameter(rootView, "rootView");
    View view = rootView.findViewById(R.id.rvSettingItemList);
    Intrinsics.checkNotNullExpressionValue((Object) view, "rootView.findViewById(R.id.rvSettingItemList)");
    this.itemList = (RecyclerView) view;
  }

  @Override
  protected void setupContent() {
    // The layout manager is set only while a host activity exists; the adapter and listener below
    // are set regardless.
    android.support.v4.app.FragmentActivity hostActivity = this.getHostActivity();
    if (hostActivity != null) {
      LinearLayoutManager layoutManager = new LinearLayoutManager((Context) hostActivity);
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      RecyclerView recyclerView = this.itemList;
      // itemList is assigned only in bindViews, so bindViews must have run before this; otherwise
      // this throws.
      if (recyclerView == null) {
        Intrinsics.throwUninitializedPropertyAccessException("rvSettingItemList");
      }

      recyclerView.setLayoutManager((RecyclerView.LayoutManager) layoutManager);
    }

    this.getAdapter().setListener((ProfileSettingAdapter.ItemClickListener) (new ProfileSettingAdapter.ItemClickListener() {
      @Override
      public void onItemClick(ProfileSettingAdapter.ViewItems.Companion.ViewType type) {
        // A null type is ignored.
        if (type != null)
          switch (type) {
            // The profile header and the account row both lead to openProfileEditor.
            case PROFILE_VIEW:
              ProfileSettingFragment.onProfileClicked(ProfileSettingFragment.this);
              break;
            case ACCOUNT_ITEM_VIEW:
              ProfileSettingFragment.onProfileClicked(ProfileSettingFragment.this);
              break;
            case NOTIFICATION_ITEM_VIEW:
              // Each sub-screen push replaces the list in the activity container and names the
              // back-stack entry after the fragment class. The four animations are, in order,
              // enter, exit, pop-enter and pop-exit. The stack then holds two entries, so the
              // activity's back handling pops instead of finishing.
              NotificationSettingFragment notificationSettingFragment = new NotificationSettingFragment();
              FragmentManager translateFragmentManager = getFragmentManager();
              if (translateFragmentManager != null) {
                translateFragmentManager.beginTransaction().setCustomAnimations(R.anim.general_enter_from_right,
                    R.anim.general_dismiss_fadein_exit, R.anim.general_present_fadein_enter,
                    R.anim.general_exit_to_right).replace(R.id.llSettingContainer, notificationSettingFragment).addToBackStack(notificationSettingFragment.getClass().getName()).commit();
              }
              break;
            case LOGOUT_ITEM_VIEW:
              // The loading indicator is shown before the request. All three logout callbacks
              // dismiss it and finish the host activity, so success, failure and an expired
              // session all end the same way.
              ProfileSettingFragment.this.showLoading("");
              android.content.Context setupContext = ProfileSettingFragment.this.getContext();
              if (setupContext != null) {
                LoginManager.INSTANCE.logout(setupContext, new TBCBaseNetworkUtilCallback<Object>() {

                  @Override
                  public void onRespond(Object responseData) {
                    ProfileSettingFragment.onLogoutComplete(ProfileSettingFragment.this);
                    finishActivity();
                  }

                  @Override
                  public void onFail(NetworkError2 err) {
                    ProfileSettingFragment.onLogoutComplete(ProfileSettingFragment.this);
                    finishActivity();
                  }

                  @Override
                  public void onSessionExpired(NetworkError2 err) {
                    // The base class's session-expiry handling runs before the loading indicator
                    // is dismissed and the activity finished.
                    super.onSessionExpired(err);
                    ProfileSettingFragment.onLogoutComplete(ProfileSettingFragment.this);
                    finishActivity();
                  }

                  // Does nothing if the fragment is no longer attached to an activity.
                  private final void finishActivity() {
                    android.support.v4.app.FragmentActivity activity = ProfileSettingFragment.this.getHostActivity();
                    if (activity != null) {
                      activity.finish();
                      return;
                    }
                  }
                }, false);
              }

              break;
              case ABOUT_ITEM_VIEW:
                FragmentManager aboutFragmentManager = getFragmentManager();
                if (aboutFragmentManager != null) {
                  AboutFragment aboutFragment = new AboutFragment();
                  aboutFragmentManager.beginTransaction().setCustomAnimations(R.anim.general_enter_from_right,
                      R.anim.general_dismiss_fadein_exit, R.anim.general_present_fadein_enter,
                      R.anim.general_exit_to_right).replace(R.id.llSettingContainer, aboutFragment).addToBackStack(aboutFragment.getClass().getName()).commit();
                }
                break;
              case CLEAR_CACHE:
                  ClearCacheFragment clearCacheFragment = new ClearCacheFragment();
                  FragmentManager translateFragmentManager1 = getFragmentManager();
                  if (translateFragmentManager1 != null) {
                    translateFragmentManager1.beginTransaction().setCustomAnimations(R.anim.general_enter_from_right,
                        R.anim.general_dismiss_fadein_exit, R.anim.general_present_fadein_enter,
                        R.anim.general_exit_to_right).replace(R.id.llSettingContainer, clearCacheFragment).addToBackStack(clearCacheFragment.getClass().getName()).commit();
                  }
                  break;
            case WHATSAPP_STICKERS:
              if (getFragmentManager()  != null) {
                // EntryActivity is started from the host activity, and only while both a fragment
                // manager and an activity are present.
                Intent intent = new Intent(getActivity(), EntryActivity.class);
                if (getActivity() != null)
                  getActivity().startActivity(intent);
              }
              break;
              }
      }
    }));
    RecyclerView adapterList = this.itemList;
    if (adapterList == null) {
      Intrinsics.throwUninitializedPropertyAccessException("rvSettingItemList");
    }
    adapterList.setAdapter((RecyclerView.Adapter) this.getAdapter());
    Context context = this.getContext();
    if (context != null) {
      RecyclerView decoratedList = this.itemList;
      if (decoratedList == null) {
        Intrinsics.throwUninitializedPropertyAccessException("rvSettingItemList");
      }

      // The decoration's setup is supplied by DividerConfigurer, which gives every row except the
      // first a divider.
      decoratedList.addItemDecoration((RecyclerView.ItemDecoration) (new EdgeItemDecoration(null, (kotlin.jvm.functions.Function1) (new DividerConfigurer(context)))));
    }

    TBCActionBarView actionBar = this.getActionBarView();
    if (actionBar != null) {
      actionBar.setOnActionBarItemClickListener((ItemActionListener) (new ItemActionListener() {
        @Override
        public void onTextClick(TextView titleView) {
          Intrinsics.checkNotNullParameter(titleView, "titleView");
        }

        // A tap on any action-bar button, at any position, finishes the host activity; text taps
        // and long presses only check their arguments.
        @Override
        public void onItemClick(View button, int position) {
          Intrinsics.checkNotNullParameter(button, "button");
          android.support.v4.app.FragmentActivity activity = getHostActivity();
          if (activity != null) {
            activity.finish();
            return;
          }
        }

        @Override
        public void onItemLongClick(View button, int position) {
          Intrinsics.checkNotNullParameter(button, "button");
        }
      }));
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    Intrinsics.checkNotNullParameter(view, "view");
    super.onViewCreated(view, savedInstanceState);
    // Registration follows super.onViewCreated, pairing with the unregister call in
    // onViewCreated's counterpart onDestroyView.
    org.greenrobot.eventbus.EventBus.getDefault().register(this);
  }

  @Override
  public List<String> getIgnoredDialogTags() {
    // A new one-element list holding that single tag is built on each call.
    return (List) kotlin.collections.CollectionsKt.arrayListOf(new String[]{"RequestLoginRegisterDialogFragment"});
  }

  @Override
  public void onLoginResult(int loginContext, ProfileInfo.ReaderInfo readerInfo) {
    // Only context 1, the value openProfileEditor passes to LoginGate.openLogin, updates the
    // reader; every other context is ignored.
    switch (loginContext) {
      case 1:
        this.updateReaderInfo(readerInfo);
      default:
    }
  }

  @Override
  public void onError(NetworkError2 error) {
    Intrinsics.checkNotNullParameter(error, "error");
  }

  private void openProfileEditor() {
    Context context = this.getContext();
    if (context != null) {
      // With a cached login, readerInfo and the fragment manager go through
      // NullSafeInvokers.invokeIfBothNotNull to ReaderFragmentOpener, which opens the details
      // screen. Without one, the login gate opens with context 1.
      if (LoginManager.INSTANCE.hasCachedLogin((android.content.Context)context)) {
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(this.readerInfo, this.getFragmentManager(), (kotlin.jvm.functions.Function2) ReaderFragmentOpener.INSTANCE);
      } else
          LoginGate.openLogin((Fragment) this, 1);
    }
  }

  @Override
  public void onResume() {

    super.onResume();
    // Reloading on resume picks up reader changes made while another screen was on top, such as
    // returning from profile details.
    this.refreshReaderInfo();
  }

  private void refreshReaderInfo() {
    android.content.Context context = this.getContext();
    if (context != null) {
      this.updateReaderInfo(LoginManager.INSTANCE.getReaderInfo(context));
    }

  }

  @Subscribe(
      threadMode = ThreadMode.MAIN
  )
  public final void onReaderLogin(ReaderLoginEvent readerLoginEvent) {
    Intrinsics.checkNotNullParameter(readerLoginEvent, "readerLoginEvent");
    this.updateReaderInfo(readerLoginEvent.getReaderInfo());
  }

  @Subscribe(
      threadMode = ThreadMode.MAIN
  )
  public final void onReaderUpdated(ReaderUpdatedEvent readerUpdatedEvent) {
    Intrinsics.checkNotNullParameter(readerUpdatedEvent, "readerUpdatedEvent");
    this.updateReaderInfo(readerUpdatedEvent.getUpdatedReaderInfo());
  }

  @Subscribe(
      threadMode = ThreadMode.MAIN
  )
  public final void onReaderLogout(ReaderLogoutEvent readerLogoutEvent) {
    Intrinsics.checkNotNullParameter(readerLogoutEvent, "readerLogoutEvent");
    this.updateReaderInfo((ProfileInfo.ReaderInfo) null);
  }

  private void updateReaderInfo(ProfileInfo.ReaderInfo readerInfo) {
    ProfileInfo.ReaderInfo previousReaderInfo = this.readerInfo;
    // Examples: previous null and new null skips the update; null to X updates; X to an equal Y
    // skips; X to null updates, since equals(null) is false.
    if (previousReaderInfo != null ? !previousReaderInfo.equals(readerInfo) : readerInfo != null) {
      this.readerInfo = readerInfo;
      this.getAdapter().setReaderInfo(readerInfo);
    }
  }

  @Override
  public String getScreenName() {
    String screenName = (String) AppConfig.getScreenNames().get(ConfigKeys.getFragmentScreenNameKey());
    return screenName != null ? screenName : "";
  }

  /**
   * Static entry points used by the anonymous listeners to reach this fragment's private methods
   * and base-class helpers.
   */
  public static final void onProfileClicked(ProfileSettingFragment fragment) {
    fragment.openProfileEditor();
  }

  public static final void onLogoutComplete(ProfileSettingFragment fragment) {
    fragment.dismissLoading();
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }
  }
}
