package com.torvedor.enterprise.android.tbc.setting.fragment;

import android.support.v4.app.k;

import com.torvedor.enterprise.android.tbc.models.ProfileInfo;
import com.tbcstory.app.android.R;

import kotlin.c.a.c;
import kotlin.c.b.i;
import kotlin.c.b.j;

/**
 * Shared single instance. It takes readerInfo first and the fragment manager second, and shows
 * ProfileDetailsFragment for that reader.
 */
final class ReaderFragmentOpener extends j implements c {
  public static final ReaderFragmentOpener INSTANCE = new ReaderFragmentOpener();

  @Override
  public Object a(Object readerInfo, Object fragmentManager) {
    return showReaderFragment((ProfileInfo.ReaderInfo) readerInfo, (k) fragmentManager);
  }

  public final int showReaderFragment(ProfileInfo.ReaderInfo safeReaderInfo, k safeFragmentManager) {
    i.b(safeReaderInfo, "safeReaderInfo");
    i.b(safeFragmentManager, "safeFragmentManager");
    ProfileDetailsFragment fragment = ProfileDetailsFragment.Companion.newInstance(safeReaderInfo);
    // Uses the same container, animations and class-name back stack entry as the other
    // sub-screens, so Back returns to the settings list.
    return safeFragmentManager.a().a(R.anim.general_enter_from_right,
        R.anim.general_dismiss_fadein_exit, R.anim.general_present_fadein_enter,
        R.anim.general_exit_to_right).b(R.id.llSettingContainer, fragment).a(fragment.getClass().getName()).c();
  }

  ReaderFragmentOpener() {
    super(2);
  }
}
