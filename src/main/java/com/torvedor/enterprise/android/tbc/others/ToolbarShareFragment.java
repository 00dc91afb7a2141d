/*
 * A dialog fragment that shares a link through Facebook, WhatsApp or LINE, and shows only the
 * channels that can handle it on the device. The companion's newInstance builds the fragment only
 * when the tracker item has a non-empty URL and at least one channel can share, and it passes the
 * item in the arguments bundle. setupViews reads the item back, builds one ShareItem per usable
 * channel and renders them into the container. A click goes through dispatchShare to shareVia,
 * which logs an analytics event and then launches the chosen channel. The URL is read lazily from
 * the item, so setupViews must have stored it before any share runs.
 */
package com.torvedor.enterprise.android.tbc.others;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.error.BaseDialogFragment;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.models.toolbar.ShareItem;
import com.torvedor.enterprise.android.tbc.models.toolbar.ShareTrackerItem;
import com.torvedor.enterprise.android.tbc.toolbar.builders.ShareItemList;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger;
import com.tbcstory.app.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class ToolbarShareFragment extends BaseDialogFragment {
	public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
	/**
	 * Fixed channel order, walked by both buildShareItems and hasShareableType, so rows always
	 * appear as Facebook, WhatsApp, then LINE, minus any channel that cannot share.
	 */
	private static final ShareChannel[] shareTypes = {ShareChannel.FACEBOOK, ShareChannel.WHATSAPP, ShareChannel.LINE};
	/**
	 * Reflection metadata describing the shareUrl property that shareUrlDelegate backs.
	 */
	static final KProperty[] shareUrlProperties = { (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ToolbarShareFragment.class), "shareUrl", "getShareUrl()Ljava/lang/String;")) };
	private LinearLayout shareContainer;
	private TextView titleView;
	private ImageView closeButton;
	private View spaceView;
	/**
	 * Set only in setupViews from the arguments; every read goes through a check that throws an
	 * uninitialized-property exception if it is still null.
	 */
	private ShareTrackerItem mShareTrackerItem;
	private HashMap _$_findViewCache;
	/**
	 * Computes the share URL once, on the first getShareUrl2 call, and returns that same string
	 * afterwards.
	 */
	private final Lazy shareUrlDelegate;

	public ToolbarShareFragment() {
		// Lazily reads the share URL from the tracker item
		final class ShareUrlInitializer extends Lambda implements Function0 {
			@Override
			public Object invoke() {
				return computeShareUrl();
			}

			public final String computeShareUrl() {
				return ToolbarShareFragment.getShareTrackerItem(ToolbarShareFragment.this).getMUrl();
			}

			ShareUrlInitializer() {
				super(0);
			}
		}
		// The initializer does not run here, only at first access, because mShareTrackerItem is
		// still unset while the constructor runs.
		shareUrlDelegate = LazyKt.lazy((Function0) new ShareUrlInitializer());
	}

	/**
	 * Static accessor used by the inner lambdas; it throws if setupViews has not stored the item
	 * yet.
	 */
	public static final ShareTrackerItem getShareTrackerItem(ToolbarShareFragment fragment) {
		ShareTrackerItem trackerItem = fragment.mShareTrackerItem;
		if(trackerItem == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mShareTrackerItem");
		}

		return trackerItem;
	}

	/**
	 * Bridge that lets the anonymous click listener reach the private shareVia.
	 */
	public static final void dispatchShare(ToolbarShareFragment fragment, ShareChannel sourceType) {
		fragment.shareVia(sourceType);
	}

	public static final ShareChannel[] getShareTypes() {
		return shareTypes;
	}

	/**
	 * Returns null when there is nothing to share, so callers must check the result before showing
	 * it.
	 */
	public static final ToolbarShareFragment newInstance(Context context, ShareTrackerItem shareTrackerItem) {
		return Companion.newInstance(context, shareTrackerItem);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_toolbar_share;
	}

	@Override
	public void bindViews(View rootView) {
		// Each lookup must find its id in fragment_toolbar_share; a missing view fails its
		// not-null check here instead of causing a null dereference later.
		Intrinsics.checkNotNullParameter(rootView, "rootView");
		View view = rootView.findViewById(R.id.tvTitle);
		Intrinsics.checkNotNullExpressionValue(view, "rootView.findViewById(R.id.tvTitle)");
		this.titleView = (TextView) view;
		view = rootView.findViewById(R.id.ivClose);
		Intrinsics.checkNotNullExpressionValue(view, "rootView.findViewById(R.id.ivClose)");
		this.closeButton = (ImageView) view;
		view = rootView.findViewById(R.id.llShareContainer);
		Intrinsics.checkNotNullExpressionValue(view, "rootView.findViewById(R.id.llShareContainer)");
		this.shareContainer = (LinearLayout) view;
		view = rootView.findViewById(R.id.vSpace);
		Intrinsics.checkNotNullExpressionValue(view, "rootView.findViewById(R.id.vSpace)");
		this.spaceView = view;
	}

	@Override
	public void setupViews() {
		Bundle arguments = this.getArguments();
		// getSerializable yields null when the key is absent, and the instanceof test turns a
		// value of the wrong type into null as well.
		Serializable params = arguments != null?arguments.getSerializable(BundleKeys.getShareTrackerItemKey()):null;
		ShareTrackerItem shareTrackerItem = (ShareTrackerItem)(params instanceof ShareTrackerItem?params:null);
		// With no item, only a debug line is written: no rows are rendered and neither the spacer
		// nor the close button gets a listener.
		if(shareTrackerItem == null) {
			Logger.Companion.create("ToolbarShareFragment").debug("shareTrackerItem is unexpectedly null");
		} else {
			this.mShareTrackerItem = shareTrackerItem;
			ShareItemList shareItemList = new ShareItemList();
			Collection<ShareItem> items = (Collection)shareItemList.getItems();
			Collection shareItems = (Collection)this.buildShareItems();
			// Items are copied into the list's own collection before render draws them into the
			// container.
			items.addAll(shareItems);
			LinearLayout container = this.shareContainer;
			if(container == null) {
				Intrinsics.throwUninitializedPropertyAccessException("llShareContainer");
			}

			shareItemList.render(container);
			View space = this.spaceView;
			if(space == null) {
				Intrinsics.throwUninitializedPropertyAccessException("vSpace");
			}

			// Tapping the spacer view closes the dialog just as the close button does.
			space.setOnClickListener((view) -> this.close());
			ImageView close = this.closeButton;
			if(close == null) {
				Intrinsics.throwUninitializedPropertyAccessException("ivClose");
			}

			close.setOnClickListener((view) -> this.close());
		}
	}

	private final List<ShareItem> buildShareItems() {
		// getContext is null when the fragment is detached; the list is then empty.
		Context context = this.getContext();
		List shareItems;
		if(context != null) {
			Object[] allTypes = (Object[]) Companion.getShareTypes();
			Collection shareableTypes = (Collection)(new ArrayList());

			// Keeps the channels that can share, in order. For example, if only WhatsApp is
			// installed and the Facebook dialog cannot show, one element remains.
			for(int index = 0; index < allTypes.length; ++index) {
				Object element = allTypes[index];
				ShareChannel type = (ShareChannel)element;
				Intrinsics.checkNotNullExpressionValue(context, "context");
				if(type.canShare(context)) {
					shareableTypes.add(element);
				}
			}

			Iterable filteredTypes = (Iterable)(List)shareableTypes;
			// The result list is presized to the filtered count.
			Collection result = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(filteredTypes, 10)));

			for(ShareChannel shareType : (Iterable<ShareChannel>)filteredTypes) {
				int iconRes;
				int titleRes;
				switch(shareType) {
				case FACEBOOK:
					iconRes = R.drawable.reading_icon_facebook_logo;
					titleRes = R.string.common_menu_share_facebook;
					break;
				case WHATSAPP:
					iconRes = R.drawable.reading_icon_whatsapp_logo;
					titleRes = R.string.common_menu_share_whatsapp;
					break;
				case LINE:
					iconRes = R.drawable.reading_icon_line_logo;
					titleRes = R.string.common_menu_share_line;
					break;
				default:
					// Not reached with the three current constants; it fires only for an enum
					// value with no icon and title mapping.
					throw new NoWhenBranchMatchedException();
				}
				// Each listener captures its own loop's shareType, so every row shares through its
				// own channel.
				result.add(new ShareItem(iconRes, titleRes, (ShareItemList.ShareItemListener)(new ShareItemList.ShareItemListener() {
					@Override
					public void onClicked() {
						dispatchShare(ToolbarShareFragment.this, shareType);
					}
				})));
			}

			shareItems = (List)result;
		} else {
			shareItems = CollectionsKt.emptyList();
		}

		return shareItems;
	}

	private final void shareVia(ShareChannel shareType) {
		// The event is logged before any channel check, so it is recorded even when the Facebook
		// branch skips an empty URL or the LINE branch finds no app.
		this.logShareEvent();
		switch(shareType) {
		case FACEBOOK:
			// newInstance already rejects empty URLs, so this check normally passes.
			if(this.getShareUrl2().length() > 0) {
				ShareLinkContent content = (new ShareLinkContent.Builder()).setContentUrl(Uri.parse(this.getShareUrl2())).build();
				(new ShareDialog((Fragment)this)).show((ShareContent)content, ShareDialog.Mode.AUTOMATIC);
			}
			break;
		case WHATSAPP:
			// No install check here; WhatsApp was listed only after canShare found a handler for
			// this package.
			this.startActivity(ShareChannel.Companion.buildShareIntent("com.whatsapp").putExtra("android.intent.extra.TEXT", this.getShareUrl2()));
			break;
		case LINE: {
			Context context = this.getContext();
			if(context != null) {
				Intent intent;
				Intrinsics.checkNotNullExpressionValue(context, "context");
				// Prefers the full LINE app and falls back to LINE Lite; canShare accepted either
				// one.
				if(ShareChannel.Companion.isAppInstalled(context, "jp.naver.line.android")) {
					intent = ShareChannel.Companion.buildShareIntent("jp.naver.line.android");
				} else {
					Intrinsics.checkNotNullExpressionValue(context, "context");
					if(!ShareChannel.Companion.isAppInstalled(context, "com.linecorp.linelite")) {
						// Neither app is present, so the switch is left without starting an
						// activity.
						break;
					}

					intent = ShareChannel.Companion.buildShareIntent("com.linecorp.linelite");
				}

				intent.putExtra("android.intent.extra.TEXT", this.getShareUrl2());
				this.startActivity(intent);
			}
			break;
		}
		default:
			break;
		}

	}

	private final void logShareEvent() {
		// The invoker receives the analytics instance and the item's share type, plus a callback
		// that logs the item's content with both.
		NullSafeInvokers.Invoker invokers = NullSafeInvokers.INSTANCE;
		FirebaseAnalytics analytics = this.getAnalytics();
		ShareTrackerItem trackerItem = this.mShareTrackerItem;
		if(trackerItem == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mShareTrackerItem");
		}

		final class ShareEventLogger extends Lambda implements Function2 {
			@Override
			public Object invoke(Object first, Object second) {
				logShare((FirebaseAnalytics)first, (AnalyticsLogger.ShareType)second);
				return Unit.INSTANCE;
			}

			public final void logShare(FirebaseAnalytics safeAnalytics, AnalyticsLogger.ShareType safeShareType) {
				Intrinsics.checkNotNullParameter(safeAnalytics, "safeAnalytics");
				Intrinsics.checkNotNullParameter(safeShareType, "safeShareType");
				// The content is read through the static accessor, which throws if the item is
				// unset.
				AnalyticsLogger.instance.logShare(safeAnalytics, ToolbarShareFragment.getShareTrackerItem(ToolbarShareFragment.this).getMContent(), safeShareType);
			}

			ShareEventLogger() {
				super(2);
			}
		}
		invokers.invokeIfBothNotNull(analytics, trackerItem.getShareType(), (Function2)(new ShareEventLogger()));
	}

	@Override
	public String getScreenName() {
		// A missing screen-name key gives an empty string, not null.
		String screenName = (String)AppConfig.getScreenNames().get(ConfigKeys.getShareScreenNameKey());
		if(screenName == null) {
			screenName = "";
		}

		return screenName;
	}

	private final String getShareUrl2() {
		Lazy delegate = this.shareUrlDelegate;
		KProperty property = shareUrlProperties[0];
		// The first call runs ShareUrlInitializer; later calls return the cached URL.
		return (String)delegate.getValue();
	}

	@Override
	public void clearViewCache() {
		// The cache is cleared only here, never rebuilt, and is skipped when it was never created.
		if(this._$_findViewCache != null) {
			this._$_findViewCache.clear();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs after the base class has torn down the view.
		this.clearViewCache();
	}

	/**
	 * Supported share targets; each decides through canShare whether it can be offered on the
	 * current device.
	 */
	public enum ShareChannel {
		FACEBOOK, WHATSAPP, LINE;

		public static final String PACKAGE_NAME_FACEBOOK_LITE = "com.facebook.lite";
		public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.orca";
		public static final String PACKAGE_NAME_WHATSAPP = "com.whatsapp";
		public static final String PACKAGE_NAME_LINE = "jp.naver.line.android";
		public static final String PACKAGE_NAME_LINE_LITE = "com.linecorp.linelite";
		public static final String TYPE_PLAIN_TEXT = "text/plain";

		public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

		/**
		 * FACEBOOK depends on the SDK's ShareDialog being able to show link content, not on an
		 * installed app; the other channels query the package manager.
		 */
		public final boolean canShare(Context context) {
			Intrinsics.checkNotNullParameter(context, "context");
			switch(this) {
			case FACEBOOK:
				return ShareDialog.canShow(ShareLinkContent.class);
			case WHATSAPP:
				return Companion.isAppInstalled(context, "com.whatsapp");
			case LINE:
				// LINE qualifies if either the full app or LINE Lite handles the intent.
				return Companion.isAppInstalled(context, "jp.naver.line.android") || Companion.isAppInstalled(context, "com.linecorp.linelite");
			default:
				throw new NoWhenBranchMatchedException();
			}
		}

		public static final class Companion {
			private Companion() {
			}

			public Companion(DefaultConstructorMarker marker) {
				this();
			}

			/**
			 * Builds the same SEND intent used for sharing, limited to this package, and asks for
			 * activities matching the default category. A non-empty result means an installed app
			 * accepts plain-text sends, and a null result counts as not installed.
			 */
			public final boolean isAppInstalled(Context context, String packageName) {
				Intrinsics.checkNotNullParameter(context, "context");
				Intrinsics.checkNotNullParameter(packageName, "packageName");
				PackageManager packageManager = context.getPackageManager();
				Intent intent = this.buildShareIntent(packageName);
				List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				return resolveInfos != null?!resolveInfos.isEmpty():false;
			}

			public final Intent buildShareIntent(String packageName) {
				Intrinsics.checkNotNullParameter(packageName, "packageName");
				// ACTION_SEND with a text/plain type; callers add the URL as EXTRA_TEXT before
				// starting it.
				Intent shareIntent = new Intent("android.intent.action.SEND");
				shareIntent.setType("text/plain");
				shareIntent.setPackage(packageName);
				return shareIntent;
			}
		}
	}

	/**
	 * Factory and lookup helpers that decide whether a fragment is worth creating.
	 */
	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public final ShareChannel[] getShareTypes() {
			return ToolbarShareFragment.getShareTypes();
		}

		public final ToolbarShareFragment newInstance(Context context, ShareTrackerItem shareTrackerItem) {
			Intrinsics.checkNotNullParameter(context, "context");
			Intrinsics.checkNotNullParameter(shareTrackerItem, "shareTrackerItem");
			boolean shareable;
			// Both conditions must hold. For example, an empty URL short-circuits to false without
			// querying the package manager at all.
			if(shareTrackerItem.getMUrl().length() > 0 && this.hasShareableType(context)) {
				shareable = true;
			} else {
				shareable = false;
			}

			ToolbarShareFragment fragment;
			if(shareable) {
				fragment = new ToolbarShareFragment();
				Bundle params = new Bundle();
				// The item travels in the arguments bundle, and setupViews reads it back under the
				// same key.
				params.putSerializable(BundleKeys.getShareTrackerItemKey(), (Serializable)shareTrackerItem);
				fragment.setArguments(params);
			} else {
				fragment = null;
			}

			return fragment;
		}

		/**
		 * Returns true at the first channel whose canShare passes. It applies the same test as
		 * buildShareItems, so a returned fragment normally lists at least one row, unless
		 * installed apps change before setupViews runs.
		 */
		private final boolean hasShareableType(Context context) {
			Object[] types = (Object[])this.getShareTypes();

			for(int index = 0; index < types.length; ++index) {
				if(((ShareChannel)types[index]).canShare(context)) {
					return true;
				}
			}

			return false;
		}
	}
}
