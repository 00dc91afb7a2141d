/*
 * Provides a shared base for screens: it builds a common layout, and the subclass's own layout is
 * inflated into its main container. It routes errors, session-expiry notices and push messages to
 * banners in a banner container, and drives a progress dialog manager that is created lazily. The
 * resumed flag is set in onCreate and onResume and cleared in onPause, and the event-bus handlers
 * check it so that only a foreground screen shows banners. Push banners and other links end in
 * openDeepLink, which starts either the main screen or the in-app browser.
 */
package com.torvedor.enterprise.android.tbc.base.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.MainActivity;
import com.torvedor.enterprise.android.tbc.base.analytics.ScreenTracker;
import com.torvedor.enterprise.android.tbc.base.contract.ViewContract;
import com.torvedor.enterprise.android.tbc.base.ui.widget.BannerViewContainer;
import com.torvedor.enterprise.android.tbc.base.ui.widget.ErrorBannerView;
import com.torvedor.enterprise.android.tbc.base.ui.widget.GeneralBannerView;
import com.torvedor.enterprise.android.tbc.base.ui.widget.GeneralErrorView;
import com.torvedor.enterprise.android.tbc.base.ui.widget.SelfDismissBanner;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCProgressDialogManager;
import com.torvedor.enterprise.android.tbc.event.reader.ReaderLogoutEvent;
import com.torvedor.enterprise.android.tbc.browser.activity.TBCBrowserActivity;
import com.torvedor.enterprise.android.tbc.browser.util.UrlHelper;
import com.torvedor.enterprise.android.tbc.common.callback.Toggleable;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.common.utils.ui.display.DisplayHelper;
import com.torvedor.enterprise.android.tbc.deeplink.parser.DeepLinkParser;
import com.torvedor.enterprise.android.tbc.fcm.a.NotificationBannerView;
import com.torvedor.enterprise.android.tbc.fcm.entity.FCMMessageEvent;
import com.torvedor.enterprise.android.tbc.models.toolbar.ShareTrackerItem;
import com.torvedor.enterprise.android.tbc.network.ErrorResponse;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger;
import com.tbcstory.app.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity
  extends AppCompatActivity
  implements ViewContract, ScreenTracker
{
  public static final Companion Companion = new Companion(null);
  /**
   * The conversion is 300000 seconds times 1000, which gives 300,000,000 milliseconds;
   * Companion.getTimeoutMillis reads it through the static accessor.
   */
  private static final long timeoutMillis = TimeUnit.SECONDS.toMillis(300000L);
  /**
   * Property metadata for the three lazy delegates, indexed 0, 1 and 2 in the same order as
   * getProgressDialogFragment, getGeneralErrorListener and getLogger read them.
   */
  static final KProperty[] delegatedProperties = {
    (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseActivity.class), "progressDialogFragment", "getProgressDialogFragment()Lcom/torvedor/enterprise/android/tbc/base/ui/widget/TBCProgressDialogManager;")),
    (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseActivity.class), "generalErrorOnLoadingIndicatorListener", "getGeneralErrorOnLoadingIndicatorListener()Lcom/torvedor/enterprise/android/tbc/base/ui/widget/TBCProgressDialogManager$OnLoadingIndicatorListener;")),
    (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseActivity.class), "logger", "getLogger()Lcom/torvedor/enterprise/android/tbc/common/cache/Logger;"))
  };
  private BannerViewContainer bannerContainer;
  private FrameLayout mainContainer;
  private ViewStub errorViewStub;
  private GeneralErrorView generalError;
  /**
   * True between onCreate/onResume and onPause; the event handlers only show banners while it is
   * set.
   */
  private boolean resumed;
  private FirebaseAnalytics analytics;
  /**
   * Backs getViewById. It is created on first use, not in the constructor.
   */
  private HashMap _$_findViewCache;
  private final Lazy progressDialogLazy;
  private final Lazy generalErrorListenerLazy;
  private final Lazy loggerLazy;
  /**
   * Defaults to true, so every subclass hides the system bars on resume unless it overrides
   * isImmersiveMode.
   */
  private boolean immersiveModeEnabled;
  
  public BaseActivity()
  {
    final class ProgressDialogFactory
      extends Lambda
      implements Function0
    {
      @Override
      public Object invoke()
      {
        return create();
      }
      
      public final TBCProgressDialogManager create()
      {
        // Built on the first access to progressDialogLazy, so it is bound to this activity's
        // support fragment manager.
        FragmentManager supportFragmentManager = BaseActivity.this.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        return new TBCProgressDialogManager(supportFragmentManager);
      }
      
      ProgressDialogFactory()
      {
        super(0);
      }
    }
    this.progressDialogLazy = LazyKt.lazy((Function0)new ProgressDialogFactory());
    
    final class GeneralErrorListenerFactory
      extends Lambda
      implements Function0
    {
      @Override
      public Object invoke()
      {
        return create();
      }
      
      public final TBCProgressDialogManager.OnLoadingIndicatorListener create()
      {
        // Hides the general error view while the loading indicator is shown
        return new TBCProgressDialogManager.OnLoadingIndicatorListener()
        {
          @Override
          public void onHide()
          {
            BaseActivity.access$getGeneralError$p(BaseActivity.this).setVisibility(View.VISIBLE);
          }
          
          @Override
          public void onShow()
          {
            BaseActivity.access$getGeneralError$p(BaseActivity.this).setVisibility(View.INVISIBLE);
          }
        };
      }
      
      GeneralErrorListenerFactory()
      {
        super(0);
      }
    }
    this.generalErrorListenerLazy = LazyKt.lazy((Function0)new GeneralErrorListenerFactory());
    
    final class LoggerFactory
      extends Lambda
      implements Function0
    {
      @Override
      public Object invoke()
      {
        return create();
      }
      
      public final Logger create()
      {
        Logger.Companion companion = Logger.Companion;
        // The tag comes from the runtime subclass, so each screen logs under its own simple class
        // name.
        String simpleName = BaseActivity.this.getClass().getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "this::class.java.simpleName");
        return Logger.Companion.create(simpleName);
      }
      
      LoggerFactory()
      {
        super(0);
      }
    }
    this.loggerLazy = LazyKt.lazy((Function0)new LoggerFactory());
    this.immersiveModeEnabled = true;
  }
  
  /**
   * Throws UninitializedPropertyAccessException rather than returning null while generalError is
   * unassigned, so the listener callbacks fail the same way if they run before the view is set.
   */
  public static final GeneralErrorView access$getGeneralError$p(BaseActivity activity)
  {
    GeneralErrorView generalError = activity.generalError;
    if (generalError == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("vGeneralError");
    }
    return generalError;
  }
  
  public static final long access$getTimeoutMillis$cp()
  {
    return timeoutMillis;
  }
  
  /**
   * Runs as the last step of onCreate, after the subclass layout is inflated. Subclasses that
   * override it should call super to keep screen tracking.
   */
  public void bindEvents()
  {
    ScreenTracker.ScreenTrackerDefaults.trackScreen(this);
  }
  
  // Returns the top-most fragment that has a view, if it is Toggleable
  private final Toggleable findVisibleFragment()
  {
    // The list is walked from its end, so the most recently added fragment that still has a view
    // wins. For example, with [A with view, B without view], B is skipped and A is chosen, but
    // only if A is Toggleable.
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    Object activeFragment = null;
    
    ListIterator<Fragment> iterator = fragments.listIterator(fragments.size());
    while (iterator.hasPrevious())
    {
      Fragment fragment = iterator.previous();
      if (fragment.getView() != null)
      {
        activeFragment = fragment;
        break;
      }
    }
    
    return activeFragment instanceof Toggleable ? (Toggleable)activeFragment : null;
  }
  
  public boolean isImmersiveMode()
  {
    return this.immersiveModeEnabled;
  }
  
  @Override
  public void onAnalyticsReady(FirebaseAnalytics analytics)
  {
    this.analytics = analytics;
  }
  
  public FirebaseAnalytics getAnalytics()
  {
    return this.analytics;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // Registration here is paired with unregister in onDestroy. The activity therefore keeps
    // receiving events while paused, which is why the handlers check resumed.
    EventBus.getDefault().register(this);
    LayoutInflater.from((Context)this);
    
    setContentView(R.layout.activity_base);
    
    android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null)
    {
      supportActionBar.hide();
    }
    
    View findViewById = findViewById(R.id.flBannerContainer);
    Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.flBannerContainer)");
    this.bannerContainer = ((BannerViewContainer)findViewById);
    
    findViewById = findViewById(R.id.flBaseMainContainer);
    Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.flBaseMainContainer)");
    this.mainContainer = ((FrameLayout)findViewById);
    
    findViewById = findViewById(R.id.vsErrorViewContainer);
    Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.vsErrorViewContainer)");
    this.errorViewStub = ((ViewStub)findViewById);
    
    LayoutInflater inflater = getLayoutInflater();
    int layoutResId = getLayoutResId();
    FrameLayout frameLayout = this.mainContainer;
    if (frameLayout == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("flBaseMainContainer");
    }
    // The subclass's getLayoutResId layout is attached as a child of the main container, below the
    // banner container and the error stub of the base layout.
    inflater.inflate(layoutResId, (ViewGroup)frameLayout);
    this.resumed = true;
    bindEvents();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    this.resumed = true;
    applyImmersiveMode();
  }
  
  /**
   * Hides the system bars now and again on every system UI visibility change, so bars revealed by
   * a swipe are hidden straight away. The listener is set on each resume, replacing the previous
   * one.
   */
  private final void applyImmersiveMode()
  {
    if (isImmersiveMode())
    {
      DisplayHelper.Companion.hideSystemUi((Activity)this);
      
      getWindow().getDecorView().setOnSystemUiVisibilityChangeListener((View.OnSystemUiVisibilityChangeListener)new View.OnSystemUiVisibilityChangeListener()
      {
        @Override
        public final void onSystemUiVisibilityChange(int it)
        {
          DisplayHelper.Companion.hideSystemUi((Activity)BaseActivity.this);
        }
      });
    }
  }
  
  @Override
  protected void onPause()
  {
    // The flag is cleared before super.onPause, so events delivered during pausing no longer add
    // banners.
    this.resumed = false;
    super.onPause();
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Null arrays are rejected first. After super handles the result, it is passed to
    // PermissionHelper, which dispatches it to the callback given in requestPermissions.
    Intrinsics.checkNotNullParameter(permissions, "permissions");Intrinsics.checkNotNullParameter(grantResults, "grantResults");super.onRequestPermissionsResult(requestCode, permissions, grantResults);com.permission.library.core.PermissionHelper.onRequestPermissionsResult((Activity)this, requestCode, permissions, grantResults);
  }
  
  @Override
  protected void onDestroy()
  {
    // A ViewStub loses its parent once it is inflated and replaced, so the general-error listener
    // is only detached after the error view has been inflated. Calling getGeneralErrorListener
    // forces the lazy listener to be created.
    if (isErrorViewDetached())
    {
      removeLoadingIndicatorListener(getGeneralErrorListener());
    }
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
  
  @Override
  public void onBackPressed()
  {
    Toggleable fragment = findVisibleFragment();
    // Back is passed to the framework only when no Toggleable fragment is on top, or when it
    // reports disabled. An enabled Toggleable fragment makes this method do nothing.
    boolean disabled = fragment == null || !fragment.isEnabled();
    
    if (disabled)
    {
      super.onBackPressed();
    }
  }
  
  /**
   * Subclasses override this to supply the layout inflated into the main container. The default
   * returns the same base layout.
   */
  public int getLayoutResId()
  {
    return R.layout.activity_base;
  }
  
  public void requestPermissions(int requestCode, String[] permissions, com.permission.library.core.callback.PermissionCallback listener)
  {
    Intrinsics.checkNotNullParameter(permissions, "permissions");Intrinsics.checkNotNullParameter(listener, "listener");com.permission.library.core.PermissionHelper.requestPermissions((Context)this, requestCode, permissions, listener);
  }
  
  @Override
  public void showProgress(String text)
  {
    Intrinsics.checkNotNullParameter(text, "text");
    // Skips the dialog once the activity is finishing. This also avoids creating the lazy manager
    // during teardown.
    if (!isFinishing())
    {
      getProgressDialogFragment().show(text);
    }
  }
  
  public void hideProgress()
  {
    if (!isFinishing())
    {
      getProgressDialogFragment().hide(false);
    }
  }
  
  @Override
  public void showError(NetworkError2 error, Drawable errorDrawable)
  {
    Intrinsics.checkNotNullParameter(error, "error");
    if (errorDrawable == null)
    {
      errorDrawable = error.getErrorType().getErrorDrawableForBanner((Context)this);
    }
    ErrorResponse errorBody = error.getErrorResponse();
    if (errorBody != null)
    {
      String message = errorBody.getMessage();
      if (message != null)
      {
        showErrorBanner(message, errorDrawable);
        return;
      }
    }
    showErrorType(error.getErrorType(), errorDrawable);
  }
  
  /**
   * The message is always the type's string resource. The drawable argument is used when non-null,
   * otherwise the type's banner drawable.
   */
  public void showErrorType(NetworkError2.ErrorType errorType, Drawable errorDrawable)
  {
    Intrinsics.checkNotNullParameter(errorType, "errorType");
    String message = getString(errorType.getErrorMessageRes());
    Intrinsics.checkNotNullExpressionValue(message, "getString(errorType.errorMessageRes)");
    showErrorBanner(message, errorDrawable != null ? errorDrawable : errorType.getErrorDrawableForBanner((Context)this));
  }
  
  @Override
  public void showErrorBanner(String errorMessage, Drawable errorDrawable)
  {
    Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
    // Error banners go through addBannerView, while the general and notification banners below go
    // through addBanner, which uses addView. Both need onCreate to have assigned bannerContainer,
    // otherwise an UninitializedPropertyAccessException is thrown.
    ErrorBannerView errorBanner = ErrorBannerView.FACTORY.create((Context)this, errorMessage, errorDrawable);
    
    BannerViewContainer bannerContainer = this.bannerContainer;
    if (bannerContainer == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("flBannerContainer");
    }
    bannerContainer.addBannerView((SelfDismissBanner)errorBanner);
  }
  
  public void showDefaultBanner(String message)
  {
    // The banner has no logo drawable.
    Intrinsics.checkNotNullParameter(message, "message");addBanner((SelfDismissBanner)GeneralBannerView.FACTORY.create((Context)this, message, null));
  }
  
  /**
   * Like showDefaultBanner, but with a caller-supplied logo, which may be null.
   */
  public void showBanner(String message, Drawable logoDrawable)
  {
    Intrinsics.checkNotNullParameter(message, "message");addBanner((SelfDismissBanner)GeneralBannerView.FACTORY.create((Context)this, message, logoDrawable));
  }
  
  public void addBanner(SelfDismissBanner bannerView)
  {
    Intrinsics.checkNotNullParameter(bannerView, "bannerView");
    BannerViewContainer bannerContainer = this.bannerContainer;
    if (bannerContainer == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("flBannerContainer");
    }
    bannerContainer.addView((View)bannerView);
  }
  
  /**
   * These forward to the lazily created progress dialog manager, so the first call creates it.
   */
  public void addLoadingIndicatorListener(TBCProgressDialogManager.OnLoadingIndicatorListener onLoadingIndicatorListener)
  {
    Intrinsics.checkNotNullParameter(onLoadingIndicatorListener, "onLoadingIndicatorListener");getProgressDialogFragment().addOnLoadingIndicatorListener(onLoadingIndicatorListener);
  }
  
  public void removeLoadingIndicatorListener(TBCProgressDialogManager.OnLoadingIndicatorListener onLoadingIndicatorListener)
  {
    Intrinsics.checkNotNullParameter(onLoadingIndicatorListener, "onLoadingIndicatorListener");getProgressDialogFragment().removeOnLoadingIndicatorListener(onLoadingIndicatorListener);
  }
  
  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onReaderLogoutEvent(ReaderLogoutEvent readerLogoutEvent)
  {
    Intrinsics.checkNotNullParameter(readerLogoutEvent, "readerLogoutEvent");
    // Logout events without session expiry, and events that arrive while the screen is not
    // resumed, are ignored.
    if ((this.resumed) && (readerLogoutEvent.isSessionExpired()))
    {
      String message = getString(R.string.error_common_session_expiry_title);
      Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.error\u2026mon_session_expiry_title)");
      showDefaultBanner(message);
    }
  }
  
  /**
   * Delivered on the main thread. Only a resumed screen shows the notification banner, with the
   * reminder icon and a tap handler that passes the event's deep link to openDeepLink.
   */
  @Subscribe(threadMode=ThreadMode.MAIN)
  public final void onFCMMessageEvent(FCMMessageEvent fcmMessageEvent)
  {
    Intrinsics.checkNotNullParameter(fcmMessageEvent, "fcmMessageEvent");
    if (this.resumed)
    {
      final class DeepLinkHandler
        extends Lambda
        implements Function1
      {
        @Override
        public Object invoke(Object deepLink)
        {
          handle((String)deepLink);
          return Unit.INSTANCE;
        }
        
        /**
         * Runs when the banner is tapped. A null link is rejected before openDeepLink is reached.
         */
        public final void handle(String deepLink)
        {
          Intrinsics.checkNotNullParameter(deepLink, "deepLink");
          BaseActivity.this.openDeepLink(deepLink);
        }
        
        DeepLinkHandler()
        {
          super(1);
        }
      }
      addBanner((SelfDismissBanner)NotificationBannerView.Companion.create((Context)this, fcmMessageEvent.getBannerMessage(), fcmMessageEvent.getDeepLink(), R.drawable.home_icon_reminder, (Function1)new DeepLinkHandler()));
    }
  }
  
  /**
   * App deep links are checked first and open MainActivity with the link. Otherwise a network URL
   * is logged to analytics, if onAnalyticsReady has run, and opened in the browser activity. Any
   * other string is ignored without a message.
   */
  public void openDeepLink(String deepLink)
  {
    Intrinsics.checkNotNullParameter(deepLink, "deepLink");
    if (DeepLinkParser.isDeepLink(deepLink))
    {
      startActivity(MainActivity.launcher.createIntent((Context)this, deepLink));
    }
    else if (UrlHelper.companion.isNetworkUrl(deepLink))
    {
      FirebaseAnalytics analytics = getAnalytics();
      if (analytics != null)
      {
        AnalyticsEventsKt.logBrowserOpen(analytics, deepLink);
      }
      // The URL is passed as both share values, tagged with the PUSH share type.
      startActivity(TBCBrowserActivity.Companion.createIntent((Context)this, new ShareTrackerItem(deepLink, deepLink, AnalyticsLogger.ShareType.PUSH)));
    }
  }
  
  /**
   * True once the error stub has been inflated, because inflation removes the stub from its
   * parent.
   */
  private final boolean isErrorViewDetached()
  {
    ViewStub viewStub = this.errorViewStub;
    if (viewStub == null)
    {
      Intrinsics.throwUninitializedPropertyAccessException("vsErrorViewContainer");
    }
    
    return viewStub.getParent() == null;
  }
  
  @Override
  public Activity getViewActivity()
  {
    return (Activity)this;
  }
  
  @Override
  public Context getViewContext()
  {
    return (Context)this;
  }
  
  @Override
  public Activity getActivity()
  {
    return (Activity)this;
  }
  
  @Override
  public Context getContext()
  {
    return (Context)this;
  }
  
  /**
   * Each getter reads its slot in delegatedProperties, then returns the Lazy value. The first call
   * builds the object and later calls reuse it.
   */
  private final TBCProgressDialogManager getProgressDialogFragment()
  {
    Lazy progressDialogFragment = this.progressDialogLazy;
    KProperty property = delegatedProperties[0];
    return (TBCProgressDialogManager)progressDialogFragment.getValue();
  }
  
  private final TBCProgressDialogManager.OnLoadingIndicatorListener getGeneralErrorListener()
  {
    Lazy generalErrorOnLoadingIndicatorListener = this.generalErrorListenerLazy;
    KProperty property = delegatedProperties[1];
    return (TBCProgressDialogManager.OnLoadingIndicatorListener)generalErrorOnLoadingIndicatorListener.getValue();
  }
  
  /**
   * Results are cached per id. A null lookup is stored, but get returns null for it, so missing
   * ids are searched again on every call.
   */
  public View getViewById(int id)
  {
    if (this._$_findViewCache == null) {
      this._$_findViewCache = new HashMap();
    }
    View view = (View)this._$_findViewCache.get(Integer.valueOf(id));
    if (view == null)
    {
      view = findViewById(id);
      this._$_findViewCache.put(Integer.valueOf(id), view);
    }
    return view;
  }
  
  /**
   * Subclasses get one logger each, created on first use and tagged with their class name.
   */
  protected final Logger getLogger()
  {
    Lazy logger = this.loggerLazy;
    KProperty property = delegatedProperties[2];
    return (Logger)logger.getValue();
  }
  
  public static final class Companion
  {
    private Companion() {}
    
    /**
     * The marker parameter only picks this overload, which delegates to the private constructor.
     * It is used for the static Companion field.
     */
    public Companion(DefaultConstructorMarker marker)
    {
      this();
    }
    
    public final long getTimeoutMillis()
    {
      return BaseActivity.access$getTimeoutMillis$cp();
    }
  }
}
