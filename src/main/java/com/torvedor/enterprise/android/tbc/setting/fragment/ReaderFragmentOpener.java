/*
 * A two-argument Kotlin function singleton that ProfileSettingFragment uses to open the profile
 * details screen for a reader. It builds a ProfileDetailsFragment for the reader and swaps it into
 * the activity container. The back-stack entry is named after the fragment class and uses the same
 * four animations as the other settings sub-screens.
 */
package com.torvedor.enterprise.android.tbc.setting.fragment;

import android.support.v4.app.FragmentManager;

import com.torvedor.enterprise.android.tbc.models.ProfileInfo;
import com.tbcstory.app.android.R;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ReaderFragmentOpener extends Lambda implements Function2 {
  public static final ReaderFragmentOpener INSTANCE = new ReaderFragmentOpener();

  @Override
  public Object invoke(Object readerInfo, Object fragmentManager) {
    // Casts both arguments. The returned int is boxed to satisfy Function2.
    return showReaderFragment((ProfileInfo.ReaderInfo) readerInfo, (FragmentManager) fragmentManager);
  }

  public final int showReaderFragment(ProfileInfo.ReaderInfo safeReaderInfo, FragmentManager safeFragmentManager) {
    Intrinsics.checkNotNullParameter(safeReaderInfo, "safeReaderInfo");
    Intrinsics.checkNotNullParameter(safeFragmentManager, "safeFragmentManager");
    ProfileDetailsFragment fragment = ProfileDetailsFragment.Companion.newInstance(safeReaderInfo);
    // Both arguments are null-checked first. The result is the identifier commit returns for the
    // new back-stack entry, and back then pops the details screen to the list.
    return safeFragmentManager.beginTransaction().setCustomAnimations(R.anim.general_enter_from_right,
        R.anim.general_dismiss_fadein_exit, R.anim.general_present_fadein_enter,
        R.anim.general_exit_to_right).replace(R.id.llSettingContainer, fragment).addToBackStack(fragment.getClass().getName()).commit();
  }

  ReaderFragmentOpener() {
    // Arity 2 matches the reader and fragment-manager arguments.
    super(2);
  }
}
