package me.dm7.barcodescanner.zbar;

public final class R {
    private R() {
    }

    /**
     * Attribute resource ids.
     */
    public static final class attr {
        private attr() {
        }

        public static final int borderAlpha = 0x7f03004a;
        public static final int borderColor = 0x7f03004b;
        public static final int borderLength = 0x7f03004e;
        public static final int borderWidth = 0x7f03004f;
        public static final int cornerRadius = 0x7f0300cc;
        public static final int finderOffset = 0x7f030102;
        public static final int laserColor = 0x7f030141;
        public static final int laserEnabled = 0x7f030142;
        public static final int maskColor = 0x7f0301a8;
        public static final int roundedCorner = 0x7f0301eb;
        public static final int shouldScaleToFill = 0x7f030218;
        public static final int squaredFinder = 0x7f03022a;
    }

    /**
     * The attribute keys.
     */
    public static final class styleable {
        private styleable() {
        }

        /**
         * Attributes that can be used with a BarcodeScannerView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #BarcodeScannerView_borderAlpha me.dm7.barcodescanner.zbar:borderAlpha}</code></td><td></td></tr>
         * <tr><td><code>{@link #BarcodeScannerView_borderColor me.dm7.barcodescanner.zbar:borderColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #BarcodeScannerView_borderLength me.dm7.barcodescanner.zbar:borderLength}</code></td><td></td></tr>
         * <tr><td><code>{@link #BarcodeScannerView_borderWidth me.dm7.barcodescanner.zbar:borderWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #BarcodeScannerView_cornerRadius me.dm7.barcodescanner.zbar:cornerRadius}</code></td><td></td></tr>
         * <tr><td><code>{@link #BarcodeScannerView_finderOffset me.dm7.barcodescanner.zbar:finderOffset}</code></td><td></td></tr>
         * <tr><td><code>{@link #BarcodeScannerView_laserColor me.dm7.barcodescanner.zbar:laserColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #BarcodeScannerView_laserEnabled me.dm7.barcodescanner.zbar:laserEnabled}</code></td><td></td></tr>
         * <tr><td><code>{@link #BarcodeScannerView_maskColor me.dm7.barcodescanner.zbar:maskColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #BarcodeScannerView_roundedCorner me.dm7.barcodescanner.zbar:roundedCorner}</code></td><td></td></tr>
         * <tr><td><code>{@link #BarcodeScannerView_shouldScaleToFill me.dm7.barcodescanner.zbar:shouldScaleToFill}</code></td><td></td></tr>
         * <tr><td><code>{@link #BarcodeScannerView_squaredFinder me.dm7.barcodescanner.zbar:squaredFinder}</code></td><td></td></tr>
         * </table>
         *
         * @see #BarcodeScannerView_borderAlpha
         * @see #BarcodeScannerView_borderColor
         * @see #BarcodeScannerView_borderLength
         * @see #BarcodeScannerView_borderWidth
         * @see #BarcodeScannerView_cornerRadius
         * @see #BarcodeScannerView_finderOffset
         * @see #BarcodeScannerView_laserColor
         * @see #BarcodeScannerView_laserEnabled
         * @see #BarcodeScannerView_maskColor
         * @see #BarcodeScannerView_roundedCorner
         * @see #BarcodeScannerView_shouldScaleToFill
         * @see #BarcodeScannerView_squaredFinder
         */
        public static final int[] BarcodeScannerView = {
                0x7f03004a, 0x7f03004b, 0x7f03004e, 0x7f03004f,
                0x7f0300cc, 0x7f030102, 0x7f030141, 0x7f030142,
                0x7f0301a8, 0x7f0301eb, 0x7f030218, 0x7f03022a
        };
        /**
         * <p>This symbol is the offset where the {@link R.attr#borderAlpha}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         *
         * @attr name borderAlpha
         */
        public static final int BarcodeScannerView_borderAlpha = 0;
        /**
         * <p>This symbol is the offset where the {@link R.attr#borderColor}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         *
         * @attr name borderColor
         */
        public static final int BarcodeScannerView_borderColor = 1;
        /**
         * <p>This symbol is the offset where the {@link R.attr#borderLength}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         *
         * @attr name borderLength
         */
        public static final int BarcodeScannerView_borderLength = 2;
        /**
         * <p>This symbol is the offset where the {@link R.attr#borderWidth}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         *
         * @attr name borderWidth
         */
        public static final int BarcodeScannerView_borderWidth = 3;
        /**
         * <p>This symbol is the offset where the {@link R.attr#cornerRadius}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         *
         * @attr name cornerRadius
         */
        public static final int BarcodeScannerView_cornerRadius = 4;
        /**
         * <p>This symbol is the offset where the {@link R.attr#finderOffset}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         *
         * @attr name finderOffset
         */
        public static final int BarcodeScannerView_finderOffset = 5;
        /**
         * <p>This symbol is the offset where the {@link R.attr#laserColor}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         *
         * @attr name laserColor
         */
        public static final int BarcodeScannerView_laserColor = 6;
        /**
         * <p>This symbol is the offset where the {@link R.attr#laserEnabled}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         *
         * @attr name laserEnabled
         */
        public static final int BarcodeScannerView_laserEnabled = 7;
        /**
         * <p>This symbol is the offset where the {@link R.attr#maskColor}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         *
         * @attr name maskColor
         */
        public static final int BarcodeScannerView_maskColor = 8;
        /**
         * <p>This symbol is the offset where the {@link R.attr#roundedCorner}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         *
         * @attr name roundedCorner
         */
        public static final int BarcodeScannerView_roundedCorner = 9;
        /**
         * <p>This symbol is the offset where the {@link R.attr#shouldScaleToFill}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         *
         * @attr name shouldScaleToFill
         */
        public static final int BarcodeScannerView_shouldScaleToFill = 10;
        /**
         * <p>This symbol is the offset where the {@link R.attr#squaredFinder}
         * attribute's value can be found in the {@link #BarcodeScannerView} array.
         *
         * @attr name squaredFinder
         */
        public static final int BarcodeScannerView_squaredFinder = 11;
    }

    public static final class color {
        private color() {
        }

        public static final int viewfinder_border = 0x7f050117;
        public static final int viewfinder_laser = 0x7f050118;
        public static final int viewfinder_mask = 0x7f050119;
    }

    public static final class integer {
        private integer() {
        }

        public static final int viewfinder_border_length = 0x7f090013;
        public static final int viewfinder_border_width = 0x7f090014;
    }
}
