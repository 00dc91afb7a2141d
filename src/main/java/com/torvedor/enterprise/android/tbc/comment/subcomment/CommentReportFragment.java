/*
 * Shared base for comment screens that lets a user report a comment and holds the story and paging
 * state that subclasses work with. showReportDialog reuses one lazily built picker whose rows are
 * the four lazily loaded report reasons. It turns a chosen row into a submitReport call, which
 * each subclass implements. The lifecycle overrides adjust the host window: they set a soft-input
 * mode when content is ready and swap a pair of window flags in onResume, restoring them in
 * onPause. Views found by id are cached until the view is destroyed.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.torvedor.enterprise.android.tbc.base.entity.PagingModel;
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;
import com.torvedor.enterprise.android.tbc.common.dialog.DialogHelper;
import com.torvedor.enterprise.android.tbc.login.verification.LoginGate;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.utils.ui.picker.PickerDialogFragment;
import com.tbcstory.app.android.R;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public abstract class CommentReportFragment extends BaseFragment implements LoginGate.LoginActionListener {
    public static final Companion Companion = new Companion(null);
    /**
     * Index 0 describes reportDialog and index 1 describes reportReasons; the two getters read
     * exactly these slots.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CommentReportFragment.class), "reportDialog", "getReportDialog()Lcom/torvedor/enterprise/android/tbc/utils/ui/picker/PickerDialogFragment;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CommentReportFragment.class), "reportReasons", "getReportReasons()Ljava/util/ArrayList;"))};
    /**
     * Created once per fragment and shared with subclasses through getPagingModel.
     */
    private final PagingModel pagingModel = new PagingModel();
    private final Lazy reportDialog$delegate;
    private final Lazy reportReasons$delegate;
    private StoryInfo storyInfo;
    private HashMap _$_findViewCache;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Both lazy values are computed on the first getter call and kept for the fragment's lifetime,
     * so strings read while no activity is attached stay empty.
     */
    public CommentReportFragment() {
        // Lazily builds the report picker dialog from the report reasons
        final class ReportDialogFactory extends Lambda implements Function0 {
            ReportDialogFactory() {
                super(0);
            }

            @Override
            public Object invoke() {
                return create();
            }

            public final PickerDialogFragment create() {
                PickerDialogFragment.Factory companion = PickerDialogFragment.Factory;
                FragmentActivity activity = CommentReportFragment.this.getActivity();
                String title;
                // Falls back to an empty title when the fragment has no activity.
                if (activity == null || (title = activity.getString(R.string.comment_report_title)) == null) {
                    title = "";
                }
                // The picker gets the same list instance that getReportReasons returns, so in
                // showReportDialog a selected position indexes straight into it.
                return companion.newInstance(title, 0, CommentReportFragment.this.getReportReasons());
            }
        }
        this.reportDialog$delegate = LazyKt.lazy((Function0) new ReportDialogFactory());

        // Lazily collects the localized report reasons
        final class ReportReasonsFactory extends Lambda implements Function0 {
            ReportReasonsFactory() {
                super(0);
            }

            @Override
            public Object invoke() {
                return create();
            }

            public final ArrayList<String> create() {
                // Slot order is the picker row order: annoying, foul language, pornographic
                // content, junk content. Reordering the slots changes which reason a row submits.
                String[] reasons = new String[4];
                FragmentActivity activity = CommentReportFragment.this.getActivity();
                String annoying;
                if (activity == null || (annoying = activity.getString(R.string.comment_report_value_annoying)) == null) {
                    annoying = "";
                }
                reasons[0] = annoying;
                FragmentActivity activity1 = CommentReportFragment.this.getActivity();
                String foulLanguage;
                if (activity1 == null || (foulLanguage = activity1.getString(R.string.comment_report_value_foul_language)) == null) {
                    foulLanguage = "";
                }
                reasons[1] = foulLanguage;
                FragmentActivity activity2 = CommentReportFragment.this.getActivity();
                String pornographic;
                if (activity2 == null || (pornographic = activity2.getString(R.string.comment_report_value_pornographic_content)) == null) {
                    pornographic = "";
                }
                reasons[2] = pornographic;
                FragmentActivity activity3 = CommentReportFragment.this.getActivity();
                String junk;
                if (activity3 == null || (junk = activity3.getString(R.string.comment_report_value_junk_content)) == null) {
                    junk = "";
                }
                reasons[3] = junk;
                return CollectionsKt.arrayListOf(reasons);
            }
        }
        this.reportReasons$delegate = LazyKt.lazy((Function0) new ReportReasonsFactory());
    }

    public final StoryInfo getStoryInfo() {
        return this.storyInfo;
    }

    public final void setStoryInfo(StoryInfo storyInfo) {
        this.storyInfo = storyInfo;
    }

    protected final PagingModel getPagingModel() {
        return this.pagingModel;
    }

    protected final void showReportDialog(final String commentUuid) {
        Intrinsics.checkParameterIsNotNull(commentUuid, "commentUuid");
        // The listener is replaced on every call because the dialog is shared, so a selection
        // reports the comment from the latest call.
        getReportDialog().setListener(new PickerDialogFragment.PickerListener() {
            @Override
            public void onValueSelected(int position) {
                // Position 2, for example, submits the pornographic-content text for commentUuid.
                submitReport(commentUuid, getReportReasons().get(position));
            }
        });
        new DialogHelper((Fragment) this).show((DialogFragment) getReportDialog(), "TBCPickerDialog");
    }

    @Override
    protected void onContentReady() {
        FragmentActivity hostActivity = getHostActivity();
        if (hostActivity != null) {
            // Applies a soft-input mode to the host window once content is ready; nothing happens
            // when there is no host activity.
            hostActivity.getWindow().setSoftInputMode(32);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity hostActivity = getHostActivity();
        if (hostActivity != null) {
            // Flag 1024 is cleared and flag 2048 is added while the fragment is visible. onPause
            // reverses exactly this, so the two methods must stay paired.
            hostActivity.getWindow().clearFlags(1024);
            hostActivity.getWindow().addFlags(2048);
        }
    }

    @Override
    public void onPause() {
        // Restores the window flags before super.onPause, mirroring onResume.
        FragmentActivity hostActivity = getHostActivity();
        if (hostActivity != null) {
            hostActivity.getWindow().clearFlags(2048);
            hostActivity.getWindow().addFlags(1024);
        }
        super.onPause();
    }

    @Override
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        // On a miss, the current root view is queried and the result is stored by id, including a
        // null result. With no root view the method returns null without caching anything.
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Builds the picker on the first call through the lazy delegate, which also loads the report
     * reasons.
     */
    protected final PickerDialogFragment getReportDialog() {
        Lazy lazy = this.reportDialog$delegate;
        KProperty property = $$delegatedProperties[0];
        return (PickerDialogFragment) lazy.getValue();
    }

    /**
     * Called with the commentUuid passed to showReportDialog and the reason text of the chosen
     * row.
     */
    public abstract void submitReport(String commentUuid, String reason);

    @Override
    public void clearViewCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping cached views after the view is destroyed keeps lookups from returning views of
        // the old layout.
        clearViewCache();
    }

    /**
     * Loads the four localized reasons on the first call; the list is not rebuilt afterwards.
     */
    protected final ArrayList<String> getReportReasons() {
        Lazy lazy = this.reportReasons$delegate;
        KProperty property = $$delegatedProperties[1];
        return (ArrayList) lazy.getValue();
    }
}
