package de.prilario.peplnoto;

/**
 * Global application resources identifiers.
 *
 * <p>
 * To refer to a resource in code, use
 * {@code R.resourcetype.resourcename}. For example, {@code R.drawable.icon}.
 * </p>
 */
public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_peplnoto_logo_color = 0x7f040009;
        public static int ic_peplnoto_splash = 0x7f04000a;
        public static int ic_launcher_background = 0x7f040006;
        public static int ic_launcher_foreground = 0x7f040007;
        public static int ic_launcher_monochrome = 0x7f040008;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f090003;

        private string() {}
    }

    public static final class style {
        public static int Theme_PeplNoto = 0x7f0a0009;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f0c0000;
        public static int data_extraction_rules = 0x7f0c0001;
        public static int file_paths = 0x7f0c0002;

        private xml() {}
    }
}
