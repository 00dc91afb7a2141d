/*
 * Backs the About settings list with three rows (version, terms and privacy policy), all drawn
 * with the same AboutItemView. The row order lives in a static list shared by every adapter
 * instance. getAboutItems fills it lazily, and getItemCount triggers that through getCount. Each
 * holder binds by looking its position up in that list, shows the installed version name on the
 * version row, and reports taps to the listener as an AboutItemType.
 */
package com.torvedor.enterprise.android.tbc.setting.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torvedor.enterprise.android.tbc.setting.ui.AboutItemView;
import com.tbcstory.app.android.R;

import java.util.ArrayList;
import java.util.List;

public final class SettingAboutViewAdapter extends RecyclerView.Adapter {
    /**
     * May be null; checked when a row is tapped, so it can be set after binding.
     */
    private OnAboutItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AboutItemHolder) holder, position);
    }

    public final OnAboutItemClickListener getListener() {
        return this.listener;
    }

    public final void setListener(OnAboutItemClickListener l) {
        this.listener = l;
    }

    /**
     * viewType is ignored: every row, whatever its type, is an AboutItemView in an
     * AboutItemViewHolder.
     */
    public AboutItemHolder createItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        AboutItemView aboutItemView = new AboutItemView(context, null, 0, 6, null);
        return (AboutItemHolder)(new AboutItemViewHolder(aboutItemView));
    }

    public void bindItem(AboutItemHolder holder, int position) {
        holder.bind(position);
    }

    public int getItemViewType(int position) {
        // getViewType reads the list without filling it, so it relies on getItemCount (through
        // getCount) having filled it first; on an empty list the lookup throws
        // IndexOutOfBoundsException.
        return SettingAboutViewAdapter.AboutItems.instance.getViewType(position);
    }

    public int getItemCount() {
        return SettingAboutViewAdapter.AboutItems.instance.getCount();
    }

    public static final class AboutItems {
        public static final AboutItems.Companion instance = new AboutItems.Companion(null);
        /**
         * Starts empty and is filled on the first getAboutItems call; being static, the filled
         * list is then shared by all adapters.
         */
        private static final List<AboutItems.Companion.AboutItemType> ITEMS = (List)(new ArrayList());

        public static final List getItems() {
            return ITEMS;
        }

        public static final class Companion {
            private final List<AboutItems.Companion.AboutItemType> items() {
                return AboutItems.getItems();
            }

            // Fills the shared item list on first use
            public final List<AboutItems.Companion.AboutItemType> getAboutItems() {
                // The emptiness check keeps the three additions to a single round. Example: the
                // first call grows the list from 0 to 3, and later calls leave it at 3 instead of
                // appending three more each time.
                if (this.items().isEmpty()) {
                    this.items().add(AboutItems.Companion.AboutItemType.VERSION_VIEW);
                    this.items().add(AboutItems.Companion.AboutItemType.CONDITION_VIEW);
                    this.items().add(AboutItems.Companion.AboutItemType.PRIVACY_POLICY_VIEW);
                }

                return this.items();
            }

            public final int getViewType(int position) {
                return this.items().get(position).getType();
            }

            public final int getCount() {
                return this.getAboutItems().size();
            }

            private Companion() {
            }

            public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this();
            }

            public static enum AboutItemType {
                VERSION_VIEW(0),
                CONDITION_VIEW(1),
                PRIVACY_POLICY_VIEW(2);

                private final int type;

                public final int getType() {
                    return this.type;
                }

                private AboutItemType(int type) {
                    this.type = type;
                }
            }
        }
    }

    public abstract class AboutItemHolder extends RecyclerView.ViewHolder {
        public abstract void bind(int position);

        public AboutItemHolder(View itemView) {
            super(itemView);
        }
    }

    public final class AboutItemViewHolder extends AboutItemHolder {
        private final Context context;
        private final AboutItemView aboutItemView;

        @Override
        public void bind(final int position) {
            // Uses getAboutItems rather than the raw list, so binding works even if it runs before
            // any count call. Position 0 gives VERSION_VIEW and position 2 gives
            // PRIVACY_POLICY_VIEW.
            final AboutItems.Companion.AboutItemType itemType = SettingAboutViewAdapter.AboutItems.instance.getAboutItems().get(position);
            switch(itemType) {
                case VERSION_VIEW:
                    this.aboutItemView.getTvItemTitle().setText(this.context.getString(R.string.settings_about_version_title));
                    // The version shown is read from the installed package at runtime.
                    this.aboutItemView.setContainItemContent(this.installedVersionName());
                    break;
                case CONDITION_VIEW:
                    this.aboutItemView.getTvItemTitle().setText(this.context.getString(R.string.settings_about_tnc_title));
                    break;
                case PRIVACY_POLICY_VIEW:
                    this.aboutItemView.getTvItemTitle().setText(this.context.getString(R.string.settings_about_pp));
                    break;
                default:
                    break;
            }

            // The type captured at bind time is what the listener receives, so each tap reports
            // the row as it was last bound.
            this.aboutItemView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    OnAboutItemClickListener lis = SettingAboutViewAdapter.this.getListener();
                    if(lis != null) {
                        lis.onItemClick(itemType);
                    }

                }
            }));
        }

        /**
         * Returns an empty string when the package is not found or its versionName is null, so the
         * version row's content is never null.
         */
        private String installedVersionName() {
            try {
                String name = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
                return name != null ? name : "";
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }

        public AboutItemViewHolder(AboutItemView itemView) {
            super((View)itemView);
            this.context = itemView.getContext();
            this.aboutItemView = itemView;
        }
    }

    /**
     * Receives the AboutItemType of the tapped row.
     */
    public interface OnAboutItemClickListener {
        void onItemClick(AboutItems.Companion.AboutItemType itemType);
    }
}
