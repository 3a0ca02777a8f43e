package com.zebra.ai.vision;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static int draggable = 2130969030;
        public static int flash = 2130969143;
        public static int hide_flash_button = 2130969237;
        public static int hide_reset_position_button = 2130969238;
        public static int hide_resize_button = 2130969239;
        public static int hide_zoom_button = 2130969240;
        public static int zoom = 2130970129;
    }

    public static final class bool {
        private bool() {
        }

        public static int EnableProfiler = 2131034112;
    }

    public static final class color {
        private color() {
        }

        public static int semi_transparent = 2131100613;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int control_icon_margin = 2131165279;
        public static int icon_max_size = 2131165344;
        public static int icon_min_size = 2131165345;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int actionable_marker = 2131230839;
        public static int cross = 2131230882;
        public static int full_screen = 2131230901;
        public static int indicator_check_marker = 2131230929;
        public static int no_action = 2131231062;
        public static int no_action_marker = 2131231063;
        public static int not_found = 2131231064;
        public static int quantity_marker = 2131231096;
        public static int recall_marker = 2131231101;
        public static int resize = 2131231102;
        public static int restore_location = 2131231103;
        public static int torch_off = 2131231115;
        public static int torch_on = 2131231116;
        public static int zoom_1x = 2131231118;
        public static int zoom_2x = 2131231119;
        public static int zoom_4x = 2131231120;
        public static int zoom_8x = 2131231121;
    }

    public static final class id {
        private id() {
        }

        public static int bottom_menu = 2131296384;
        public static int btn_top_left = 2131296394;
        public static int btn_top_right = 2131296395;
        public static int controls = 2131296432;
        public static int guide_bottom = 2131296537;
        public static int guide_right = 2131296538;
        public static int guide_start = 2131296539;
        public static int guide_top = 2131296540;
        public static int overlay = 2131296719;
        public static int panel_view = 2131296722;
        public static int preview = 2131296744;
        public static int static_menu_container = 2131296840;
        public static int top_menu = 2131296904;
        public static int x1 = 2131296949;
        public static int x2 = 2131296950;
        public static int x4 = 2131296951;
        public static int x8 = 2131296952;
    }

    public static final class layout {
        private layout() {
        }

        public static int layout_control_row_view = 2131492920;
        public static int layout_controls = 2131492921;
        public static int layout_entity_container = 2131492922;
    }

    public static final class raw {
        private raw() {
        }

        public static int argon = 2131755008;
        public static int decode_short = 2131755009;
        public static int version = 2131755012;
    }

    public static final class string {
        private string() {
        }

        public static int ExternalLogAccess = 2131820548;
        public static int LogLevel = 2131820549;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int EntityViewSettings_draggable = 0;
        public static int EntityViewSettings_flash = 1;
        public static int EntityViewSettings_hide_flash_button = 2;
        public static int EntityViewSettings_hide_reset_position_button = 3;
        public static int EntityViewSettings_hide_resize_button = 4;
        public static int EntityViewSettings_hide_zoom_button = 5;
        public static int EntityViewSettings_zoom = 6;
        public static int[] EntityViewSettings = new int[]{R.attr.draggable, R.attr.flash, R.attr.hide_flash_button, R.attr.hide_reset_position_button, R.attr.hide_resize_button, R.attr.hide_zoom_button, R.attr.zoom};
    }
}
