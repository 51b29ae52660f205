package org.elvivik.statusbar;

public final class R {
    public static final class layout {
        public static final int system_status_view = 2131361858;
    }

    public static final class id {
        public static final int iv_system_location = 2131230810;
        public static final int iv_system_vol = 2131230811;
        public static final int rl_system_status = 2131230851;
        public static final int tv_system_battery = 2131230919;
        public static final int tv_system_date = 2131230920;
        public static final int tv_system_net = 2131230921;
        public static final int tv_system_time = 2131230922;
    }

    public static final class drawable {
        public static final int statusbar_gps_lost = 2131165303;
        public static final int statusbar_gps_ok = 2131165304;
        public static final int statusbar_gps_weak = 2131165305;
        public static final int statusbar_shape_bg_green = 2131165306;
        public static final int statusbar_shape_bg_red = 2131165307;
        public static final int statusbar_shape_bg_yellow = 2131165308;
        public static final int statusbar_vol_lost = 2131165309;
        public static final int statusbar_vol_ok = 2131165310;
        public static final int statusbar_vol_weak = 2131165311;
    }

    public static final class color {
        public static final int statusbar_text_green = 2131034202;
        public static final int statusbar_text_red = 2131034203;
        public static final int statusbar_text_yellow = 2131034204;
    }
}
