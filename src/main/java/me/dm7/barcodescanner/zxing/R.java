package me.dm7.barcodescanner.zxing;

public final class R {
    private R() {}

    public static final class attr {
        public static final int borderAlpha = 2130968674;
        public static final int borderColor = 2130968675;
        public static final int borderLength = 2130968676;
        public static final int borderWidth = 2130968679;
        public static final int cornerRadius = 2130968877;
        public static final int finderOffset = 2130968999;
        public static final int laserColor = 2130969136;
        public static final int laserEnabled = 2130969137;
        public static final int maskColor = 2130969243;
        public static final int roundedCorner = 2130969420;
        public static final int shouldScaleToFill = 2130969442;
        public static final int squaredFinder = 2130969470;

        private attr() {}
    }

    public static final class color {
        public static final int viewfinder_border = 2131100265;
        public static final int viewfinder_laser = 2131100266;
        public static final int viewfinder_mask = 2131100267;

        private color() {}
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131361839;
        public static final int viewfinder_border_width = 2131361840;

        private integer() {}
    }

    public static final class styleable {
        public static final int BarcodeScannerView_borderAlpha = 0;
        public static final int BarcodeScannerView_borderColor = 1;
        public static final int BarcodeScannerView_borderLength = 2;
        public static final int BarcodeScannerView_borderWidth = 3;
        public static final int BarcodeScannerView_cornerRadius = 4;
        public static final int BarcodeScannerView_finderOffset = 5;
        public static final int BarcodeScannerView_laserColor = 6;
        public static final int BarcodeScannerView_laserEnabled = 7;
        public static final int BarcodeScannerView_maskColor = 8;
        public static final int BarcodeScannerView_roundedCorner = 9;
        public static final int BarcodeScannerView_shouldScaleToFill = 10;
        public static final int BarcodeScannerView_squaredFinder = 11;
        public static final int[] BarcodeScannerView = {
            2130968674, 2130968675, 2130968676, 2130968679, 2130968877, 2130968999,
            2130969136, 2130969137, 2130969243, 2130969420, 2130969442, 2130969470
        };

        private styleable() {}
    }
}
