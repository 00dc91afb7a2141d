/*
 * Builds a fixed eight-row notification settings list for a RecyclerView: a master push row, then
 * three header rows, each followed by one or two switch rows. A static list of row kinds, filled
 * once by the registry, sets both the row count and the kind at each position. Each kind's numeric
 * code equals its position, so positions and view-type codes are used interchangeably. Holders
 * find their preference in the adapter's list through the registry's position-to-index mapping,
 * and switch toggles write back into those preference objects before the change listener is told.
 */
package com.torvedor.enterprise.android.tbc.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torvedor.enterprise.android.tbc.setting.entity.NotificationPreference;
import com.torvedor.enterprise.android.tbc.setting.ui.NotificationHeaderItemView;
import com.torvedor.enterprise.android.tbc.setting.ui.NotificationLinkSettingItem;
import com.torvedor.enterprise.android.tbc.setting.ui.NotificationSettingItem;
import com.torvedor.enterprise.android.tbc.setting.ui.NotificationSubtitleItem;
import com.tbcstory.app.android.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Adapter whose row layout never depends on the data: the item count comes from the registry, not
 * from the preferences list, which only supplies switch states.
 */
public final class NotificationSettingAdapter extends RecyclerView.Adapter {
    /**
     * Row kinds in display order, shared by every adapter instance. It starts empty and is filled
     * only by ViewTypeRegistry.getViewTypes, so code that reads it directly needs that call to
     * have run first.
     */
    private static final List<ViewTypeRegistry.ViewType> viewTypes = (List<ViewTypeRegistry.ViewType>) new ArrayList();
    /**
     * Single registry instance, reached statically from the holders so they can map a position to
     * a row kind and a preference index.
     */
    public static final NotificationSettingAdapter.ViewTypeRegistry registry = new NotificationSettingAdapter.ViewTypeRegistry((DefaultConstructorMarker) null);
    /**
     * Preference objects indexed by the positions from ViewTypeRegistry.preferenceIndexOf. The
     * same list instance is kept for the adapter's lifetime and refilled in place.
     */
    private final List<NotificationPreference> preferences = (List) (new ArrayList());
    /**
     * Callback run when a go-to-setting link is clicked; while it is null, such clicks do nothing.
     */
    private Function0<Unit> gotoSettingListener;
    /**
     * Notified after a row's switch has changed a preference's checked flag; while it is null, the
     * change is stored without notice.
     */
    private NotificationSettingAdapter.OnPreferenceChangedListener preferenceChangedListener;

    public final Function0<Unit> getGotoSettingListener() {
        return this.gotoSettingListener;
    }

    public final void setGotoSettingListener(Function0<Unit> listener) {
        this.gotoSettingListener = listener;
    }

    /**
     * Returns the live list, not a copy, so holders see the contents set by the last
     * updatePreferences call.
     */
    public final List<NotificationPreference> getPreferences() {
        return this.preferences;
    }

    public final void setPreferenceChangedListener(NotificationSettingAdapter.OnPreferenceChangedListener listener) {
        this.preferenceChangedListener = listener;
    }

    public final NotificationSettingAdapter.OnPreferenceChangedListener getPreferenceChangedListener() {
        return this.preferenceChangedListener;
    }

