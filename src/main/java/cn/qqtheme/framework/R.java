package cn.qqtheme.framework;

public final class R {
    public R() {
    }

    public static final class style {
        public static final int Animation_Popup = 2131689479;
    }

    public static final class drawable {
        public static final int color_picker_cursor_bottom = 2131230924;
        public static final int color_picker_cursor_top = 2131230925;
        public static final int file_picker_file = 2131230945;
        public static final int file_picker_folder = 2131230946;
        public static final int file_picker_home = 2131230947;
        public static final int file_picker_updir = 2131230948;
    }
}
