package com.tortatix.gateway.gwsdk_library;

public final class R {
    private R() {}

    public static final class style {
        public static final int style_gateway_activity = 2131821094;
        public static final int style_gateway_load_dialog = 2131821095;

        private style() {}
    }

    public static final class string {
        public static final int gateway_purchase_again = 2131755195;

        private string() {}
    }

    public static final class layout {
        public static final int gateway_load_dialog = 2131492966;

        private layout() {}
    }

    public static final class id {
        public static final int gateway_progress_bar = 2131296591;

        private id() {}
    }

    public static final class drawable {
        public static final int gateway_bg_progressbar = 2131231042;
        public static final int gateway_dialog_bg = 2131231043;

        private drawable() {}
    }
}
