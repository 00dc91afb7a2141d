// Stand-in for the sticker-pack code (pack list, content provider, the intent that adds a pack to
// WhatsApp), which the first commit does not hold: a plain screen with one title, reached from the
// settings row and the "sticker" app link.
package com.torvedor.enterprise.android.tbc.stickers;

import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.tbcstory.app.android.R;

/**
 * The stickers screen, opened from a "sticker" deep link and from the settings list. It shows the
 * stickers entry page in the base activity's container.
 */
public final class EntryActivity extends BaseActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_sticker_entry;
    }

    @Override
    public String getScreenName() {
        return "stickers - entry";
    }
}