    /**
     * Picks the holder class from the row kind: code 0 gets a subtitle item with a go-to-setting
     * link, codes 1, 3 and 5 get a header view, and codes 2, 4, 6 and 7 get a switch item. For
     * example, viewType 4 resolves to NEW_EPISODE_NOTIFICATION_ITEM_VIEW and yields an
     * ItemViewHolder. A code outside 0 to 7 makes findViewType return null and ends in the
     * exception below.
     */
    public NotificationViewHolder createNotificationViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        Context context = parent.getContext();
        NotificationSettingAdapter.ViewTypeRegistry.ViewType type = registry.findViewType(viewType);
        if (type != null) {
            NotificationViewHolder holder;
            switch (type) {
                case NOTIFICATION_SETTING_VIEW:
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    NotificationSubtitleItem subtitleItem = new NotificationSubtitleItem(context, (AttributeSet) null, 0, 6, (DefaultConstructorMarker) null);
                    holder = (NotificationViewHolder) (new NotificationSettingViewHolder(subtitleItem));
                    return holder;

                case COMMENT_NOTIFICATION_HEADER_VIEW:
                case NEW_EPISODE_NOTIFICATION_HEADER_VIEW:
                case UPDATE_NOTIFICATION_HEADER_VIEW:
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    NotificationHeaderItemView headerItem = new NotificationHeaderItemView(context, (AttributeSet) null, 0, 6, (DefaultConstructorMarker) null);
                    holder = (NotificationViewHolder) (new NotificationSettingAdapter.HeaderViewHolder(headerItem));
                    return holder;

                case COMMENT_NOTIFICATION_ITEM_VIEW:
                case NEW_EPISODE_NOTIFICATION_ITEM_VIEW:
                case UPDATE_NOTIFICATION_NEW_STORY_ITEM_VIEW:
                case UPDATE_NOTIFICATION_PROMOTION_ITEM_VIEW:
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    NotificationSettingItem settingItem = new NotificationSettingItem(context, (AttributeSet) null, 0, 6, (DefaultConstructorMarker) null);
                    holder = (NotificationViewHolder) (new NotificationSettingAdapter.ItemViewHolder(settingItem));
                    return holder;

                default:
                    break;
            }
        }
        // Reached only when the code maps to no known row kind.
        throw new IllegalStateException("Impossible Happen");
    }

    @NotNull
    public static final List<ViewTypeRegistry.ViewType> getViewTypes() {
        return viewTypes;
    }

    /**
     * Replaces the whole contents and rebinds every row. The row count stays eight, so this only
     * changes what the switches show. The list must hold an entry at every index preferenceIndexOf
     * can return, or binding a switch row throws.
     */
    public final void updatePreferences(@NotNull List<? extends NotificationPreference> notificationPreferences) {
        Intrinsics.checkParameterIsNotNull(notificationPreferences, "notificationPreferences");
        this.preferences.clear();
        this.preferences.addAll((Collection) notificationPreferences);
        this.notifyDataSetChanged();
    }

    /**
     * Each holder binds itself from the position alone, reading its row kind and preference
     * through the registry.
     */
    public void bindNotificationViewHolder(@NotNull NotificationViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Going through getViewTypes here fills the shared row list on first use; getItemViewType
        // later reads that list without filling it.
        return registry.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Each kind sits at the position equal to its code, so this returns the position itself;
        // position 5 gives 5.
        return registry.getViewTypeAt(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns the holder built by createNotificationViewHolder; an unknown viewType throws
        // there rather than returning null.
        return (RecyclerView.ViewHolder) this.createNotificationViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds for every holder built by onCreateViewHolder, since all three holder
        // classes it creates extend NotificationViewHolder.
        this.bindNotificationViewHolder((NotificationSettingAdapter.NotificationViewHolder) holder, position);
    }

    /**
     * Receives the preference object whose checked flag the switch has already updated.
     */
    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(@Nullable NotificationPreference preference);
    }

    /**
     * Static helper that owns the row order and translates between positions, row-kind codes and
     * preference indexes.
     */
    public static final class ViewTypeRegistry {
        private ViewTypeRegistry() {
        }

        private final List<ViewType> getSharedViewTypes() {
            return NotificationSettingAdapter.getViewTypes();
        }

        /**
         * Maps a row position to the index of its key in the preference key array, which is also
         * the index used into the adapter's preferences list. Rows 0, 2, 4, 6 and 7 map to the
         * keys NOTIFICATION_SWITCH, COMMENT, EPISODE, STORY and PROMOTION. Header rows 1, 3 and 5,
         * and any other position, give null, meaning the row has no preference. For example,
         * position 6 returns wherever STORY sits in that array.
         */
        @Nullable
        public final Integer preferenceIndexOf(int position) {
            int index;
            Integer boxedIndex;
            switch (position) {
                case 0:
                    boxedIndex = ArraysKt.indexOf(NotificationPreference.Companion.getNOTIFICATION_PREFERENCES(), "NOTIFICATION_SWITCH");
                    index = ((Number) boxedIndex).intValue();
                    return index;
                case 1:
                default:
                    return null;
                case 2:
                    boxedIndex = ArraysKt.indexOf(NotificationPreference.Companion.getNOTIFICATION_PREFERENCES(), "COMMENT");
                    index = ((Number) boxedIndex).intValue();
                    return index;
                case 3:
                case 5:
                    return null;
                case 4:
                    boxedIndex = ArraysKt.indexOf(NotificationPreference.Companion.getNOTIFICATION_PREFERENCES(), "EPISODE");
                    index = ((Number) boxedIndex).intValue();
                    return index;
                case 6:
                    boxedIndex = ArraysKt.indexOf(NotificationPreference.Companion.getNOTIFICATION_PREFERENCES(), "STORY");
                    index = ((Number) boxedIndex).intValue();
                    return index;
                case 7:
                    boxedIndex = ArraysKt.indexOf(NotificationPreference.Companion.getNOTIFICATION_PREFERENCES(), "PROMOTION");
                    index = ((Number) boxedIndex).intValue();
                    return index;
            }
        }

        /**
         * Fills the shared list on the first call only. Later calls find it non-empty and return
         * it unchanged, so repeated calls never add duplicates.
         */
        @NotNull
        public final List<ViewType> getViewTypes() {
            if (this.getSharedViewTypes().isEmpty()) {
                // Added in ascending code order so each kind's position equals its code, which
                // getItemViewType and HeaderViewHolder.bind rely on.
                this.getSharedViewTypes().add(NotificationSettingAdapter.ViewTypeRegistry.ViewType.NOTIFICATION_SETTING_VIEW);
                this.getSharedViewTypes().add(NotificationSettingAdapter.ViewTypeRegistry.ViewType.COMMENT_NOTIFICATION_HEADER_VIEW);
                this.getSharedViewTypes().add(NotificationSettingAdapter.ViewTypeRegistry.ViewType.COMMENT_NOTIFICATION_ITEM_VIEW);
                this.getSharedViewTypes().add(NotificationSettingAdapter.ViewTypeRegistry.ViewType.NEW_EPISODE_NOTIFICATION_HEADER_VIEW);
                this.getSharedViewTypes().add(NotificationSettingAdapter.ViewTypeRegistry.ViewType.NEW_EPISODE_NOTIFICATION_ITEM_VIEW);
                this.getSharedViewTypes().add(NotificationSettingAdapter.ViewTypeRegistry.ViewType.UPDATE_NOTIFICATION_HEADER_VIEW);
                this.getSharedViewTypes().add(NotificationSettingAdapter.ViewTypeRegistry.ViewType.UPDATE_NOTIFICATION_NEW_STORY_ITEM_VIEW);
                this.getSharedViewTypes().add(NotificationSettingAdapter.ViewTypeRegistry.ViewType.UPDATE_NOTIFICATION_PROMOTION_ITEM_VIEW);
            }

            return this.getSharedViewTypes();
        }

        /**
         * Linear lookup from a numeric code to its kind, returning null for any code outside 0 to
         * 7; for example, 5 gives UPDATE_NOTIFICATION_HEADER_VIEW.
         */
        @Nullable
        public final NotificationSettingAdapter.ViewTypeRegistry.ViewType findViewType(int type) {
            return type == NotificationSettingAdapter.ViewTypeRegistry.ViewType.NOTIFICATION_SETTING_VIEW.getType() ? NotificationSettingAdapter.ViewTypeRegistry.ViewType.NOTIFICATION_SETTING_VIEW : (type == NotificationSettingAdapter.ViewTypeRegistry.ViewType.COMMENT_NOTIFICATION_HEADER_VIEW.getType() ? NotificationSettingAdapter.ViewTypeRegistry.ViewType.COMMENT_NOTIFICATION_HEADER_VIEW : (type == NotificationSettingAdapter.ViewTypeRegistry.ViewType.COMMENT_NOTIFICATION_ITEM_VIEW.getType() ? NotificationSettingAdapter.ViewTypeRegistry.ViewType.COMMENT_NOTIFICATION_ITEM_VIEW : (type == NotificationSettingAdapter.ViewTypeRegistry.ViewType.NEW_EPISODE_NOTIFICATION_HEADER_VIEW.getType() ? NotificationSettingAdapter.ViewTypeRegistry.ViewType.NEW_EPISODE_NOTIFICATION_HEADER_VIEW : (type == NotificationSettingAdapter.ViewTypeRegistry.ViewType.NEW_EPISODE_NOTIFICATION_ITEM_VIEW.getType() ? NotificationSettingAdapter.ViewTypeRegistry.ViewType.NEW_EPISODE_NOTIFICATION_ITEM_VIEW : (type == NotificationSettingAdapter.ViewTypeRegistry.ViewType.UPDATE_NOTIFICATION_HEADER_VIEW.getType() ? NotificationSettingAdapter.ViewTypeRegistry.ViewType.UPDATE_NOTIFICATION_HEADER_VIEW : (type == NotificationSettingAdapter.ViewTypeRegistry.ViewType.UPDATE_NOTIFICATION_NEW_STORY_ITEM_VIEW.getType() ? NotificationSettingAdapter.ViewTypeRegistry.ViewType.UPDATE_NOTIFICATION_NEW_STORY_ITEM_VIEW : (type == NotificationSettingAdapter.ViewTypeRegistry.ViewType.UPDATE_NOTIFICATION_PROMOTION_ITEM_VIEW.getType() ? NotificationSettingAdapter.ViewTypeRegistry.ViewType.UPDATE_NOTIFICATION_PROMOTION_ITEM_VIEW : null)))))));
        }

        /**
         * Reads the shared list without filling it, so an index past its size throws
         * IndexOutOfBoundsException, and while the list is still empty any index does.
         */
        public final int getViewTypeAt(int position) {
            return ((NotificationSettingAdapter.ViewTypeRegistry.ViewType) this.getSharedViewTypes().get(position)).getType();
        }

        /**
         * Always eight after the first call, since getViewTypes adds the eight kinds when the list
         * is empty.
         */
        public final int getViewTypeCount() {
            return this.getViewTypes().size();
        }

        /**
         * Kotlin's synthetic constructor, used to create the static registry; the marker argument
         * is ignored.
         */
        public ViewTypeRegistry(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Row kinds with codes 0 to 7; these codes are the RecyclerView view-type numbers and also
         * equal each kind's position in the shared list.
         */
        public static enum ViewType {
            NOTIFICATION_SETTING_VIEW(0),
            COMMENT_NOTIFICATION_HEADER_VIEW(1),
            COMMENT_NOTIFICATION_ITEM_VIEW(2),
            NEW_EPISODE_NOTIFICATION_HEADER_VIEW(3),
            NEW_EPISODE_NOTIFICATION_ITEM_VIEW(4),
            UPDATE_NOTIFICATION_HEADER_VIEW(5),
            UPDATE_NOTIFICATION_NEW_STORY_ITEM_VIEW(6),
            UPDATE_NOTIFICATION_PROMOTION_ITEM_VIEW(7);

            private final int type;

            private ViewType(int type) {
                this.type = type;
            }

            public final int getType() {
                return this.type;
            }
        }
    }

    /**
     * Holder for a link-style setting item whose go-to-setting click forwards to the adapter's
     * gotoSettingListener.
     */
    public final class GotoSettingViewHolder extends NotificationSettingAdapter.ItemViewHolder {
        private final NotificationLinkSettingItem gotoSettingView;

        public GotoSettingViewHolder(@NotNull NotificationLinkSettingItem thisItemView) {
            super((NotificationSettingItem) thisItemView);
            Intrinsics.checkParameterIsNotNull(thisItemView, "thisItemView");
            this.gotoSettingView = thisItemView;
            // Installed once at construction; the click handler reads the adapter's callback at
            // click time, so later setGotoSettingListener calls still take effect.
            gotoSettingView.setOnGotoSettingClickedListener((Function0) (new NotificationSettingAdapter.GotoSettingViewHolder.OnGotoSettingClicked()));
        }

        /**
         * Zero-argument Kotlin function wrapper: invoke runs onClick and returns Unit, as
         * Function0 requires.
         */
        final class OnGotoSettingClicked extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                onClick();
                return Unit.INSTANCE;
            }

            /**
             * Looks up the callback when clicked rather than capturing it, and skips the call when
             * none is set.
             */
            public final void onClick() {
                Function0<Unit> listener = NotificationSettingAdapter.this.getGotoSettingListener();
                if (listener != null) {
                    Unit result = (Unit) listener.invoke();
                }

            }

            OnGotoSettingClicked() {
                super(0);
            }
        }
    }

    /**
     * Holder for the master push row, showing the checked state of the NOTIFICATION_SWITCH
     * preference and carrying the go-to-setting link.
     */
    public final class NotificationSettingViewHolder extends NotificationSettingAdapter.NotificationViewHolder {
        private final NotificationSubtitleItem notificationSettingView;

        @Override
        public void bind(int position) {
            // Only position 0 has view type 0, so this maps to the NOTIFICATION_SWITCH key; a null
            // index leaves the view as it was.
            Integer index = NotificationSettingAdapter.registry.preferenceIndexOf(position);
            if (index != null) {
                int preferenceIndex = index.intValue();
                NotificationPreference preference = (NotificationPreference) NotificationSettingAdapter.this.getPreferences().get(preferenceIndex);
                notificationSettingView.setNotificationOn(preference.isChecked());
            }

        }

        /**
         * Forwards the subtitle item's go-to-setting click to the adapter's gotoSettingListener,
         * if one is set at click time.
         */
        final class OnGotoSettingClicked extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                onClick();
                return Unit.INSTANCE;
            }

            public final void onClick() {
                Function0<Unit> listener = NotificationSettingAdapter.this.getGotoSettingListener();
                if (listener != null) {
                    Unit result = (Unit) listener.invoke();
                }

            }

            OnGotoSettingClicked() {
                super(0);
            }
        }

        /**
         * The click listener is set once here; a recycled holder keeps the same view, and the
         * listener reads the callback on each click.
         */
        public NotificationSettingViewHolder(@NotNull NotificationSubtitleItem thisItemView) {
            super((View) thisItemView);
            Intrinsics.checkParameterIsNotNull(thisItemView, "thisItemView");
            this.notificationSettingView = thisItemView;
            notificationSettingView.setOnGotoSettingClickedListener((Function0) (new NotificationSettingAdapter.NotificationSettingViewHolder.OnGotoSettingClicked()));
        }
    }

    /**
     * Holder for a switch row. It sets the row title from its kind, shows the preference's checked
     * and enabled state, and writes toggles back into that preference.
     */
    public class ItemViewHolder extends NotificationSettingAdapter.NotificationViewHolder {
        @Nullable
        private NotificationPreference preference;
        private final NotificationSettingItem itemView;
        private final Context context;

        @Nullable
        protected final NotificationPreference getPreference() {
            return this.preference;
        }

        /**
         * Resolves the preference first, then sets the title and installs the switch listener, and
         * only then applies checked and enabled. If setNotificationOn fires the switch callback,
         * the preference already holds that value, so nothing is reported.
         */
        @Override
        public void bind(int position) {
            Integer index = NotificationSettingAdapter.registry.preferenceIndexOf(position);
            Boolean enabled;
            Boolean checked;
            if (index != null) {
                int preferenceIndex = index.intValue();
                this.preference = (NotificationPreference) NotificationSettingAdapter.this.getPreferences().get(preferenceIndex);
                // Both values are boxed so that null can mean "leave the view as it is" in the
                // checks below.
                checked = this.preference != null ? Boolean.valueOf(this.preference.isChecked()) : null;
                enabled = this.preference != null ? this.preference.isEnabled() : null;
            } else {
                enabled = null;
                checked = null;
            }

            // The row kind is read by position from the filled shared list. A header kind falls to
            // the default branch and throws.
            NotificationSettingAdapter.ViewTypeRegistry.ViewType type = (NotificationSettingAdapter.ViewTypeRegistry.ViewType) NotificationSettingAdapter.registry.getViewTypes().get(position);
            switch (type) {
                case NOTIFICATION_SETTING_VIEW:
                    this.itemView.getTvItemTitle().setText((CharSequence) this.context.getString(R.string.settings_notification_push_title));
                    NotificationSettingItem settingItem = this.itemView;
                    String content = this.context.getString(R.string.settings_notification_push_subtitle);
                    Intrinsics.checkExpressionValueIsNotNull(content, "context.getString(R.stri…tification_push_subtitle)");
                    settingItem.setContent((CharSequence) content);
                    break;
                case COMMENT_NOTIFICATION_ITEM_VIEW:
                    this.itemView.getTvItemTitle().setText((CharSequence) this.context.getString(R.string.settings_notification_comment_subcomment_title));
                    break;
                case NEW_EPISODE_NOTIFICATION_ITEM_VIEW:
                    this.itemView.getTvItemTitle().setText((CharSequence) this.context.getString(R.string.settings_notification_new_episode_title));
                    break;
                case UPDATE_NOTIFICATION_NEW_STORY_ITEM_VIEW:
                    this.itemView.getTvItemTitle().setText((CharSequence) this.context.getString(R.string.settings_notification_new_story_title));
                    break;
                case UPDATE_NOTIFICATION_PROMOTION_ITEM_VIEW:
                    this.itemView.getTvItemTitle().setText((CharSequence) this.context.getString(R.string.settings_notification_promotion_title));
                    break;
                default:
                    throw new IllegalStateException("Impossible Happen");
            }

            // Installed before the state is applied; see the inequality guard in onSwitchChanged.
            this.bindSwitchListener();

            // Skipped for rows without a preference, leaving the switch as last shown.
            if (checked != null) {
                boolean isChecked = checked.booleanValue();
                this.itemView.setNotificationOn(isChecked);
            }

            if (enabled != null) {
                boolean isEnabled = enabled.booleanValue();
                this.itemView.setEnabled(isEnabled);
            }

        }

        private final void bindSwitchListener() {
            this.itemView.setOnSwitchButtonChanged((NotificationSettingItem.OnSwitchButtonChangedListener) (new NotificationSettingItem.OnSwitchButtonChangedListener() {
                @Override
                public void onSwitchChanged(boolean checked) {
                    NotificationPreference preference = ItemViewHolder.this.getPreference();
                    if (preference != null && preference.isChecked() != checked) {
                        preference.setChecked(checked);
                        NotificationSettingAdapter.OnPreferenceChangedListener listener = NotificationSettingAdapter.this.getPreferenceChangedListener();
                        if (listener != null) {
                            listener.onPreferenceChanged(preference);
                        }
                    }

                }
            }));
        }

        public ItemViewHolder(@NotNull NotificationSettingItem itemView) {
            super((View) itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            // The view's context is kept to resolve the title strings on each bind.
            this.context = itemView.getContext();
            this.itemView = itemView;
        }
    }

    /**
     * Holder for the three section headers, each setting a title and a subtitle string.
     */
    public final class HeaderViewHolder extends NotificationSettingAdapter.NotificationViewHolder {
        private final NotificationHeaderItemView headerView;
        private final Context context;

        @Override
        public void bind(int position) {
            // The position is passed as a view-type code, which works because each kind's code
            // equals its position; for example, position 3 resolves to
            // NEW_EPISODE_NOTIFICATION_HEADER_VIEW.
            NotificationSettingAdapter.ViewTypeRegistry.ViewType type = NotificationSettingAdapter.registry.findViewType(position);
            if (type != null) {
                switch (type) {
                    case COMMENT_NOTIFICATION_HEADER_VIEW:
                        this.headerView.getTvHeader().setText((CharSequence) this.context.getString(R.string.settings_notification_comment_title));
                        this.headerView.getTvSubHeader().setText((CharSequence) this.context.getString(R.string.settings_notification_comment_subtitle));
                        return;
                    case NEW_EPISODE_NOTIFICATION_HEADER_VIEW:
                        this.headerView.getTvHeader().setText((CharSequence) this.context.getString(R.string.settings_notification_story_title));
                        this.headerView.getTvSubHeader().setText((CharSequence) this.context.getString(R.string.settings_notification_story_subtitle));
                        return;
                    case UPDATE_NOTIFICATION_HEADER_VIEW:
                        this.headerView.getTvHeader().setText((CharSequence) this.context.getString(R.string.settings_notification_tbc_title));
                        this.headerView.getTvSubHeader().setText((CharSequence) this.context.getString(R.string.settings_notification_tbc_subtitle));
                        return;
                    default:
                        break;
                }
            }

            // Reached when the position is not one of the header positions 1, 3 or 5.
            throw new IllegalStateException("Impossible Happen");
        }

        public HeaderViewHolder(@NotNull NotificationHeaderItemView itemView) {
            super((View) itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            this.context = itemView.getContext();
            this.headerView = itemView;
        }
    }

    /**
     * Common base that lets the adapter bind any row through bind(position) without knowing its
     * concrete holder class.
     */
    public abstract class NotificationViewHolder extends RecyclerView.ViewHolder {
        public abstract void bind(int position);

        public NotificationViewHolder(@NotNull View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        }
    }
}
