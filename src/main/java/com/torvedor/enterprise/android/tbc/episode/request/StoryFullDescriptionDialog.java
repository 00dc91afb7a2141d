/*
 * Shows a story's full description as scrollable text in a dialog anchored to the top of the
 * screen on a black background. The factory builds the argument bundle, readArguments pulls the
 * description string out of it, and setupViews puts it into the text view. The close button hands
 * control to the host activity's back handling.
 */
package com.torvedor.enterprise.android.tbc.episode.request;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.error.BaseDialogFragment;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;
import com.tbcstory.app.android.R;

public final class StoryFullDescriptionDialog extends BaseDialogFragment {

  public TBCTextView descriptionView;
  public ImageView closeButton;
  private String description;

  public static final Factory FACTORY = new Factory();

  @Override
  public String getTitle() {
    String title = (String) AppConfig.getScreenNames().get(ConfigKeys.getFullDescriptionTitleKey());
    return title != null ? title : "";
  }

  @Override
  public int getBackgroundColor() {
    Context context = getContext();
    // Returns 0 while the fragment is detached, since no context is available to resolve the
    // colour.
    return context != null ? ContextCompat.getColor(context, R.color.colorMainBlack) : 0;
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_fragment_story_full_description;
  }

  @Override
  public View createView() {
    // Inflating with a null parent drops the root's XML layout params, so full-size params are set
    // explicitly.
    View childView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
    childView.setLayoutParams(new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    ));
    return childView;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Top gravity places the dialog window at the top of the screen instead of centring it.
    dialog.getWindow().setGravity(Gravity.TOP);
    return dialog;
  }

  @Override
  public void bindViews(View rootView) {
    View descriptionViewWrapper = rootView.findViewById(R.id.tvFullDescription);
    descriptionView = (TBCTextView) descriptionViewWrapper;
    View closeButtonWrapper = rootView.findViewById(R.id.ivClose);
    closeButton = (ImageView) closeButtonWrapper;
  }

  @Override
  public void setupViews() {
    // The scrolling movement method lets long text scroll inside the text view itself.
    descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());
    descriptionView.setText(description);
    closeButton.setOnClickListener(
      view -> {
        // Closing goes through the host's back press, so the activity's back behaviour decides
        // what happens. When there is no host, the tap does nothing.
        FragmentActivity activity = StoryFullDescriptionDialog.this.getHostActivity();
        if (activity != null) {
          activity.onBackPressed();
        }
      }
    );
  }

  @Override
  public void readArguments() {
    Bundle arguments = getArguments();
    // A missing bundle or key leaves the description null, which shows as empty text.
    description = arguments != null
      ? arguments.getString("REQUEST_STORY_DESCRIPTION_DIALOG_FULL_DESCRIPTION")
      : null;
  }

  public static final class Factory {
    public final StoryFullDescriptionDialog newInstance(String fullDescription) {
      StoryFullDescriptionDialog dialog = new StoryFullDescriptionDialog();
      // The bundle factory must store the text under the key that readArguments reads.
      dialog.setArguments(BundleKeys.bundleFactory.buildStoryDescriptionBundle(fullDescription));
      return dialog;
    }
  }

}
