/*
 * Shows a story's additional-info items as a horizontal list inside a dialog, and opens an item's
 * link when it is tapped. The factory packs the story and the item list into the argument bundle.
 * readArguments restores them into fields. bindViews looks up the list and the close button, and
 * setupViews wires spacing, layout, adapter and click handling. setupViews reads the fields that
 * readArguments fills, so items appear only if the arguments were read before setup runs.
 */
package com.torvedor.enterprise.android.tbc.episode.request;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.error.BaseDialogFragment;
import com.torvedor.enterprise.android.tbc.common.utils.ui.EdgeItemDecoration;
import com.torvedor.enterprise.android.tbc.episode.adapter.AdditionalInfoAdapter;
import com.torvedor.enterprise.android.tbc.episode.helper.LinkOpener;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo.AdditionalInfo;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt;
import com.tbcstory.app.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public final class AdditionalInfoDialog extends BaseDialogFragment {

  private RecyclerView recyclerView;
  private ImageView closeButton;

  private StoryInfo storyInfo;
  private ArrayList<AdditionalInfo> additionalInfo;

  public static final Factory FACTORY = new Factory();

  @Override
  public String getTitle() {
    // The configured screen name is looked up by key, and a missing entry gives an empty title
    // rather than null.
    String title = (String) AppConfig.getScreenNames().get(ConfigKeys.getAdditionalInfoTitleKey());
    return title != null ? title : "";
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_fragment_additional_info;
  }

  @Override
  public void bindViews(View rootView) {
    View recyclerViewWrapper = rootView.findViewById(R.id.rvAdditionalInfo);
    // These casts throw ClassCastException if the layout ever places a different view type under
    // these ids.
    recyclerView = (RecyclerView) recyclerViewWrapper;
    View closeButtonWrapper = rootView.findViewById(R.id.ivClose);
    closeButton = (ImageView) closeButtonWrapper;
  }

  @Override
  public void setupViews() {
    closeButton.setOnClickListener(view -> dismissDialog());
    // Vertical and horizontal spacing around the info bubbles
    EdgeItemDecoration decoration = new EdgeItemDecoration(
      group -> {
        // Each lambda adds its spacing only while the fragment is attached and has resources;
        // otherwise no space is added. It still returns Unit.INSTANCE because the Kotlin function
        // type requires a value.
        Context context = getContext();
        if (context != null) {
          Resources resources = context.getResources();
          if (resources != null) {
            int space = resources.getDimensionPixelOffset(
              R.dimen.story_episode_list_additional_info_bubble_margin_vertical
            );
            group.addSpace(space, null, EdgeItemDecoration.Decoration.Companion.getDefaultPosition());
          }
        }
        return Unit.INSTANCE;
      },
      group -> {
        Context context = getContext();
        if (context != null) {
          Resources resources = context.getResources();
          if (resources != null) {
            int space = resources.getDimensionPixelOffset(
              R.dimen.story_episode_list_additional_info_bubble_margin_horizontal
            );
            group.addSpace(space, null, EdgeItemDecoration.Decoration.Companion.getDefaultPosition());
          }
        }
        return Unit.INSTANCE;
      }
    );
    recyclerView.addItemDecoration(decoration);
    // The instance initializer block switches the anonymous manager to horizontal, so items scroll
    // sideways.
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
      {
        setOrientation(LinearLayoutManager.HORIZONTAL);
      }
    });
    // The adapter is configured inside its initializer block, so the listener and items are set
    // before it is attached to the list.
    recyclerView.setAdapter(new AdditionalInfoAdapter(true) {
      {
        setListener(new AdditionalInfoListener() {
          @Override
          public void onMoreClick(List<AdditionalInfo> list) {

          }

          @Override
          public void onInfoClick(String infoName, String link, int position) {
            // Analytics are logged before the link is opened. Null story names and links become
            // empty strings, and the position is passed as the adapter reports it.
            FirebaseAnalytics analytics = getAnalytics();
            if (analytics != null) {
              String storyName = storyInfo == null ? null : storyInfo.getStoryName();
              AnalyticsEventsKt.logAdditionalButton(
                analytics,
                storyName == null ? "" : storyName,
                position,
                infoName,
                link != null ? link : ""
              );
            }
            FragmentActivity activity = AdditionalInfoDialog.this.getActivity();
            if (activity != null) {
              // A null or empty link only records the analytics event and opens nothing.
              if (link != null && !link.isEmpty()) {
                LinkOpener.INSTANCE.openLink((Activity) activity, link, infoName, getAnalytics());
              }
            }
          }
        });
        // A null list, from missing or mistyped arguments, leaves the adapter with no items.
        if (additionalInfo != null) {
          setItems(additionalInfo);
        }
      }
    });
  }

  @Override
  public void readArguments() {
    super.readArguments();
    Bundle arguments = getArguments();
    if (arguments != null) {
      Object storyInfoWrapper = arguments.get("story_info");
      // The instanceof checks make a missing key or a value of the wrong type yield null instead
      // of throwing.
      storyInfo = storyInfoWrapper instanceof StoryInfo ? (StoryInfo) storyInfoWrapper : null;
      Object additionalInfoWrapper = arguments.get("additional_info");
      // Only the list type is checked, not its elements, so a list holding other types would fail
      // later, when items are read.
      additionalInfo = additionalInfoWrapper instanceof ArrayList
        ? (ArrayList<AdditionalInfo>) additionalInfoWrapper : null;
    }
  }

  public static final class Factory {
    public final AdditionalInfoDialog newInstance(
      ArrayList<AdditionalInfo> additionalInfoList,
      StoryInfo storyInfo
    ) {
      AdditionalInfoDialog dialog = new AdditionalInfoDialog();
      Bundle bundle = new Bundle();
      // These keys must match the ones readArguments reads, or both fields end up null.
      bundle.putSerializable("story_info", (Serializable) storyInfo);
      bundle.putSerializable("additional_info", additionalInfoList);
      dialog.setArguments(bundle);
      return dialog;
    }
  }
}
