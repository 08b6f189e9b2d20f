package com.ixnovel.appcore;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837657;
    }

    public static final class id {
        public static final int progressBar1 = 2131624078;
    }

    public static final class layout {
        public static final int dialog_layout = 2130968607;
    }

    public static final class string {
        public static final int app_name = 2131230785;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427332;
        public static final int AppTheme = 2131427377;
    }
}
