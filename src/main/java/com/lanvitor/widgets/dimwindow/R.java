package com.lanvitor.widgets.dimwindow;

public final class R {
    private R() {
    }

    public static final class style {
        private style() {
        }

        public static final int dimpopwindow_segment_anim_bottom_sheet = 2131427839;
        public static final int dimpopwindow_standard_divider_line = 2131427840;
    }

    public static final class layout {
        private layout() {
        }

        public static final int dimpopupwindow_segment_bottomsheet = 2130968738;
        public static final int dimpopupwindow_btn_sheet = 2130968737;
    }

    public static final class anim {
        private anim() {
        }

        public static final int dimpopupwindow_segment_slide_down = 2131034135;
        public static final int dimpopupwindow_segment_slide_up = 2131034136;
    }

    public static final class color {
        private color() {
        }

        public static final int dimpopupwindow_segment_divider = 2131493074;
        public static final int dimpopupwindow_normal_text = 2131493073;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int dimpopupwindow_titlebar_default_divider_size = 2131362178;
        public static final int dimpopupwindow_standard_margin = 2131362177;
        public static final int dimpopupwindow_normal_btn_height = 2131362176;
    }

    public static final class id {
        private id() {
        }

        public static final int tv_title = 2131755697;
        public static final int tv_up = 2131755700;
        public static final int tv_bottom = 2131755701;
        public static final int fl_btn_left = 2131755702;
        public static final int tv_left = 2131755703;
        public static final int fl_btn_right = 2131755704;
        public static final int tv_right = 2131755705;
        public static final int tv_btn_cancel = 2131755706;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131296536;
        public static final int dimpopupwindow_confirm = 2131296638;
        public static final int dimpopupwindow_cancel = 2131296637;
    }
}
