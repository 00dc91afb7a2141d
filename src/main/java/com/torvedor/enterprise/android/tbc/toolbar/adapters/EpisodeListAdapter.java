/*
 * Feeds a RecyclerView with a story's episodes, inserting one banner ad row after the first six
 * episodes. setStoryInfo copies the story's display episodes into the adapter's list.
 * getItemCount, getItemViewType and the holders' bind methods then map adapter positions back to
 * episode indexes around the ad slot. createItemViewHolder sizes episode images once from the
 * parent width and builds each holder, and each holder binds itself. Episode taps report the
 * episode index to OnEpisodeClickListener, and each bind queries DatabaseHelper to show a read
 * marker.
 */
package com.torvedor.enterprise.android.tbc.toolbar.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torvedor.enterprise.android.tbc.base.adapter.BaseRecyclerAdapter;
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper;
import com.torvedor.enterprise.android.tbc.models.episode.StoryEpisode;
import com.torvedor.enterprise.android.tbc.models.history.ReadEpisode;
import com.torvedor.enterprise.android.tbc.models.story.MediaSealItem;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.toolbar.views.OthersListItemView;
import com.torvedor.enterprise.android.tbc.utils.ui.grid.GridSpanCalculator;
import com.tbcstory.app.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for episode
 */
public final class EpisodeListAdapter extends BaseRecyclerAdapter {

    /**
     * Companion object of the adapter
     */
    public static final Companion Companion = new Companion();

    /**
     * Constant for view type
     */
    public enum ViewType {
        /**
         * These numeric values are what getItemViewType returns and what createItemViewHolder
         * compares against; EMPTY_VIEW and TITLE_VIEW have holders, but getItemViewType never
         * produces them.
         */
        EMPTY_VIEW(0),
        TITLE_VIEW(1),
        ITEM_VIEW(2),
        ADS_VIEW(3);

        private final int type;

        ViewType(int type) {
            this.type = type;
        }

        public final int getType() {
            return type;
        }
    }

    /**
     * Listener for episode item click event.
     */
    public interface OnEpisodeClickListener {

        /**
         * Called when user clicks episode item.
         *
         * @param position the position in list
         */
        void onEpisodeClick(int position);
    }

    /**
     * holder for episode
     */
    private List<StoryEpisode> episodes = new ArrayList<>();

    /**
     * Meta story data
     */
    private StoryInfo storyInfo;

    /**
     * Listener for episode item click event.
     */
    private OnEpisodeClickListener listener;

    public final OnEpisodeClickListener getListener() {
        return listener;
    }

    public final void setListener(OnEpisodeClickListener listener) {
        this.listener = listener;
    }

    /**
     * set story
     */
    public final void setStoryInfo(StoryInfo storyInfo) {
        // A null story is stored but leaves the current episodes and the display untouched; a
        // non-null one replaces the whole list and refreshes all rows.
        this.storyInfo = storyInfo;
        StoryInfo info = this.storyInfo;
        if (info != null) {
            episodes.clear();
            episodes.addAll(info.getDisplayStoryEpisode());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only adapter position 6 is the ad row; every other position, including those after it,
        // is an episode row.
        return position - 6 == 0 ? ViewType.ADS_VIEW.getType() : ViewType.ITEM_VIEW.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Sizes are computed on the first holder creation and cached in the adapter fields, so
        // every episode holder made later shares them; the width is the parent's width at that
        // moment.
        if (itemHeight == 0 && itemHeight == 0) {
            // three columns; the remaining sizing arguments use their defaults
            GridSpanCalculator.GridSize result = GridSpanCalculator.Companion.calculate(GridSpanCalculator.Companion,
                    parent.getWidth(),
                    parent.getContext().getResources().getDimensionPixelOffset(R.dimen.general_padding_10dp) * 3, 3,
                    0.0, 0.0, 24, null);
            // The calculator's columns value is stored as the item width and its rows value as the
            // item height, and EpisodeViewHolder's constructor applies them to its image, so this
            // must run before that holder is built.
            itemWidth = result.getColumns();
            itemHeight = result.getRows();
        }
        Context context = parent.getContext();
        if (viewType == ViewType.EMPTY_VIEW.getType()) {
            return new EmptyViewHolder(new View(context));
        } else if (viewType == ViewType.TITLE_VIEW.getType()) {
            return new TitleViewHolder(new View(context));
        } else if (viewType == ViewType.ITEM_VIEW.getType()) {
            return new EpisodeViewHolder(new OthersListItemView(context, null, 0));
        } else if (viewType == ViewType.ADS_VIEW.getType()) {
            // The ad layout is inflated against the parent without attaching, then given full
            // width, wrapped height and a bottom margin equal to the 10dp padding dimension.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_loading_banner_ads, parent, false);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.general_padding_10dp);
            view.setLayoutParams(lp);
            return new AdViewHolder(view);
        } else {
            // Reached only for a type value outside the four ViewType entries.
            throw new IllegalStateException("Impossible Happen");
        }
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    private int itemWidth;
    private int itemHeight;

    @Override
    public int getItemCount() {
        // For example, 10 episodes give 11 rows: positions 0 to 5 are episodes 0 to 5, position 6
        // is the ad and positions 7 to 10 are episodes 6 to 9; with 5 episodes there is no ad row
        // and the count is 5.
        return episodes.size() + hasAdView();
    }

    /**
     * detect if episode has ad view
     */
    private final int hasAdView() {
        // Returns a count, 1 or 0, so it can be added directly to the episode count.
        return episodes.size() >= 6 ? 1 : 0;
    }

    /**
     * detect if position is ad position
     */
    private final int isAdPosition(int position) {
        // Returns the number of ad rows at or before the position, used as an offset: position 7
        // gives 1, so that row binds episode 6.
        return position >= 6 ? 1 : 0;
    }

    /**
     * Base viewHolder
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * bind data on viewholder
         */
        public void bind(int position) {
            // implement this method
        }
    }

    /**
     * viewHolder for empty item
     */
    public final class EmptyViewHolder extends BaseViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {
        }
    }

