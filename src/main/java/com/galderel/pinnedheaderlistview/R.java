package com.galderel.pinnedheaderlistview;

public final class R {
    public R() {
    }

    public static final class style {
        public static final int AppTheme = 2131689481;
    }

    public static final class string {
        public static final int app_name = 2131623970;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492883;
    }
}
