/*
 * Backs the profile settings list: a header row, then setting rows whose set depends on whether a
 * cached login exists. getItemList picks the list on each query, and RecyclerView's count,
 * view-type and bind calls all read it, so the rows follow the login state at the moment of each
 * call. Each entry's ViewType code is used as the RecyclerView view type, and createItemViewHolder
 * maps that code back to build a ProfileViewHolder for the header or a DetailViewHolder for any
 * other row. Holders bind themselves from shared adapter state (the reader info and the click
 * listener) and report taps to the listener as ViewType values.
 */
package com.torvedor.enterprise.android.tbc.setting.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.base.adapter.BaseRecyclerAdapter;
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.login.verification.LoginGate;
import com.torvedor.enterprise.android.tbc.models.ProfileInfo;
import com.torvedor.enterprise.android.tbc.setting.adapter.ProfileSettingAdapter.ViewItems.Companion.ViewType;
import com.torvedor.enterprise.android.tbc.setting.ui.ProfileItemView;
import com.torvedor.enterprise.android.tbc.setting.ui.SettingItemView;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt;
import com.tbcstory.app.android.R;

import java.util.List;

import kotlin.Unit;

public final class ProfileSettingAdapter extends BaseRecyclerAdapter {
    /**
     * Supplies the Context used to test for a cached login. It is also handed to LoginGate for the
     * header click and, when it is a BaseFragment, used to log the popup analytics event.
     */
    private final Fragment fragment;