    /**
     * viewHolder for header
     */
    public final class TitleViewHolder extends BaseViewHolder {

        public TitleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {
        }
    }

    /**
     * viewHolder for ads
     */
    public final class AdViewHolder extends BaseViewHolder {

        /**
         * view of this view holder
         */
        private final View view;

        public AdViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            ((AdView) view.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        }

        /**
         * bind ad data
         */
        @Override
        public void bind(int position) {
        }
    }

    /**
     * viewHolder for episode item
     */
    public final class EpisodeViewHolder extends BaseViewHolder {

        /**
         * episode view
         */
        private final OthersListItemView episodeView;

        public EpisodeViewHolder(OthersListItemView itemView) {
            super(itemView);
            episodeView = itemView;
            episodeView.getIvImage().getLayoutParams().width = itemWidth;
            episodeView.getIvImage().getLayoutParams().height = itemHeight;
            episodeView.getIvImage().requestLayout();
        }

        @Override
        public void bind(int position) {
            Context context = itemView.getContext();
            // originPosition is the index into episodes, not the adapter position, and is captured
            // as final for the click listener below.
            final int originPosition = position - isAdPosition(position);
            StoryEpisode episode = episodes.get(originPosition);
            episodeView.getTvBookName().setText(episode.getTitle());
            episodeView.getTvEpisodeName().setText(episode.getSequence());
            MediaSealItem image = episode.getImage();
            String expectedURL;
            if (image != null) {
                expectedURL = image.getExpectedURL(context, true);
            } else {
                expectedURL = null;
            }
            // When the episode has no image the URL passed to Glide is null; the placeholder
            // colour drawable fills the image view until a load completes.
            Glide.with(itemView.getContext())
                    .load(expectedURL)
                    .placeholder(new ColorDrawable(ContextCompat.getColor(context, R.color.colorImagePlaceHolder)))
                    .into(episodeView.getIvImage());
            // The listener is looked up on each click, so a listener set after binding still
            // receives the event, and it gets the episode index rather than the adapter position.
            episodeView.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    OnEpisodeClickListener clickListener = getListener();
                    if (clickListener != null) {
                        clickListener.onEpisodeClick(originPosition);
                    }
                }
            });
            String itemUUID = episode.getUuid();
            StoryInfo story = storyInfo;
            if (story != null) {
                // The read marker is shown only when the database returns a record for this story
                // and episode with a non-empty episode UUID; when no story is set, the marker's
                // visibility is left unchanged.
                ReadEpisode readEpisode = DatabaseHelper.companion.getOrCreate(context).getReadEpisode(story.getUuid(), itemUUID);
                if (readEpisode != null && readEpisode.getEpisode_uuid().length() != 0) {
                    episodeView.getTvReadAlready().setVisibility(View.VISIBLE);
                } else {
                    episodeView.getTvReadAlready().setVisibility(View.GONE);
                }
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
