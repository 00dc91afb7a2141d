/*
 * Holds an InputFilter that strips every non-digit character from text as it is typed or pasted.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui;

import android.text.InputFilter;
import android.text.Spanned;

public final class DigitFilter {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Input filter that keeps only the digit characters of the entered text.
         */
        public static final class DigitOnlyFilter implements InputFilter {

            @Override
            public CharSequence filter(
                    CharSequence source,
                    int start,
                    int end,
                    Spanned dest,
                    int dstart,
                    int dend
            ) {
                // A null source yields an empty replacement, so nothing is inserted.
                if (source == null) {
                    return "";
                }

                StringBuilder filterBuilder = new StringBuilder();

                // Scans the whole source and keeps the characters Character.isDigit accepts, which
                // include non-ASCII digits. For input "a1b2" the returned builder holds "12",
                // which replaces the entered text.
                for (int index = 0, max = source.length() - 1; index <= max; index++) {
                    char c = source.charAt(index);
                    if (Character.isDigit(c)) {
                        filterBuilder.append(c);
                    }
                }

                return filterBuilder;
            }
        }
    }
}
