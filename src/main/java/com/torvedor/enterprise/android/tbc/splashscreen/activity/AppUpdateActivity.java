/*
 * Shows an update prompt for an UpdateState passed in the launching Intent, then either sends the
 * user to a store URL or lets them dismiss the prompt. Launcher.createIntent packs the state into
 * extras and sets task flags. onCreate binds the three views, reads the state back into
 * updateResult, and calls setupViews, which decides whether to show the prompt at all. The
 * message, URL and cancelable flag come from three Lazy providers that each read updateResult once
 * and cache the answer. When the state is not an UpdateAvailable the activity finishes at once,
 * and a non-optional update removes the later button.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCRoundCornerButton;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;
import com.torvedor.enterprise.android.tbc.splashscreen.update.ConfigUpdater.UpdateState;
import com.torvedor.enterprise.android.tbc.splashscreen.update.ConfigUpdater.UpdateState.ForcedUpdate;
import com.tbcstory.app.android.R;

import java.io.Serializable;
import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class AppUpdateActivity
  extends BaseActivity
{
  /**
   * Shared factory for launch Intents; its private constructor keeps callers outside this class
   * from making another one.
   */
  public static final Launcher launcher = new Launcher();
  private TBCRoundCornerButton laterButton;
  private TBCTextView messageView;
  /**
   * Set only by readUpdateResult; it stays null when the extra is missing or has another type, and
   * then setupViews finishes the activity.
   */
  private UpdateState updateResult;
  /**
   * Id-to-View cache for getViewById, created on the first lookup.
   */
  private HashMap viewCache32;
  /**
   * These lazies read updateResult on first use and then cache the result. They must not be read
   * before readUpdateResult runs, or a null or false value sticks.
   */
  private final Lazy appUrlLazy = LazyKt.lazy((Function0)new AppUpdateActivity.AppUrlProvider(this));
  private final Lazy cancelableLazy = LazyKt.lazy((Function0)new AppUpdateActivity.CancelableProvider(this));
  private final Lazy messageLazy = LazyKt.lazy((Function0)new AppUpdateActivity.MessageProvider(this));
  private TBCRoundCornerButton updateButton;
  
  /**
   * Must run after setContentView, because findViewById only searches the inflated
   * activity_app_update layout; each cast fails at once if a view has another type.
   */
  private final void bindViews()
  {
    View localView = findViewById(R.id.tvAppUpdateMessage);
    this.messageView = ((TBCTextView)localView);
    localView = findViewById(R.id.btnAppUpdate);
    this.updateButton = ((TBCRoundCornerButton)localView);
    localView = findViewById(R.id.btnUpdateLater);
    this.laterButton = ((TBCRoundCornerButton)localView);
  }
  
  private final boolean isCancelable()
  {
    Lazy localLazy = this.cancelableLazy;
    // Unboxes the cached Boolean, which is true only for an OptionalUpdate.
    return ((Boolean)localLazy.getValue()).booleanValue();
  }
  
  private final String getUpdateMessage()
  {
    Lazy localLazy = this.messageLazy;
    return (String)localLazy.getValue();
  }
  
  private final void gotoMarketApp()
  {
    // The URL comes from appUrlLazy, so it is the value the UpdateAvailable carried when it was
    // first read.
    Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(getUpdateAppUrl()));
    try
    {
      startActivity(localIntent);
      return;
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      // If no app can handle the VIEW intent, the failure is only logged and the prompt stays on
      // screen.
      getLogger().debug("gotoMarketApp.exception: " + localActivityNotFoundException);
    }
  }
  
  private final void readUpdateResult()
  {
    Intent localIntent = getIntent();
    if (localIntent != null)
    {
      Serializable localSerializable = localIntent.getSerializableExtra("KEY_UPDATE_APP_UPDATE_RESULT");
      // Any extra that is not an UpdateState, including a missing one, yields null rather than a
      // ClassCastException.
      this.updateResult = ((UpdateState)(!(localSerializable instanceof UpdateState) ? null : localSerializable));
    }
  }
  
  private final boolean isUpdateRequired()
  {
    // Null fails instanceof, so a missing result reads as no update.
    return this.updateResult instanceof UpdateState.UpdateAvailable;
  }
  
  private final String getUpdateAppUrl()
  {
    Lazy localLazy = this.appUrlLazy;
    return (String)localLazy.getValue();
  }
  
  private final void setupViews()
  {
    // Without an available update there is nothing to show, so the activity closes itself in the
    // else branch.
    if (isUpdateRequired())
    {
      TBCTextView localTBCTextView = this.messageView;
      localTBCTextView.setText((CharSequence)getUpdateMessage());
      TBCRoundCornerButton localTBCRoundCornerButton = this.updateButton;
      localTBCRoundCornerButton.setOnClickListener((View.OnClickListener)new View.OnClickListener()
      {
        @Override
        public final void onClick(View paramAnonymousView)
        {
          AppUpdateActivity.this.gotoMarketApp();
        }
      });
      // Only an OptionalUpdate lets the user defer, and deferring just finishes this screen.
      if (isCancelable())
      {
        localTBCRoundCornerButton = this.laterButton;
        localTBCRoundCornerButton.setOnClickListener((View.OnClickListener)new View.OnClickListener()
        {
          @Override
          public final void onClick(View paramAnonymousView)
          {
            AppUpdateActivity.this.finish();
          }
        });
      }
      else
      {
        localTBCRoundCornerButton = this.laterButton;
        // 8 is View.GONE, so the later button is removed from the layout instead of only being
        // hidden.
        localTBCRoundCornerButton.setVisibility(8);
      }
    }
    else
    {
      finish();
    }
  }
  
  @Override
  public View getViewById(int paramInt)
  {
    // The map is built on first use. A miss calls findViewById and stores the result, so later
    // calls for the same id skip the search. A null result is stored too, but it reads as a miss,
    // so an absent id is searched again on every call.
    if (this.viewCache32 == null) {
      this.viewCache32 = new HashMap();
    }
    View localView = (View)this.viewCache32.get(Integer.valueOf(paramInt));
    Object localObject = localView;
    if (localView == null)
    {
      localObject = findViewById(paramInt);
      this.viewCache32.put(Integer.valueOf(paramInt), localObject);
    }
    return (View)localObject;
  }
  
  @Override
  public String getScreenName()
  {
    String str = (String)AppConfig.getScreenNames().get(ConfigKeys.getAppUpdateScreenKey());
    // Falls back to an empty string when the screen-name map has no entry for this screen's key.
    return str == null ? "" : str;
  }
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_app_update);
    // The title is cleared, and the action bar is hidden when the theme provides one.
    setTitle(null);
    ActionBar localActionBar = getSupportActionBar();
    if (localActionBar != null) {
      localActionBar.hide();
    }
    // Order matters: views must be bound before setupViews uses them, and updateResult must be
    // read before setupViews first touches the lazies.
    bindViews();
    readUpdateResult();
    setupViews();
  }
  
  private static final class AppUrlProvider
    implements Function0
  {
    private final AppUpdateActivity activity;
    
    AppUrlProvider(AppUpdateActivity paramAppUpdateActivity)
    {
      this.activity = paramAppUpdateActivity;
    }
    
    @Override
    public final Object invoke()
    {
      // Gives null when updateResult is not an UpdateAvailable, and the Lazy then caches that
      // null.
      UpdateState localUpdateState = this.activity.updateResult;
      UpdateState.UpdateAvailable localUpdateAvailable = (UpdateState.UpdateAvailable)(!(localUpdateState instanceof UpdateState.UpdateAvailable) ? null : localUpdateState);
      return localUpdateAvailable != null ? localUpdateAvailable.getTargetMarketAppUrl() : null;
    }
  }
  
  private static final class MessageProvider
    implements Function0
  {
    private final AppUpdateActivity activity;
    
    MessageProvider(AppUpdateActivity paramAppUpdateActivity)
    {
      this.activity = paramAppUpdateActivity;
    }
    
    @Override
    public final Object invoke()
    {
      // Same pattern as AppUrlProvider, yielding the update message or null.
      UpdateState localUpdateState = this.activity.updateResult;
      UpdateState.UpdateAvailable localUpdateAvailable = (UpdateState.UpdateAvailable)(!(localUpdateState instanceof UpdateState.UpdateAvailable) ? null : localUpdateState);
      return localUpdateAvailable != null ? localUpdateAvailable.getUpdateMessage() : null;
    }
  }
  
  private static final class CancelableProvider
    implements Function0
  {
    private final AppUpdateActivity activity;
    
    CancelableProvider(AppUpdateActivity paramAppUpdateActivity)
    {
      this.activity = paramAppUpdateActivity;
    }
    
    @Override
    public final Object invoke()
    {
      // Boxed so the Lazy can hold it; a null updateResult gives false.
      return Boolean.valueOf(this.activity.updateResult instanceof UpdateState.OptionalUpdate);
    }
  }
  
  public static final class Launcher
  {
    private Launcher() {}
    
    public final Intent createIntent(Context paramContext, UpdateState paramUpdateState)
    {
      Intent localIntent = new Intent(paramContext, AppUpdateActivity.class);
      localIntent.putExtras(BundleKeys.bundleFactory.buildAppUpdateResultBundle(paramUpdateState));
      // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which starting an activity from a non-Activity
      // Context requires.
      localIntent.setFlags(localIntent.getFlags() + 268435456);
      ForcedUpdate localForcedUpdate = (ForcedUpdate)(!(paramUpdateState instanceof ForcedUpdate) ? null : paramUpdateState);
      if (localForcedUpdate != null) {
        // 32768 is Intent.FLAG_ACTIVITY_CLEAR_TASK; together with NEW_TASK it clears the existing
        // task, so a forced update leaves no earlier screen to go back to.
        localIntent.setFlags(localIntent.getFlags() + 32768);
      }
      return localIntent;
    }
  }
}
