package app.sydaza.android;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 0x7f090001;

        private string() {}
    }

    public static final class xml {
        public static int data_rules = 0x7f0c0000;
        public static int file_paths = 0x7f0c0001;

        private xml() {}
    }

    public static final class style {
        public static int Theme_Belyi = 0x7f0a000a;

        private style() {}
    }

    public static final class color {
        public static int bg = 0x7f020002;
        public static int icon_bg = 0x7f020005;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f040007;
        public static int ic_launcher_foreground = 0x7f040008;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {}
    }
}