    public ProfileSettingAdapter(Fragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final Fragment getFragment() {
        return fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ProfileSettingAdapter.ItemViewHolder) holder, position);
    }

    /**
     * Chosen again on every call, never stored, so item count, view types and bindings all follow
     * the current cached login. With no Context (fragment detached) the logged-in list is
     * returned. Example: logged out, position 1 gives NOTIFICATION_ITEM_VIEW; logged in, position
     * 1 gives ACCOUNT_ITEM_VIEW.
     */
    private final List<ViewType> getItemList() {
        Context ctx = fragment.getContext();
        if(ctx != null) {
            return LoginManager.INSTANCE.hasCachedLogin(ctx) ? ViewItems.instance.getLoggedInItems() : ViewItems.instance.getLoggedOutItems();
        } else return ViewItems.instance.getLoggedInItems();
    }

    /**
     * Reader shown in the header row; while null the header shows the login title and description
     * instead of a name.
     */
    private ProfileInfo.ReaderInfo readerInfo;

    public final ProfileInfo.ReaderInfo getReaderInfo() {
        return this.readerInfo;
    }

    /**
     * Rebinds every row, not only the header, so the header picks up the new name and avatar.
     */
    public final void setReaderInfo(ProfileInfo.ReaderInfo info) {
        this.readerInfo = info;
        this.notifyDataSetChanged();
    }

    /**
     * May be null; the click handlers read it at tap time, so it can be set before or after rows
     * are bound.
     */
    private ProfileSettingAdapter.ItemClickListener listener;

    public final void setListener(ProfileSettingAdapter.ItemClickListener l) {
        this.listener = l;
    }

    public final ProfileSettingAdapter.ItemClickListener getListener() {
        return this.listener;
    }

    /**
     * viewType is a code produced by getViewType. Every ViewType constant has a case, so the
     * exception is reached only when fromType returns null for an unknown code. Example: code 3
     * maps to CLEAR_CACHE and gets a DetailViewHolder wrapping a SettingItemView; code 0 gets the
     * ProfileViewHolder.
     */
    public ProfileSettingAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        ViewType itemViewType = ViewItems.instance.fromType(viewType);
        if(itemViewType != null) {
            switch(itemViewType) {
                case PROFILE_VIEW:
                    ProfileItemView profileItemView = new ProfileItemView(context, null, 0, 6, null);
                    return (ItemViewHolder)(new ProfileSettingAdapter.ProfileViewHolder(profileItemView));
                case ACCOUNT_ITEM_VIEW:
                case NOTIFICATION_ITEM_VIEW:
                case CLEAR_CACHE:
                case ABOUT_ITEM_VIEW:
                case LOGOUT_ITEM_VIEW:
                case WHATSAPP_STICKERS:
                    SettingItemView settingItemView = new SettingItemView(context, null, 0, 6, null);
                    return (ItemViewHolder)(new ProfileSettingAdapter.DetailViewHolder(settingItemView));
                default:
                    break;
            }
        }

        String message = "Impossible Happen".toString();
        throw new IllegalStateException(message);
    }

    /**
     * position is not passed on; holders that need their row look it up through
     * getAdapterPosition.
     */
    public void bindItem(ProfileSettingAdapter.ItemViewHolder holder, int position) {
        holder.bind();
    }

    public int getItemViewType(int position) {
        return getViewType(position);
    }

    public int getItemCount() {
        return getItemList().size();
    }

    /**
     * Returns the enum's code, not the position. Example: logged out, position 4 is
     * WHATSAPP_STICKERS, so the result is 6; logged in, position 5 is LOGOUT_ITEM_VIEW, giving 5.
     */
    public final int getViewType(int position) {
        return ((ViewType)getItemList().get(position)).getType();
    }

    /**
     * Holds the two fixed row orders: seven rows when logged in, and five when logged out, which
     * drops the account and logout rows. Both lists are static and mutable and shared by every
     * adapter instance.
     */
    public static final class ViewItems {
        public static final ProfileSettingAdapter.ViewItems.Companion instance = new ProfileSettingAdapter.ViewItems.Companion(null);

        private static final List<ViewType> LOGGED_IN_ITEMS;
        private static final List<ViewType> LOGGED_OUT_ITEMS;

        public static final List getLoggedInItems() {
            return LOGGED_IN_ITEMS;
        }

        public static final List getLoggedOutItems() {
            return LOGGED_OUT_ITEMS;
        }

        static {
            LOGGED_IN_ITEMS = kotlin.collections.CollectionsKt.mutableListOf(new ViewType[]{
                        ViewType.PROFILE_VIEW,
                        ViewType.ACCOUNT_ITEM_VIEW,
                        ViewType.NOTIFICATION_ITEM_VIEW,
                        ViewType.CLEAR_CACHE,
                        ViewType.ABOUT_ITEM_VIEW,
                        ViewType.LOGOUT_ITEM_VIEW,
                        ViewType.WHATSAPP_STICKERS
                });
            LOGGED_OUT_ITEMS = kotlin.collections.CollectionsKt.mutableListOf(new ViewType[]{
                        ViewType.PROFILE_VIEW,
                        ViewType.NOTIFICATION_ITEM_VIEW,
                        ViewType.CLEAR_CACHE,
                        ViewType.ABOUT_ITEM_VIEW,
                        ViewType.WHATSAPP_STICKERS
                });
        }

        public static final class Companion {
            /**
             * Compares the code against each constant in turn and returns null for any value
             * outside 0 to 6, for example -1 or 7.
             */
            public final ViewType fromType(int viewType) {
                return viewType == ViewType.PROFILE_VIEW.getType() ? ViewType.PROFILE_VIEW : (viewType == ViewType.ACCOUNT_ITEM_VIEW.getType() ? ViewType.ACCOUNT_ITEM_VIEW : (viewType == ViewType.NOTIFICATION_ITEM_VIEW.getType() ? ViewType.NOTIFICATION_ITEM_VIEW : (viewType == ViewType.CLEAR_CACHE.getType() ? ViewType.CLEAR_CACHE : (viewType == ViewType.ABOUT_ITEM_VIEW.getType() ? ViewType.ABOUT_ITEM_VIEW : (viewType == ViewType.LOGOUT_ITEM_VIEW.getType() ? ViewType.LOGOUT_ITEM_VIEW : (viewType == ViewType.WHATSAPP_STICKERS.getType() ? ViewType.WHATSAPP_STICKERS : null))))));
            }

            public final List<ViewType> getLoggedInItems() {
                return ProfileSettingAdapter.ViewItems.getLoggedInItems();
            }

            public final List<ViewType> getLoggedOutItems() {
                return ProfileSettingAdapter.ViewItems.getLoggedOutItems();
            }

            private Companion() {
            }

            public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this();
            }

            /**
             * The codes 0 to 6 are distinct because RecyclerView uses them as view types to match
             * recycled holders to rows.
             */
            public static enum ViewType {
                PROFILE_VIEW(0),
                ACCOUNT_ITEM_VIEW(1),
                NOTIFICATION_ITEM_VIEW(2),
                CLEAR_CACHE(3),
                ABOUT_ITEM_VIEW(4),
                LOGOUT_ITEM_VIEW(5),
                WHATSAPP_STICKERS(6);

                private final int type;

                public final int getType() {
                    return this.type;
                }

                private ViewType(int type) {
                    this.type = type;
                }
            }
        }

    }

    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        // Does nothing by default; subclasses fill in their views.
        public void bind() {
        }
    }

    /**
     * Header row: shows the reader's name and avatar, or a login prompt when there is no reader,
     * and routes taps through LoginGate.
     */
    public final class ProfileViewHolder extends ProfileSettingAdapter.ProfileBaseViewHolder {
        private final ProfileItemView profileItemView;
        private final Context context;

        @Override
        public void bind() {
            ProfileInfo.ReaderInfo info = ProfileSettingAdapter.this.getReaderInfo();
            if(info != null) {
                this.profileItemView.getTvUserName().setText(info.getDisplayName());
                this.profileItemView.getTvEditProfile().setText(this.context.getString(R.string.settings_profile_header_edit));
                // Cancels any earlier Glide request on the avatar view before the new load, so a
                // recycled header does not receive an image meant for another bind.
                Glide.clear((View)this.profileItemView.getIvProfilePic());
            }
            // Falls back to the logged-out header when there is no reader or the avatar request was not started
            if(info == null || Glide.with(this.context).load(info.getAvatar()).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(R.drawable.home_icon_profile_place_holder).error(R.drawable.home_icon_profile_place_holder).into((ImageView)this.profileItemView.getIvProfilePic()) == null) {
                Glide.with(this.context).load(Integer.valueOf(R.drawable.home_icon_profile_place_holder)).into((ImageView)this.profileItemView.getIvProfilePic());
                this.profileItemView.getTvUserName().setText(this.context.getString(R.string.settings_profile_login_title));
                this.profileItemView.getTvEditProfile().setText(this.context.getString(R.string.settings_profile_login_desc));
                Unit unit = Unit.INSTANCE;
            }

            // Callback handed to LoginGate.setLoginRequiredClickListener. It logs the register-popup event only
            // when the fragment is a BaseFragment whose analytics is non-null.
            final class TrackPopupAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
                @Override
                public Object invoke() {
                    this.trackPopup();
                    return Unit.INSTANCE;
                }

                public final void trackPopup() {
                    if(ProfileSettingAdapter.this.getFragment() instanceof BaseFragment) {
                        FirebaseAnalytics analytics = ((BaseFragment)ProfileSettingAdapter.this.getFragment()).getAnalytics();
                        if(analytics != null) {
                            AnalyticsEventsKt.logTriggerRegisterPopup(analytics);
                        }
                    }

                }

                TrackPopupAction() {
                    super(0);
                }
            }

            // The header click goes through LoginGate.setLoginRequiredClickListener with the owning fragment and
            // the tracking callback, not straight onto the view.
            LoginGate.setLoginRequiredClickListener((View)this.profileItemView, (View.OnClickListener)(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ProfileSettingAdapter.ItemClickListener clickListener = ProfileSettingAdapter.this.getListener();
                    if(clickListener != null) {
                        ProfileSettingAdapter.ViewItems.Companion companion = ProfileSettingAdapter.ViewItems.instance;
                        // The adapter position is passed to fromType as a type code. The header
                        // sits at position 0 in both lists and PROFILE_VIEW's code is 0, so the
                        // listener receives PROFILE_VIEW.
                        clickListener.onItemClick(companion.fromType(ProfileViewHolder.this.getAdapterPosition()));
                    }

                }
            }), ProfileSettingAdapter.this.getFragment(), (kotlin.jvm.functions.Function0)(new TrackPopupAction()), 0);
        }

        /**
         * Keeps the view's Context for string lookups and Glide calls during bind.
         */
        public ProfileViewHolder(ProfileItemView itemView) {
            super((View)itemView);
            this.profileItemView = itemView;
            this.context = itemView.getContext();
        }
    }

    /**
     * Groups the header holder apart from detail holders by type only; it adds no members.
     */
    public abstract class ProfileBaseViewHolder extends ProfileSettingAdapter.ItemViewHolder {
        public ProfileBaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract class DetailBaseViewHolder extends ProfileSettingAdapter.ItemViewHolder {
        public DetailBaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Setting row holder: sets the label for its ViewType and reports taps with that type.
     */
    public final class DetailViewHolder extends ProfileSettingAdapter.DetailBaseViewHolder {
        private final SettingItemView settingItemView;
        private final Context context;

        @Override
        public void bind() {
            // The row type is looked up by adapter position in the list in effect at bind time. It
            // is then captured by the click listener below, so a tap reports the type the row was
            // bound with.
            final ViewType viewType = (ViewType) ProfileSettingAdapter.this.getItemList().get(this.getAdapterPosition());
            switch(viewType) {
                case ACCOUNT_ITEM_VIEW:
                    this.settingItemView.getTvSettingItemName().setText(this.context.getString(R.string.settings_item_account));
                    break;
                case NOTIFICATION_ITEM_VIEW:
                    this.settingItemView.getTvSettingItemName().setText(this.context.getString(R.string.settings_item_notification));
                    break;
                case CLEAR_CACHE:
                    this.settingItemView.getTvSettingItemName().setText(this.context.getString(R.string.settings_item_clear_cache));
                    break;
                case ABOUT_ITEM_VIEW:
                    this.settingItemView.getTvSettingItemName().setText(this.context.getString(R.string.settings_item_about));
                    break;
                case LOGOUT_ITEM_VIEW:
                    this.settingItemView.getTvSettingItemName().setText(this.context.getString(R.string.settings_item_logout));
                    // Only the logout row hides the trailing arrow.
                    this.settingItemView.getIvSettingItemArrow().setVisibility(View.GONE);
                    break;
                case WHATSAPP_STICKERS:
                    this.settingItemView.getTvSettingItemName().setText(this.context.getString(R.string.settings_whatsapp_sticker_title));
                    break;
                default:
                    // PROFILE_VIEW lands here. That happens only if a detail holder were bound at
                    // a header position, and createItemViewHolder rules this out by building a
                    // ProfileViewHolder for code 0.
                    throw new IllegalStateException("Impossible Happen".toString());
            }

            // Set on every bind, replacing the listener left from the row this holder showed
            // before.
            this.settingItemView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ProfileSettingAdapter.ItemClickListener clickListener = ProfileSettingAdapter.this.getListener();
                    if(clickListener != null) {
                        clickListener.onItemClick(viewType);
                    }

                }
            }));
        }

        public DetailViewHolder(SettingItemView itemView) {
            super((View)itemView);
            this.settingItemView = itemView;
            this.context = itemView.getContext();
        }
    }

    /**
     * Receives the ViewType of the tapped row; PROFILE_VIEW for the header.
     */
    public interface ItemClickListener {
        void onItemClick(ViewType viewType);
    }
}
