/*
 * Works out how many grid columns fit in a given size, and derives a row count by keeping a
 * width-to-height ratio. The result is returned as an immutable GridSize pair.
 */
package com.torvedor.enterprise.android.tbc.utils.ui.grid;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GridSpanCalculator {

    public static final Companion Companion = new Companion(null);

    public static final class GridSize {
        private final int columns;
        private final int rows;

        public final int getColumns() {
            return this.columns;
        }

        public final int getRows() {
            return this.rows;
        }

        public GridSize(int columns, int rows) {
            this.columns = columns;
            this.rows = rows;
        }
    }

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Bit 8 selects the default width scale, bit 16 the default height scale.
        public static  GridSize calculate(Companion companion, int itemConst, int margin, int itemSizeInDp, double widthScale, double heightScale, int defaultMask, Object marker) {
            if ((defaultMask & 8) != 0) {
                widthScale = (double)3.0F;
            }
            if ((defaultMask & 16) != 0) {
                heightScale = (double)4.0F;
            }
            return companion.calculate(itemConst, margin, itemSizeInDp, widthScale, heightScale);
        }

        /**
         * Integer division truncates the column count, and an itemSizeInDp of 0 throws
         * ArithmeticException. For example, (1080 - 60) / 100 = 10 columns, and round(10 * 4.0 /
         * 3.0) = round(13.33) = 13 rows.
         */
        public final GridSize calculate(int  itemConst, int margin, int itemSizeInDp, double widthScale, double heightScale) {
            int columns = (itemConst - margin) / itemSizeInDp;
            int rows = (int)Math.round((double)columns * (heightScale / widthScale));
            return new GridSize(columns, rows);
        }
    }
}
