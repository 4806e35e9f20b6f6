package com.lanvitor.android.webview;

@SuppressWarnings("ALL")
public final class R {
    private R() {
    }

    public static final class anim {
        public static final int dimpopupwindow_segment_slide_down = 0x7f050017;
        public static final int dimpopupwindow_segment_slide_up = 0x7f050018;

        private anim() {
        }
    }

    public static final class color {
        public static final int dimpopupwindow_normal_text = 0x7f0c00d1;
        public static final int dimpopupwindow_segment_divider = 0x7f0c00d2;
        public static final int tower_divider = 0x7f0c01e9;
        public static final int tower_ripple_color = 0x7f0c01ea;
        public static final int tower_text_3 = 0x7f0c01eb;

        private color() {
        }
    }

    public static final class dimen {
        public static final int dimpopupwindow_normal_btn_height = 0x7f0a0180;
        public static final int dimpopupwindow_standard_margin = 0x7f0a0181;
        public static final int dimpopupwindow_titlebar_default_divider_size = 0x7f0a0182;
        public static final int tower_divider = 0x7f0a021a;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int btn_share = 0x7f02012f;
        public static final int tower_ic_more = 0x7f02044e;
        public static final int tower_ic_refresh = 0x7f02044f;

        private drawable() {
        }
    }

    public static final class id {
        public static final int fl_btn_left = 0x7f1002b6;
        public static final int fl_btn_right = 0x7f1002b8;
        public static final int img = 0x7f10060e;
        public static final int recy_down = 0x7f10060a;
        public static final int recy_up = 0x7f100609;
        public static final int tv = 0x7f100111;
        public static final int tv_bottom = 0x7f1002b5;
        public static final int tv_btn_cancel = 0x7f1002ba;
        public static final int tv_left = 0x7f1002b7;
        public static final int tv_right = 0x7f1002b9;
        public static final int tv_title = 0x7f1002b1;
        public static final int tv_up = 0x7f1002b4;
        public static final int x_fl_container = 0x7f10060c;
        public static final int x_progress = 0x7f10060d;
        public static final int x_titlebar = 0x7f10060b;

        private id() {
        }
    }

    public static final class layout {
        public static final int dimpopupwindow_btn_sheet = 0x7f0400a1;
        public static final int dimpopupwindow_segment_bottomsheet = 0x7f0400a2;
        public static final int tower_bottomsheet_more = 0x7f0401a3;
        public static final int tower_fragment_base = 0x7f0401a4;
        public static final int tower_item_more = 0x7f0401a5;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f090118;
        public static final int dimpopupwindow_cancel = 0x7f09017d;
        public static final int dimpopupwindow_confirm = 0x7f09017e;

        private string() {
        }
    }

    public static final class style {
        public static final int dimpopwindow_segment_anim_bottom_sheet = 0x7f0b01ff;
        public static final int dimpopwindow_standard_divider_line = 0x7f0b0200;

        private style() {
        }
    }
}
